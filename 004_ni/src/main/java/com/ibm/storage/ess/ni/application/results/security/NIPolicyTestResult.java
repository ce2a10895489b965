package com.ibm.storage.ess.ni.application.results.security;

import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;

/**
 * Result of testing authentication information against an authentication policy.
 */
public interface NIPolicyTestResult extends NISecurityResult {

    /**
     * Retrieves the exception of the failed login attempt.
     * 
     * @return The exception, or null if the login succeeded.
     */
    NIAuthenticationFailureException getAuthenticationException();
}
