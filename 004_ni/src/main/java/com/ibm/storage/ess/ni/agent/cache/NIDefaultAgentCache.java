/*
 * Supplies fixed cache values for an agent without LSS ownership queries: server 0, always leader,
 * default LSS info, and update and wait requests that return at once.
 */
package com.ibm.storage.ess.ni.agent.cache;

/**
 * Default Agent Cache Manager.
 * 
 *
 */
public class NIDefaultAgentCache extends NIAgentCache {
    /**
     * Constructor.
     */
    protected NIDefaultAgentCache() {
        mtms = "";
        serverNum = 0;
        leader = true;
        wwnn = 0;
        lssInfo = new NIDefaultLssInfo();
    }

    /**
     * Does nothing.
     */
    protected void updateImpl() {
    }

    /**
     * Does nothing.
     */
    public void scheduleUpdate(boolean peerNotify) {
    }

    /**
     * Does nothing.
     */
    public void scheduleImmediateUpdate(boolean peerNotify) {
    }

    /**
     * Does nothing.
     */
    public void waitForNextUpdate() throws InterruptedException {
    }

    /**
     * Matches the CEC cache's fallback for server 0 when no owned LSS has volumes defined.
     */
    public int getFirstLssNum() {
        return 0;
    }

}
