package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a query or change of the calendar of a storage facility image.
 */
public interface NICalendarResult extends NIResult {
}
