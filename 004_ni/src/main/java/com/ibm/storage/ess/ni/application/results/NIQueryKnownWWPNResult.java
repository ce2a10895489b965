package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a query of the WWPNs known to a host port.
 */
public interface NIQueryKnownWWPNResult extends NIResult {
}
