package com.ibm.storage.ess.ni.exception;

import java.io.IOException;

/**
 * Thrown when a fast CCW I/O stream cannot be read or written. It is not an NIServerException:
 * the stream client catches both, NIServerException first. Reason codes used: 1 connection not
 * accepted, 2 server not reachable, 3 retries used up, 5 server failure, 7 stream not connected.
 */
public class NIIOException extends IOException {

    private static final long serialVersionUID = 1L;

    private int reasonCode;

    public NIIOException(int reasonCode) {
        // The message holds only the number: "reason code 3" for retries used up.
        super("reason code " + reasonCode);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
