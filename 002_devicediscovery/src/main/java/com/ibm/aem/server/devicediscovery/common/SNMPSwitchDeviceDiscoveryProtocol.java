/*
 * Defines a switch discovery protocol whose ID is its own class name and which inherits its
 * include and exclude OID lists from SNMPDeviceDiscoveryProtocol.
 */
package com.ibm.aem.server.devicediscovery.common;

import com.ibm.sysmgmt.utils.Copyright;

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
public class SNMPSwitchDeviceDiscoveryProtocol extends SNMPDeviceDiscoveryProtocol
{
	private static final String protocolId = SNMPSwitchDeviceDiscoveryProtocol.class.getName();
	
	/**
	 * Takes no arguments, so SNMPSwitchDeviceDiscoveryModule can create it directly in its static
	 * protocol array.
	 */
	public SNMPSwitchDeviceDiscoveryProtocol() {
		super(protocolId);
	}
}
