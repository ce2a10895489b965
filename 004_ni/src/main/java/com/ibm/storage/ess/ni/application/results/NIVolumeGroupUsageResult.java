package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a volume group usage query.
 */
public interface NIVolumeGroupUsageResult extends NIResult {
}
