package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a key server (EKM) request relayed for a device adapter.
 */
public interface NIEKMResult extends NIResult {
}
