package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a remote support VPN status query.
 */
public interface NIVPNQueryResult extends NIResult {
}
