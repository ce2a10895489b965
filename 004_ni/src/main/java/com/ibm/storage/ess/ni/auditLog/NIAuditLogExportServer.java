package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIFileManagementServiceAgent;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * Serves exported files to clients (NIAuditLogExportClient) on port 8001. A download is allowed
 * once for each key registered with addKey: the client sends the key, the server answers
 * "VALIDATED", the client sends "BEGIN_TX", and the server sends the file gzip-compressed and
 * closes the connection. A key that names a file of the offload directory (a file export, already
 * compressed) gets that file, which is then removed; any other key (an audit log export) gets the
 * current audit log.
 */
public class NIAuditLogExportServer extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIAuditLogExportServer.class);

    public static final int PORT = 8001;

    private static final String VALIDATED = "VALIDATED";
    private static final String INVALID = "INVALID";
    private static final String BEGIN_TX = "BEGIN_TX";
    private static final String CHARSET = "US-ASCII";

    /**
     * How long a client may take to send its key and its begin request.
     */
    private static final int READ_TIMEOUT = 30000;

    /**
     * Created and bound only once. If binding fails, the instance is still kept and returned, and
     * later calls do not try to bind again.
     */
    private static NIAuditLogExportServer instance = null;

    /**
     * Guarded by synchronizing on the set itself, because addKey and the transfer threads use it
     * at the same time.
     */
    private final Set keys = new HashSet();
    private ServerSocket serverSocket = null;

    private NIAuditLogExportServer()
    {
        super("NIAuditLogExportServer");
        // A daemon thread, so the listener does not keep the JVM running.
        setDaemon(true);
    }

    /**
     * @return the export server, listening from the first call on
     */
    public static synchronized NIAuditLogExportServer getInstance()
    {
        if (instance == null)
        {
            instance = new NIAuditLogExportServer();
            try
            {
                instance.serverSocket = new ServerSocket(PORT);
                instance.start();
            }
            catch (IOException e)
            {
                logger.error("Export server cannot listen on port " + PORT + ": " + e.getMessage());
            }
        }
        return instance;
    }

    public int getPort()
    {
        return PORT;
    }

    /**
     * Allows one download with the key.
     */
    public void addKey(String key)
    {
        synchronized (keys)
        {
            keys.add(key);
        }
    }

    public void run()
    {
        while (true)
        {
            final Socket socket;
            try
            {
                socket = serverSocket.accept();
            }
            catch (IOException e)
            {
                logger.error("Export server stopped: " + e.getMessage());
                return;
            }
            // Each connection gets its own thread, so a slow client does not hold up accept for
            // the others.
            Thread transfer = new Thread("NIAuditLogExportServer transfer")
            {
                public void run()
                {
                    serve(socket);
                }
            };
            transfer.setDaemon(true);
            transfer.start();
        }
    }

    private void serve(Socket socket)
    {
        try
        {
            // This timeout covers both the key read and the BEGIN_TX read. A timeout in readText
            // ends as an IOException and is logged below.
            socket.setSoTimeout(READ_TIMEOUT);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String key = readKey(in);
            if (key == null)
            {
                logger.error("Export refused: unknown key");
                out.write(INVALID.getBytes(CHARSET));
                out.flush();
                return;
            }
            out.write(VALIDATED.getBytes(CHARSET));
            out.flush();
            // The key has already been used up at this point. A client that fails here cannot
            // retry with the same key.
            if (!readText(in, BEGIN_TX.length()).equals(BEGIN_TX))
            {
                logger.error("Export of " + key + " not begun by the client");
                return;
            }
            File offloaded = new File(NIFileManagementServiceAgent.fileOffloadDir, key);
            if (offloaded.isFile())
            {
                // A file export is already compressed, so it is sent unchanged and then deleted. A
                // second download of it gets the audit log instead.
                copy(new FileInputStream(offloaded), out);
                offloaded.delete();
            }
            else
            {
                // finish writes the gzip trailer without closing the socket stream. Without it the
                // client receives a truncated archive.
                GZIPOutputStream zip = new GZIPOutputStream(out);
                File auditLog = NIAuditLogFileHandler.getInstance().getFile();
                // A missing audit log still produces a valid, empty gzip stream.
                if (auditLog.isFile())
                    copy(new FileInputStream(auditLog), zip);
                zip.finish();
            }
            out.flush();
            logger.debug_general("Exported " + key);
        }
        catch (IOException e)
        {
            logger.error("Export failed: " + e.getMessage());
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                logger.throwable(e);
            }
        }
    }

    /**
     * Reads until the text read is a registered key, which is then used up.
     *
     * @return the key, or null when the text cannot become a registered key
     */
    private String readKey(InputStream in) throws IOException
    {
        // A key may arrive over several reads. Reading continues while the text is a prefix of
        // some key. With keys {"abc"}, "ab" continues and a following "c" returns "abc". A client
        // that sends its key and BEGIN_TX together, as "abcBEGIN_TX", is refused.
        StringBuffer text = new StringBuffer();
        byte[] buffer = new byte[1024];
        while (true)
        {
            int count;
            try
            {
                count = in.read(buffer);
            }
            catch (SocketTimeoutException e)
            {
                return null;
            }
            if (count < 0)
                return null;
            // US-ASCII maps one byte to one char, so decoding each chunk separately never splits a
            // character.
            text.append(new String(buffer, 0, count, CHARSET));
            String candidate = text.toString();
            boolean prefix = false;
            synchronized (keys)
            {
                // Removing the key is what makes each download single-use.
                if (keys.remove(candidate))
                    return candidate;
                for (Iterator i = keys.iterator(); i.hasNext() && !prefix;)
                    prefix = ((String) i.next()).startsWith(candidate);
            }
            if (!prefix)
                return null;
        }
    }

    /**
     * Reads exactly length bytes, or fewer if the stream ends first. A short result then fails the
     * comparison with BEGIN_TX.
     */
    private static String readText(InputStream in, int length) throws IOException
    {
        byte[] buffer = new byte[length];
        int read = 0;
        while (read < length)
        {
            int count = in.read(buffer, read, length - read);
            if (count < 0)
                break;
            read += count;
        }
        return new String(buffer, 0, read, CHARSET);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        try
        {
            // 65536 bytes per read and write.
            byte[] buffer = new byte[(int) NIAuditLogExportState.CHUNK_SIZE];
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        }
        finally
        {
            // Only the input is closed. The output belongs to the caller, which still has to
            // finish or flush it.
            in.close();
        }
    }
}
