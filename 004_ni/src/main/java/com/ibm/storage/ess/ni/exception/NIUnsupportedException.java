package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when the requested function is not supported by the server or the client.
 */
public class NIUnsupportedException extends NIServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Both constructors report RC_FAILED, so the status does not say which function was
     * unsupported.
     */
    public NIUnsupportedException() {
        super(RC_FAILED);
    }

    public NIUnsupportedException(String additionalInfo) {
        super(RC_FAILED, additionalInfo);
    }
}
