package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of a query of the number of days after which passwords expire.
 */
public interface NIDaysToExpireQueryResult extends NISecurityResult {
}
