package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when the resource a command names does not exist.
 */
public class NIResourceNotFoundServerException extends NIServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Only the type differs from NIServerException, so callers can catch it on its own.
     */
    public NIResourceNotFoundServerException(int completionStatus, String additionalInfo) {
        super(completionStatus, additionalInfo);
    }
}
