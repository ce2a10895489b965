package com.ibm.storage.ess.ni.jni.ci;

/**
 * A request could not be carried over the CI connection. The type tells why; it is reported to
 * the requester as the error code of the request.
 */
public class NICIConnectionException extends NICIException
{
    private static final long serialVersionUID = 1L;

    /**
     * The connection has not been opened or was closed.
     */
    public static final int NOT_OPEN = 1;

    /**
     * The component addressed by the request options does not exist.
     */
    public static final int NO_COMPONENT = 2;

    /**
     * The component did not take the request.
     */
    public static final int REJECTED = 3;

    /**
     * One of NOT_OPEN, NO_COMPONENT or REJECTED. The constructor does not check it, so any other
     * value is passed on unchanged.
     */
    private int type;

    public NICIConnectionException(int type, String message)
    {
        super(message);
        this.type = type;
    }

    public int getType()
    {
        return type;
    }
}
