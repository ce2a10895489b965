package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a deadlock recovery key (DRK) action.
 */
public interface NIDRKResult extends NIResult {
}
