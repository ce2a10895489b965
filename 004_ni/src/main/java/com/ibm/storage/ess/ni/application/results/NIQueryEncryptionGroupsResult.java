package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an encryption group query.
 */
public interface NIQueryEncryptionGroupsResult extends NIResult {
}
