package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of a query of the number of failed logins after which an account is locked.
 */
public interface NIMaxFailedLoginsQueryResult extends NISecurityResult {
}
