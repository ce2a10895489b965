/*
 * Wraps an authentication policy name as an identifier; comparing, equality and hashing all use
 * that name alone, so two policies with the same name act as one key.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an authentication policy: the policy name (case-sensitive).
 */
public class NIAuthenticationPolicyID extends NIResourceID {

    private static final long serialVersionUID = 1L;

    private String policyName;

    public NIAuthenticationPolicyID(String policyName) {
        this.policyName = policyName;
    }

    public String getPolicyName() {
        return policyName;
    }

    /**
     * Null names sort before any other name and hash to 0.
     */
    protected int compareValue(NIResourceID other) {
        return compare(policyName, ((NIAuthenticationPolicyID) other).policyName);
    }

    public int hashCode() {
        return hash(policyName);
    }

    public String toString() {
        return policyName;
    }
}
