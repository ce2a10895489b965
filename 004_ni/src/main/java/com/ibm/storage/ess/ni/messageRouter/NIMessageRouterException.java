package com.ibm.storage.ess.ni.messageRouter;

/**
 * Failure inside the message router. The error value is one of the negative message router
 * status codes (see {@link NIMessageRouterReturnStatus}).
 */
public class NIMessageRouterException extends Exception
{
    private static final long serialVersionUID = 1L;

    private int errorValue;

    public NIMessageRouterException(String message)
    {
        // -1 is used when no specific status code is given.
        this(-1, message);
    }

    public NIMessageRouterException(int errorValue)
    {
        this(errorValue, "Message router error " + errorValue);
    }

    public NIMessageRouterException(int errorValue, String message)
    {
        super(message);
        this.errorValue = errorValue;
    }

    public int getMRErrorValue()
    {
        return errorValue;
    }

    public String getMRErrorMessage()
    {
        // The same text as getMessage.
        return getMessage();
    }
}
