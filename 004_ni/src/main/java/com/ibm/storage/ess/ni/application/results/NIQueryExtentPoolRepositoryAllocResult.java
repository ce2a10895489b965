package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an extent pool repository allocation query.
 */
public interface NIQueryExtentPoolRepositoryAllocResult extends NIResult {
}
