// Replacement for the management server's SNMP client (com.ibm.usmi.snmp.client), backed by SNMP4J; called members only.
package com.ibm.usmi.snmp.client;

/**
 * An SNMP end of a request: the target device (from its address blocks) or the
 * local source. Port 0 means the SNMP port 161.
 */
public class SNMPEntity {

	private final String address;
	private int port = 161;

	/**
	 * A target; requests go to the address of the first block.
	 */
	public SNMPEntity(SNMPAddressBlock[] addressBlocks) {
		this.address = (addressBlocks != null && addressBlocks.length > 0 && addressBlocks[0] != null)
				? addressBlocks[0].getIPAddress() : null;
	}

	/**
	 * @param address the IP address of the entity
	 */
	public SNMPEntity(String address) {
		this.address = address;
	}

	public void SetPort(int port) {
		this.port = (port <= 0) ? 161 : port;
	}

	String getAddress() {
		return address;
	}

	int getPort() {
		return port;
	}

	public String toString() {
		return address + "/" + port;
	}
}
