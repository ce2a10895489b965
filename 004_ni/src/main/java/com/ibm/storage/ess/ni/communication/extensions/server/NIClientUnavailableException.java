package com.ibm.storage.ess.ni.communication.extensions.server;

/**
 * A client cannot be reached: it is not connected or sending to it failed.
 */
public class NIClientUnavailableException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Only the fixed message is kept; which client was unavailable is not recorded.
     */
    public NIClientUnavailableException()
    {
        super("The client is not available");
    }
}
