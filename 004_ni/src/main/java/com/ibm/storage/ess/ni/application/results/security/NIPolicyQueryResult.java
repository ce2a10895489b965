package com.ibm.storage.ess.ni.application.results.security;

import java.util.List;

/**
 * Result of an authentication policy query.
 */
public interface NIPolicyQueryResult extends NISecurityResult {

    /**
     * Retrieves the policies found.
     * 
     * @return A list of NIAuthenticationPolicy objects; null for a failed query.
     */
    List getPolicys();
}
