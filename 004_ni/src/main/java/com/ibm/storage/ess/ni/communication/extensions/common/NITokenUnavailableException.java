package com.ibm.storage.ess.ni.communication.extensions.common;

import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;

/**
 * The server could not accept the client connection token it was given, because another live
 * connection uses it.
 */
public class NITokenUnavailableException extends NIUnavailableServerException
{
    private static final long serialVersionUID = 1L;

    /**
     * A client's connect rethrows this unchanged, because it is an NIUnavailableServerException.
     */
    public NITokenUnavailableException()
    {
        super("The client connection token is in use by another connection");
    }
}
