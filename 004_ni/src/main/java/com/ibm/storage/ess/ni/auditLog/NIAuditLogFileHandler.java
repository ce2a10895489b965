package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends audit log entries to audit.log in the NI log directory (the
 * com.ibm.storage.ess.ni.logging.LogDir property; on the management console /var/essni/logs,
 * where the audit log offload takes it from).
 */
public class NIAuditLogFileHandler
{
    private static final Logger logger = NILoggerFactory.getLogger(NIAuditLogFileHandler.class);

    private static final String FILE_NAME = "audit.log";
    private static final String CONSOLE_LOG_DIR = "/var/essni/logs";

    private static final NIAuditLogFileHandler handler = new NIAuditLogFileHandler();

    private final File file;

    private NIAuditLogFileHandler()
    {
        // The property is read once, when the class loads. Changing it later does not move the
        // file.
        file = new File(System.getProperty("com.ibm.storage.ess.ni.logging.LogDir", CONSOLE_LOG_DIR), FILE_NAME);
    }

    public static NIAuditLogFileHandler getInstance()
    {
        return handler;
    }

    /**
     * @return the audit log file
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Unlike output(String), this overload passes a write failure on to the caller.
     */
    public void output(NIAuditLogEntryImpl entry) throws IOException
    {
        write(entry.toString());
    }

    /**
     * Appends one formatted line; a failure to write is logged.
     */
    public void output(String line)
    {
        try
        {
            write(line);
        }
        catch (IOException e)
        {
            logger.error("Could not write to the audit log " + file + ": " + e.getMessage());
        }
    }

    /**
     * Synchronized, so appends from different threads of this JVM do not interleave within a line.
     */
    private synchronized void write(String line) throws IOException
    {
        File dir = file.getAbsoluteFile().getParentFile();
        // The result of mkdirs is not checked. If it fails, FileWriter throws the IOException.
        if (dir != null && !dir.exists())
            dir.mkdirs();
        // Append mode. The file is opened and closed for each line, so every entry is on disk once
        // this returns. The platform default charset is used.
        PrintWriter out = new PrintWriter(new FileWriter(file, true));
        try
        {
            out.println(line);
        }
        finally
        {
            out.close();
        }
    }
}
