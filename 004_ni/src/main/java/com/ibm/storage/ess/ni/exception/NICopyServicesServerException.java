package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when a copy services command failed.
 */
public class NICopyServicesServerException extends NIServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to NIServerException; only the type marks a copy services failure.
     */
    public NICopyServicesServerException(int completionStatus, String additionalInfo) {
        super(completionStatus, additionalInfo);
    }
}
