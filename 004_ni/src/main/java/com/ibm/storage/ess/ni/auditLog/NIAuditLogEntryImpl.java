package com.ibm.storage.ess.ni.auditLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One audit log entry: when and where it was logged, its kind, the user, the exit code and the
 * input of the action.
 */
public class NIAuditLogEntryImpl
{
    /**
     * Set when the entry is created. setTime moves it to the moment of the call.
     */
    private Date time = new Date();
    private String logLocation = "";
    private NIAuditLogTableEntry staticFields = null;
    private String userName = "";
    private String exitCode = "";
    private String inputParam = "";

    public void setLogLocation(String logLocation)
    {
        this.logLocation = logLocation;
    }

    public void setStaticFields(NIAuditLogTableEntry staticFields)
    {
        this.staticFields = staticFields;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setExitCode(String exitCode)
    {
        this.exitCode = exitCode;
    }

    public void setInputParam(String inputParam)
    {
        this.inputParam = inputParam;
    }

    /**
     * Sets the time of the entry to now.
     */
    public void setTime()
    {
        time = new Date();
    }

    /**
     * Takes the exit code and the input from the logged command.
     */
    public void setCommandInfo(NIAuditLogCommandInfo info)
    {
        // This replaces any exit code or input set earlier through setExitCode or setInputParam.
        exitCode = info.getResultCode();
        inputParam = info.toString();
    }

    /**
     * @return the entry as one line: time, location, number, description, user, exit code, input
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(128);
        // A new formatter on each call, since SimpleDateFormat must not be shared between threads.
        // The time is in the JVM's default time zone.
        buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time)).append(',');
        buffer.append(logLocation).append(',');
        // Without a table entry the number and description are empty, but their commas stay so
        // every line has the same columns.
        buffer.append(staticFields == null ? "" : staticFields.getEntryNumber()).append(',');
        buffer.append(staticFields == null ? "" : staticFields.getDescription()).append(',');
        buffer.append(userName).append(',');
        buffer.append(exitCode).append(',');
        buffer.append(inputParam);
        return buffer.toString();
    }
}
