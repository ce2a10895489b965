// Replacement for the management server's SNMP client (com.ibm.usmi.snmp.client), backed by SNMP4J; called members only.
package com.ibm.usmi.snmp.client;

import com.tivoli.twg.libs.IntelByteBuffer;

import java.io.Serializable;

/**
 * What is known about an SNMP device: address, port, SNMP version
 * (1 = v1, 2 = v2c, 3 = v3), SNMPv3 engine id and system group.
 */
public class SNMPDeviceData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ipAddress;
	private int port = 161;
	private int version = 1;
	private byte[] engineID;
	private SystemSubTree systemSubTree = new SystemSubTree();

	public SNMPDeviceData() {
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public byte[] getEngineID() {
		return engineID;
	}

	public void setEngineID(byte[] engineID) {
		this.engineID = engineID;
	}

	public SystemSubTree getSystemSubTree() {
		return systemSubTree;
	}

	public String toString() {
		return "SNMPDeviceData[ip=" + ipAddress + ", port=" + port + ", version=" + version + ", engineID="
				+ (engineID == null ? null : IntelByteBuffer.BytesToString(engineID)) + ", " + systemSubTree + "]";
	}
}
