package com.ibm.storage.ess.ni.application.resource;

/**
 * A volume of a logical subsystem (see the newVolume methods of {@link NIResourceFactory}).
 */
public interface NIVolume extends NIResource {
}
