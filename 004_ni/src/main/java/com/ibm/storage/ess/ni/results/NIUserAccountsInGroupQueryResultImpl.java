package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsInGroupQueryResult;

import java.util.Vector;

/**
 * Result of a query of the names of the user accounts in a user group.
 */
public class NIUserAccountsInGroupQueryResultImpl extends NISecurityResultImpl implements NIUserAccountsInGroupQueryResult {

    private static final long serialVersionUID = 1L;

    private Vector userAccounts;

    public NIUserAccountsInGroupQueryResultImpl(boolean success, int code, Vector userAccounts) {
        super(success, code);
        // The caller's vector is stored itself, not copied, so later changes to it show in this
        // result.
        this.userAccounts = userAccounts;
    }

    public String toString() {
        // Vector.toString lists the names in brackets; a null vector prints as "null".
        return super.toString() + "; userAccounts: " + userAccounts;
    }
}
