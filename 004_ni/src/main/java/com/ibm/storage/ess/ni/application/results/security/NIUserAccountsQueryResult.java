package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of a query of all user account names.
 */
public interface NIUserAccountsQueryResult extends NISecurityResult {
}
