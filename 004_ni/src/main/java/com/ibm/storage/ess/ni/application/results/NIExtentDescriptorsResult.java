package com.ibm.storage.ess.ni.application.results;

/**
 * Result of an extent descriptors query for an extent pool.
 */
public interface NIExtentDescriptorsResult extends NIResult {
}
