package com.ibm.storage.ess.ni.agent.hmc.ekm;

import java.io.Serializable;

/**
 * Heartbeat one management console sends to its peer on message router channel 12. It tells that
 * the sender is up and may ask the peer to check its key servers at once.
 */
public class NIEKMHeartbeat implements Serializable
{
    /**
     * A fixed serialVersionUID keeps sender and receiver compatible as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private boolean forcePing = false;
    /**
     * It has no setter, so it is true in every heartbeat this class builds.
     */
    private boolean success = true;

    /**
     * @param forcePing whether the peer should check its key servers at once
     */
    public void setForcePing(boolean forcePing)
    {
        this.forcePing = forcePing;
    }

    public boolean isForcePing()
    {
        return forcePing;
    }

    /**
     * @return whether the sender is up (always, for a heartbeat that was sent)
     */
    public boolean getSuccess()
    {
        return success;
    }
}
