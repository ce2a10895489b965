package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.sfiserver.lssinfo.NIPALssInfoQuery;
import com.ibm.storage.ess.ni.commandagent.common.NILssInfo;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;

/**
 * Extension of the agent cache class for CEC agents.
 * 
 *
 */
public abstract class NICECAgentCache extends NIAgentCache {
    /**
     * Logger for this class.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NICECAgentCache.class);
    /**
     * Query results go to the NILssInfo logger so ownership detail can be enabled apart from this
     * class's logging.
     */
    private static final Logger lssOwnershipLogger = NILoggerFactory.getLogger(NILssInfo.class);

    /**
     * Amount of time to wait between retries of the LSS ownership query.
     */
    private static final long RETRY_SLEEP_TIME = 5000;

    /**
     * Query object used to get LSS Ownership info.
     */
    private NIPALssInfoQuery query = null;

    /**
     * First LSS number on this CEC.
     */
    private int firstLssNum = -1;

    /**
     * Thread used for doing updates.
     */
    private final NIAgentCacheUpdateThread updateThread = new NIAgentCacheUpdateThread();

    private Object updateLock = new Object();

    /**
     * Constructor.
     */
    protected NICECAgentCache() {
        // The thread starts before serverNum and mtms are set; updates it runs may see them unset.
        updateThread.start();
        String server = NIMessageRouterFactory.getInstanceOf().getEssServerName();
        // The server name's final character is the server number and the rest is mtms, e.g. "ABC1"
        // gives serverNum 1 and mtms "ABC"; a non-digit final character makes parseInt throw.
        serverNum = Integer.parseInt(server.substring(server.length()-1));
        mtms = server.substring(0,server.length()-1);
        // With the debug property set no query object is created and updates use NIDefaultLssInfo
        // instead.
        if (System.getProperty("essni.debug.file") == null) {
            query = new NIPALssInfoQuery();
        }
    }

    /**
     * Does a synchronous cache update.
     */
    protected void updateImpl() {
        // updateLock serializes updates and is the monitor used for the timed wait between
        // retries.
        synchronized (updateLock) {
            NILssInfo lssInfo = null;
            int counter = 1;

            // Query up to twice; stop early once the result differs from the cached info.
            for (int i = 0; i < 2; i++) {
            // The first query result is compared with the cache below; an unchanged result
            // triggers one more query before it is accepted.
            if (System.getProperty("essni.debug.file") == null) {
                lssInfo = query.getLssInfo();
            } else {
                lssInfo = new NIDefaultLssInfo();
            }

            boolean peerNotified = false;
            // Loop until we have information, logging a warning every fifth attempt.
            while (lssInfo == null) {
                // Between retries the leader flag is recomputed, but only on 1750 CECs; otherwise
                // it is false.
                leader = NIAgentProperties.is1750CEC() ? isAgentLeader() : false;
                // While our own query fails, the peer's view of ownership is adopted so the cache
                // is not left stale; the peer is told once per change.
                if (!this.lssInfo.equals(peerLssInfo)) {
                    this.lssInfo = peerLssInfo;
                    logger.warning("replacing lssInfo with peer info: "+peerLssInfo);
                    NIPeerMonitor.PEER_MONITOR.notifyPeerOfUpdate(true, true);
                    peerNotified = true;
                }
                // The peer is told of the failure on the first attempt only, unless it was already
                // told above.
                if (counter == 1 && !peerNotified) {
                    logger.warning("failed to get LSS ownership info on first try.  Starting query loop");
                    NIPeerMonitor.PEER_MONITOR.notifyPeerOfUpdate(false, true);
                }

                if (counter % 5 == 0) {
                    logger.warning(counter+" unsuccessful query attempts.  Continuing...");
                }
                try {
                    // A timed wait on updateLock, not sleep, releases the lock so other updaters
                    // are not blocked; an interrupt only shortens the wait.
                    updateLock.wait(RETRY_SLEEP_TIME );
                } catch (InterruptedException e) {
                    logger.warning("update retry interrupted.  Not a big deal, just good to know.  Trying query again...");
                    logger.throwable(e);
                }
                // The retry always calls the real query, even in debug mode, so query must be
                // non-null once a result is null.
                lssInfo = query.getLssInfo();
                ++counter;
                // verify that we attempt the query, even if we got a peer update
            }

            // check for another change
            if (!lssInfo.equals(this.lssInfo)) {
                // A result different from the cache is accepted at once; only an unchanged result
                // earns a second query.
                break;
            }
            }

            this.lssInfo = lssInfo;

            // Iterate through the potential base LSS's on this server, finding the first one
            // that is owned by this server and has volumes defined.
            // If we can't find such a base LSS, we fall back to a default.

            firstLssNum = -1;
            // Agent type 4 checks LSS 0..30; all others check 0..254.
            int totalLssCount = NIAgentProperties.getAgentType() == 4 ? 31 : 255;
            for (int i = 0; firstLssNum == -1 && i < totalLssCount; i++) {
                // The lowest LSS owned by this server with volumes wins; the loop condition stops
                // at the first match.
                if (lssInfo.isOwnedBy(serverNum,i) && lssInfo.areVolumesDefined(i)) {
                    firstLssNum = i;
                }
            }
            if (firstLssNum == -1) {
                // With no match, the fallback is LSS 0 for server 0 and LSS 1 for any other
                // server.
                firstLssNum = (serverNum == 0) ? 0 : 1;
            }

            state.setState(1);
            leader = isAgentLeader();
            logger.debug_general("Agent is leader: "+leader, "NICECAgentCache", "update", null);
            logger.debug_general("LSS Ownership query succeeded after "+counter+" attempt"+(counter==1?"":"s"),
                "NICECAgentCache", "update", null);
            lssOwnershipLogger.debug_general("LSS ownership query result: "+lssInfo, "NICECAgentCache", "update", null);
            logger.debug_general("First LSS: "+firstLssNum, "NICECAgentCache", "update", null);
            // After a successful update the peer always gets our ownership info and current state.
            NIPeerMonitor.PEER_MONITOR.notifyPeerOfUpdate(true, false);
        }
    }

    public int getFirstLssNum() {
        return firstLssNum;
    }

    /**
     * Determines if leader is this agent.
     * @return true if this CEC agent is the leader.
     */
    protected abstract boolean isAgentLeader();

    /**
     * Waits for all pending updates to complete.
     * @exception InterruptedException if waiting for the update is
     *     interrupted.
     */
    public void waitForNextUpdate() throws InterruptedException {
        if (updateThread.isUpdatePending()) {
            // Sleeps one retry period only if an update is pending; it does not confirm the update
            // finished.
            Thread.sleep(RETRY_SLEEP_TIME);
        }
    }

    /**
     * Signals the update thread that it should update it's cache of
     * LSS ownership information.
     * @param peerNotify if this value is true, when the cache
     * gets updated control will be passed to the peer agent so it can also
     * update it's cache.
     */
    public void scheduleUpdate(boolean peerNotify) {
        updateThread.update(peerNotify);
    }

    /**
     * Signals the update thread that it should immediately update it's cache
     * of LSS ownership information.
     * @param peerNotify if this value is true, when the cache
     * gets updated control will be passed to the peer agent so it can also
     * update it's cache.
     */
    public void scheduleImmediateUpdate(boolean peerNotify) {
        updateThread.forceUpdate(peerNotify);
    }

}
