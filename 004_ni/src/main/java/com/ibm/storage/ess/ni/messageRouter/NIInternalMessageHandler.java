package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Receives the messages addressed to the router itself (channel 666). Probes (type 99) are already
 * answered by the handler thread that read them; the rest are recorded here.
 */
public class NIInternalMessageHandler
{
    private static final Logger logger = NILoggerFactory.getLogger(NIInternalMessageHandler.class);

    private static final NIInternalMessageHandler handler = new NIInternalMessageHandler();

    private NIInternalMessageHandler()
    {
    }

    public static NIInternalMessageHandler getInternalMessageHandler()
    {
        return handler;
    }

    public void processMessage(NIMessage message)
    {
        // Only logged at debug level, and no reply is sent from here. Internal messages other than
        // probes have no other effect in this method.
        logger.debug_general("Internal message received from " + message.getMessageHeader().getSourceAddress()
            + ": " + message.getMessage());
    }
}
