package com.ibm.storage.ess.ni.application.results;

/**
 * Describes one licensed feature key of a storage facility image.
 */
public interface NILICFeatureKeyDescriptor {
}
