package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of a query of one user group.
 */
public interface NIUserGroupQueryResult extends NISecurityResult {
}
