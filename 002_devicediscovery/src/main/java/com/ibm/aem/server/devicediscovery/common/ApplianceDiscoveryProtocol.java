package com.ibm.aem.server.devicediscovery.common;

import com.ibm.usmi.services.discovery.DiscoveryProtocol;

/**
 * The protocol of ApplianceDiscoveryModule. The protocol ID is the class name; the addresses to
 * discover come in its "IPv4Address" property (String[]).
 */
public class ApplianceDiscoveryProtocol extends DiscoveryProtocol
{
	private static final long serialVersionUID = 1L;

	/**
	 * The fully qualified class name is the ID, so renaming or moving the class changes it.
	 */
	private static final String protocolId = ApplianceDiscoveryProtocol.class.getName();

	public ApplianceDiscoveryProtocol() {
		super(protocolId);
	}
}
