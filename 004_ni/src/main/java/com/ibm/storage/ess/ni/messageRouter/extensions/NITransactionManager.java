/*
 * Logs each hidden transaction handed to it at debug level, naming the source address from the
 * message header and the message body. One instance, created when the class loads and returned by
 * getInstanceOf, takes every call.
 */
package com.ibm.storage.ess.ni.messageRouter.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessage;

/**
 * Takes the hidden transactions that arrive on the transaction channel.
 */
public class NITransactionManager
{
    private static final Logger logger = NILoggerFactory.getLogger(NITransactionManager.class);

    private static final NITransactionManager manager = new NITransactionManager();

    private NITransactionManager()
    {
    }

    public static NITransactionManager getInstanceOf()
    {
        return manager;
    }

    public void handleRequest(NIMessage message, Object context)
    {
        // The text is built before the call, whatever the log level.
        logger.debug_general("Hidden transaction from " + message.getMessageHeader().getSourceAddress() + ": "
            + message.getMessage());
    }
}
