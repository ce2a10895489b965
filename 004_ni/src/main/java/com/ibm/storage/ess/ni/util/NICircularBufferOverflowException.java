package com.ibm.storage.ess.ni.util;

/**
 * Thrown when an object is written to a full {@link NICircularObjectBuffer}.
 */
public class NICircularBufferOverflowException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message carries the buffer size, so the log shows which limit was hit.
     */
    public NICircularBufferOverflowException(String message)
    {
        super(message);
    }
}
