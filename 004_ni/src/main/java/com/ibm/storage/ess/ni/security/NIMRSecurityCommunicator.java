package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterInputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterOutputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterReturnStatus;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.security.common.NIServerConfiguration;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;

import java.io.IOException;

/**
 * The link of the NISecuritySynchronizer to the synchronizer of the peer HMC, over the message
 * router. It opens the process channel of the peer address on this node; this thread reads what
 * the peer sends there and queues it on the synchronizer, and send() delivers synchronization
 * data and configuration messages to the peer's channel.
 * <p>
 * send() returns true only when the message router delivered the message (status 9). When the
 * peer address names this node, or the peer is not online in the message router (for example
 * because no peer HMC is configured), it logs that there is no peer and returns false without
 * sending.
 */
public class NIMRSecurityCommunicator extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIMRSecurityCommunicator.class);

    private final NISecuritySynchronizer synchronizer;

    private NIMessageRouterAddress alternateAddress;

    private NIMessageRouter messageRouter = null;

    private NIMessageRouterChannel channel = null;

    private NIMessageRouterInputStream mris = null;

    private NIMessageRouterOutputStream mros = null;

    /**
     * Written by shutDown() on another thread and read by the run() loop; volatile makes the
     * change visible without taking the lock.
     */
    private volatile boolean running = false;

    /**
     * @param alternateAddress the channel of the peer synchronizer; its channel number is also
     *                         the one opened on this node
     * @param synchronizer     the synchronizer that gets what the peer sends
     */
    public NIMRSecurityCommunicator(NIMessageRouterAddress alternateAddress, NISecuritySynchronizer synchronizer)
    {
        super("NIMRSecurityCommunicator");
        // Daemon, so this reader thread does not keep the JVM alive.
        setDaemon(true);
        this.alternateAddress = alternateAddress;
        this.synchronizer = synchronizer;
    }

    /**
     * Changes the peer the messages are sent to.
     */
    public synchronized void setAlternateAddress(NIMessageRouterAddress alternateAddress)
    {
        logger.debug_general("Security peer address set to " + alternateAddress);
        // Only the send destination changes. The local channel, opened from the channel ID of the
        // address current at the first connect(), stays open as it is.
        this.alternateAddress = alternateAddress;
    }

    public boolean send(NISynchronizationData data)
    {
        return sendToPeer(data);
    }

    public boolean send(NIServerConfiguration configuration)
    {
        return sendToPeer(configuration);
    }

    private boolean sendToPeer(Object message)
    {
        NIMessageRouterAddress destination;
        synchronized (this)
        {
            // Read once under the lock, so a concurrent setAlternateAddress cannot change the
            // destination between the checks below and the send.
            destination = alternateAddress;
        }
        // Must come before the checks: they use messageRouter, which connect() sets.
        if (!connect())
            return false;
        // The null check has to come first, because the other two conditions call
        // getEssServerName() on the destination.
        if (destination == null || NIMessageRouterMetaData.isNodeThisServer(destination.getEssServerName())
            || !messageRouter.isESSServerOnline(destination.getEssServerName()))
        {
            logger.debug_general("No security peer " + (destination == null ? "" : destination.getEssServerName())
                + " is online, so not sending: " + message);
            return false;
        }

        NIMessageRouterReturnStatus status;
        try
        {
            status = mros.send(destination, message);
        }
        catch (IOException e)
        {
            logger.throwable(e);
            // An IOException becomes a failure status, so it goes through the same logging and
            // false return as any other failed send.
            status = new NIMessageRouterReturnStatus(-20);
        }

        // Any status other than 9 counts as not delivered, including the one made for an
        // IOException above.
        if (status.getStatus() != 9)
        {
            logger.error("Failed to send to the security peer " + destination + ", status " + status.getStatus()
                + ": " + message);
            return false;
        }
        logger.debug_general("Sent to the security peer " + destination + ": " + message);
        return true;
    }

    /**
     * Opens the local channel once. Returns false if the message router refuses it.
     */
    private synchronized boolean connect()
    {
        // The channel is opened at most once. Each call retries after a failure, since channel
        // stays null when creation throws.
        if (channel == null)
        {
            try
            {
                messageRouter = NIMessageRouterFactory.getInstanceOf();
                NIMessageRouterChannel newChannel = messageRouter.createNIMessageRouterChannel(alternateAddress
                    .getProcessChannelID());
                mris = newChannel.getNIMessageRouterInputStream();
                mros = newChannel.getNIMessageRouterOutputStream();
                // Assigned last: a non-null channel means messageRouter and both streams are
                // already set.
                channel = newChannel;
                logger.debug_general("Security communicator connected to the message router");
            }
            catch (NIMessageRouterException e)
            {
                logger.error("Security communicator cannot open its message router channel: " + e.getMRErrorMessage());
                logger.throwable(e);
            }
        }
        return channel != null;
    }

    /**
     * Reads what the peer sends and queues it on the synchronizer until shutDown().
     */
    public void run()
    {
        running = true;
        // Without a channel this thread ends and nothing from the peer is received. send() still
        // retries connect() on every call.
        if (!connect())
        {
            running = false;
            return;
        }

        while (running)
        {
            try
            {
                Object received = mris.readObject();
                // Only these two message types are queued; anything else is logged and dropped.
                if (received instanceof NISynchronizationData || received instanceof NIServerConfiguration)
                {
                    logger.debug_general("Received from the security peer: " + received);
                    synchronizer.addRequestToWorkQueue(received);
                    // Notified after queueing, so the synchronizer finds the request when it
                    // wakes.
                    synchronizer.notifyOfWorkToDo();
                }
                else
                    logger.error("Security communicator received an unexpected object: " + received);
            }
            catch (NIMessageRouterException e)
            {
                // The channel is closed: by shutDown(), or by the router, in which case nothing
                // more can arrive on it.
                if (running)
                {
                    logger.error("Security communicator channel failed: " + e.getMRErrorMessage());
                    logger.throwable(e);
                }
                // A closed channel is not reopened here; the thread ends.
                break;
            }
            catch (InterruptedException e)
            {
                // The loop checks running again. After shutDown() it ends quietly; any other
                // interrupt is logged and reading goes on.
                if (running)
                    logger.throwable(e);
            }
        }
        running = false;
    }

    /**
     * Stops the reading thread and closes the channel.
     */
    public void shutDown()
    {
        logger.debug_general("Shutting down NIMRSecurityCommunicator.");
        // Cleared before the channel is closed, so the read failure that closing causes is not
        // logged as an error.
        running = false;
        synchronized (this)
        {
            if (channel != null)
            {
                messageRouter.destroyNIMessageRouterChannel(channel);
                channel = null;
            }
        }
        // Wakes the thread if it is blocked in readObject(); with running false the loop then
        // ends.
        interrupt();
    }
}
