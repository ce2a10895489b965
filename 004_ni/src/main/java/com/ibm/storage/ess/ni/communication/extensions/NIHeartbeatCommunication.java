package com.ibm.storage.ess.ni.communication.extensions;

/**
 * Heartbeat sent by either side of a connection; the other side sends it back marked as an ACK.
 */
public class NIHeartbeatCommunication extends NILowLevelCommunication
{
    private static final long serialVersionUID = 1L;

    private boolean ack = false;

    public boolean isAck()
    {
        return ack;
    }

    /**
     * The flag can only be set, never cleared.
     */
    public void setAck()
    {
        ack = true;
    }
}
