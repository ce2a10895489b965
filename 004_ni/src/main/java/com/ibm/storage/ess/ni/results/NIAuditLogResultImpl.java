package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogResult;

/**
 * Result of an audit log export request: the key and the port of the export server from which
 * the client fetches the audit log.
 */
public class NIAuditLogResultImpl extends NIResultImpl implements NIAuditLogResult {

    private static final long serialVersionUID = 1L;

    /**
     * Returned by getKey but never printed, so it stays out of logged text.
     */
    private String key;

    private int port;

    /**
     * The key and port come as a pair from the export request. The client needs both to fetch the
     * log.
     */
    public NIAuditLogResultImpl(boolean success, long code, String key, int port) {
        super(success, code);
        this.key = key;
        this.port = port;
    }

    /**
     * Retrieves the key the client presents to the export server.
     */
    public String getKey() {
        return key;
    }

    /**
     * Retrieves the port of the export server.
     */
    public int getPort() {
        return port;
    }

    /**
     * The key is left out of the text form.
     */
    public String toString() {
        return super.toString() + "; port: " + port;
    }
}
