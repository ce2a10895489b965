/*
 * Carries the result of a user group name query: the success flag and code go to the security
 * result base class, and the group names are kept here.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIUserGroupsQueryResult;

import java.util.Vector;

/**
 * Result of a query of the names of all user groups.
 */
public class NIUserGroupsQueryResultImpl extends NISecurityResultImpl implements NIUserGroupsQueryResult {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as the caller passed it, not copied; a null vector prints as "null".
     */
    private Vector userGroups;

    public NIUserGroupsQueryResultImpl(boolean success, int code, Vector userGroups) {
        super(success, code);
        this.userGroups = userGroups;
    }

    public String toString() {
        // Vector's toString lists the elements in brackets, e.g. "[admin, op]".
        return super.toString() + "; userGroups: " + userGroups;
    }
}
