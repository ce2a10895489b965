package com.ibm.storage.ess.ni.application.resource;

/**
 * A volume group: a named list of volumes whose list implementation matches the group type (see
 * {@link NIResourceFactory#newVolumeGroup}).
 */
public interface NIVolumeGroup extends NIResource {
}
