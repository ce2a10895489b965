package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a space-efficient storage configuration request.
 */
public interface NISefcStorageConfigResult extends NIResult {
}
