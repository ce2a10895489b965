package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of a query of one user account.
 */
public interface NIUserAccountQueryResult extends NISecurityResult {
}
