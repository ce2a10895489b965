package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.cache.NIAgentState;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.agent.cache.NIPeerStateListener;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.ackManager.NIACKManager;
import com.ibm.storage.ess.ni.util.ackManager.NIACKTask;
import com.ibm.storage.ess.ni.util.ackManager.NINACKProcessor;

/**
 * Tracks commands that were also delivered to the peer server and takes them over
 * when the peer is detected to be down before it acknowledged them.
 */
public class NIPeerCommandManager implements NINACKProcessor, Runnable, NIPeerStateListener
{
    private NIPeerMonitor pm = null;
    private NIQueue queue = null;
    private NIMRCommandCommunicator peerCommunicator;
    private NIMRCommandCommunicator responseCommunicator;
    private NIMessageRouterAddress localAddress;
    private NIMessageRouterAddress peerAddress;
    private NICommandAddress commandAddress;
    private static final char SERVER_NUMBER_1 = '1';
    private static final char SERVER_NUMBER_0 = '0';
    private boolean enabled = true;

    private Thread recvThread;

    private NIAgentState peerState = null;

    // logging stuff
    private static final Logger logger = NILoggerFactory.getLogger(NIPeerCommandManager.class);

    // ACK mechanisms
    private NIACKManager ackManager;
    
    private String peerServerName;

    /**
     * Registers for peer state events, connects the peer communicator and starts the receive
     * thread. Any failure is only logged, so the object can exist with null communicators and no
     * running thread.
     */
    public NIPeerCommandManager(NIPeerMonitor pm, NIQueue queue)
    {
        this.pm = pm;
        this.queue = queue;

        ackManager = new NIACKManager();

        try
        {
            this.pm.registerForStateChangeEvents(this);

            String localServerName = NIMessageRouterFactory.getInstanceOf().getEssServerName();

            localAddress = new NIMessageRouterAddress(13, localServerName);
            peerCommunicator = new NIMRCommandCommunicator(localAddress);
            peerCommunicator.connect();

            // the peer server name differs from ours only in its last character ('0' <-> '1')
            String server = localServerName.substring(0, localServerName.length()-1);
            char lastChar = localServerName.charAt(localServerName.length()-1);
            char serverNumber = (lastChar == SERVER_NUMBER_0) ? SERVER_NUMBER_1 : SERVER_NUMBER_0;
            peerServerName = server + serverNumber;

            peerAddress = new NIMessageRouterAddress(13, peerServerName);
            commandAddress = new NICommandAddress();
            commandAddress.setDestinationAddress(peerAddress);
            commandAddress.setReturnAddress(localAddress);

            // The receive thread starts last so that run() never sees a null peerCommunicator or
            // commandAddress.
            recvThread = new Thread(this, "PCM");
            recvThread.start();
        }
        catch (Exception e)
        {
            logger.throwable(e);
            logger.error("exception caught when trying to set up PCM");
        }
    }

    public void setResponseCommunicator(NIMRCommandCommunicator rc)
    {
        responseCommunicator = rc;
    }

    /**
     * Each ACK received from the peer cancels the scheduled task with the same command ID. The
     * loop only ends once shutdown() has cleared enabled.
     */
    public void run()
    {
        /*
         * sit on the receive method of the peerCommunicator and continuously handle new messages as they appear
         */

        NIACKCommand response = null;

        while(enabled)
        {
            try
            {
                // A message that isn't an NIACKCommand fails the cast and is logged like any other
                // receive failure, and the loop goes on.
                response = (NIACKCommand)(peerCommunicator.receive());
                ackManager.ackReceived(response.getID());
            }
            catch (Exception e)
            {
                if (enabled)
                {
                    logger.throwable(e);
                    logger.error("exception caught when trying to receive ACK");
                }
                else
                {
                    // we were told to shut down, so stop the ACK manager and leave the loop
                    ackManager.kill();
                    // After this, any late commandReceived or flush would hit a null ackManager.
                    ackManager = null;
                }
            }
        }
    }

    public void shutdown()
    {
        logger.debug_general("shutting down the PCM, interrupt the receive thread");
        // enabled is cleared before the interrupt so the blocked receive's exception is treated as
        // a shutdown rather than logged as an error.
        enabled = false;
        recvThread.interrupt();
    }

    /**
     * A peer copy of the command is held until the peer ACKs it. If the peer is already known to
     * be down, the copy is handled at once.
     */
    void commandReceived(NICommand wrapper)
    {
        final NICommand peerCommand = wrapper.getPeerCommandClone();
        if (peerCommand != null)
        {
            logger.debug_general("peerCommand: "+peerCommand+" resourcesOnNode: "+peerCommand.areResourceOnNode());

            if (peerState != null &&
                peerState.getState() == 0)
            {
                logger.debug_general("state is bad ["+peerState+"], dealing with command now");
                handleCommand(peerCommand);
            }
            else if (peerCommand.getTimeout() != 0)
            {
                ackManager.scheduleACK(new NIACKTask(peerCommand, this), peerCommand.getTimeout());
            }
            else
            {
                // no timeout given, wait one day
                ackManager.scheduleACK(new NIACKTask(peerCommand, this), 86400000L);
            }
        }
    }

    /**
     * The ACK carries this response's ID, which is what the peer's ackReceived matches against its
     * own scheduled task.
     */
    void responseSent(NICommand response)
    {
        // if the peerCommandID is not null, we need to send an ACK back to the peer server
        // so that that side knows we received the
        // command and that we've taken responsibility for it.
        if (response.getPeerID() != null)
        {
            NIACKCommand ack = new NIACKCommand(response.getID());
            ack.setAddress(commandAddress);

            peerCommunicator.send(ack);
        }
    }

    /**
     * This is the ONLY method through which peer state is delivered to the PCM
     */
    public void processPeerStateChange(NIAgentState peerState)
    {
        logger.debug_general("processPeerStateChange: "+peerState);
        // The state is stored before the flush starts so that later commandReceived calls handle
        // commands directly instead of scheduling them.
        this.peerState = peerState;
        if (peerState.getState() == 0)
        {
            Thread t = new Thread("PCM flush thread")
            {
                public void run()
                {
                    // we have a bad peer, wait for the next cache update to finish and then flush everything
                    logger.debug_general("PCM flush thread: waiting for next update to complete");
                    try
                    {
                        // The flush waits for one more cache update. An interrupt is only logged,
                        // and the flush still runs.
                        NIAgentCache.CACHE.waitForNextUpdate();
                    }
                    catch (InterruptedException e)
                    {
                        logger.error("PCM flush thread: interrupted while waiting for update to complete");
                        logger.throwable(e);
                    }
                    logger.debug_general("PCM flush thread: flushing all commands");
                    ackManager.flush();
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * This is the routine which is called back every time that an NIACKTask expires.
     * If fromFlush is true, the task's command is handled here.
     */
    public void processNACK(NIACKTask task, boolean fromFlush)
    {
        logger.debug_general("processNACK called for task: "+task+" fromFlush: "+fromFlush);
        if (fromFlush)
        {
            handleCommand(task.getCommand());
        }
    }

    private void handleCommand(NICommand command)
    {
        // if there are no resources on the node, just send a response back to let the parent know that this command is being failed
        // we don't even need to queue it
        if (command == null)
        {
            // just log since we can't do anything to help this situation
            logger.warning("Task with null command processed, exiting");
        }
        else if (!command.areResourceOnNode())
        {
            logger.debug_general("no resources on node for: "+command);
            respondNoResult(command);
        }
        else if (command.isIdempotent())
        {
            try
            {
                // put the peer command back into the queue
                // because we don't know that the command wasn't already executed on the other side before this server was
                // considered to be bad, we need to only redrive commands that ARE going to be idempotent
                // otherwise, we need to simply send a response back with EXECUTED_MAYBE
                queue.enqueue(command);
            }
            catch (Exception e)
            {
                logger.throwable(e);
                logger.error("unable to redrive command, sending EXECUTED_MAYBE response: "+command);
                respondExecutedMaybe(command);
            }
        }
        else
        {
            // the command isn't idempotent, so just fail it and let the clients deal with it
            logger.debug_general("command not idempotent, sending EXECUTED_MAYBE response: "+command);
            respondExecutedMaybe(command);
        }
    }

    /*
     * Method used when we may have already driven the command and the peer went down between start and completion.
     * If this has got to this method, then we know that we can't know if we have completed the action or not.
     * Thus, we will just send back an executed_maybe response simply to state that.
     */
    private void respondExecutedMaybe(NICommand command)
    {
        if (responseCommunicator != null)
        {
            command.setException(
                new NIUnavailableServerException(
                    4,
                    "Detected peer down, responding to peer command: "+command, peerServerName));

            // The address is reversed so the response goes back to whoever sent the command.
            command.getAddress().reverseAddress();
            responseCommunicator.send(command);
        }
        else
        {
            logger.error("responseCommunicator is null when trying to send back a MAYBE response... not good: "+command);
        }
    }

    private void respondNoResult(NICommand command)
    {
        if (responseCommunicator != null)
        {
            command.getAddress().reverseAddress();
            responseCommunicator.send(command);
        }
        else
        {
            logger.error("responseCommunicator is null when trying to send back an empty response... not good: "+command);
        }
    }
}
