package com.ibm.aem.server.devicediscovery.common;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.discovery.snmp.SNMPDiscoveryProtocol;

@Copyright(
	"\n" + 
	"\n" + 
	"Licensed Materials - Property of Acme Ltd.\n" + 
	"\n" + 
	"(C) Copyright Acme Ltd. 2008, 2010 All Rights Reserved.\n" + 
	"\n" + 
	"US Government Users Restricted Rights - Use, duplication or\n" + 
	"disclosure restricted by GSA ADP Schedule Contract with\n" + 
	"Acme Ltd.\n" + 
	"\n" + 
	"\n")
public class SNMPSwitchDeviceDiscoveryModule extends SNMPDeviceDiscoveryModule
{
	/**
	 * A single shared protocol instance is used by every instance of this module.
	 */
	private static SNMPDiscoveryProtocol[] protocols_m = new SNMPDiscoveryProtocol[] {
			new SNMPSwitchDeviceDiscoveryProtocol()
	};
	/**
	 * "Switch" is the only resource type this module reports.
	 */
	private static final String[] resourceTypes_m = new String[] { "Switch" };
	/**
	 * Null rather than an empty array; callers must handle a null result.
	 */
	private static final String[] componentTypes_m = null;
	/**
	 * Shadows the parent's CLASSNAME so getModuleIdentifier reports this subclass.
	 */
	private static final String CLASSNAME = SNMPSwitchDeviceDiscoveryModule.class.getName();
	
	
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
		// The same static array is returned each time, so changes made by a caller affect all
		// later callers.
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
