package com.ibm.storage.ess.ni.commandagent.common;

/**
 * Which node of a storage unit owns what: the leader node, and the owner of each LSS.
 */
public interface NIOwnership
{
    public boolean isLeaderNode();

    /**
     * True when the node this runs on owns the given LSS.
     */
    public boolean isLocallyOwned(int lss);
}
