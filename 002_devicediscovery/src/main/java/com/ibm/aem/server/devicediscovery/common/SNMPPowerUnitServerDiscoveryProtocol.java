package com.ibm.aem.server.devicediscovery.common;

/**
 * The SNMP protocol of SNMPPowerUnitServerDiscoveryModule. The protocol ID is the class name; the
 * system OIDs come from the registered "snmp" extensions (SNMPDeviceDiscoveryProtocol).
 */
public class SNMPPowerUnitServerDiscoveryProtocol extends SNMPDeviceDiscoveryProtocol
{
	/**
	 * The fully qualified class name is the ID, so renaming or moving the class changes it.
	 */
	private static final String protocolId = SNMPPowerUnitServerDiscoveryProtocol.class.getName();
	
	public SNMPPowerUnitServerDiscoveryProtocol() {
		super(protocolId);
	}
}
