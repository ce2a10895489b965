package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of a query of all user group names.
 */
public interface NIUserGroupsQueryResult extends NISecurityResult {
}
