package com.ibm.storage.ess.ni.messageRouter;

/**
 * State of a synchronous request: the channel waiting for the reply and the message ID the reply
 * is matched by.
 */
public class NIMessageState
{
    private static int nextMessageID = 1;

    private int processChannelID;
    private int messageID;

    public NIMessageState(int processChannelID)
    {
        this.processChannelID = processChannelID;
        this.messageID = nextID();
    }

    /**
     * Static lock, so states created at the same time never get the same ID.
     */
    private static synchronized int nextID()
    {
        int id = nextMessageID;
        // IDs run from 1 to Integer.MAX_VALUE and then wrap to 1, so 0 and negatives are never
        // handed out.
        nextMessageID = (nextMessageID == Integer.MAX_VALUE) ? 1 : nextMessageID + 1;
        return id;
    }

    public int getMessageID()
    {
        return messageID;
    }

    public int getProcessChannelID()
    {
        return processChannelID;
    }
}
