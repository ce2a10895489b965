/*
 * Keeps one process-wide map from domain group ID to its NIDomainGroup. add creates a group the
 * first time its ID appears and then appends the server name to it; get returns the stored group,
 * or null for an unknown ID.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.util.Hashtable;

/**
 * The domain groups known to this node, by domain group ID.
 */
public class NIDomainGroupTable
{
    private static final NIDomainGroupTable domainGroupTable = new NIDomainGroupTable();

    private final Hashtable groups = new Hashtable();

    private NIDomainGroupTable()
    {
    }

    public static NIDomainGroupTable getDomainGroupTable()
    {
        return domainGroupTable;
    }

    /**
     * Synchronized so that two callers adding to a new ID cannot each create and store their own
     * group, which would lose one group's names.
     */
    public synchronized void add(String domainGroupID, String essServerName)
    {
        NIDomainGroup group = (NIDomainGroup) groups.get(domainGroupID);
        if (group == null)
        {
            group = new NIDomainGroup();
            groups.put(domainGroupID, group);
        }
        group.add(essServerName);
    }

    public NIDomainGroup get(String domainGroupID)
    {
        return (NIDomainGroup) groups.get(domainGroupID);
    }
}
