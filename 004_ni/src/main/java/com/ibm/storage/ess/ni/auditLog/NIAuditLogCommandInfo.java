package com.ibm.storage.ess.ni.auditLog;

/**
 * What a logged command acted on and how it ended: the storage image, the volume, the command,
 * its parameters and its result code.
 */
public class NIAuditLogCommandInfo
{
    private String essID;
    private String volume;
    private String command;
    private String parameters;
    private String resultCode;

    public NIAuditLogCommandInfo(String essID, String volume, String command, String parameters, String resultCode)
    {
        this.essID = essID;
        this.volume = volume;
        this.command = command;
        this.parameters = parameters;
        this.resultCode = resultCode;
    }

    public String getResultCode()
    {
        return resultCode;
    }

    /**
     * @return image, volume, command and parameters, the command in quotes
     */
    public String toString()
    {
        // Only the command is quoted. Commas in the image, volume or parameters are written as
        // they are, and a null field prints as "null". The result code is left out.
        return essID + "," + volume + ",\"" + command + "\"," + parameters;
    }
}
