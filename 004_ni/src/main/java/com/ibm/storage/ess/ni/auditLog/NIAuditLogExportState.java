package com.ibm.storage.ess.ni.auditLog;

/**
 * Settings of the audit log and file export transfer.
 */
public class NIAuditLogExportState
{
    /**
     * Largest number of bytes moved in one transfer step: 64 KB.
     */
    public static final long CHUNK_SIZE = 65536L;
}
