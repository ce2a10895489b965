package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an extent summary query for a volume.
 */
public interface NIExtentSummaryResult extends NIResult {
}
