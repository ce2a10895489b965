package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when a command failed for a reason the server cannot name.
 */
public class NIUnknownServerException extends NIServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes only the completion status; no additional text is given.
     */
    public NIUnknownServerException(int completionStatus) {
        super(completionStatus);
    }
}
