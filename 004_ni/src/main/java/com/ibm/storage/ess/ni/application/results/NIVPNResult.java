package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a remote support VPN request.
 */
public interface NIVPNResult extends NIResult {
}
