package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a volume HARD data query.
 */
public interface NIQueryVolumeHARDResult extends NIResult {
}
