package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a query of the volumes on a rank.
 */
public interface NIQueryRankVolumesResult extends NIResult {
}
