/*
 * Holds a Vector of account names alongside the int security code used by NISecurityResultImpl.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsQueryResult;

import java.util.Vector;

/**
 * Result of a query of the names of all user accounts.
 */
public class NIUserAccountsQueryResultImpl extends NISecurityResultImpl implements NIUserAccountsQueryResult {

    private static final long serialVersionUID = 1L;

    private Vector userAccounts;

    public NIUserAccountsQueryResultImpl(boolean success, int code, Vector userAccounts) {
        super(success, code);
        this.userAccounts = userAccounts;
    }

    /**
     * Vector.toString prints each name in brackets, for example "[a, b]"; a null Vector prints as
     * "null".
     */
    public String toString() {
        return super.toString() + "; userAccounts: " + userAccounts;
    }
}
