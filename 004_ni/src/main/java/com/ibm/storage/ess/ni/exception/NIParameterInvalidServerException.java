package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when a parameter of a command is not valid. The offending parameter value is not kept:
 * it may be a whole resource (a policy with its passwords, for example), and the exception is
 * logged and sent back to the client.
 */
public class NIParameterInvalidServerException extends NIServerException {

    private static final long serialVersionUID = 1L;

    /**
     * @param completionStatus The completion status of the command.
     * @param parameter The parameter that is not valid (may be null).
     * @param additionalInfo What is wrong with it.
     */
    public NIParameterInvalidServerException(int completionStatus, Object parameter, String additionalInfo) {
        // The parameter is neither stored nor passed on, so the message holds only the status and
        // additionalInfo.
        super(completionStatus, additionalInfo);
    }
}
