package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.sfiserver.lssinfo.NIPAIoctlLssInfo;
import com.ibm.storage.ess.ni.commandagent.common.NILssInfo;
import com.ibm.storage.ess.ni.commandagent.common.NIOwnership;

/**
 * What a command agent knows about its node: which server of the storage unit it is, whether it is
 * the leader node, its running state, and the LSS information of this node and of its peer. A
 * subclass fills it in updateImpl. CACHE is the cache of this process: on a storage server node
 * (agent type 2 or 4) the one that queries the node, elsewhere the default one.
 */
public abstract class NIAgentCache implements NIOwnership
{
    /**
     * Built once, while the class is initialized, so the agent type is read a single time; later
     * changes to it leave this cache as it is.
     */
    public static final NIAgentCache CACHE = createCache();

    protected String mtms;
    protected int serverNum;
    protected boolean leader;
    protected long wwnn;
    protected NILssInfo lssInfo;
    /**
     * Stays null until setPeerLssInfo is called.
     */
    protected NIPAIoctlLssInfo peerLssInfo = null;
    protected NIAgentState state = new NIAgentState();

    private static NIAgentCache createCache()
    {
        int agentType = NIAgentProperties.getAgentType();
        // Only agent types 2 and 4 get the node-querying cache; every other value, unrecognized
        // ones included, gets the default cache.
        return (agentType == 2 || agentType == 4) ? (NIAgentCache) new NICECAgentCacheImpl()
            : new NIDefaultAgentCache();
    }

    /**
     * Refreshes the cache from the node.
     */
    public void update()
    {
        updateImpl();
    }

    protected abstract void updateImpl();

    /**
     * Asks for an update soon; the peer is told about it if peerNotify is set.
     */
    public abstract void scheduleUpdate(boolean peerNotify);

    /**
     * Asks for an update at once; the peer is told about it if peerNotify is set.
     */
    public abstract void scheduleImmediateUpdate(boolean peerNotify);

    /**
     * Waits until the cache has been updated once more.
     */
    public abstract void waitForNextUpdate() throws InterruptedException;

    /**
     * @return the first LSS this node owns that has volumes
     */
    public abstract int getFirstLssNum();

    public int getServerNum()
    {
        return serverNum;
    }

    public NIAgentState getState()
    {
        return state;
    }

    public NILssInfo getLssInfo()
    {
        return lssInfo;
    }

    public NIPAIoctlLssInfo getPeerLssInfo()
    {
        return peerLssInfo;
    }

    public void setPeerLssInfo(NIPAIoctlLssInfo peerLssInfo)
    {
        this.peerLssInfo = peerLssInfo;
    }

    public boolean isLeaderNode()
    {
        return leader;
    }

    /**
     * These LSS queries go through lssInfo, which only the subclass sets; until an update has set
     * it they throw NullPointerException.
     */
    public boolean isLocallyOwned(int lss)
    {
        return lssInfo.isOwnedBy(serverNum, lss);
    }

    /**
     * @return whether the LSS has volumes
     */
    public boolean exists(int lss)
    {
        return lssInfo.areVolumesDefined(lss);
    }

    public int getFirstVolNum(int lss)
    {
        return lssInfo.getFirstVolNum(lss);
    }

    public int getLastVolNum(int lss)
    {
        return lssInfo.getLastVolNum(lss);
    }

    public byte[] getLssVolBitmap(int lss)
    {
        return lssInfo.getLssVolBitmap(lss);
    }
}
