package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a volume map query.
 */
public interface NIVolumeMapQueryResult extends NIResult {
}
