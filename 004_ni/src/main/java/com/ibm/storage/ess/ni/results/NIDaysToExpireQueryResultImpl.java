package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIDaysToExpireQueryResult;

/**
 * Result of a days-to-expire query: the number of days after which passwords expire (0: never).
 */
public class NIDaysToExpireQueryResultImpl extends NISecurityResultImpl implements NIDaysToExpireQueryResult {

    private static final long serialVersionUID = 1L;

    private int daysToExpire;

    /**
     * The code is an int, as for every security result. A daysToExpire of 0 means passwords never
     * expire.
     */
    public NIDaysToExpireQueryResultImpl(boolean success, int code, int daysToExpire) {
        super(success, code);
        this.daysToExpire = daysToExpire;
    }

    public String toString() {
        return super.toString() + "; daysToExpire: " + daysToExpire;
    }
}
