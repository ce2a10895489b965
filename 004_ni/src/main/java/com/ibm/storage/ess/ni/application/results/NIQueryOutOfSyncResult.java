package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an out-of-sync tracks query.
 */
public interface NIQueryOutOfSyncResult extends NIResult {
}
