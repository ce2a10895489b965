package com.ibm.storage.ess.ni.agent.cache;

/**
 * Heartbeat the two nodes of a storage unit exchange; each one carries the sender's state and a
 * new sequence number.
 */
public class NIAgentCacheHeartbeat extends NIAgentCacheMessage
{
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0 and changes only through updateSequenceNumber; after three calls toString ends
     * in " #3".
     */
    private long sequenceNumber = 0;

    public NIAgentCacheHeartbeat(String originatingAddress, NIAgentState state)
    {
        super(originatingAddress, state);
    }

    public void updateSequenceNumber()
    {
        sequenceNumber++;
    }

    /**
     * Receiving the heartbeat is all it does.
     */
    protected void executeImpl(NIPeerMonitor monitor)
    {
    }

    public String toString()
    {
        return super.toString() + " #" + sequenceNumber;
    }
}
