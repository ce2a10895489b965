package com.ibm.storage.ess.ni.messageRouter.securityTable;

import java.util.Hashtable;

/**
 * The nodes this node keeps security state for, by server name.
 */
public class NISecurityTable
{
    private static final NISecurityTable securityTable = new NISecurityTable();

    private final Hashtable entries = new Hashtable();

    private NISecurityTable()
    {
    }

    /**
     * Single shared table created when the class loads.
     */
    public static NISecurityTable getSecurityTable()
    {
        return securityTable;
    }

    /**
     * @return the entry of the node, or null if the node has none
     */
    public NISecurityTableNodeEntry getSecurityTableEntry(String essServerName)
    {
        // Callers must handle null, returned for any node without an entry.
        return (NISecurityTableNodeEntry) entries.get(essServerName);
    }

    /**
     * Makes changes to the entries final. The table is kept in memory only.
     */
    public void commit()
    {
    }
}
