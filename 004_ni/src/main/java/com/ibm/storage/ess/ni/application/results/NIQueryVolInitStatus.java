package com.ibm.storage.ess.ni.application.results;

/**
 * Initialization status of a volume.
 */
public interface NIQueryVolInitStatus {
}
