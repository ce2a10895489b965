package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;

/**
 * A device discovery extension for SNMP devices. It is contributed through an "snmp" element
 * (attributes class, systemOIDs, resourceType) of the device discovery extension point, and a new
 * instance is created for every discovered device and for every lite query.
 */
public interface SNMPDiscoveryExtI
{
	/**
	 * Builds the resource for a device answering with one of the extension's system OIDs. No
	 * further SNMP traffic is made here; the system group has already been read.
	 * @param addressBlock the device's address block
	 * @param deviceData the device data read by the initial discovery
	 * @return the resource to store, or null if the device is not handled
	 */
	public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData);

	/**
	 * Hands the stored resource to the extension before a lite query.
	 * @param emr the resource being queried
	 */
	public void setEMR(EnergyManagedResource emr);

	/**
	 * Gets the OIDs (and request type) to send in the next lite-query round.
	 * @return the discovery info for the next request; null or no OIDs means nothing is sent
	 */
	public SNMPDiscoveryInfo getDiscoveryInfo();

	/**
	 * Processes the answer to the request built from getDiscoveryInfo().
	 * @param rsp the response PDU
	 * @return 0 when done, 1 when another request is needed, 2 when the query failed
	 */
	public int processResponseData(SNMPPDU rsp);

	/**
	 * Gets the SNMP port of devices with the given system OID.
	 * @param systemIDOID the device's sysObjectID
	 * @return the port to use
	 */
	public int getPort(String systemIDOID);
}
