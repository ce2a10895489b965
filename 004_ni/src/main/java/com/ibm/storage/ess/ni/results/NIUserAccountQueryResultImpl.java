package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;

/**
 * Result of a query of one user account.
 */
public class NIUserAccountQueryResultImpl extends NISecurityResultImpl implements NIUserAccountQueryResult {

    /**
     * Explicit serial version; changing it breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = 1L;

    private NIUserAccount userAccount;

    public NIUserAccountQueryResultImpl(boolean success, int code, NIUserAccount userAccount) {
        super(success, code);
        this.userAccount = userAccount;
    }

    /**
     * Only the account name is printed, so that no password data reaches the logs.
     */
    public String toString() {
        // The null check keeps toString from throwing for a result without an account, which
        // prints as "null".
        return super.toString() + "; userAccount: " + ((userAccount == null) ? null : userAccount.getName());
    }
}
