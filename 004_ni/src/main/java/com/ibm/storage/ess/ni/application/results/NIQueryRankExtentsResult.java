package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a rank extents query for a volume.
 */
public interface NIQueryRankExtentsResult extends NIResult {
}
