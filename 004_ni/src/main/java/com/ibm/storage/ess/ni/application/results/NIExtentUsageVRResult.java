package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an extent usage query for a virtual rank.
 */
public interface NIExtentUsageVRResult extends NIResult {
}
