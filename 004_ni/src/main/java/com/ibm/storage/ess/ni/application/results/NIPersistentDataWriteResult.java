package com.ibm.storage.ess.ni.application.results;

/**
 * Result of saving persistent data.
 */
public interface NIPersistentDataWriteResult extends NIResult {
}
