package com.ibm.storage.ess.ni.communication;

/**
 * The server does not support the communication it was sent.
 */
public class NICommunicationNotSupportedException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Thrown through NICommunicationClient.send.
     */
    public NICommunicationNotSupportedException(String message)
    {
        super(message);
    }
}
