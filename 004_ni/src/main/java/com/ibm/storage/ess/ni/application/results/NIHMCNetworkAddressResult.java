package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a query of the network addresses of a management console.
 */
public interface NIHMCNetworkAddressResult extends NIResult {
}
