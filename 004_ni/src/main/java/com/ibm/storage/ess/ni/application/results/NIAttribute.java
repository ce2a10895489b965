package com.ibm.storage.ess.ni.application.results;

/**
 * Attributes of a relationship between two resources.
 */
public interface NIAttribute {
}
