package com.ibm.storage.ess.ni.agent.cache;

/**
 * Told by the peer monitor when the running state of the peer node changes.
 */
public interface NIPeerStateListener
{
    /**
     * Gets the peer's new running state, as an NIAgentState.
     */
    public void processPeerStateChange(NIAgentState peerState);
}
