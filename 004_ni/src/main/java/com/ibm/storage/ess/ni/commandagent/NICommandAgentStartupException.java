package com.ibm.storage.ess.ni.commandagent;

/**
 * A command agent could not start.
 */
public class NICommandAgentStartupException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message names the address and the message router's error message.
     */
    public NICommandAgentStartupException(String message)
    {
        super(message);
    }
}
