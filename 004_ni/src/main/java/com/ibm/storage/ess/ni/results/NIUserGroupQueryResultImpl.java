/*
 * Holds the one user group returned by a query alongside its int security code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupQueryResult;

/**
 * Result of a query of one user group.
 */
public class NIUserGroupQueryResultImpl extends NISecurityResultImpl implements NIUserGroupQueryResult {

    private static final long serialVersionUID = 1L;

    private NIUserGroup userGroup;

    public NIUserGroupQueryResultImpl(boolean success, int code, NIUserGroup userGroup) {
        super(success, code);
        this.userGroup = userGroup;
    }

    /**
     * The text comes from the group's own toString; a null group prints as "userGroup: null".
     */
    public String toString() {
        return super.toString() + "; userGroup: " + userGroup;
    }
}
