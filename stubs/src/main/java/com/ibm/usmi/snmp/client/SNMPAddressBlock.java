// Replacement for the management server's SNMP client (com.ibm.usmi.snmp.client), backed by SNMP4J; called members only.
package com.ibm.usmi.snmp.client;

import java.io.Serializable;

/**
 * One address of a device: its IP address and host name.
 */
public class SNMPAddressBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String ipAddress;
	private final String hostName;

	/**
	 * @param ipAddress the IP address (or resolvable name) requests are sent to
	 * @param hostName the host name; the IP address when null
	 */
	public SNMPAddressBlock(String ipAddress, String hostName) {
		this.ipAddress = ipAddress;
		this.hostName = (hostName == null) ? ipAddress : hostName;
	}

	String getIPAddress() {
		return ipAddress;
	}

	public String GetHostName() {
		return hostName;
	}

	public String toString() {
		return "SNMPAddressBlock[ip=" + ipAddress + ", host=" + hostName + "]";
	}
}
