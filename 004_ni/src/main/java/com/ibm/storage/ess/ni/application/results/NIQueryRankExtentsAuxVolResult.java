package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a rank extents query for an auxiliary volume.
 */
public interface NIQueryRankExtentsAuxVolResult extends NIResult {
}
