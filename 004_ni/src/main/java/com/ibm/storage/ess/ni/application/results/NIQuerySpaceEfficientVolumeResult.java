package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a space-efficient volume query.
 */
public interface NIQuerySpaceEfficientVolumeResult extends NIResult {
}
