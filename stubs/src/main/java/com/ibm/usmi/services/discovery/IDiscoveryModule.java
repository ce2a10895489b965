// Stand-in for the management server's discovery service API (com.ibm.usmi.services.discovery); called members only.
package com.ibm.usmi.services.discovery;

/**
 * A discovery module: finds resources at the given addresses.
 */
public interface IDiscoveryModule {

	/**
	 * Starts a discovery and returns at once.
	 * @param addresses the addresses; null to take them from the selected protocols' "IPv4Address" property
	 * @return the id of the discovery, as given to the listener
	 */
	String discover(String[] addresses, BasicDiscoveryModuleAttributes attributes, IDiscoveryStatusListener listener);

	void cancel(String discoveryId);

	DiscoveryModuleDefinition getModuleDefinition();
}
