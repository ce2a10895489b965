package com.ibm.storage.ess.ni.application.results;

/**
 * Space and index statistics of the persistent data store.
 */
public interface NIPersistentDataStatistics extends NIResult {
}
