package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIGroupsInUserAccountQueryResult;

import java.util.Vector;

/**
 * Result of a query of the names of the user groups a user account belongs to.
 */
public class NIGroupsInUserAccountQueryResultImpl extends NISecurityResultImpl implements NIGroupsInUserAccountQueryResult {

    private static final long serialVersionUID = 1L;

    private Vector userGroups;

    /**
     * The vector is kept by reference, without a copy. A null vector prints as "userGroups: null".
     */
    public NIGroupsInUserAccountQueryResultImpl(boolean success, int code, Vector userGroups) {
        super(success, code);
        this.userGroups = userGroups;
    }

    public String toString() {
        return super.toString() + "; userGroups: " + userGroups;
    }
}
