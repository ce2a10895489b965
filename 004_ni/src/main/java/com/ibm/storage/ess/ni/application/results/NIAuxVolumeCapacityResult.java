package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an auxiliary volume capacity query.
 */
public interface NIAuxVolumeCapacityResult extends NIResult {
}
