package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPolicyQueryResult;

import java.util.List;

/**
 * Result of an authentication policy query, holding the policies found.
 */
public class NIPolicyQueryResultImpl extends NISecurityResultImpl implements NIPolicyQueryResult {

    private static final long serialVersionUID = 1L;

    private List policys;

    /**
     * @param success True if the query was successful.
     * @param code The return code; it is a 32-bit security code and is kept as an int.
     * @param policys The NIAuthenticationPolicy objects found; null for a failed query.
     */
    public NIPolicyQueryResultImpl(boolean success, long code, List policys) {
        super(success, (int) code);
        this.policys = policys;
    }

    public List getPolicys() {
        return policys;
    }

    /**
     * Replaces the list of policies, for example with one where policy types the client does not
     * know are replaced before the result is sent.
     */
    public void setPolicys(List policys) {
        // The list is replaced by reference; the previous list is not changed.
        this.policys = policys;
    }

    /**
     * Only the policy count is printed; the policies may hold credentials.
     */
    public String toString() {
        // The count comes from size(), so a list with 3 policies prints "Policies: 3".
        return super.toString() + "; Policies: " + ((policys == null) ? "null" : String.valueOf(policys.size()));
    }
}
