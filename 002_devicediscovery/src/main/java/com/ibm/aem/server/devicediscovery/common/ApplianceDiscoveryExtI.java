package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.resource.EnergyManagedResource;

/**
 * A device discovery extension for appliance gateways. It is contributed through an "appliance"
 * element (attribute class) of the device discovery extension point; one instance per class is
 * kept by ApplianceDiscoveryModule.
 */
public interface ApplianceDiscoveryExtI
{
	/**
	 * Tells whether the appliance at the address is one this extension handles.
	 * @param address the IP address
	 */
	public boolean isSupported(String address);

	/**
	 * Builds the gateway resource for a supported appliance.
	 * @param address the IP address
	 * @return the gateway, with its access URL and access class set
	 */
	public EnergyManagedResource discoverAppliance(String address);

	/**
	 * Tells whether the appliance needs a user ID and password.
	 * @param address the IP address
	 */
	public boolean areCredentialsRequired(String address);

	/**
	 * Checks a user ID and password against the appliance.
	 * @param accessInfo the gateway's access URL
	 * @param credentials user ID and password
	 */
	public boolean areCredentialsValid(String accessInfo, String[] credentials);

	/**
	 * Refreshes the gateway and the resources behind it from the appliance.
	 * @param accessInfo the gateway's access URL
	 * @param credentials user ID and password, if any
	 * @param emr the stored gateway
	 * @return 0 when the query succeeded
	 */
	public int queryAppliance(String accessInfo, String[] credentials, EnergyManagedResource emr);

	/**
	 * Gets the port the extension talks to. Extensions with no port of their own keep this
	 * default, 0, which leaves the port to the caller.
	 * @param portValue the port setting, if any
	 */
	public default int getPort(String portValue) {
		// The result is 0 whatever portValue holds, and portValue is not read. An extension with a
		// port of its own has to override this.
		return 0;
	}
}
