package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolChangedEventImpl;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Takes the events the microcode of this node raises. An LSS ownership change refreshes the
 * agent cache at once (and the peer node is then told). Other events are decoded into the NI event
 * of their type and handed to the event server of every management console that is online.
 */
public class NISFIEventHandler
{
    private static final Logger logger = NILoggerFactory.getLogger(NISFIEventHandler.class);

    public static final int LSS_OWNERSHIP_CHANGED = 1;
    public static final int EXTENT_POOL_CHANGED = 2;

    /**
     * Time the event server of a management console has to take an event: 60 s.
     */
    private static final long SEND_TIMEOUT = 60000;

    /**
     * Called (from the CI library) with an event of the microcode.
     */
    public static void handleEvent(int type, byte[] data)
    {
        // Data must not be null. This runs on the microcode's calling thread, so every case
        // returns quickly.
        logger.debug_general("Microcode event " + type + ", " + data.length + " bytes");
        switch (type)
        {
        case LSS_OWNERSHIP_CHANGED:
            NIAgentCache.CACHE.scheduleImmediateUpdate(true);
            break;
        case EXTENT_POOL_CHANGED:
            NIEventImpl event = new NIExtentPoolChangedEventImpl();
            event.setData(data);
            forward(event);
            break;
        default:
            logger.warning("Unknown microcode event " + type);
        }
    }

    /**
     * Hands the event to the event servers, on a thread of its own so the microcode is not held up.
     */
    private static void forward(final NIEventImpl event)
    {
        Thread sender = new Thread("NISFIEventHandler " + event.getID())
        {
            public void run()
            {
                // The online consoles are read once, when the thread starts.
                String[] hmcs = NIHMCRequester.getOnlineHMCs();
                if (hmcs.length == 0)
                    logger.warning("No management console online, event not sent: " + event);
                // Consoles are tried one after another, each for up to 60 s. A failure on one
                // console is logged and the others are still tried.
                for (int i = 0; i < hmcs.length; i++)
                {
                    try
                    {
                        // A fresh command is built for each console because request sets its
                        // addresses on the command.
                        NICommand command = new NICommand(NIEventServer.class.getMethod("sendEvent",
                            new Class[] { NIEventImpl.class }), new Object[] { event });
                        NICommand response = NIHMCRequester.getRequester().request(command, hmcs[i], SEND_TIMEOUT);
                        if (response.getException() != null)
                            logger.error("Event server of " + hmcs[i] + " failed on " + event + ": "
                                + response.getException());
                    }
                    catch (Exception e)
                    {
                        logger.error("Could not send " + event + " to " + hmcs[i]);
                        logger.throwable(e);
                    }
                }
            }
        };
        // As a daemon, a sender still waiting for a console does not keep the JVM alive.
        sender.setDaemon(true);
        sender.start();
    }
}
