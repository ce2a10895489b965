package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a filtered volume query.
 */
public interface NIFilteredQueryResult extends NIResult {
}
