// Stand-in for the SledRunner (I/O priority manager) server of one storage server node, which the
// node's NI agent asks for performance reports over TCP: it answers the class-report command with the
// per-class figures of its server from a data file.
package standin.sledrunner;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The SledRunner server of server {@code <n>} on {@code 127.0.0.1:<port>}. Protocol: see the NI
 * agent's NISledRunnerClient. A class-report command (command 1) is answered with return code 0, the
 * end of the last interval of the asked duration (now, rounded down to a multiple of it) and the
 * class reports of this server; any other command with return code 1 and no reports.
 * <p>
 * Data: the resource {@code standin/sledrunner/reports.txt}, lines {@code server <n>} followed by
 * {@code class <index> <priority> <IOPS> <KB/s> <response time us> <mean QoS> <target QoS>
 * <low-QoS %> <help %> <delay %> <delay impact> <delayed IOPS>}.
 * <p>
 * Use: {@code java standin.sledrunner.SledRunnerStandIn <server> <port>}; from code {@code new
 * SledRunnerStandIn(0, 21801).start(); ... stop()}.
 */
public class SledRunnerStandIn
{
    private static final int COMMAND_EYECATCHER = 0x51ED0001;
    private static final int RESPONSE_EYECATCHER = 0x51ED0002;
    private static final int CLASS_REPORT_EYECATCHER = 0x51ED0101;
    private static final int PROTOCOL_VERSION = 3;
    private static final int GET_REPORT_CLASS = 1;

    private final int server;
    private final int port;
    private ServerSocket serverSocket = null;

    public SledRunnerStandIn(int server, int port)
    {
        this.server = server;
        this.port = port;
    }

    public static void main(String[] args) throws Exception
    {
        new SledRunnerStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1])).start();
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException
    {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = serverSocket;
        Thread acceptor = new Thread("SledRunnerStandIn " + server + ":" + port)
        {
            public void run()
            {
                while (true)
                {
                    try (Socket socket = listening.accept())
                    {
                        serve(socket);
                    }
                    catch (IOException e)
                    {
                        if (listening.isClosed())
                            return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() throws IOException
    {
        if (serverSocket != null)
            serverSocket.close();
        serverSocket = null;
    }

    private void serve(Socket socket) throws IOException
    {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        if (in.readInt() != COMMAND_EYECATCHER)
            return;
        in.readInt();
        int command = in.readInt();
        int duration = in.readInt();
        in.readInt();
        in.readInt();
        List<int[]> reports = (command == GET_REPORT_CLASS) ? reports() : new ArrayList<int[]>();
        long step = Math.max(1, duration) * 1000L;
        out.writeInt(RESPONSE_EYECATCHER);
        out.writeInt(PROTOCOL_VERSION);
        out.writeInt(command == GET_REPORT_CLASS ? 0 : 1);
        out.writeLong(System.currentTimeMillis() / step * step);
        out.writeInt(reports.size());
        for (int[] report : reports)
        {
            out.writeInt(CLASS_REPORT_EYECATCHER);
            for (int value : report)
                out.writeInt(value);
        }
        out.flush();
    }

    private List<int[]> reports() throws IOException
    {
        List<int[]> reports = new ArrayList<int[]>();
        InputStream data = SledRunnerStandIn.class.getClassLoader().getResourceAsStream("standin/sledrunner/reports.txt");
        BufferedReader r = new BufferedReader(new InputStreamReader(data, StandardCharsets.US_ASCII));
        int current = -1;
        for (String line; (line = r.readLine()) != null;)
        {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("server"))
                current = Integer.parseInt(w[1]);
            else if (w[0].equals("class") && current == server)
            {
                int[] report = new int[w.length - 1];
                for (int i = 1; i < w.length; i++)
                    report[i - 1] = Integer.parseInt(w[i]);
                reports.add(report);
            }
        }
        r.close();
        return reports;
    }
}
