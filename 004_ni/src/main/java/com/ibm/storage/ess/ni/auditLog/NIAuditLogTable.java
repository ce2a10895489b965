package com.ibm.storage.ess.ni.auditLog;

import java.util.Hashtable;

/**
 * The kinds of audit log entries, by entry number.
 */
public class NIAuditLogTable
{
    private static final NIAuditLogTable table = new NIAuditLogTable();

    /**
     * Filled only in the constructor and only read afterwards.
     */
    private final Hashtable entries = new Hashtable();

    private NIAuditLogTable()
    {
        add("1000", "User login");
        add("1001", "User login, password expired");
        add("1002", "User login failed");
        add("1010", "User logout");
        add("1120", "Security recovery: user account reset");
        add("1121", "Security recovery: repositories resynchronized");
    }

    private void add(String entryNumber, String description)
    {
        entries.put(entryNumber, new NIAuditLogTableEntry(entryNumber, description));
    }

    public static NIAuditLogTable getInstance()
    {
        return table;
    }

    /**
     * @return the entry kind, or null if the number is unknown
     */
    public NIAuditLogTableEntry getEntry(String entryNumber)
    {
        // The key must match exactly: "1000" is found, " 1000" or "01000" is not.
        return (NIAuditLogTableEntry) entries.get(entryNumber);
    }
}
