package com.ibm.storage.ess.ni.util;

/**
 * Thrown by {@link NIQueue#enqueue(Object)} when the queue already holds its maximum number of
 * entries.
 */
public class NIQueueFullException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message carries the maximum size the queue was built with.
     */
    public NIQueueFullException(String message)
    {
        super(message);
    }
}
