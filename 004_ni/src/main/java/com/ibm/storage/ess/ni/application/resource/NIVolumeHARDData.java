package com.ibm.storage.ess.ni.application.resource;

/**
 * HARD data to apply to a volume (see {@link NIResourceFactory#newVolumeHARDData}).
 */
public interface NIVolumeHARDData {
}
