package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.ni.agent.sfiserver.lssinfo.NIPAIoctlLssInfo;

/**
 * Tells the peer node that this node's cache was updated, with this node's LSS information if it
 * has it.
 */
public class NIAgentCacheUpdatedMessage extends NIAgentCacheMessage
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when the sending node has no LSS information; it reaches monitor.update as it is.
     */
    private NIPAIoctlLssInfo lssInfo;

    public NIAgentCacheUpdatedMessage(String originatingAddress, NIAgentState state, NIPAIoctlLssInfo lssInfo)
    {
        super(originatingAddress, state);
        this.lssInfo = lssInfo;
    }

    /**
     * Hands the peer's LSS information to the receiving node's cache.
     */
    protected void executeImpl(NIPeerMonitor monitor)
    {
        monitor.update(lssInfo);
    }
}
