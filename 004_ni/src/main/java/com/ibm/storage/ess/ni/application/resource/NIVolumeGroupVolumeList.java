package com.ibm.storage.ess.ni.application.resource;

/**
 * The list of volumes of a volume group. The implementation matches the volume group type
 * (see {@link NIResourceFactory#newVolumeGroupVolumeList}).
 */
public interface NIVolumeGroupVolumeList {
}
