/*
 * Signals a timed-out command, passing its status and information unchanged to NIServerException.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when a command timed out.
 */
public class NITimeoutServerException extends NIServerException {

    private static final long serialVersionUID = 1L;

    public NITimeoutServerException(int completionStatus, String additionalInfo) {
        super(completionStatus, additionalInfo);
    }
}
