package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a harvest progress query.
 */
public interface NIHarvestProgressResult extends NIResult {
}
