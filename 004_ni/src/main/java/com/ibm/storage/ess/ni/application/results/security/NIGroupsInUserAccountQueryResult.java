package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of a query of the user groups a user account belongs to.
 */
public interface NIGroupsInUserAccountQueryResult extends NISecurityResult {
}
