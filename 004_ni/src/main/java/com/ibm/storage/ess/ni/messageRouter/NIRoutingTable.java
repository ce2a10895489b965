package com.ibm.storage.ess.ni.messageRouter;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The remote nodes this node has heard from, by server name. Hidden entries are nodes that can be
 * routed to but do not take part in broadcast monitoring.
 */
public class NIRoutingTable
{
    private static final NIRoutingTable routingTable = new NIRoutingTable();

    private final Hashtable entries = new Hashtable();
    private final Hashtable hiddenEntries = new Hashtable();

    private NIRoutingTable()
    {
    }

    public static NIRoutingTable getRoutingTable()
    {
        return routingTable;
    }

    /**
     * Returns null for a node not heard from; hidden entries are not searched here.
     */
    public NIRoutingTableEntry get(String essServerName)
    {
        return (NIRoutingTableEntry) entries.get(essServerName);
    }

    public NIRoutingTableEntry getHidden(String essServerName)
    {
        return (NIRoutingTableEntry) hiddenEntries.get(essServerName);
    }

    public void add(NIRoutingTableEntry entry)
    {
        // Keyed by server name, so a later entry for the same node replaces the earlier one.
        entries.put(entry.getKey(), entry);
    }

    /**
     * Covers only the visible entries; hidden entries are never returned.
     */
    public Iterator<NIRoutingTableEntry> iterator()
    {
        return entries.values().iterator();
    }
}
