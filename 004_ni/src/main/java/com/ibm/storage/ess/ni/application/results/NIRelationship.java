package com.ibm.storage.ess.ni.application.results;

/**
 * A relationship between two resources.
 */
public interface NIRelationship {
}
