package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a query that returns raw data.
 */
public interface NIRawQueryResult extends NIResult {
}
