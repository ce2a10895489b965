package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Class for LSS Ownership query thread.
 *
 */
public class NIAgentCacheUpdateThread extends Thread {
    /**
     * Logger for this class.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIAgentCacheUpdateThread.class);
    /**
     * Defines how long we will wait in between LSS Ownership queries.  This
     * way we can keep updates from occuring too often.
     */
    private static final long THROTTLE_TIME = 5000;
    /**
     * Keeps track of whether the thread should continue running.
     */
    private boolean running = false;
    /**
     * Time of the last cache update.
     */
    private long lastUpdateTime;
    /**
     * Time a cache update was most recently requested.
     */
    private long lastRequestTime;
    /**
     * Whether or not the peer should be notified of the cache update.
     */
    private boolean peerNotifyNeeded;
    /**
     * If true, the update is forced to occur.
     */
    private boolean force;

    /**
     * Constructor.
     *
     */
    public NIAgentCacheUpdateThread() {
        // Starting at the current time means the first request within THROTTLE_TIME of
        // construction is throttled rather than applied at once.
        lastUpdateTime = System.currentTimeMillis();
        lastRequestTime = 0;
    }

    /**
     * The Update thread's main loop.
     */
    public void run() {
        running = true;
        int retries = 0;
        long start = 0;
        logger.debug_general("starting", "NIAgentCacheUpdateThread", "run", null);
        while (running) {
            try {
                boolean changed = false;
                // wait to be updated
                synchronized (this) {
                    try {
                        if (!force) {
                            if (isUpdatePending()) {
                                // Throttle the calls so they don't happen too frequently
                                long now = System.currentTimeMillis();
                                // A pending request waits at most THROTTLE_TIME, so a burst of
                                // requests collapses into one update once the window passes; a
                                // notify() from update or forceUpdate ends the wait early.
                                wait(THROTTLE_TIME);
                                logger.debug_general("In NIAgentCacheUpdateThread, throttled wait in fact took "+(System.currentTimeMillis()-now));
                            } else {
                                long now = System.currentTimeMillis();
                                // With nothing pending the thread sleeps until update, forceUpdate
                                // or stopRunning wakes it; a notify() sent while the thread is
                                // outside this block is not remembered.
                                wait();
                                logger.debug_general("In NIAgentCacheUpdateThread, wait took "+(System.currentTimeMillis()-now));
                            }
                        }
                    } catch (InterruptedException e) {
                        logger.debug_general("interrupted...shutting down", "NIAgentCacheUpdateThread", "run", null);
                        // Interruption is the shutdown signal from stopRunning, so the loop exits
                        // instead of retrying.
                        break;
                    }
                    // update only if the throttle time has passed or the update is forced
                    changed = (System.currentTimeMillis() - lastUpdateTime > THROTTLE_TIME) || force;
                    // The force flag is consumed here under the monitor so a forceUpdate arriving
                    // after this point is kept for the next pass.
                    force = false;
                }
                // Peer notification is sent even when the throttle skips the update; it is cleared
                // so the same request does not notify twice.
                if (peerNotifyNeeded) {
                    NIPeerMonitor.PEER_MONITOR.notifyPeerOfUpdate(false, false);
                    peerNotifyNeeded = false;
                }

                if (changed) {
                    // do the update
                    NIAgentCache.CACHE.update();
                    // The time is recorded after the update finishes, so a slow update pushes the
                    // next throttle window out.
                    lastUpdateTime = System.currentTimeMillis();
                    logger.debug_general("cache updated", "NIAgentCacheUpdateThread", "run", null);
                    // Catches a notify request that arrived while the update was running.
                    if (peerNotifyNeeded) {
                        NIPeerMonitor.PEER_MONITOR.notifyPeerOfUpdate(false, false);
                        peerNotifyNeeded = false;
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the loop continues, so one bad update never stops
                // later ones.
                logger.error("Unknown exception caught, update failed, thread continuing");
                logger.throwable(e);
            }
        }
    }

    /**
     * Requests that this thread wake up and perform a cache update if a cache
     * update is not already pending.
     * @param peerNotify if true, when the cache is updated the peer should
     * be notified of the change.
     */
    public synchronized void update(boolean peerNotify) {
        logger.debug_general("updating cache...waking up thread", "NIAgentCacheUpdateThread", "update", null);
        lastRequestTime = System.currentTimeMillis();
        peerNotifyNeeded = peerNotify;
        notify();
    }

    /**
     * Requests that this thread wake up and perform a cache update regardless
     * of when the last update occurred.
     * @param peerNotify if true, when the cache is updated the peer should
     * be notified of the change.
     */
    public synchronized void forceUpdate(boolean peerNotify) {
        logger.debug_general("updating cache...waking up thread", "NIAgentCacheUpdateThread", "forceUpdate", null);
        lastRequestTime = System.currentTimeMillis();
        peerNotifyNeeded = peerNotify;
        force = true;
        notify();
    }

    /**
     * @return true if a cache update is pending.
     */
    public boolean isUpdatePending() {
        // Pending while the last request is newer than, or less than 2*THROTTLE_TIME older than,
        // the last update; e.g. update at 20000 and request at 12000 gives 8000 < 10000, still
        // pending.
        boolean rc = (lastUpdateTime - lastRequestTime < (2*THROTTLE_TIME)) || force;
        return rc;
    }

    /**
     * Signals the update thread to stop running, interrupts it and
     * waits for it to finish.
     */
    public synchronized void stopRunning() {
        // running is cleared before interrupt() so the loop ends even if the interrupt lands
        // outside wait().
        running = false;
        interrupt();
        try {
            // join() blocks until run() returns; it is called while holding this object's monitor,
            // which run() also needs to reach its exit.
            join();
        } catch (InterruptedException e) {
            logger.error("join call interrupted", "NIAgentCacheUpdateThread", "stopRunning", null);
            logger.throwable(e);
        }
    }
}
