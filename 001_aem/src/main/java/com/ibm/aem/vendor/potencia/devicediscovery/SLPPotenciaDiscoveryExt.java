/*
 * Turns an SLP advertisement for a power distribution unit into an IPDU resource for discovery.
 * getDiscoveryInfo supplies the attribute ids, types and hints to request, and getServiceType
 * supplies the service type. processInitialDiscoveryData then reads the returned values back by
 * the same ids. A resource is built only when an IP address, a name and a type of "PDU" are
 * present, and a missing SNMP OID or port falls back to a default. The chosen IP address is kept
 * in an instance field, so it carries over between calls on the same object.
 */
package com.ibm.aem.vendor.potencia.devicediscovery;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.server.devicediscovery.common.SLPDiscoveryExtI;
import com.ibm.sysmgmt.utils.PropertyHintList;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SLPPotenciaDiscoveryExt implements SLPDiscoveryExtI {

	// Hint values for SLP fields from the device advertisement
	public static final String PROPID_SYSTEM_TYPE = "type";
	/**
	 * Each advertised attribute has a PROPID, PROPTYPE and HINT constant, and getDiscoveryInfo
	 * puts them at the same index of three parallel arrays, so a new attribute must be added to
	 * all three arrays in the same position.
	 */
	public static final int PROPTYPE_SYSTEM_TYPE = 1;
	public static final String HINT_SYSTEM_TYPE = "type";

	public static final String PROPID_SYSTEM_SERIAL = "serial-number";
	public static final int PROPTYPE_SYSTEM_SERIAL = 1;
	public static final String HINT_SYSTEM_SERIAL = "serial-number";

	public static final String PROPID_SYSTEM_MANUFACTURER = "manufacturer";
	public static final int PROPTYPE_SYSTEM_MANUFACTURER = 1;
	public static final String HINT_SYSTEM_MANUFACTURER = "manufacturer";

	public static final String PROPID_SYSTEM_MACHINE_TYPE = "machinetype";
	public static final int PROPTYPE_SYSTEM_MACHINE_TYPE = 1;
	public static final String HINT_SYSTEM_MACHINE_TYPE = "machinetype";

	public static final String PROPID_SYSTEM_MODEL = "model";
	public static final int PROPTYPE_SYSTEM_MODEL = 1;
	public static final String HINT_SYSTEM_MODEL = "model";

	public static final String PROPID_SYSTEM_NAME = "name";
	public static final int PROPTYPE_SYSTEM_NAME = 1;
	public static final String HINT_SYSTEM_NAME = "name";

	public static final String PROPID_SYSTEM_DESC = "description";
	public static final int PROPTYPE_SYSTEM_DESC = 1;
	public static final String HINT_SYSTEM_DESC = "description";

	public static final String PROPID_SYSTEM_FIRMWARE = "firmware-level";
	public static final int PROPTYPE_SYSTEM_FIRMWARE = 1;
	public static final String HINT_SYSTEM_FIRMWARE = "firmware-level";
	
	public static final String PROPID_SYSTEM_SNMPOID = "snmp-oid";
	public static final int PROPTYPE_SYSTEM_SNMPOID = 1;
	public static final String HINT_SYSTEM_SNMPOID = "snmp-oid";
	
	public static final String HINT_IP_ADDRS = "ip-address";
	
	/**
	 * The SLP service type string that getServiceType hands out unchanged.
	 */
	private static final String SERVICE_TYPE = "service:management-hardware.IBM:snmp-power-unit-mib";

	/*-----------------------------------------------------------------------
	 * Other constants & static variables
	 ------------------------------------------------------------------------*/
	private static final String CLASSNAME = SLPPotenciaDiscoveryExt.class.getName();
	private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.potencia");
	/**
	 * Set only when an advertisement carries at least one IPv4 address and never cleared, so a
	 * later call without addresses reuses the address stored by an earlier call.
	 */
	private String ipAddress = null;

	public SLPPotenciaDiscoveryExt() {
		super();
	}

	
	/**
	 * Each value is cast straight to String, or to String[] for the address list, so an attribute
	 * holding another type throws ClassCastException instead of being skipped.
	 */
	public EnergyManagedResource processInitialDiscoveryData(PropertyHintList phl) {
		// Retrieve the fields from all devices that we have advertisement fields
		// for since we will be filling in the device based on these
		
		String type = (String)phl.getAttributeValue(PROPID_SYSTEM_TYPE);
		String serial = (String)phl.getAttributeValue(PROPID_SYSTEM_SERIAL);
		String manufacturer =(String)phl.getAttributeValue(PROPID_SYSTEM_MANUFACTURER);
		String machine_type = (String)phl.getAttributeValue(PROPID_SYSTEM_MACHINE_TYPE);
		String model = (String)phl.getAttributeValue(PROPID_SYSTEM_MODEL);
		String name =(String)phl.getAttributeValue(PROPID_SYSTEM_NAME);
		String description =(String)phl.getAttributeValue(PROPID_SYSTEM_DESC);
		// The address list uses the literal key "IPv4Address", matching the id in getDiscoveryInfo
		// rather than the HINT_IP_ADDRS string.
		String[] ipAddresses = (String[])phl.getAttributeValue("IPv4Address"); 
		String firmware = (String)phl.getAttributeValue(PROPID_SYSTEM_FIRMWARE);
		String snmpOID = (String)phl.getAttributeValue(PROPID_SYSTEM_SNMPOID);
		// The SNMP OID and port are read here but are not among the ids getDiscoveryInfo requests;
		// each gets a default below when null.
		String snmpPort = (String)phl.getAttributeValue("snmp-port");
		//------------------------------------------------
		// Get IP Address, use the first address in the list 
		//------------------------------------------------
		if (ipAddresses != null && ipAddresses.length > 0) {
			logger.log(Level.FINEST, "ip-address was specified via SLP");
			ipAddress = ipAddresses[0]; 
		}

		//-----------------------------------------------------
		// Log all of the discovery information in debug level
		//-----------------------------------------------------
		if (ipAddress != null)
			logger.log(Level.FINEST, "IP address: " + ipAddress);
		// Each attribute is logged at FINEST only when present.
		if (type != null)
			logger.log(Level.FINEST, "Type: " + type);
		if (serial != null)
			logger.log(Level.FINEST, "Serial: " + serial);
		if (manufacturer != null)
			logger.log(Level.FINEST, "Manufacturer: " + manufacturer);
		if (machine_type != null)
			logger.log(Level.FINEST, "Machine Type: " + machine_type);
		if (model != null)
			logger.log(Level.FINEST, "Model: " + model);
		if (name != null)
			logger.log(Level.FINEST, "Name: " + name);
		if (description != null)
			logger.log(Level.FINEST, "Description: " + description);
		if (firmware != null)
			logger.log(Level.FINEST, "Firmware Level: " + firmware);
		if (snmpOID != null)
			logger.log(Level.FINEST, "SNMP OID: " + snmpOID);
		if (snmpPort != null)
			logger.log(Level.FINEST, "SNMP Port: " + snmpPort);

		//----------------------------------------------------------
		// If all required items are defined, we can create an EMR,
		// otherwise this data will be useless
		//----------------------------------------------------------
		if (ipAddress != null && type != null && type.equalsIgnoreCase("PDU") &&
				name != null) {
			// Reached only with an IP address, a name and a type equal to "PDU" in any case, such
			// as "pdu" or "Pdu"; serial, manufacturer and model are not required.
			if (snmpOID == null)  {
				logger.log(Level.WARNING, "No SNMP OID is defined for the SLP Device discovered at " +
						ipAddress + ", defaulting to Potencia OID.");
				//------------------------------------------------------------------------------
				// Defaulting to Potencia OID
				//------------------------------------------------------------------------------
				snmpOID = "1.3.6.1.4.1.2.6.223";
			}
			
			// The port stays a string and goes straight into the access URL.
			if (snmpPort == null)
				//------------------------------------------------------------------
				// Defaulting to SNMP Port of 161 when nothing is provided in SLP
				//------------------------------------------------------------------
				snmpPort = "161";
			
			// The advertised manufacturer, serial number and model are only logged: the IPDU
			// always gets manufacturer "IBM" and no serial number or model.
			IPDU pdu = new IPDU();
			pdu.setName(name);
			pdu.setMachineType(machine_type);
			pdu.setSoftwareVersion(firmware);
			pdu.setManufacturer("IBM");
			// No serial number is set on the EMR
			pdu.setDescription(description);
			pdu.setAccessType("SNMP");
			pdu.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
			pdu.setAccessURL("snmp://" + ipAddress + ":" + snmpPort);
			pdu.setSNMPOid(snmpOID);
			// Optional value here
			if (snmpOID != null)
				pdu.setSNMPOid(snmpOID);
			
			// The exit is logged only on this successful path.
			logger.exiting(CLASSNAME, "processInitialDiscoveryData");
			
			return pdu;
		} else {
			// A required field was not set in the EMR
			logger.log(Level.SEVERE, "Required fields were not set in the Device SLP response from " +
					ipAddress);
			// Null signals that no resource could be made; the log message shows "null" when no
			// address was ever stored.
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.aem.server.devicediscovery.common.SLPDiscoveryExtI#getDiscoveryInfo()
	 */
	public PropertyHintList getDiscoveryInfo() {
		// Nine entries; the address attribute pairs the id "IPv4Address" with type 20 and hint
		// HINT_IP_ADDRS, while the others use their own constant triples.
		String[] attrIds = {PROPID_SYSTEM_TYPE, PROPID_SYSTEM_SERIAL, PROPID_SYSTEM_MANUFACTURER,
				PROPID_SYSTEM_MACHINE_TYPE, PROPID_SYSTEM_MODEL, PROPID_SYSTEM_NAME, 
				PROPID_SYSTEM_DESC, "IPv4Address", PROPID_SYSTEM_FIRMWARE};
		int[] attrTypes = {PROPTYPE_SYSTEM_TYPE, PROPTYPE_SYSTEM_SERIAL, PROPTYPE_SYSTEM_MANUFACTURER,
				PROPTYPE_SYSTEM_MACHINE_TYPE, PROPTYPE_SYSTEM_MODEL, PROPTYPE_SYSTEM_NAME, 
				PROPTYPE_SYSTEM_DESC, 20, PROPTYPE_SYSTEM_FIRMWARE};
		String[] hintStrings = {
				SLPPotenciaDiscoveryExt.HINT_SYSTEM_TYPE, SLPPotenciaDiscoveryExt.HINT_SYSTEM_SERIAL, 
				SLPPotenciaDiscoveryExt.HINT_SYSTEM_MANUFACTURER, SLPPotenciaDiscoveryExt.HINT_SYSTEM_MACHINE_TYPE,
				SLPPotenciaDiscoveryExt.HINT_SYSTEM_MODEL,SLPPotenciaDiscoveryExt.HINT_SYSTEM_NAME,
				SLPPotenciaDiscoveryExt.HINT_SYSTEM_DESC,
				SLPPotenciaDiscoveryExt.HINT_IP_ADDRS,
				SLPPotenciaDiscoveryExt.HINT_SYSTEM_FIRMWARE
		};
		return new PropertyHintList(attrIds, attrTypes, hintStrings);

	}
	
	/* (non-Javadoc)
	 * @see com.ibm.aem.server.devicediscovery.common.SLPDiscoveryExtI#getServiceType()
	 */
	public String getServiceType() {
		return SERVICE_TYPE;
	}

}
