package com.ibm.storage.ess.ni.exception;

/**
 * Thrown in response to a command that the server could not perform. It carries the completion
 * status of the command and optional additional information.
 * <p>
 * The RC_* values follow the order in which the javadoc of the subclasses lists them; the code
 * also passes the plain numbers 0, 1 and 2 as it finds fit, and they are kept as given.
 */
public class NIServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int RC_SUCCESS = 0;

    public static final int RC_FAILED = 1;

    public static final int RC_VOL_NOT_FOUND = 2;

    public static final int RC_OBJECT_NOT_FOUND = 3;

    public static final int RC_INVALID = 4;

    public static final int RC_TIMEDOUT = 5;

    private int completionStatus;

    private String additionalInfo;

    /**
     * @param completionStatus The completion status of the command.
     */
    public NIServerException(int completionStatus) {
        // Same as passing null additional info, which leaves the message as the status alone.
        this(completionStatus, null);
    }

    /**
     * @param completionStatus The completion status of the command.
     * @param additionalInfo More specific information on this exception.
     */
    public NIServerException(int completionStatus, String additionalInfo) {
        // Status 4 with info "bad size" gives "completionStatus = 4, bad size"; with null info the
        // message is just "completionStatus = 4".
        super("completionStatus = " + completionStatus
              + (additionalInfo == null ? "" : ", " + additionalInfo));
        this.completionStatus = completionStatus;
        this.additionalInfo = additionalInfo;
    }

    public int getCompletionStatus() {
        return completionStatus;
    }

    /**
     * @return The additional information, or null.
     */
    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
