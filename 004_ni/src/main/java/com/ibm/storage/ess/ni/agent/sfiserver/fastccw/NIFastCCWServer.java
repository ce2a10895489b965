package com.ibm.storage.ess.ni.agent.sfiserver.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWIOStreamServer;
import com.ibm.storage.ess.ni.jni.ci.NICIBuffer;
import com.ibm.storage.ess.ni.jni.ci.NICIClientInt;
import com.ibm.storage.ess.ni.jni.ci.NICIException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptions;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Carries the fast CCW streams of the clients to the microcode of this node over the CI
 * connection (component 7, the command being the stream number). Each packet of a client goes to
 * the microcode as one request; the microcode's answer goes back to that client's stream.
 */
public class NIFastCCWServer extends NICIClientInt
{
    private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWServer.class);

    /**
     * Every packet goes to this CI component.
     */
    public static final int COMPONENT_FCCW = 7;

    /**
     * The most streams open at a time.
     */
    public static final int MAX_STREAMS = 16;

    /**
     * acceptConnection results.
     */
    public static final int ACCEPTED = 0;
    public static final int TOO_MANY_STREAMS = 1;
    public static final int NOT_STARTED = 2;

    /**
     * A stream's slot index is its stream number, which is sent as the CI command.
     */
    private final NIFastCCWIOStreamServer[] streams = new NIFastCCWIOStreamServer[MAX_STREAMS];
    /**
     * Set only after niCIOpen returns, so if the open fails, every stream is refused.
     */
    private boolean started = false;

    /**
     * Opens the CI connection.
     */
    public synchronized void start() throws NICIException
    {
        niCIOpen();
        started = true;
    }

    /**
     * @return ACCEPTED, or why the stream was not accepted
     */
    public synchronized int acceptConnection(NIFastCCWIOStreamServer stream)
    {
        if (!started)
            return NOT_STARTED;
        // A stream takes the lowest free slot, so numbers of closed streams are used again.
        for (int i = 0; i < streams.length; i++)
        {
            if (streams[i] == null)
            {
                streams[i] = stream;
                // Gives the stream its number before it is used in dataReceived.
                stream.setServer(this, i);
                logger.debug_general("Accepted " + stream);
                return ACCEPTED;
            }
        }
        return TOO_MANY_STREAMS;
    }

    public synchronized void streamClosed(NIFastCCWIOStreamServer stream)
    {
        int n = stream.getStreamNumber();
        // A slot is cleared only if it still holds this stream, so a stream with an out-of-range
        // or reused number leaves other streams alone.
        if (n >= 0 && n < streams.length && streams[n] == stream)
            streams[n] = null;
    }

    /**
     * A packet of the client: sent to the microcode, whose answer goes back to the client.
     */
    public void dataReceived(NIFastCCWIOStreamServer stream, byte[] data)
    {
        try
        {
            NICIOptions options = new NICIOptions();
            options.setOption(NICIOptions.COMPONENT, COMPONENT_FCCW);
            // The stream number tells the microcode whose packet this is.
            options.setOption(NICIOptions.COMMAND, stream.getStreamNumber());
            NICIBuffer buffer = new NICIBuffer();
            niCISendSyncRequest(data, options, buffer);
            // On a CI failure the client gets no answer; it is only logged.
            if (!buffer.getRequestStatus().isSuccessful())
            {
                logger.error("Fast CCW packet of " + stream + " failed at CI, code " + buffer.getRequestStatus().getCode());
                return;
            }
            // An empty answer writes nothing to the client.
            if (buffer.getRequest().length > 0)
                stream.write(buffer.getRequest());
        }
        catch (NICIException e)
        {
            // CI exceptions are logged here and not passed to the client.
            logger.error("Fast CCW packet of " + stream + " not sent");
            logger.throwable(e);
        }
    }
}
