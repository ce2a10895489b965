// Stand-in for the management server's SNMP discovery module (com.ibm.usmi.services.discovery.snmp); called members only, its own discovery work done for real.
package com.ibm.usmi.services.discovery.snmp;

import com.ibm.usmi.services.discovery.DiscoveryProtocol;

import java.util.List;

/**
 * An SNMP discovery protocol. Its properties carry the addresses ("IPv4Address",
 * String[]), the credentials ("SNMPCredentials" / "SNMPv3Credentials", String[] of
 * serialized resource instances) and optionally the port ("SNMPPort", Integer);
 * its OID lists filter the devices found by their sysObjectID.
 */
public abstract class SNMPDiscoveryProtocol extends DiscoveryProtocol {

	private static final long serialVersionUID = 1L;

	public SNMPDiscoveryProtocol(String protocolId) {
		super(protocolId);
	}

	/**
	 * @return the sysObjectIDs of the devices to keep; null to keep every device
	 */
	public List<String> getIncludeOIDs() {
		return null;
	}

	/**
	 * @return the sysObjectIDs of the devices to drop; null to drop none
	 */
	public List<String> getExcludeOIDs() {
		return null;
	}
}
