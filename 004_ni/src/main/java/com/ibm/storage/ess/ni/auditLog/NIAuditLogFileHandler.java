package com.ibm.storage.ess.ni.auditLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends audit log entries to niAuditLog.log in the NI log directory (the
 * com.ibm.storage.ess.ni.logging.LogDir property, default the working directory).
 */
public class NIAuditLogFileHandler
{
    private static final String FILE_NAME = "niAuditLog.log";

    private static final NIAuditLogFileHandler handler = new NIAuditLogFileHandler();

    private final File file;

    private NIAuditLogFileHandler()
    {
        file = new File(System.getProperty("com.ibm.storage.ess.ni.logging.LogDir", "."), FILE_NAME);
    }

    public static NIAuditLogFileHandler getInstance()
    {
        return handler;
    }

    public synchronized void output(NIAuditLogEntryImpl entry) throws IOException
    {
        PrintWriter out = new PrintWriter(new FileWriter(file, true));
        try
        {
            out.println(entry.toString());
        }
        finally
        {
            out.close();
        }
    }
}
