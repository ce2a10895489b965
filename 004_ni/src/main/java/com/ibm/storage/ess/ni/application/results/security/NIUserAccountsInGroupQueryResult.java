package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of a query of the user accounts in a user group.
 */
public interface NIUserAccountsInGroupQueryResult extends NISecurityResult {
}
