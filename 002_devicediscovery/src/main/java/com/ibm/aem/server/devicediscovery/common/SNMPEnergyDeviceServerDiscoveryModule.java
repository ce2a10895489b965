package com.ibm.aem.server.devicediscovery.common;

import com.ibm.usmi.services.discovery.snmp.SNMPDiscoveryProtocol;

/**
 * SNMP discovery module for energy devices. Its class name is the module ID that
 * SNMPDeviceServiceAccessPoint hands to the discovery service when a device has to be discovered
 * again; the discovery itself is SNMPDeviceDiscoveryModule's.
 */
public class SNMPEnergyDeviceServerDiscoveryModule extends SNMPDeviceDiscoveryModule
{
	/**
	 * A single shared protocol instance is used by every instance of this module.
	 */
	private static SNMPDiscoveryProtocol[] protocols_m = new SNMPDiscoveryProtocol[] {
			new SNMPEnergyDeviceServerDiscoveryProtocol()
	};
	/**
	 * SNMPDeviceServiceAccessPoint selects "PowerUnit" for this module.
	 */
	private static final String[] resourceTypes_m = new String[] { "PowerUnit" };
	/**
	 * Callers get null rather than an empty array.
	 */
	private static final String[] componentTypes_m = null;
	/**
	 * The fully qualified class name is the module ID, so renaming or moving the class changes the
	 * ID SNMPDeviceServiceAccessPoint hands over.
	 */
	private static final String CLASSNAME = SNMPEnergyDeviceServerDiscoveryModule.class.getName();
	
	
	/**
	 * Get the identifier for this module
	 * @return The identifier for this module
	 */
	public String getModuleIdentifier() {
		return CLASSNAME;
	}
	
	/**
	 * Get the list of resource types supported by this module
	 * @return An array of strings that contains the names of the resource types 
	 * 	       that are supported. 
	 */
	public String[] getSupportedResourceTypes() {
		// The shared static array itself is returned, so a change made by a caller shows up in
		// every instance.
		return resourceTypes_m;
	}
	
	/**
	 * Get the list of manageable component types supported by this module
	 * @return An array of strings that contains the names of the manageable 
	 *         component types that are supported.
	 */
	public String[] getSupportedManageableComponentTypes() {
		return componentTypes_m;
	}
	
	/**
	 * Get the list of SNMP protocols supported by this module
	 * @return An array of SNMPDiscoveryProtocol objects that contains 
	 *         the SNMP protocols supported by this module.
	 */
	public SNMPDiscoveryProtocol[] getSupportedProtocols() {
		return protocols_m;
	}
}
