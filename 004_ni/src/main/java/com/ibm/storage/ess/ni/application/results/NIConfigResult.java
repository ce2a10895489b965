package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a configuration request.
 */
public interface NIConfigResult extends NIResult {
}
