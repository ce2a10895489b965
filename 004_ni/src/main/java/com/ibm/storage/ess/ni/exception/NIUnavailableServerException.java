package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when the server, or the connection to it, is not available. The int given to the
 * constructors is both the completion status and the reason code: 1 too many connections,
 * 2 server shut down or not started, 3 not connected, 4 peer down, 5 and 7 message router
 * failures, 6 command agent shutting down, 8 no free transmission blocks; 0 when not given.
 */
public class NIUnavailableServerException extends NIServerException {

    private static final long serialVersionUID = 1L;

    private String unavailableESSServerName;

    public NIUnavailableServerException(int reasonCode) {
        super(reasonCode);
    }

    public NIUnavailableServerException(int reasonCode, String additionalInfo) {
        super(reasonCode, additionalInfo);
    }

    /**
     * @param unavailableESSServerName the name of the server that could not be reached
     */
    public NIUnavailableServerException(int reasonCode, String additionalInfo, String unavailableESSServerName) {
        super(reasonCode, additionalInfo);
        this.unavailableESSServerName = unavailableESSServerName;
    }

    /**
     * Uses reason code 0, which the class comment gives for "not given".
     */
    public NIUnavailableServerException(String additionalInfo) {
        super(0, additionalInfo);
    }

    /**
     * The reason code is stored as the completion status, so both getters always return the same
     * value.
     */
    public int getReasonCode() {
        return getCompletionStatus();
    }

    public void setUnavailableESSServerName(String unavailableESSServerName) {
        this.unavailableESSServerName = unavailableESSServerName;
    }

    /**
     * Adds the server name only when one was set. Otherwise the message is the base message
     * unchanged.
     */
    public String getMessage() {
        return (unavailableESSServerName == null) ? super.getMessage()
            : super.getMessage() + ", server " + unavailableESSServerName;
    }
}
