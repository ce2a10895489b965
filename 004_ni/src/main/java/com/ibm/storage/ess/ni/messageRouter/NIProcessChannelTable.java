package com.ibm.storage.ess.ni.messageRouter;

import java.util.Hashtable;

/**
 * The process channels open on this node, by channel ID.
 */
public class NIProcessChannelTable
{
    private static final NIProcessChannelTable processChannelTable = new NIProcessChannelTable();

    private final Hashtable channels = new Hashtable();

    private NIProcessChannelTable()
    {
    }

    public static NIProcessChannelTable getProcessChannelTable()
    {
        return processChannelTable;
    }

    public NIMessageRouterChannel get(int processChannelID)
    {
        // Returns null when no channel is registered under the ID.
        return (NIMessageRouterChannel) channels.get(Integer.valueOf(processChannelID));
    }

    /**
     * Registers the channel unless its ID is already taken.
     *
     * @return true if the channel was added
     */
    synchronized boolean add(NIMessageRouterChannel channel)
    {
        Integer key = Integer.valueOf(channel.getProcessChannelID());
        // Check and put run under one lock, so two channels cannot claim the same ID.
        if (channels.containsKey(key))
            return false;
        channels.put(key, channel);
        return true;
    }

    synchronized void remove(NIMessageRouterChannel channel)
    {
        Integer key = Integer.valueOf(channel.getProcessChannelID());
        // Removes only the very instance registered, so a stale channel cannot remove a newer one
        // that took over its ID.
        if (channels.get(key) == channel)
            channels.remove(key);
    }
}
