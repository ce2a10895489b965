package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a request that creates a configuration resource.
 */
public interface NIConfigCreatedResult extends NIResult {
}
