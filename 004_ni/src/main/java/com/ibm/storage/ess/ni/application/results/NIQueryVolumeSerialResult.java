package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a volume serial number query.
 */
public interface NIQueryVolumeSerialResult extends NIResult {
}
