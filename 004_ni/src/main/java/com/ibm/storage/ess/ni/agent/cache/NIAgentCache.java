package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.ni.commandagent.common.NILssInfo;
import com.ibm.storage.ess.ni.commandagent.common.NIOwnership;

/**
 * What a command agent knows about its node: which server of the storage unit it is, whether it is
 * the leader node and the LSS information. CACHE is the cache of this process.
 */
public abstract class NIAgentCache implements NIOwnership
{
    public static final NIAgentCache CACHE = new NIDefaultAgentCache();

    protected String mtms;
    protected int serverNum;
    protected boolean leader;
    protected long wwnn;
    protected NILssInfo lssInfo;

    /**
     * Waits until the cache has been updated once more.
     */
    public abstract void waitForNextUpdate() throws InterruptedException;

    public int getServerNum()
    {
        return serverNum;
    }

    public boolean isLeaderNode()
    {
        return leader;
    }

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
