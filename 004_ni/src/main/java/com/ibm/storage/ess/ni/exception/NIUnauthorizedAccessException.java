package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when the account may not perform a command.
 */
public class NIUnauthorizedAccessException extends NIServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Passes the completion status and text on to the base class unchanged.
     */
    public NIUnauthorizedAccessException(int completionStatus, String additionalInfo) {
        super(completionStatus, additionalInfo);
    }
}
