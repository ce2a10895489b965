// Stand-in for the storage facility microcode of one storage image, as the NI agents of one of its
// nodes reach it through the CI library (the NICIClientInt stand-in). It answers the PA LSS
// information ioctl and warmstart, takes the device adapters' answers to their key-server requests,
// answers FB LUN HARD ioctls and carries fast CCW packets; it raises events towards the node: key
// requests of a device adapter, LSS ownership changes and extent pool changes. Its data (LSSs with
// owner and volumes, extent pools) is read from a data file; a test or run drives it through a
// loopback control port.
package standin.ci;

import com.ibm.storage.ess.ni.agent.sfiserver.NISFIEventHandler;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMDataObject;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMEventQueue;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMResponse;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbIoctlLunHard;
import com.ibm.storage.ess.ni.jni.ci.NICIConnectionException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The microcode of this node's storage image (the node's message router server name less its last
 * character, which is the node's server number).
 * <p>
 * Data: the file named by the system property {@value #DATA_PROPERTY}, else the resource
 * {@value #DEFAULT_DATA}. Lines: <code>image &lt;MTMS&gt;</code> starts a storage image;
 * <code>lss &lt;hex number&gt; &lt;owning server&gt; [&lt;hex volume ranges, e.g. 00-0F,20&gt;]</code>;
 * <code>pool &lt;number&gt; &lt;rank group&gt; &lt;extents&gt; &lt;limit %&gt; &lt;threshold %&gt;
 * &lt;status&gt; &lt;space-efficient volumes&gt; &lt;name&gt;</code>; <code>flashcopy &lt;source LSS.volume&gt;
 * &lt;target LSS.volume&gt;</code> (hex). The file is read again for every PA ioctl, so the nodes of the
 * image, each with its own stand-in, see the same data.
 * <p>
 * PA commands (first CCW byte): 0x30 LSS information, 0x31 FlashCopy relationships of the LSS in
 * CCW byte 1 (return code 0x62 if this node's server does not own it), 0x14 warmstart; any other is
 * rejected with return code 0x400.
 * <p>
 * Control port (system property {@value #CONTROL_PORT_PROPERTY}, on 127.0.0.1), one command a line,
 * one answer line each:
 * <ul>
 * <li><code>lssowner &lt;hex lss&gt; &lt;server&gt;</code>: gives the LSS to the server (in the data
 * file if there is one) and tells this node that LSS ownership changed. Answer <code>ok</code>.</li>
 * <li><code>poolstatus &lt;pool&gt; &lt;status&gt;</code>: sets the extent status of the pool and
 * tells this node with an extent pool changed event. Answer <code>ok</code>.</li>
 * <li><code>hold on|off</code>: the PA holds its answers (the requests wait) until hold is off.
 * Answer <code>ok</code>. <code>held</code> waits up to 30 s for a held request and answers the number
 * of requests held.</li>
 * <li><code>ekm &lt;sub order&gt; &lt;key server id&gt; &lt;HMC id&gt; &lt;hex payload or -&gt;</code>:
 * a device adapter asks the node for a key-server operation (1 open, 2 close, 3 send, 4 path list)
 * and waits up to 60 s for the node's answer: <code>answer &lt;sub order rc&gt; &lt;error code&gt;
 * &lt;hex data or -&gt;</code>, or <code>timeout</code>.</li>
 * </ul>
 * Fast CCW packets (component 7, command = stream number): byte 0 the operation (5 write, 6 read),
 * byte 1 the LSS, byte 2 the volume, then the data to write. The answer repeats the operation, LSS
 * and volume, then a status byte (0 done, 1 no such volume, 2 unknown operation) and, for a read, the
 * data last written to the volume.
 */
public class CIStandInDevice
{
    public static final String DATA_PROPERTY = "standin.ci.data";
    public static final String CONTROL_PORT_PROPERTY = "standin.ci.controlPort";
    public static final String DEFAULT_DATA = "standin/ci/storage-image.txt";

    public static final int COMPONENT_DA = 1;
    public static final int COMPONENT_PA = 3;
    public static final int COMPONENT_FB = 5;
    public static final int COMPONENT_FCCW = 7;

    /**
     * PA commands: first byte of the CCW.
     */
    public static final int CMD_WARMSTART = 0x14;
    public static final int CMD_LSS_INFO = 0x30;
    public static final int CMD_FLASHCOPY_QUERY = 0x31;

    /**
     * Return code of a PA command for an LSS this server does not own.
     */
    public static final int RC_LSS_OWNERSHIP = 0x62;

    /**
     * LSS information answer: for each of the 256 LSSs, the owning server (0xFF for none) and a
     * 32-byte volume bitmap (volume 0 in the high bit of the first byte).
     */
    public static final int LSS_COUNT = 256;
    public static final int BITMAP_SIZE = 32;

    private static final int FCCW_WRITE = 5;
    private static final int FCCW_READ = 6;
    private static final long DA_ANSWER_WAIT = 60000;

    private static CIStandInDevice device = null;

    private final String image;
    private final int server;
    private final Map owners = new HashMap();
    private final Map poolStatus = new HashMap();
    private final Map tracks = new HashMap();
    private final Map daAnswers = new HashMap();
    private int lastExchange = 0;
    private boolean held = false;
    private int waiting = 0;

    private CIStandInDevice(String serverName)
    {
        image = serverName.substring(0, serverName.length() - 1);
        server = serverName.charAt(serverName.length() - 1) - '0';
        readData();
    }

    public static synchronized CIStandInDevice getDevice()
    {
        if (device == null)
        {
            device = new CIStandInDevice(NIMessageRouterMetaData.getEssServerName());
            String port = System.getProperty(CONTROL_PORT_PROPERTY);
            if (port != null)
                device.startControlPort(Integer.parseInt(port.trim()));
        }
        return device;
    }

    public void checkComponent(int component) throws NICIConnectionException
    {
        if (component != COMPONENT_DA && component != COMPONENT_PA && component != COMPONENT_FB
            && component != COMPONENT_FCCW)
            throw new NICIConnectionException(NICIConnectionException.NO_COMPONENT, "No CI component " + component);
    }

    /**
     * @return the answer of the component to the request
     */
    public byte[] handle(int component, int command, byte[] request) throws NICIConnectionException
    {
        checkComponent(component);
        switch (component)
        {
        case COMPONENT_PA:
            return answerPA(request);
        case COMPONENT_DA:
            return answerDA(request);
        case COMPONENT_FB:
            NIFbIoctlLunHard ioctl = new NIFbIoctlLunHard(request);
            ioctl.returnCode = 0;
            return ioctl.toByteArray();
        default:
            return answerFastCCW(request);
        }
    }

    // ---- PA --------------------------------------------------------------------------------

    private byte[] answerPA(byte[] request)
    {
        synchronized (owners)
        {
            waiting++;
            owners.notifyAll();
            while (held)
            {
                try
                {
                    owners.wait();
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
            waiting--;
        }
        ByteBuffer b = ByteBuffer.wrap(request.clone());
        int count = b.getInt(4);
        int entry = 16;
        for (int i = 0; i < count && entry + 64 <= b.capacity(); i++)
        {
            int length = b.getInt(entry);
            int ccwLength = b.getInt(entry + 24);
            int bufferLength = b.getInt(entry + 28);
            int command = (ccwLength > 0) ? b.get(entry + 64) & 0xff : -1;
            int data = entry + 64 + ccwLength;
            if (command == CMD_LSS_INFO)
            {
                byte[] info = lssInfo();
                int n = Math.min(info.length, bufferLength);
                b.position(data);
                b.put(info, 0, n);
                b.putInt(entry + 12, n);
                b.putInt(entry + 8, 0);
            }
            else if (command == CMD_FLASHCOPY_QUERY && ccwLength > 1)
            {
                int lss = b.get(entry + 65) & 0xff;
                int[] owner = (int[]) readData().get(Integer.valueOf(lss));
                if (owner == null || owner[0] != server)
                    b.putInt(entry + 8, RC_LSS_OWNERSHIP);
                else
                {
                    byte[] relations = flashCopies(lss);
                    int n = Math.min(relations.length, bufferLength) / 4 * 4;
                    b.position(data);
                    b.put(relations, 0, n);
                    b.putInt(entry + 12, n);
                    b.putInt(entry + 8, 0);
                }
            }
            else if (command == CMD_WARMSTART)
                b.putInt(entry + 8, 0);
            else
            {
                // command reject
                b.putInt(entry + 8, 0x400);
                b.put(entry + 32, (byte) 0x80);
            }
            entry += Math.max(length, 64);
        }
        return b.array();
    }

    private synchronized byte[] lssInfo()
    {
        Map lsss = readData();
        byte[] info = new byte[LSS_COUNT * (1 + BITMAP_SIZE)];
        for (int lss = 0; lss < LSS_COUNT; lss++)
        {
            int[] owner = (int[]) lsss.get(Integer.valueOf(lss));
            info[lss * (1 + BITMAP_SIZE)] = (byte) ((owner == null) ? 0xff : owner[0]);
            if (owner == null)
                continue;
            for (int v = 1; v < owner.length; v++)
                info[lss * (1 + BITMAP_SIZE) + 1 + owner[v] / 8] |= (byte) (0x80 >> (owner[v] % 8));
        }
        return info;
    }

    /**
     * @return the FlashCopy relationships with source or target in the LSS, 4 bytes each (source
     *         LSS and volume, target LSS and volume)
     */
    private synchronized byte[] flashCopies(int lss)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String current = null;
        for (java.util.Iterator i = readLines().iterator(); i.hasNext();)
        {
            String[] w = ((String) i.next()).trim().split("\\s+");
            if (w[0].equals("image"))
                current = w[1];
            else if (image.equals(current) && w[0].equals("flashcopy") && w.length > 2)
            {
                String[] source = w[1].split("\\.");
                String[] target = w[2].split("\\.");
                int[] r = { Integer.parseInt(source[0], 16), Integer.parseInt(source[1], 16), Integer.parseInt(target[0], 16),
                    Integer.parseInt(target[1], 16) };
                if (r[0] == lss || r[2] == lss)
                    for (int k = 0; k < 4; k++)
                        out.write(r[k]);
            }
        }
        return out.toByteArray();
    }

    // ---- DA (key-server requests) -----------------------------------------------------------

    private byte[] answerDA(byte[] request)
    {
        NIEKMResponse answer = new NIEKMResponse(request);
        synchronized (daAnswers)
        {
            Integer exchange = Integer.valueOf(answer.exchangeId);
            if (daAnswers.containsKey(exchange))
            {
                daAnswers.put(exchange, request.clone());
                daAnswers.notifyAll();
            }
        }
        return request;
    }

    /**
     * A device adapter asks for a key-server operation and waits for the node's answer.
     */
    private String raiseKeyRequest(int subOrder, int ekmId, int hmcId, byte[] payload) throws Exception
    {
        Integer exchange;
        synchronized (daAnswers)
        {
            exchange = Integer.valueOf(++lastExchange);
            daAnswers.put(exchange, null);
        }
        ByteBuffer b = ByteBuffer.allocate(8 + 52 + 80 + 4 + payload.length);
        b.putInt(NIEKMResponse.DA_CI_CMD_ENCRYPTION);
        b.putInt(b.capacity());
        b.putInt(52 + 80 + 4);
        b.putInt(52 + 80 + 4);
        b.putLong(0x7C000000L + exchange.intValue());
        b.put((byte) subOrder).put((byte) 0).put((byte) hmcId).put((byte) ekmId);
        b.putInt(exchange.intValue());
        b.putShort((short) 1).putShort((short) 1);
        byte[] machine = new byte[NIEKMDataObject.DA_EVENT_ATTR_MACHINE_LENGTH];
        byte[] serial = image.substring(Math.max(0, image.length() - machine.length)).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(serial, 0, machine, 0, serial.length);
        b.put(machine);
        b.put((byte) server).put((byte) 0).putShort((short) 0);
        b.putInt(0).putInt(0);
        b.position(b.position() + 80);
        b.putInt(payload.length);
        b.put(payload);
        NIEKMEventQueue.getEKMEventQueue().enqueue(new NIEKMDataObject(b.array()));

        byte[] answer = null;
        long end = System.currentTimeMillis() + DA_ANSWER_WAIT;
        synchronized (daAnswers)
        {
            while ((answer = (byte[]) daAnswers.get(exchange)) == null && System.currentTimeMillis() < end)
                daAnswers.wait(Math.max(1, end - System.currentTimeMillis()));
            daAnswers.remove(exchange);
        }
        if (answer == null)
            return "timeout";
        NIEKMResponse r = new NIEKMResponse(answer);
        byte[] data = new byte[answer.length - NIEKMResponse.DA_CMD_HAEDER_SIZE];
        System.arraycopy(answer, NIEKMResponse.DA_CMD_HAEDER_SIZE, data, 0, data.length);
        return "answer " + r.subOrderRC + " " + r.errorCode + " " + (data.length == 0 ? "-" : hex(data));
    }

    // ---- fast CCW -----------------------------------------------------------------------------

    private byte[] answerFastCCW(byte[] packet)
    {
        if (packet.length < 3)
            return new byte[] { 0, 0, 0, 2 };
        int op = packet[0];
        int lss = packet[1] & 0xff;
        int volume = packet[2] & 0xff;
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(packet, 0, 3);
        int[] owner = (int[]) readData().get(Integer.valueOf(lss));
        boolean exists = false;
        for (int v = 1; owner != null && v < owner.length; v++)
            exists |= owner[v] == volume;
        Integer key = Integer.valueOf(lss << 8 | volume);
        if (op != FCCW_WRITE && op != FCCW_READ)
            answer.write(2);
        else if (!exists)
            answer.write(1);
        else if (op == FCCW_WRITE)
        {
            byte[] data = new byte[packet.length - 3];
            System.arraycopy(packet, 3, data, 0, data.length);
            synchronized (tracks)
            {
                tracks.put(key, data);
            }
            answer.write(0);
        }
        else
        {
            answer.write(0);
            byte[] data;
            synchronized (tracks)
            {
                data = (byte[]) tracks.get(key);
            }
            if (data != null)
                answer.write(data, 0, data.length);
        }
        return answer.toByteArray();
    }

    // ---- extent pools -------------------------------------------------------------------------

    private synchronized void changePoolStatus(int pool, int status)
    {
        readData();
        String[] p = (String[]) poolStatus.get(Integer.valueOf(pool));
        if (p == null)
            throw new IllegalArgumentException("No extent pool " + pool);
        byte[] oldRecord = poolRecord(pool, p);
        p[4] = Integer.toString(status);
        byte[] newRecord = poolRecord(pool, p);
        ByteBuffer event = ByteBuffer.allocate(20 + oldRecord.length + newRecord.length);
        event.put(0, (byte) 0);
        event.putInt(4, oldRecord.length);
        event.putInt(8, newRecord.length);
        event.put(12, (byte) 0);
        event.position(20);
        event.put(oldRecord).put(newRecord);
        NISFIEventHandler.handleEvent(NISFIEventHandler.EXTENT_POOL_CHANGED, event.array());
    }

    /**
     * An extent pool record as the event of an extent pool change carries it (with its
     * space-efficient part).
     */
    private byte[] poolRecord(int pool, String[] p)
    {
        ByteBuffer r = ByteBuffer.allocate(132);
        // the record has room for 17 characters: the MTMS goes without its manufacturer
        String mtms = image.startsWith("IBM.") ? image.substring(4) : image;
        r.put(mtms.getBytes(StandardCharsets.US_ASCII), 0, Math.min(17, mtms.length()));
        r.putInt(20, pool);
        r.putInt(24, Integer.parseInt(p[0]));
        byte[] name = p[6].getBytes(StandardCharsets.US_ASCII);
        r.position(28);
        r.put(name, 0, Math.min(32, name.length));
        r.putInt(60, 1);
        r.putLong(72, Long.parseLong(p[1]));
        r.put(80, (byte) 0);
        r.putInt(84, Integer.parseInt(p[2]));
        r.putInt(88, Integer.parseInt(p[3]));
        r.putInt(92, Integer.parseInt(p[4]));
        r.putInt(96, -1);
        r.putInt(100, 1);
        r.putInt(104, Integer.parseInt(p[5]));
        r.putLong(108, Long.parseLong(p[1]) * 2);
        r.put(116, (byte) 0);
        r.putInt(120, Integer.parseInt(p[2]));
        r.putInt(124, Integer.parseInt(p[3]));
        r.putInt(128, Integer.parseInt(p[4]));
        return r.array();
    }

    // ---- data ---------------------------------------------------------------------------------

    /**
     * Reads the data of this image: LSS number to {owner, volumes...}; extent pools go to
     * poolStatus (once; status changes stay in memory).
     */
    private synchronized Map readData()
    {
        Map lsss = new TreeMap();
        String current = null;
        for (java.util.Iterator i = readLines().iterator(); i.hasNext();)
        {
            String[] w = ((String) i.next()).trim().split("\\s+", 9);
            if (w[0].equals("image"))
                current = w[1];
            else if (!image.equals(current))
                continue;
            else if (w[0].equals("lss"))
            {
                List v = new ArrayList();
                v.add(Integer.valueOf(w[2]));
                if (w.length > 3)
                {
                    String[] ranges = w[3].split(",");
                    for (int r = 0; r < ranges.length; r++)
                    {
                        String[] ends = ranges[r].split("-");
                        int first = Integer.parseInt(ends[0], 16);
                        int last = Integer.parseInt(ends[ends.length - 1], 16);
                        for (int vol = first; vol <= last; vol++)
                            v.add(Integer.valueOf(vol));
                    }
                }
                int[] owner = new int[v.size()];
                for (int k = 0; k < owner.length; k++)
                    owner[k] = ((Integer) v.get(k)).intValue();
                lsss.put(Integer.valueOf(w[1], 16), owner);
            }
            else if (w[0].equals("pool") && !poolStatus.containsKey(Integer.valueOf(w[1])))
                poolStatus.put(Integer.valueOf(w[1]), new String[] { w[2], w[3], w[4], w[5], w[6], w[7], w[8] });
        }
        for (java.util.Iterator i = owners.keySet().iterator(); i.hasNext();)
        {
            Integer lss = (Integer) i.next();
            int[] owner = (int[]) lsss.get(lss);
            if (owner != null)
                owner[0] = ((Integer) owners.get(lss)).intValue();
        }
        return lsss;
    }

    private List readLines()
    {
        String data = System.getProperty(DATA_PROPERTY);
        List lines = new ArrayList();
        try
        {
            InputStream in = (data != null) ? new FileInputStream(data)
                : CIStandInDevice.class.getClassLoader().getResourceAsStream(DEFAULT_DATA);
            if (in == null)
                throw new IllegalStateException("No microcode stand-in data " + DEFAULT_DATA);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
            for (String line; (line = r.readLine()) != null;)
            {
                if (line.trim().length() > 0 && !line.trim().startsWith("#"))
                    lines.add(line);
            }
            r.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read microcode stand-in data: " + e);
        }
        return lines;
    }

    /**
     * Gives the LSS to the server: in the data file if there is one, else in memory.
     */
    private synchronized void setOwner(int lss, int owner) throws IOException
    {
        String data = System.getProperty(DATA_PROPERTY);
        if (data == null)
        {
            owners.put(Integer.valueOf(lss), Integer.valueOf(owner));
            return;
        }
        File f = new File(data);
        List out = new ArrayList();
        String current = null;
        List in = Files.readAllLines(f.toPath(), StandardCharsets.US_ASCII);
        for (int i = 0; i < in.size(); i++)
        {
            String line = (String) in.get(i);
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("image") && w.length > 1)
                current = w[1];
            else if (image.equals(current) && w[0].equals("lss") && w.length > 2
                && Integer.parseInt(w[1], 16) == lss)
                line = "lss " + w[1] + " " + owner + (w.length > 3 ? " " + w[3] : "");
            out.add(line);
        }
        File tmp = new File(f.getPath() + ".tmp");
        Files.write(tmp.toPath(), out, StandardCharsets.US_ASCII);
        Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
            java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    // ---- control port -------------------------------------------------------------------------

    private void startControlPort(int port)
    {
        final ServerSocket server;
        try
        {
            server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot open the control port " + port + ": " + e);
        }
        Thread accept = new Thread("CI stand-in control " + port)
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        final Socket s = server.accept();
                        Thread t = new Thread("CI stand-in control connection")
                        {
                            public void run()
                            {
                                serve(s);
                            }
                        };
                        t.setDaemon(true);
                        t.start();
                    }
                    catch (IOException e)
                    {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket s)
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            for (String line; (line = in.readLine()) != null;)
            {
                String answer;
                try
                {
                    answer = control(line.trim().split("\\s+"));
                }
                catch (Exception e)
                {
                    answer = "error " + e;
                }
                out.println(answer);
            }
            s.close();
        }
        catch (IOException e)
        {
            // connection closed
        }
    }

    private String control(String[] w) throws Exception
    {
        if (w[0].equals("lssowner"))
        {
            setOwner(Integer.parseInt(w[1], 16), Integer.parseInt(w[2]));
            NISFIEventHandler.handleEvent(NISFIEventHandler.LSS_OWNERSHIP_CHANGED, new byte[0]);
            return "ok";
        }
        if (w[0].equals("poolstatus"))
        {
            changePoolStatus(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            return "ok";
        }
        if (w[0].equals("hold"))
        {
            synchronized (owners)
            {
                held = w[1].equals("on");
                owners.notifyAll();
            }
            return "ok";
        }
        if (w[0].equals("held"))
        {
            synchronized (owners)
            {
                long end = System.currentTimeMillis() + 30000;
                while (waiting == 0 && System.currentTimeMillis() < end)
                    owners.wait(Math.max(1, end - System.currentTimeMillis()));
                return Integer.toString(waiting);
            }
        }
        if (w[0].equals("ekm"))
            return raiseKeyRequest(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                (w.length < 5 || w[4].equals("-")) ? new byte[0] : unhex(w[4]));
        return "error unknown command " + w[0];
    }

    static String hex(byte[] data)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < data.length; i++)
            b.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
        return b.toString();
    }

    static byte[] unhex(String s)
    {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return data;
    }
}
