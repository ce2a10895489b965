package com.ibm.storage.ess.ni.messageRouter;

import java.util.Hashtable;

/**
 * The states of the synchronous requests in progress, by message ID.
 */
public class NIMessageTable
{
    private static final NIMessageTable messageTable = new NIMessageTable();

    private final Hashtable states = new Hashtable();

    private NIMessageTable()
    {
    }

    public static NIMessageTable getMessageTable()
    {
        return messageTable;
    }

    public void add(NIMessageState state)
    {
        // A state whose message ID is already present replaces the earlier state.
        states.put(Integer.valueOf(state.getMessageID()), state);
    }
}
