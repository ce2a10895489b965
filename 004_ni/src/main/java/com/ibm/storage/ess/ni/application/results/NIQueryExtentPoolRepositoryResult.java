package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an extent pool repository query.
 */
public interface NIQueryExtentPoolRepositoryResult extends NIResult {
}
