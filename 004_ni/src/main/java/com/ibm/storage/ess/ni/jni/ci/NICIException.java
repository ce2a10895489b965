package com.ibm.storage.ess.ni.jni.ci;

/**
 * Failure of the CI (component interface) connection to the storage facility microcode.
 */
public class NICIException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Base of the CI failures, so catching it also catches option and connection errors.
     */
    public NICIException(String message)
    {
        super(message);
    }
}
