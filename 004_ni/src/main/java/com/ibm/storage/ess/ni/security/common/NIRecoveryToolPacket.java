/*
 * Describes a message exchanged with the recovery tool. Request packets carry a request type and a
 * bit mask of options, and response packets carry the request type and a result code. The
 * constructor used fixes the packet type, and the fields not set keep INVALID or an empty mask.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

public class NIRecoveryToolPacket implements Serializable {
    public static final int INVALID = -1;

    public static final int REQUEST_TYPE = 0;

    public static final int RESPONSE_TYPE = 1;

    public static final int RESET_REQUEST = 2;

    public static final int RESYNC_REQUEST = 3;

    public static final int TERMINATE_REQUEST = 4;

    public static final int TEST_PEER_CONNECTION_REQUEST = 6;

    public static final int OPTION_RESET_FORCE = 0x01;

    public static final int OPTION_RESET_ADMIN = 0x02;

    public static final int OPTION_RESET_SECADMIN = 0x04;

    public static final int OPTION_RESET_BOTH = OPTION_RESET_ADMIN | OPTION_RESET_SECADMIN;

    private int packetType = INVALID;

    private int requestType = INVALID;

    private int options = 0x00;

    private int code = INVALID;

    /**
     * Request types other than reset, resync, terminate and test-peer-connection become INVALID,
     * so 5 or 0 both end up as -1.
     */
    public NIRecoveryToolPacket(int requestType) {
        packetType = REQUEST_TYPE;
        this.requestType = requestType;
        if(requestType != RESET_REQUEST && requestType != RESYNC_REQUEST && requestType != TERMINATE_REQUEST && requestType != TEST_PEER_CONNECTION_REQUEST) {
            this.requestType = INVALID;
        }
    }

    /**
     * The response constructor stores the request type as given, without the check the request
     * constructor applies.
     */
    public NIRecoveryToolPacket(int requestType, int code) {
        packetType = RESPONSE_TYPE;
        this.requestType = requestType;
        this.code = code;
    }

    public int getPacketType() {
        return packetType;
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * Bits accumulate: adding OPTION_RESET_ADMIN and then OPTION_RESET_SECADMIN gives 0x06, which
     * equals OPTION_RESET_BOTH.
     */
    public void addOption(int option) {
        options |= option;
    }

    public void removeOption(int option) {
        options = options & ~option;
    }

    /**
     * Every bit of the argument must be set. With options 0x02, contains(OPTION_RESET_BOTH) is
     * false because 0x02 & 0x06 is 0x02, and an argument of 0 is always contained.
     */
    public boolean contains(int option) {
        return (options & option) == option;
    }

    /**
     * Applies the same all-bits test to a raw mask, for example one read from getOptions.
     */
    public static boolean contains(int options, int option) {
        return (options & option) == option;
    }

    public int getOptions() {
        return options;
    }

    public int getCode() {
        return code;
    }

    public String toString() {
        StringBuffer logBuffer = new StringBuffer();

        logBuffer.append("NIRecoveryToolPacket: [packetType=" + packetType + ", ");
        logBuffer.append("requestType=" + requestType + ", ");
        logBuffer.append("Options = " + options + ", ");
        logBuffer.append("code=" + code + "]");

        return logBuffer.toString();
    }
}
