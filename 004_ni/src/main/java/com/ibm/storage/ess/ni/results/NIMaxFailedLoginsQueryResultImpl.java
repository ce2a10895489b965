package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIMaxFailedLoginsQueryResult;

/**
 * Result of a max-failed-logins query: the number of failed logins after which an account is
 * locked (0: never).
 */
public class NIMaxFailedLoginsQueryResultImpl extends NISecurityResultImpl implements NIMaxFailedLoginsQueryResult {

    private static final long serialVersionUID = 1L;

    private int maxFailedLogins;

    /**
     * The code is an int, as for every security result. A maxFailedLogins of 0 means accounts are
     * never locked.
     */
    public NIMaxFailedLoginsQueryResultImpl(boolean success, int code, int maxFailedLogins) {
        super(success, code);
        this.maxFailedLogins = maxFailedLogins;
    }

    public String toString() {
        return super.toString() + "; maxFailedLogins: " + maxFailedLogins;
    }
}
