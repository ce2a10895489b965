// Stand-in for the management server's discovery service API (com.ibm.usmi.services.discovery); called members only.
package com.ibm.usmi.services.discovery;

/**
 * The discovery service: runs discovery modules, picked by the module id of each attributes object.
 */
public interface IDiscoveryService {

	/**
	 * @return the id of the discovery
	 */
	String discover(String[] addresses, BasicDiscoveryModuleAttributes[] attributes, IDiscoveryStatusListener listener);
}
