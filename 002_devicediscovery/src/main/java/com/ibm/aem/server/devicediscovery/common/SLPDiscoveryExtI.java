package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.sysmgmt.utils.PropertyHintList;

/**
 * A device discovery extension for devices found through the Service Location Protocol.
 */
public interface SLPDiscoveryExtI
{
	/**
	 * Builds the resource from the attributes of an SLP service reply.
	 * @param attributes the service attributes, by the names given in getDiscoveryInfo()
	 * @return the resource to store, or null if the device is not handled
	 */
	public EnergyManagedResource processInitialDiscoveryData(PropertyHintList attributes);

	/**
	 * Gets the service attributes the extension wants to read.
	 * @return the list of attribute names and types
	 */
	public PropertyHintList getDiscoveryInfo();

	/**
	 * Gets the SLP service type the extension handles.
	 * @return the service type
	 */
	public String getServiceType();
}
