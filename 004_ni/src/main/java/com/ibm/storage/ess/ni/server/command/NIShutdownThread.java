package com.ibm.storage.ess.ni.server.command;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

/**
 * Stops the NI server process. It waits briefly first, so that the answer to the request that
 * asked for the stop can still go out, then shuts the server down (clients disconnected, agent
 * and security threads stopped) and ends the process.
 */
public class NIShutdownThread extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIShutdownThread.class);

    /**
     * Milliseconds to wait before stopping: 1000 is one second, so the reply to the stop request
     * can leave before the server goes down.
     */
    private static final long RESPONSE_DELAY = 1000L;

    public NIShutdownThread()
    {
        super("NIShutdownThread");
    }

    public void run()
    {
        try
        {
            Thread.sleep(RESPONSE_DELAY);
        }
        catch (InterruptedException e)
        {
            // An interrupted wait only cuts the delay short. The shutdown still goes ahead.
            logger.throwable(e);
        }
        logger.warning("NI server stopping");
        NIESSNIServer.getInstanceOf().shutdown();
        // Ends the whole JVM with status 0 once the server shutdown has returned.
        System.exit(0);
    }
}
