package com.ibm.storage.ess.ni.application.results;

/**
 * A filter applied to a volume query.
 */
public interface NIFilter {
}
