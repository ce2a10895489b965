package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an extent availability query for an extent pool.
 */
public interface NIExtentAvailabilityResult extends NIResult {
}
