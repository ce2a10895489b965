package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of testing authentication against a remote (ESS) authentication policy.
 */
public interface NIEssPolicyTestResult extends NIPolicyTestResult {

    /**
     * Retrieves the result of the login attempt; the values are those of
     * NIAuthenticationFailureException (7 = authentication completed).
     */
    int getAuthenticationResult();
}
