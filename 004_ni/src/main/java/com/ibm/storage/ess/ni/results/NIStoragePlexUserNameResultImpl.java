/*
 * Reports the outcome of a query together with the user name it returned.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIStoragePlexUserNameResult;

/**
 * Result of a storage plex user name query.
 */
public class NIStoragePlexUserNameResultImpl extends NIResultImpl implements NIStoragePlexUserNameResult {

    private static final long serialVersionUID = 1L;

    private String userName;

    public NIStoragePlexUserNameResultImpl(boolean success, long code, String userName) {
        super(success, code);
        this.userName = userName;
    }

    /**
     * A null user name prints as "userName: null".
     */
    public String toString() {
        return super.toString() + "; userName: " + userName;
    }
}
