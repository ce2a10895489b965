// Stand-in for the management server's discovery integrator service (com.ibm.usmi.services.discovery.integrator); called members only.
package com.ibm.usmi.services.discovery.integrator;

/**
 * The discovery integrator service (tracked by type only).
 */
public interface IDiscoveryIntegratorService {
}
