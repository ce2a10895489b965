package com.ibm.aem.vendor.powerunits.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.polling.util.Util;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles PDUs discovered via SNMP with IDs in the range .21239.2.*
 * 
 */
public class SNMPGeistV3PDUDiscoveryExt implements SNMPDiscoveryExtI {
	
	// the class name -- used for logging purposes
	private static final String CLASSNAME = SNMPGeistV3PDUDiscoveryExt.class.getName();
	
	// tracing facility using logger
	private static Logger logger_m = Logger.getLogger("com.ibm.aem.vendor.powerunits.devicediscovery");
	
	// the port (UDP) for the SNMP query
	private static final int DEFAULT_PORT = 161;
	
	// the array of OIDs that can be used to determine if this is a Geist device; if queried correctly,
	// we will retrieve the base configuration of the device
	public static final String GEIST_OID_V3_PREFIX = "1.3.6.1.4.1.21239.2";
	/**
	 * processResponseData reads these results by array position (0 = label through 15 = climate
	 * relays). Reordering or inserting entries breaks that mapping unless the indexes there change
	 * too.
	 */
	private static final String [] initialDiscoveryOIDArr = {
		"1.3.6.1.4.1.21239.2.1.1.0", // device label
		"1.3.6.1.4.1.21239.2.1.2.0", // device version
		"1.3.6.1.4.1.21239.2.1.3.0", // user defined device name
		"1.3.6.1.4.1.21239.2.1.4.0", // MAC address
		"1.3.6.1.4.1.21239.2.1.5.0", // device URL
		"1.3.6.1.4.1.21239.2.1.7.0", // device type
		"1.3.6.1.4.1.21239.2.1.8.1.2.0", // # of climate monitors
		"1.3.6.1.4.1.21239.2.1.8.1.3.0", // # of power monitors
		"1.3.6.1.4.1.21239.2.1.8.1.4.0", // # of temperature sensors
		"1.3.6.1.4.1.21239.2.1.8.1.5.0", // # of air flow sensors
		"1.3.6.1.4.1.21239.2.1.8.1.11.0", // # of 3-channel power monitors
		"1.3.6.1.4.1.21239.2.1.8.1.14.0", // # of 3-channel power controllers
		"1.3.6.1.4.1.21239.2.1.8.1.16.0", // # of 3-channel outlet controllers
		"1.3.6.1.4.1.21239.2.1.8.1.17.0", // # of dewpoint sensors
		"1.3.6.1.4.1.21239.2.1.8.1.25.0", // # of 3-channel iec controllers
		"1.3.6.1.4.1.21239.2.1.8.1.26.0" // # of climate relays
	};

	// success / failure codes for the 'lite' discovery query
	private static final int LITE_QUERY_SUCCESSFUL = 0;
	/**
	 * 1 asks the caller to fetch getDiscoveryInfo again and resend. 2 is also returned when the
	 * RSS database write fails.
	 */
	private static final int LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA = 1;
	private static final int LITE_QUERY_UNSUCCESSFUL = 2;

	// Status codes for the discovery data that has been processed so far (i.e. what kind of data we process next)
	private static final int INITIAL_DISCOVERY = 0;
	/**
	 * Phase values must stay ascending in the order determineNextPhase tests them, since it picks
	 * the first phase greater than the current one. Outlet status (6) must follow outlet creation
	 * (5), because the status phase finds its outlets inside the groups that phase 5 created.
	 */
	private static final int POWER_MONITOR_CREATION = 1;
	private static final int TEMP_SENSOR_CREATION = 2;
	private static final int AIR_FLOW_SENSOR_CREATION = 3;
	private static final int THREE_CHANNEL_POWER_CONTROLLER_CREATION = 4;
	private static final int THREE_CHANNEL_OUTLET_CONTROLLER_CREATION = 5;
	private static final int THREE_CHANNEL_OUTLET_STATUS_SETTING = 6;
	private static final int DEW_POINT_SENSOR_CREATION = 7;
	
	// holds state information on which phase of the discovery process we are in
	private int discoveryPhase_m = 0; 
	
	// these tell us the number of climate monitors, power monitors, temperature sensors, air flow sensors, etc.
	// as specified by the initial discovery query
	private int numClimateMonitors_m = -1;
	/**
	 * -1 means "not yet read". Loops bounded by these counts run zero times until the initial
	 * phase fills them in.
	 */
	private int numPowerMonitors_m = -1;
	private int numTempSensors_m = -1;
	private int numAirFlowSensors_m = -1;
	private int num3ChannelPowerMonitors_m = -1;
	private int num3ChannelPowerControllers_m = -1;
	private int num3ChannelOutletControllers_m = -1;
	private int numDewPointSensors_m = -1;
	private int num3ChannelIECControllers_m = -1;
	private int numClimateRelays_m = -1;
	
	// is the PDU switchable?
	private boolean switchable_m = false;

	// the PDU representing the IPDU -- this is shared between the initial discovery
	// query and all the refresh (lite) queries.  Note that it is fully validated by
	// the initial discovery query but the refresh queries only add additional data into
	// this data structure and therefore do not perform a 'clean' or robust validation
	// of the data
	IPDU pdu_m = null;
	
	// the Geist PDU may create two separate IPDUs; these keys (e.g. powmon1) are used
	// to create a uniqueID for the IPDU
	public static final String PDU_UNIQUE_ID_KEY_CLIMATE = "climate";
	public static final String PDU_UNIQUE_ID_KEY_IEC = "iec";
	public static final String PDU_UNIQUE_ID_KEY_POW_MON = "powmon";
	public static final String PDU_UNIQUE_ID_KEY_CLIMATE_RELAY = "climrelay";

	// these are the possible states of the individual outlets
	public static final short OUTLET_STATE_OFF = 0;
	public static final short OUTLET_STATE_ON = 1;
	
	// the value used to set the state of an outlet to off via SNMP
	public static final short SET_OUTLET_STATE_OFF = 3;
	
	/**
	 * Returns the walk information for the lite query, which varies depending on the discovery
	 * phase that we are currently in.
	 * 
	 * <p>If the discovery phase is -1, this indicates that there is no more discovery data
	 * to walk for this device and the discover returned should be empty.
	 * 
	 * @return the walk info that should be sent to the device on the discovery lite side
	 */
	public SNMPDiscoveryInfo getDiscoveryInfo() {
		SNMPDiscoveryInfo rc = new SNMPDiscoveryInfo();
		
		logger_m.entering(CLASSNAME, "getDiscoveryInfo");
		
		// For phase -1, or any unlisted value, no OIDs are set and the returned info stays empty.
		if (discoveryPhase_m == INITIAL_DISCOVERY) {
			String logMsgStr = "Returning initial Geist V3 PDU discovery OIDs.";
			logger_m.finest(logMsgStr);
			rc.setDiscoveryOIDs(initialDiscoveryOIDArr);
		} else if (discoveryPhase_m == POWER_MONITOR_CREATION) {
			String logMsgStr = "Gathering Geist V3 PDU power monitor discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			List<String> geistOIDList = new ArrayList<String>();
			// SNMP table rows are 1-based, hence i+1. Two power monitors give 6 OIDs: three ending
			// in .1 and three ending in .2.
			for (int i=0; i<numPowerMonitors_m; i++) {
				geistOIDList.add("1.3.6.1.4.1.21239.2.3.1.2." + (i+1)); // the serial #
				geistOIDList.add("1.3.6.1.4.1.21239.2.3.1.3." + (i+1)); // the user defined name
				geistOIDList.add("1.3.6.1.4.1.21239.2.3.1.11." + (i+1)); // the current power consumption
			}
			
			String [] geistOIDArr = new String[geistOIDList.size()];
			for (int i=0; i<geistOIDList.size(); i++) geistOIDArr[i] = geistOIDList.get(i);
			
			logMsgStr = "Returning Geist V3 PDU power monitor discovery OIDs.";
			logger_m.finest(logMsgStr);
			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == TEMP_SENSOR_CREATION) {
			String logMsgStr = "Gathering Geist V3 PDU temperature sensor discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			List<String> geistOIDList = new ArrayList<String>();
			for (int i=0; i<numTempSensors_m; i++) {
				geistOIDList.add("1.3.6.1.4.1.21239.2.4.1.2." + (i+1)); // the serial #
				geistOIDList.add("1.3.6.1.4.1.21239.2.4.1.3." + (i+1)); // the user defined name
				geistOIDList.add("1.3.6.1.4.1.21239.2.4.1.5." + (i+1)); // the current temp
			}
			
			String [] geistOIDArr = new String[geistOIDList.size()];
			for (int i=0; i<geistOIDList.size(); i++) geistOIDArr[i] = geistOIDList.get(i);
			
			logMsgStr = "Returning Geist V3 PDU temperature sensor discovery OIDs.";
			logger_m.finest(logMsgStr);
			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == AIR_FLOW_SENSOR_CREATION) {
			String logMsgStr = "Gathering Geist V3 PDU air flow sensor discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			List<String> geistOIDList = new ArrayList<String>();
			for (int i=0; i<numAirFlowSensors_m; i++) {
				geistOIDList.add("1.3.6.1.4.1.21239.2.5.1.2." + (i+1)); // the serial #
				geistOIDList.add("1.3.6.1.4.1.21239.2.5.1.3." + (i+1)); // the user defined name
				geistOIDList.add("1.3.6.1.4.1.21239.2.5.1.5." + (i+1)); // the current temp
				geistOIDList.add("1.3.6.1.4.1.21239.2.5.1.8." + (i+1)); // the humidity
			}
			
			String [] geistOIDArr = new String[geistOIDList.size()];
			for (int i=0; i<geistOIDList.size(); i++) geistOIDArr[i] = geistOIDList.get(i);
			
			logMsgStr = "Returning Geist V3 PDU air flow sensor discovery OIDs.";
			logger_m.finest(logMsgStr);
			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == THREE_CHANNEL_POWER_CONTROLLER_CREATION) {
			String logMsgStr = "Gathering Geist V3 PDU 3-channel power controller discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			List<String> geistOIDList = new ArrayList<String>();
			for (int i=0; i<num3ChannelPowerControllers_m; i++) {
				geistOIDList.add("1.3.6.1.4.1.21239.2.14.1.2." + (i+1)); // the serial #
				geistOIDList.add("1.3.6.1.4.1.21239.2.14.1.3." + (i+1)); // the user defined name
				geistOIDList.add("1.3.6.1.4.1.21239.2.14.1.9." + (i+1)); // the current power consumption for Phase A
				geistOIDList.add("1.3.6.1.4.1.21239.2.14.1.16." + (i+1)); // the current power consumption for Phase B
				geistOIDList.add("1.3.6.1.4.1.21239.2.14.1.23." + (i+1)); // the current power consumption for Phase C
			}
			
			String [] geistOIDArr = new String[geistOIDList.size()];
			for (int i=0; i<geistOIDList.size(); i++) geistOIDArr[i] = geistOIDList.get(i);
			
			logMsgStr = "Returning Geist V3 PDU 3-channel power controller discovery OIDs.";
			logger_m.finest(logMsgStr);
			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == THREE_CHANNEL_OUTLET_CONTROLLER_CREATION) {
			String logMsgStr = "Gathering Geist V3 PDU 3-channel outlet controller discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			List<String> geistOIDList = new ArrayList<String>();
			for (int i=0; i<num3ChannelOutletControllers_m; i++) {
				geistOIDList.add("1.3.6.1.4.1.21239.2.16.1.2." + (i+1)); // the name
				geistOIDList.add("1.3.6.1.4.1.21239.2.16.1.7." + (i+1)); // the description (which is used to specify the outlet group for this outlet)
			}
			
			String [] geistOIDArr = new String[geistOIDList.size()];
			for (int i=0; i<geistOIDList.size(); i++) geistOIDArr[i] = geistOIDList.get(i);
			
			logMsgStr = "Returning Geist V3 PDU 3-channel outlet controller discovery OIDs.";
			logger_m.finest(logMsgStr);
			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == THREE_CHANNEL_OUTLET_STATUS_SETTING) {
			String logMsgStr = "Gathering Geist V3 PDU 3-channel outlet status discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			List<String> geistOIDList = new ArrayList<String>();
			for (int i=0; i<num3ChannelOutletControllers_m; i++) {
				geistOIDList.add("1.3.6.1.4.1.21239.2.16.1.4." + (i+1)); // the state
			}
			
			String [] geistOIDArr = new String[geistOIDList.size()];
			for (int i=0; i<geistOIDList.size(); i++) geistOIDArr[i] = geistOIDList.get(i);
			
			logMsgStr = "Returning Geist V3 PDU 3-channel outlet status discovery OIDs.";
			logger_m.finest(logMsgStr);
			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == DEW_POINT_SENSOR_CREATION) {
			String logMsgStr = "Gathering Geist V3 PDU dew point sensor discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			List<String> geistOIDList = new ArrayList<String>();
			for (int i=0; i<numDewPointSensors_m; i++) {
				geistOIDList.add("1.3.6.1.4.1.21239.2.17.1.2." + (i+1)); // the serial #
				geistOIDList.add("1.3.6.1.4.1.21239.2.17.1.3." + (i+1)); // the name
				geistOIDList.add("1.3.6.1.4.1.21239.2.17.1.5." + (i+1)); // the temperature
				geistOIDList.add("1.3.6.1.4.1.21239.2.17.1.7." + (i+1)); // the humidity
				geistOIDList.add("1.3.6.1.4.1.21239.2.17.1.8." + (i+1)); // the dew point
			}
			
			String [] geistOIDArr = new String[geistOIDList.size()];
			for (int i=0; i<geistOIDList.size(); i++) geistOIDArr[i] = geistOIDList.get(i);
			
			logMsgStr = "Returning Geist V3 PDU dew point sensor discovery OIDs.";
			logger_m.finest(logMsgStr);
			rc.setDiscoveryOIDs(geistOIDArr);
		}
				
		logger_m.exiting(CLASSNAME, "getDiscoveryInfo");
		
		return rc;
	}

	/**
	 * Gets the SNMP port used for the device.
	 * 
	 * @param SystemIDOID the System ID OID in dot notation after the enterprise but in an absolute path (e.g. .44)
 	 */
	public int getPort(String SystemIDOID) {
		// The same UDP port is used for every system OID.
		return DEFAULT_PORT;
	}

	/**
	 * Called by the main system discovery process to request that the initial set of data for the device be
	 * returned to the caller.  This data is formatted as an PDU and then returned as an EnergyManagedResource.
	 * The PDU returned does NOT have the configuration of its 'child' object (such as the power monitor, board and outlet groups/outlets)
	 * as those will be set up by subsequent queries (for this PDU they will be set up via the application of the lite query logic).
	 * 
	 * @param addressBlock the fixed address stored for the device
	 * @param deviceData the device data that was retrieved
	 * 
	 * @return a PDU set up with its base information
	 */
	public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock [] addressBlock, SNMPDeviceData deviceData) {
		
		logger_m.entering(CLASSNAME, "processInitialDiscoveryData");
		
		// create the PDU as a child of the EMR
		pdu_m = new IPDU();

		String pduIP = deviceData.getIpAddress();
		String pduName = deviceData.getSystemSubTree().getSysName();
		// Falls back to the IP address when the device reports an empty or null sysName, so the
		// PDU always gets a name.
		if (pduName == null || pduName.length() == 0) pduName = pduIP;
		String pduDesc = deviceData.getSystemSubTree().getSysDescr();
		
		pdu_m.setName(pduName);
		pdu_m.setDescription(pduDesc);
		pdu_m.setIndex((short) 0);

		pdu_m.setAccessType("SNMP");
		pdu_m.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		// getPort ignores its argument and always returns 161, so the access URL always ends in
		// ":161".
		pdu_m.setAccessURL("snmp://" + pduIP + ":" + getPort(""));
		pdu_m.setURL("http://" + pduIP);
		
		logger_m.exiting(CLASSNAME, "processInitialDiscoveryData");
		
		return pdu_m;
	}
	
	/**
	 * Updates the PDU with the latest data that is available from the device.  The device needs to have
	 * been set (i.e. by a previous successful call to 'processInitialDiscoveryData()') before this
	 * method is called.
	 * 
	 * <p>The EnergyManagedResource is assumed to have been set via setEMR before
	 * this method is called to perform updates to the device data.
	 * 
	 * @param rsp the data to process
	 * 
	 * @return 0 if the update was successfully performed, 1 if this operation needs to be called again (as more data needs to be retrieved),
	 * and 2 if fatal exception occured (such as compromised state).
	 */
	public int processResponseData(SNMPPDU rsp) {
		
		int rc = LITE_QUERY_UNSUCCESSFUL;
		logger_m.entering(CLASSNAME, "processResponseData");
		
		// to make the retrieval easier, build a hashtable of the data (so we don't have
		// to continually query the SNMP PDU)
		Hashtable<String, Object> hashedOIDTable = Util.hashSNMPOIDs(rsp);

		// first check to see if this device is a slave PDU
		if (SNMPGeistV2PDUDiscoveryExt.isSlavePDU(pdu_m) == true) {
			// A slave PDU gets no lite-query phases: forcing the phase to -1 makes every branch
			// below miss, so the method falls straight into the completion block and returns
			// success.
			String logMsgStr = "Skipping lite-query of RSS PDU with name: " + pdu_m.getName() + " and MOID: " + pdu_m.getMoid();
			logger_m.finest(logMsgStr);
			discoveryPhase_m = -1;
		}

		// proceed based on the phase of the discovery process that we are in
		if (discoveryPhase_m == INITIAL_DISCOVERY) {
			String logMsgStr = "Processing initial Geist V3 PDU discovery OIDs.";
			logger_m.finest(logMsgStr);

			// this code processes the data returned from the initial discovery query
			String pduName = (String) hashedOIDTable.get(initialDiscoveryOIDArr[0]);
			String pduVersion = (String) hashedOIDTable.get(initialDiscoveryOIDArr[1]);
			String pduUserSpecifiedName = (String) hashedOIDTable.get(initialDiscoveryOIDArr[2]);
			String pduMACAddress = (String) hashedOIDTable.get(initialDiscoveryOIDArr[3]);
			String pduURL = (String) hashedOIDTable.get(initialDiscoveryOIDArr[4]);
			String pduType = (String) hashedOIDTable.get(initialDiscoveryOIDArr[5]);
			
			// # of various types of sensors (0 means none of the type trying to be detected)
			numClimateMonitors_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[6]);
			numPowerMonitors_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[7]);
			numTempSensors_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[8]);
			numAirFlowSensors_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[9]);
			num3ChannelPowerMonitors_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[10]);
			num3ChannelPowerControllers_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[11]);
			num3ChannelOutletControllers_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[12]);
			numDewPointSensors_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[13]);
			num3ChannelIECControllers_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[14]);
			numClimateRelays_m = (Integer) hashedOIDTable.get(initialDiscoveryOIDArr[15]);

			// switchable is set for RCU,RCM in name 
			if (pduName != null && ((pduName.indexOf("RCU") != -1) || (pduName.indexOf("RCM") != -1))) {
				switchable_m = true; 
			}
				
			String pduNameToStore; // Store either the userspecfied name or the regular name
			// use the user defined name if it is specified, otherwise, use the main name
			if (pduUserSpecifiedName != null && pduUserSpecifiedName.equals("") == false) {
				pduNameToStore = pduUserSpecifiedName;
			} else {
				pduNameToStore = pduName;	
			}
			
			pdu_m.setName(pduNameToStore);
			pdu_m.setSoftwareVersion(pduVersion);
			pdu_m.setURL(pduURL);
			pdu_m.setModel(pduType);
			pdu_m.setManufacturer("Geist");
			// The description field is reused to hold the MAC address, replacing the sysDescr set
			// during initial discovery.
			pdu_m.setDescription(pduMACAddress); // the description field holds the MAC address
			
			// PDU representation includes a setImageReference too
			String imageFilename = getImageFilename(pduName);
			if(imageFilename != null){
				ImageReference imageReference = new ImageReference();
				imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
				imageReference.setBundleID("com.ibm.aem.vendor");
				imageReference.setFilePath("/resources/geist/"+imageFilename);
				pdu_m.addImageReference(imageReference);
			}
			
			// used to allow PDUs with the same user specified name
			pdu_m.setUniqueID(pduNameToStore + "_" + pduMACAddress);

			// With the phase still 0, this picks the first category whose count is positive, or -1
			// when the device reported none.
			discoveryPhase_m = determineNextPhase(); // -1 if there are no more phases
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == POWER_MONITOR_CREATION) {
			String logMsgStr = "Processing Geist V3 PDU power monitor discovery OIDs.";
			logger_m.finest(logMsgStr);

			// the power monitor data that is returned is processed one at a time
			for (int i=0; i<numPowerMonitors_m; i++) {
				String powerMonitorSerial = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.3.1.2." + (i+1));
				String powerMonitorName = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.3.1.3." + (i+1));
				// Power values arrive as Long and are narrowed to int. A value outside int range
				// would wrap.
				int powerMonitorPower = ((Long) hashedOIDTable.get("1.3.6.1.4.1.21239.2.3.1.11." + (i+1))).intValue();
				
				PhysicalSensor powerSensor = new PhysicalSensor();
				powerSensor.setName(powerMonitorName + " - " + AemStringFetcher.getString("POWER_CONSUMPTION", Locale.getDefault(), new Object[]{Integer.valueOf(0)}));
				
				powerSensor.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);
				powerSensor.setSerial(powerMonitorSerial);
				powerSensor.setIndex((short)(i+1)); // uses the index field to specify the OID data suffix # to use
				
				// A negative reading is not stored, leaving the sensor without a last value.
				if (powerMonitorPower >= 0) powerSensor.setLastValue(powerMonitorPower);
				// The unique ID is the OID path after the prefix plus the row, e.g. ".3.1.11.2"
				// for the second monitor.
				powerSensor.setUniqueID(".3.1.11." + (i+1));
				
				pdu_m.addSensor(powerSensor);
			}

			discoveryPhase_m = determineNextPhase(); // -1 if there are no more phases
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == TEMP_SENSOR_CREATION) {
			String logMsgStr = "Processing Geist V3 PDU temperature sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			// the temperature data that is returned is processed one at a time
			for (int i=0; i<numTempSensors_m; i++) {
				String sensorSerial = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.4.1.2." + (i+1));
				String sensorName = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.4.1.3." + (i+1));
				// Temperatures are read as Integer while power values above are read as Long. The
				// cast must match the type the hashed table holds, or a ClassCastException
				// follows.
				int sensorTemp = (Integer) hashedOIDTable.get("1.3.6.1.4.1.21239.2.4.1.5." + (i+1));

				PhysicalSensor tempSensor = new PhysicalSensor();
				tempSensor.setName(sensorName + " - " + AemStringFetcher.getString("TEMPERATURE", Locale.getDefault(), new Object[]{Integer.valueOf(0)}));
				tempSensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
				tempSensor.setSerial(sensorSerial);
				tempSensor.setIndex((short)(i+1)); // uses the index field to specify the OID data suffix # to use
				
				if (sensorTemp >= 0) tempSensor.setLastValue(sensorTemp);
				tempSensor.setUniqueID(".4.1.5." + (i+1)); // 4 is the API code for the temperature sensor
				
				pdu_m.addSensor(tempSensor);
			}

			discoveryPhase_m = determineNextPhase(); // -1 if there are no more phases
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == AIR_FLOW_SENSOR_CREATION) {
			String logMsgStr = "Processing Geist V3 PDU air flow sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			// the air flow (and therefore the temperature and humidity) data that is returned
			// is processed one at a time
			for (int i=0; i<numAirFlowSensors_m; i++) {
				String sensorSerial = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.5.1.2." + (i+1));
				String sensorName = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.5.1.3." + (i+1));
				int sensorTemp = (Integer) hashedOIDTable.get("1.3.6.1.4.1.21239.2.5.1.5." + (i+1));
				int sensorHumidity = (Integer) hashedOIDTable.get("1.3.6.1.4.1.21239.2.5.1.8." + (i+1));

				PhysicalSensor tempSensor = new PhysicalSensor();
				tempSensor.setName(sensorName + " - " + AemStringFetcher.getString("TEMPERATURE", Locale.getDefault(), new Object[]{Integer.valueOf(0)}));
				tempSensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
				tempSensor.setSerial(sensorSerial);
				tempSensor.setIndex((short)(i+1)); // uses the index field to specify the OID data suffix # to use
				
				if (sensorTemp >= 0) tempSensor.setLastValue(sensorTemp);
				tempSensor.setUniqueID(".5.1.5." + (i+1)); // 5 is the API code for the temperature value
				
				pdu_m.addSensor(tempSensor);

				// some air flow sensors may have their humidity probes not installed
				if (sensorHumidity > 0) {
					PhysicalSensor humiditySensor = new PhysicalSensor();
					humiditySensor.setName(sensorName + " - " + AemStringFetcher.getString("HUMIDITY", Locale.getDefault(), new Object[]{Integer.valueOf(0)}));
					humiditySensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
					humiditySensor.setSerial(sensorSerial);
					humiditySensor.setIndex((short)(i+1));
					humiditySensor.setLastValue(sensorHumidity);
					humiditySensor.setUniqueID(".5.1.8." + (i+1)); // 8 is the API code for the humidity sensor
					
					pdu_m.addSensor(humiditySensor);
				}
			}

			discoveryPhase_m = determineNextPhase(); // -1 if there are no more phases
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == THREE_CHANNEL_POWER_CONTROLLER_CREATION) {
			String logMsgStr = "Processing Geist V3 PDU 3-channel power controller discovery OIDs.";
			logger_m.finest(logMsgStr);

			// the 3-channel power controller data that is returned is processed one at a time
			for (int i=0; i<num3ChannelPowerControllers_m; i++) {
				String sensorSerial = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.14.1.2." + (i+1));
				String sensorName = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.14.1.3." + (i+1));
				int sensorPowerPhaseA = ((Long) hashedOIDTable.get("1.3.6.1.4.1.21239.2.14.1.9." + (i+1))).intValue();
				int sensorPowerPhaseB = ((Long) hashedOIDTable.get("1.3.6.1.4.1.21239.2.14.1.16." + (i+1))).intValue();
				int sensorPowerPhaseC = ((Long) hashedOIDTable.get("1.3.6.1.4.1.21239.2.14.1.23." + (i+1))).intValue();
				
				// The three phase readings are combined into one value, and it is stored only when
				// non-negative.
				int sensorPower = SNMPGeistV2PDUDiscoveryExt.aggregatePowerValues(sensorPowerPhaseA, sensorPowerPhaseB, sensorPowerPhaseC);
				
				PhysicalSensor powerSensor = new PhysicalSensor();
				powerSensor.setName(sensorName + " - " + AemStringFetcher.getString("POWER_CONSUMPTION", Locale.getDefault(), new Object[]{Integer.valueOf(0)}));
				powerSensor.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);
				powerSensor.setSerial(sensorSerial);
				powerSensor.setIndex((short)(i+1)); // uses the index field to specify the OID data suffix # to use
				
				if (sensorPower >= 0) powerSensor.setLastValue(sensorPower);
				// There is no dot before the row number, so the first controller's ID is
				// ".14.1.(3phase_9_7)1".
				powerSensor.setUniqueID(".14.1.(3phase_9_7)" + (i+1));
				
				pdu_m.addSensor(powerSensor);
			}

			discoveryPhase_m = determineNextPhase(); // -1 if there are no more phases
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == THREE_CHANNEL_OUTLET_CONTROLLER_CREATION) {
			String logMsgStr = "Processing Geist V3 PDU 3-channel outlet controller discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			Hashtable<String, PowerUnitOutletGroup> outletGroupTable = new Hashtable<String, PowerUnitOutletGroup>();

			for (int i=0; i<num3ChannelOutletControllers_m; i++) {
				String outletName = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.16.1.2." + (i+1));
				String outletGroupName = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.16.1.7." + (i+1));
				
				PowerUnitOutlet puo = new PowerUnitOutlet();
				puo.setIndex((short)(i+1));
				puo.setName(outletName);
				puo.setSwitchable(switchable_m);
				// Outlet IDs are the row index alone, so they are unique only within this PDU.
				puo.setUniqueID((i+1) + ""); // just the index

				PowerUnitOutletGroup puog = outletGroupTable.get(outletGroupName); // outlet groups are identified by name
				
				if (puog == null) {
					// Group indexes are 1-based in first-seen order. Outlets with descriptions
					// "A", "B", "A" give groups A=1 and B=2, and the third outlet joins group 1.
					short outletGroupIndex = (short) (outletGroupTable.keySet().size()+1);
					// The table is keyed by the name as the device returned it, before a blank
					// name is replaced. All outlets with a blank description therefore collect
					// into one group.
					String outletGroupKey = outletGroupName;
					// The description is built from the raw name with a leading space. It is
					// replaced below when the name is blank.
					String outletGroupDescription = AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[]{" " + outletGroupName});
					
					// the outlet group names may be blank so a default value is needed if blank
					if (outletGroupName == null || outletGroupName.equals("")) {
						outletGroupName = AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[]{" " + outletGroupIndex});
						outletGroupDescription = outletGroupName;
					}
					
					puog = new PowerUnitOutletGroup();
					puog.setIndex(outletGroupIndex);
					puog.setName(outletGroupName);
					puog.setDescription(outletGroupDescription);
					puog.setUniqueID(puog.getIndex() + ""); // just the index
					
					pdu_m.addOutletGroup(puog);
					
					outletGroupTable.put(outletGroupKey, puog);
				}
				
				puog.addOutlet(puo);
			}

			discoveryPhase_m = determineNextPhase(); // -1 if there are no more phases
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == THREE_CHANNEL_OUTLET_STATUS_SETTING) {
			String logMsgStr = "Processing Geist V3 PDU 3-channel outlet status discovery OIDs.";
			logger_m.finest(logMsgStr);
			
			// Outlets are matched to their status row by index i+1, searching every group, because
			// phase 5 assigned each outlet the index of its OID row.
			for (int i=0; i<num3ChannelOutletControllers_m; i++) {
				int outletStatus = ((Long) hashedOIDTable.get("1.3.6.1.4.1.21239.2.16.1.4." + (i+1))).intValue();
				PowerUnitOutlet.OutletState outletState = PowerUnitOutlet.OutletState.ON;
				
				// Only a reported 0 means off; any other value, including unexpected codes, is
				// treated as on.
				if (outletStatus == OUTLET_STATE_OFF) outletState = PowerUnitOutlet.OutletState.OFF;

				boolean stateSet = false;
				
				PowerUnitOutletGroup [] puogArr = pdu_m.getOutletGroups(); 
				if (puogArr != null && puogArr.length > 0) {
					for (int j=0; stateSet == false && j<puogArr.length; j++) {
						PowerUnitOutletGroup puog = puogArr[j];
						PowerUnitOutlet [] puoArr = puog.getOutlets();
						
						if (puoArr != null && puoArr.length > 0) {
							for (int k=0; stateSet == false && k<puoArr.length; k++) {
								PowerUnitOutlet puo = puoArr[k];
								
								if (puo.getIndex() == i + 1) puo.setOutletState(outletState);
							}
						}
					}
				}
			}

			discoveryPhase_m = determineNextPhase(); // -1 if there are no more phases
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == DEW_POINT_SENSOR_CREATION) {
			String logMsgStr = "Processing Geist V3 PDU dew point sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			// the dew point sensor data that is returned is processed one at a time
			for (int i=0; i<numDewPointSensors_m; i++) {
				String sensorSerial = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.17.1.2." + (i+1));
				String sensorName = (String) hashedOIDTable.get("1.3.6.1.4.1.21239.2.17.1.3." + (i+1));
				int sensorTemp = (Integer) hashedOIDTable.get("1.3.6.1.4.1.21239.2.17.1.5." + (i+1));
				int sensorHumidity = (Integer) hashedOIDTable.get("1.3.6.1.4.1.21239.2.17.1.7." + (i+1));
				int sensorDewPoint = (Integer) hashedOIDTable.get("1.3.6.1.4.1.21239.2.17.1.8." + (i+1));

				PhysicalSensor tempSensor = new PhysicalSensor();
				tempSensor.setName(sensorName + " - " + AemStringFetcher.getString("TEMPERATURE", Locale.getDefault(), new Object[]{Integer.valueOf(0)}));
				
				tempSensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
				tempSensor.setSerial(sensorSerial);
				tempSensor.setIndex((short)(i+1)); // uses the index field to specify the OID data suffix # to use
				
				// Unlike the other phases, the dew-point sensor's temperature is stored even when
				// negative.
				tempSensor.setLastValue(sensorTemp);
				tempSensor.setUniqueID(".17.1.5." + (i+1)); // 5 is the API code for the temperature value
				
				pdu_m.addSensor(tempSensor);

				// some dew point sensors may have their humidity probes not installed
				if (sensorHumidity > 0) {
					PhysicalSensor humiditySensor = new PhysicalSensor();
					humiditySensor.setName(sensorName + " - " + AemStringFetcher.getString("HUMIDITY", Locale.getDefault(), new Object[]{Integer.valueOf(0)}));
					humiditySensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
					humiditySensor.setSerial(sensorSerial);
					humiditySensor.setIndex((short)(i+1));
					humiditySensor.setLastValue(sensorHumidity);
					humiditySensor.setUniqueID(".17.1.7." + (i+1)); // 7 is the API code for the humidity value
					
					pdu_m.addSensor(humiditySensor);

					// only if we have a humidity probe do we have a dew point probe too
					PhysicalSensor dewPointSensor = new PhysicalSensor();
					dewPointSensor.setName(sensorName + " - " + AemStringFetcher.getString("DEW_POINT", Locale.getDefault(), new Object[]{Integer.valueOf(0)}));
					dewPointSensor.setSensorType(PhysicalSensor.SensorType.TYPE_DEW_POINT);
					dewPointSensor.setSerial(sensorSerial);
					dewPointSensor.setIndex((short)(i+1));
					dewPointSensor.setLastValue(sensorDewPoint);
					dewPointSensor.setUniqueID(".17.1.8." + (i+1)); // 8 is the API code for the dew point sensor
					
					pdu_m.addSensor(dewPointSensor);
				}
			}

			discoveryPhase_m = determineNextPhase(); // -1 if there are no more phases
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		}

		// a discovery phase of -1 means there is nothing more to ask the device for
		if (discoveryPhase_m == -1) rc = LITE_QUERY_SUCCESSFUL;

		// discovery is complete: set the capabilities and the final unique IDs
		if (rc == LITE_QUERY_SUCCESSFUL) {
			// A fresh capabilities object replaces any earlier one and marks the PDU as supported
			// and able to meter power.
			ResourceCapabilities mainPDUCapabilities = new ResourceCapabilities(pdu_m.getMoid());
			mainPDUCapabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			mainPDUCapabilities.setPowerMeteringCapable(true);
			pdu_m.setResourceCapabilities(mainPDUCapabilities);
			
			// if there are 3-channel power monitors, it indicates that there is an RSS connected
			// and, while the RSS itself is a PDU and is, physically speaking, a unique device,
			// to AEM, it is just another PDU (so we add it to the DB as a separate PDU)
			// and the way that we bind that additional PDU to this one is via the access URL
			if (num3ChannelPowerMonitors_m > 0) {
				IPDU slavePDU = new IPDU();
				String pduName = AemStringFetcher.getString("GEIST_RSS_NAME", Locale.getDefault(), new Object[]{0});
				slavePDU.setName(pduName);
				slavePDU.setDescription(pduName);
				slavePDU.setManufacturer("Geist");	
				// The main PDU uses index 0 and the RSS uses index 1.
				slavePDU.setIndex((short)1);	
				slavePDU.setAccessType("SNMP");
				slavePDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
				slavePDU.setAccessURL(pdu_m.getAccessURL());
				slavePDU.setSNMPOid(GEIST_OID_V3_PREFIX);
				
				// PDU representation includes a setImageReference too
				String imageFilename = getImageFilename("RSS");
				if(imageFilename != null){
					ImageReference imageReference = new ImageReference();
					imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
					imageReference.setBundleID("com.ibm.aem.vendor");
					imageReference.setFilePath("/resources/geist/"+imageFilename);
					slavePDU.addImageReference(imageReference);
				}
				
				// The slave's unique ID is built from the main PDU's ID before the climate, IEC
				// and relay suffixes are appended below, so it holds only the name_MAC part, e.g.
				// "<name>_<mac>_<rss name>_powmon2". Moving this after those suffixes would change
				// every slave's ID.
				slavePDU.setUniqueID(pdu_m.getUniqueID() + "_" + slavePDU.getName() + "_" + PDU_UNIQUE_ID_KEY_POW_MON + num3ChannelPowerMonitors_m);
				
				ResourceCapabilities slavePDUCapabilities = new ResourceCapabilities(slavePDU.getMoid());
				slavePDUCapabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
				slavePDUCapabilities.setPowerMeteringCapable(true);
				slavePDU.setResourceCapabilities(slavePDUCapabilities);
				
				// add this into the database
				AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
				
				try {
					String logMsgStr = "Adding Geist RSS PDU with name: " + slavePDU.getName() + " to AEM database (during PDU creation).";
					logger_m.finest(logMsgStr);
					aemDBservice.setResourceData(slavePDU);
				} catch (Exception e) {
					String logMsgStr = "Exception while adding Geist RSS PDU with name: " + slavePDU.getName() + " to AEM database (during PDU creation).\n";
					logger_m.log(Level.SEVERE, logMsgStr, e);
					// A database failure returns at once. The exit trace and the main PDU's
					// unique-ID suffixes below are then skipped, even though capabilities were
					// already set.
					return LITE_QUERY_UNSUCCESSFUL;
				}
			}
			
			// construct a unique ID for the main PDU (note that the climate/iec/etc. components share the
			// same MAC as it is actually all one device logically)
			if (numClimateMonitors_m > 0) pdu_m.setUniqueID(pdu_m.getUniqueID() + "_" + PDU_UNIQUE_ID_KEY_CLIMATE + numClimateMonitors_m);
			if (num3ChannelIECControllers_m > 0) pdu_m.setUniqueID(pdu_m.getUniqueID() + "_" + PDU_UNIQUE_ID_KEY_IEC + num3ChannelIECControllers_m);
			if (numClimateRelays_m > 0) pdu_m.setUniqueID(pdu_m.getUniqueID() + "_" + PDU_UNIQUE_ID_KEY_CLIMATE_RELAY + numClimateRelays_m);
		}

		logger_m.exiting(CLASSNAME, "processResponseData");
		
		return rc;
	}
	
	/**
	 * Sets the EMR (which must be an IPDU) that the discovery operations are performed on.
	 * 
	 * @param emr the EMR to set
	 */
	public void setEMR(EnergyManagedResource emr) {
		// Throws ClassCastException if the resource is not an IPDU.
		pdu_m = (IPDU) emr;
	}
	
	/**
	 * Returns the filename that should be used for the image associated with a PDU with the specified model name. 
	 * 
	 * @param modelName the model name of the PDU
	 * 
	 * @return the filename that should be used or null if no matching image is available
	 */
	public static String getImageFilename(String modelName) {
		
		String rc = null;

		if(modelName != null)
		{
			// indexOf matches substrings, so the more specific names must be tested before their
			// prefixes: "RCM-O" before "RCM", "RSE-B" before "RSE", and "RSMICRO", "RSMINI163" and
			// "RSMINI" before "RSM". Reordering would give a matching model the wrong image.
			if(modelName.indexOf("RCM-O") != -1){
				rc = "RCM-O_Close_Up.jpg";
			}else if(modelName.indexOf("RCM") != -1){
				rc = "RCM_Close_up.jpg";
			}else if(modelName.indexOf("RCU-O") != -1){
				rc = "RCU-O_Close_Up_2.jpg";
			}else if(modelName.indexOf("RCU") != -1){
				rc = "RCU_Close_up.jpg";
			}else if(modelName.indexOf("RCX") != -1){
				rc = "RCX-O_Close_Up.jpg";
			}else if(modelName.indexOf("RFC") != -1){
				rc = "RFC.jpg";
			}else if(modelName.indexOf("RS2") != -1){
				rc = "RS2.jpg";
			}else if(modelName.indexOf("RSE-B") != -1){
				rc = "RSE-B.jpg";
			}else if(modelName.indexOf("RSE") != -1){
				rc = "RSE2X16.jpg";
			}else if(modelName.indexOf("RSMICRO") != -1){
				rc = "RSMICRO.jpg";
			}else if(modelName.indexOf("RSMINI163") != -1){
				rc = "RSMINI163.jpg";
			}else if(modelName.indexOf("RSMINI") != -1){
				rc = "RSMINI-P.jpg";
			}else if(modelName.indexOf("RSM") != -1){
				rc = "RSM-Close_up.jpg";
			}else if(modelName.indexOf("RSO") != -1){
				rc = "RSO.jpg";
			}else if(modelName.indexOf("RSP") != -1){
				rc = "RSP_Close_Up.jpg";
			}else if(modelName.indexOf("RSS") != -1){
				rc = "RSS.jpg";
			}
		}
		
		return rc;
	}

	/**
	 * Using the various class variables that track the status of the discovery, this method returns
	 * the next phase to transition to during the discovery process.
	 * 
	 * <p>The phases are visited in ascending order after the current one; a phase is skipped
	 * if the initial discovery reported no sensors (or outlets) of its type.
	 *    
	 * @return the next phase to perform during discovery  or -1 when all phases have been completed
	 */
	private int determineNextPhase() {
		// Example: from phase 0 with no power monitors and 3 temperature sensors, this returns 2.
		// Both outlet phases are gated by the same outlet-controller count, so they always run
		// together or not at all.
		int rc = -1;
		
		if (discoveryPhase_m < POWER_MONITOR_CREATION && numPowerMonitors_m > 0) {
			rc = POWER_MONITOR_CREATION;
		} else if (discoveryPhase_m < TEMP_SENSOR_CREATION && numTempSensors_m > 0) {
			rc = TEMP_SENSOR_CREATION;
		} else if (discoveryPhase_m < AIR_FLOW_SENSOR_CREATION && numAirFlowSensors_m > 0) {
			rc = AIR_FLOW_SENSOR_CREATION;
		} else if (discoveryPhase_m < THREE_CHANNEL_POWER_CONTROLLER_CREATION && num3ChannelPowerControllers_m > 0) {
			rc = THREE_CHANNEL_POWER_CONTROLLER_CREATION;
		} else if (discoveryPhase_m < THREE_CHANNEL_OUTLET_CONTROLLER_CREATION && num3ChannelOutletControllers_m > 0) {
			rc = THREE_CHANNEL_OUTLET_CONTROLLER_CREATION;
		} else if (discoveryPhase_m < THREE_CHANNEL_OUTLET_STATUS_SETTING && num3ChannelOutletControllers_m > 0) {
			rc = THREE_CHANNEL_OUTLET_STATUS_SETTING;
		} else if (discoveryPhase_m < DEW_POINT_SENSOR_CREATION && numDewPointSensors_m > 0) {
			rc = DEW_POINT_SENSOR_CREATION;
		}
		
		return rc;
	}
}
