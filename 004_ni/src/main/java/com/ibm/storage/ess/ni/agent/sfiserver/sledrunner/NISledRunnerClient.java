package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerConstants;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NISledRunnerClassReportResultImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Calendar;

/**
 * Asks the SledRunner (I/O priority manager) server of this node for its reports, over TCP on the
 * loopback address, port SR_NI_SERVER_PORT (21801) or the one set in the system property
 * {@value #PORT_PROPERTY}. All numbers are big-endian ints unless said otherwise.
 * <pre>
 * command:  eye catcher 0x51ED0001, protocol version, command (1 class reports), duration (s),
 *           resource type (-1 all), bytes wanted
 * response: eye catcher 0x51ED0002, protocol version, return code (0 ok), interval end (8 bytes,
 *           ms since 1970), number of reports, then the reports
 * class report: eye catcher 0x51ED0101, class index, class priority, average IOPS, average KB/s,
 *           average response time (us), mean QoS, target QoS, fraction of low-QoS intervals, of
 *           intervals with I/O help, of intervals with I/O delay, delay impact estimate,
 *           average delayed IOPS
 * </pre>
 * Up to SR_NI_CONNECT_ATTEMPT_MAXIMUM connections are tried, SR_NI_RETRY_INTERVAL apart; reads time
 * out after SR_NI_COMMAND_TIMEOUT.
 */
public class NISledRunnerClient implements NISledRunnerConstants
{
    private static final Logger logger = NILoggerFactory.getLogger(NISledRunnerClient.class);

    /**
     * Read on every connect, so a change of the property applies to the next call.
     */
    public static final String PORT_PROPERTY = "com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.Port";

    /**
     * @return the class reports of the interval that ended last, for the storage image
     */
    public NISledRunnerResult[] getClassReports(NIESSID storageImage, int duration) throws NIServerException
    {
        // Outside the try, so a failed connect has no socket to close and passes its own exception
        // on.
        Socket socket = connect();
        try
        {
            // A read that times out throws an IOException and ends as
            // NIUnavailableServerException.
            socket.setSoTimeout(SR_NI_COMMAND_TIMEOUT);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(SR_NI_COMMAND_EYECATCHER);
            out.writeInt(SR_NI_PROTOCOL_VERSION);
            out.writeInt(SR_NI_CMD_GET_REPORT_CLASS);
            out.writeInt(duration);
            out.writeInt(SR_NI_RESOURCE_TYPE_ALL);
            out.writeInt(SR_NI_RESPONSE_BYTES_UNLIMITED);
            // Flushes the whole command before waiting for the response.
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            if (in.readInt() != SR_NI_RESPONSE_EYECATCHER)
                throw new NIServerException(2, "SledRunner response without its eye catcher");
            int version = in.readInt();
            // Accepts versions 1 to 3, whichever version was sent.
            if (version < SR_NI_PROTOCOL_VERSION_1 || version > SR_NI_PROTOCOL_VERSION_3)
                throw new NIServerException(2, "SledRunner protocol version " + version + " not supported");
            int rc = in.readInt();
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(in.readLong());
            // The whole response header is read before the return code is checked.
            int count = in.readInt();
            if (rc != SRI_NI_RC_OK)
                return new NISledRunnerResult[] { new NISledRunnerClassReportResultImpl(false, rc) };
            NISledRunnerResult[] reports = new NISledRunnerResult[count];
            for (int i = 0; i < count; i++)
            {
                if (in.readInt() != SR_NI_REPORT_CLASS_EYECATCHER)
                    throw new NIServerException(2, "SledRunner class report " + i + " without its eye catcher");
                // Twelve ints follow the eye catcher, in the order of the class report layout.
                int[] f = new int[12];
                for (int k = 0; k < f.length; k++)
                    f[k] = in.readInt();
                reports[i] = new NISledRunnerClassReportResultImpl(end, duration, f[0], storageImage, f[1], f[2], f[3], f[4],
                    f[5], f[6], f[7], f[8], f[9], f[10], f[11], true, 0);
            }
            return reports;
        }
        catch (IOException e)
        {
            logger.throwable(e);
            throw new NIUnavailableServerException(3, "SledRunner server failed: " + e);
        }
        finally
        {
            try
            {
                // The socket is closed on every path; a failure to close is only logged.
                socket.close();
            }
            catch (IOException e)
            {
                logger.throwable(e);
            }
        }
    }

    private static Socket connect() throws NIServerException
    {
        // If the property is missing or not a number, the default port is used.
        int port = Integer.getInteger(PORT_PROPERTY, SR_NI_SERVER_PORT).intValue();
        IOException failure = null;
        for (int attempt = 0; attempt < SR_NI_CONNECT_ATTEMPT_MAXIMUM; attempt++)
        {
            try
            {
                // No wait before the first attempt; after that, attempts are SR_NI_RETRY_INTERVAL
                // apart.
                if (attempt > 0)
                    Thread.sleep(SR_NI_RETRY_INTERVAL);
                Socket socket = new Socket();
                // The connect uses the same timeout as the reads.
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), SR_NI_COMMAND_TIMEOUT);
                return socket;
            }
            catch (IOException e)
            {
                failure = e;
            }
            catch (InterruptedException e)
            {
                // An interrupt stops the retries at once, and the last connect failure is
                // reported.
                break;
            }
        }
        throw new NIUnavailableServerException(3, "SledRunner server not reachable on port " + port + ": " + failure);
    }
}
