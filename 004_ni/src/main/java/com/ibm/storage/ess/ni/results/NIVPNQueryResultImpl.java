package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIVPNQueryResult;

/**
 * Result of a remote support VPN status query.
 */
public class NIVPNQueryResultImpl extends NIResultImpl implements NIVPNQueryResult {

    private static final long serialVersionUID = 1L;

    private boolean active;

    private int requestID;

    /**
     * @param active True if the VPN is active.
     * @param requestID The request ID given with the query.
     */
    public NIVPNQueryResultImpl(boolean success, int code, boolean active, int requestID) {
        super(success, code);
        this.active = active;
        // Stored as given with the query; this class does not check or change it.
        this.requestID = requestID;
    }

    public String toString() {
        // Both fields are printed, so a logged result shows the VPN state together with its
        // request ID.
        return super.toString() + "; active: " + active + "; requestID: " + requestID;
    }
}
