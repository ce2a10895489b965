package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a licensed feature keys query.
 */
public interface NIQueryLICFeatureKeysResult extends NIResult {
}
