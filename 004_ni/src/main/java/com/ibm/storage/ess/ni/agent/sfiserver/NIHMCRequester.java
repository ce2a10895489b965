package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs commands of a storage server node on the agent of a management console (process channel 2
 * of "HMC1" or "HMC2") and waits for their response, which comes back to this node's process
 * channel {@value #CHANNEL}.
 */
public class NIHMCRequester extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIHMCRequester.class);

    public static final int CHANNEL = 6;
    public static final int HMC_AGENT_CHANNEL = 2;
    public static final String[] HMC_NAMES = { "HMC1", "HMC2" };

    /**
     * There is one requester per process. It is created and started by getRequester.
     */
    private static NIHMCRequester requester = null;

    private final NIMRCommandCommunicator communicator;
    private final NIMessageRouterAddress localAddress;

    /**
     * Command number to the response, or to NO_RESPONSE while it is awaited.
     */
    private final Map waiting = new HashMap();
    /**
     * This sentinel differs from every response, so a waiting entry can never be mistaken for an
     * answer.
     */
    private static final Object NO_RESPONSE = new Object();

    private NIHMCRequester() throws NIMessageRouterException
    {
        super("NIHMCRequester");
        // As a daemon, the receiving thread does not keep the JVM alive.
        setDaemon(true);
        localAddress = new NIMessageRouterAddress(CHANNEL, NIMessageRouterFactory.getInstanceOf().getEssServerName());
        communicator = new NIMRCommandCommunicator(localAddress);
        communicator.connect();
    }

    public static synchronized NIHMCRequester getRequester() throws NIMessageRouterException
    {
        if (requester == null)
        {
            requester = new NIHMCRequester();
            requester.start();
        }
        return requester;
    }

    /**
     * @return the names of the management consoles the message router knows to be online
     */
    public static String[] getOnlineHMCs()
    {
        List names = new ArrayList();
        for (int i = 0; i < HMC_NAMES.length; i++)
        {
            if (NIMessageRouterFactory.getInstanceOf().isESSServerOnline(HMC_NAMES[i]))
                names.add(HMC_NAMES[i]);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Sends the command to the agent of the management console and waits for its response.
     *
     * @param timeout the longest wait in milliseconds
     * @return the response (its exception or response data tell the outcome)
     * @exception NIUnavailableServerException if the command could not be sent or no response came
     */
    public NICommand request(NICommand command, String hmcName, long timeout) throws NIUnavailableServerException
    {
        command.getAddress().setDestinationAddress(new NIMessageRouterAddress(HMC_AGENT_CHANNEL, hmcName));
        command.getAddress().setReturnAddress(localAddress);
        // Responses are matched by command ID, so commands awaited at the same time need distinct
        // IDs.
        Integer key = Integer.valueOf(command.getID().getCommandID());
        synchronized (waiting)
        {
            // The entry is registered before sending; otherwise run could get a fast response
            // first and log it as one nobody waits for.
            waiting.put(key, NO_RESPONSE);
        }
        try
        {
            if (!communicator.send(command))
                throw new NIUnavailableServerException(4, "Could not send " + command + " to " + hmcName, hmcName);
            // The deadline is fixed once. After every wake-up the remaining time is recomputed,
            // because notifyAll wakes every waiter, not just the one answered.
            long end = System.currentTimeMillis() + timeout;
            synchronized (waiting)
            {
                while (waiting.get(key) == NO_RESPONSE)
                {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        throw new NIUnavailableServerException(3, "No response from " + hmcName + " to " + command,
                            hmcName);
                    waiting.wait(left);
                }
                return (NICommand) waiting.get(key);
            }
        }
        catch (InterruptedException e)
        {
            throw new NIUnavailableServerException(6, "Interrupted while waiting for " + hmcName, hmcName);
        }
        finally
        {
            // The entry is removed on a response, a timeout, a send failure or an interrupt. A
            // late response is then only logged by run.
            synchronized (waiting)
            {
                waiting.remove(key);
            }
        }
    }

    /**
     * The loop ends only when interrupted. Any other failure to read is logged and receiving goes
     * on.
     */
    public void run()
    {
        while (true)
        {
            try
            {
                NICommand response = communicator.receive();
                Integer key = Integer.valueOf(response.getID().getCommandID());
                synchronized (waiting)
                {
                    if (waiting.containsKey(key))
                    {
                        waiting.put(key, response);
                        waiting.notifyAll();
                    }
                    else
                        logger.warning("Response nobody waits for: " + response);
                }
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (Exception e)
            {
                logger.error("Could not read a response from a management console");
                logger.throwable(e);
            }
        }
    }
}
