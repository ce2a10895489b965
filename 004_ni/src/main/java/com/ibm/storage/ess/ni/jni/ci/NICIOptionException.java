package com.ibm.storage.ess.ni.jni.ci;

/**
 * An option index or value that the CI connection does not know.
 */
public class NICIOptionException extends NICIException
{
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by NICIOptions.setOption for an index outside 0-7 or a negative value.
     */
    public NICIOptionException(String message)
    {
        super(message);
    }
}
