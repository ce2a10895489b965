package com.ibm.storage.ess.ni.auditLog;

/**
 * The fixed part of one kind of audit log entry: its number and what it records.
 */
public class NIAuditLogTableEntry
{
    private String entryNumber;
    private String description;

    /**
     * Package-private, so only classes of this package, such as NIAuditLogTable, create entries.
     */
    NIAuditLogTableEntry(String entryNumber, String description)
    {
        this.entryNumber = entryNumber;
        this.description = description;
    }

    public String getEntryNumber()
    {
        return entryNumber;
    }

    public String getDescription()
    {
        return description;
    }
}
