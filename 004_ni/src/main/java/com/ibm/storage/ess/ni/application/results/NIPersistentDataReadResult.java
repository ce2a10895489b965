package com.ibm.storage.ess.ni.application.results;

/**
 * Result of reading persistent data.
 */
public interface NIPersistentDataReadResult extends NIResult {
}
