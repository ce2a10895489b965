// Replacement for the management server's SNMP client (com.ibm.usmi.snmp.client), backed by SNMP4J; called members only.
package com.ibm.usmi.snmp.client;

import java.io.Serializable;

/**
 * The values of a device's SNMP system group (1.3.6.1.2.1.1).
 */
public class SystemSubTree implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sysDescr;
	private String sysObjectID;
	private long sysUpTime;
	private String sysContact;
	private String sysName;
	private String sysLocation;

	public SystemSubTree() {
	}

	public String getSysDescr() {
		return sysDescr;
	}

	public void setSysDescr(String sysDescr) {
		this.sysDescr = sysDescr;
	}

	public String getSysObjectID() {
		return sysObjectID;
	}

	public void setSysObjectID(String sysObjectID) {
		this.sysObjectID = sysObjectID;
	}

	/**
	 * @param sysUpTime hundredths of a second
	 */
	public void setSysUpTime(long sysUpTime) {
		this.sysUpTime = sysUpTime;
	}

	public void setSysContact(String sysContact) {
		this.sysContact = sysContact;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public void setSysLocation(String sysLocation) {
		this.sysLocation = sysLocation;
	}

	public String toString() {
		return "SystemSubTree[descr=" + sysDescr + ", objectID=" + sysObjectID + ", upTime=" + sysUpTime + ", contact="
				+ sysContact + ", name=" + sysName + ", location=" + sysLocation + "]";
	}
}
