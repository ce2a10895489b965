package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an extent summary query for an auxiliary volume.
 */
public interface NIExtentSummaryAuxVolResult extends NIResult {
}
