/*
 * Discovers an SNMP power distribution unit in phases and builds an IPDU with its sensors and
 * outlet groups. When the unit reports three-channel power monitors, it also builds a second RSS
 * unit and saves it to the database. The caller alternates two calls: getDiscoveryInfo names the
 * OIDs for the current phase, and processResponseData parses the answers, adds resources to pdu_m
 * and moves discoveryPhase_m on through determineNextPhase. processInitialDiscoveryData or setEMR
 * must set pdu_m before the first response is parsed. The initial phase fills the count fields
 * that later phases use to build OIDs and to decide which phases run. A phase value of -1 marks
 * the end.
 */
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
 * The Geist V2 SNMP discovery implementation is responsible for gathering
 * information from Geist V2 SNMP-enabled PDUs in a series of discovery
 * phases.
 */
public class SNMPGeistV2PDUDiscoveryExt implements SNMPDiscoveryExtI {

	/**
	 * Class name passed to the logger's entering and exiting calls so trace records identify this
	 * class.
	 */
	private static final String CLASSNAME = SNMPGeistV2PDUDiscoveryExt.class
			.getName();

	// Tracing and Logging
	static private Logger logger_m = Logger.getLogger("com.ibm.aem.vendor.powerunits.devicediscovery");

	// Default port for SNMP communication with Geist V2 PDU
	private static final int DEFAULT_PORT = 161;

	// Standard oid prefix
	public static final String GEIST_OID_V2_PREFIX = "1.3.6.1.4.1.21239.1";

	// OIDs to send out during initial discovery. The order of these OIDs impact
	// the processing of the returned values
	private static final String[] initialDiscoveryOIDArr = {
			GEIST_OID_V2_PREFIX + ".1.1", GEIST_OID_V2_PREFIX + ".1.2",
			GEIST_OID_V2_PREFIX + ".1.3", GEIST_OID_V2_PREFIX + ".1.4",
			GEIST_OID_V2_PREFIX + ".1.5", GEIST_OID_V2_PREFIX + ".1.7",
			GEIST_OID_V2_PREFIX + ".1.8.1.2",
			GEIST_OID_V2_PREFIX + ".1.8.1.3",
			GEIST_OID_V2_PREFIX + ".1.8.1.4",
			GEIST_OID_V2_PREFIX + ".1.8.1.5",
			GEIST_OID_V2_PREFIX + ".1.8.1.6",
			GEIST_OID_V2_PREFIX + ".1.8.1.11",
			GEIST_OID_V2_PREFIX + ".1.8.1.14",
			GEIST_OID_V2_PREFIX + ".1.8.1.15",
			GEIST_OID_V2_PREFIX + ".1.8.1.16",
			GEIST_OID_V2_PREFIX + ".1.8.1.17",
			GEIST_OID_V2_PREFIX + ".1.8.1.25",
			GEIST_OID_V2_PREFIX + ".1.2.1.6.1",
			GEIST_OID_V2_PREFIX + ".1.2.1.10.1", };

	/**
	 * Result codes of processResponseData: success once discoveryPhase_m reaches -1, in progress
	 * while another phase follows, and unsuccessful as the default and when saving the RSS unit
	 * fails.
	 */
	private static final int LITE_QUERY_SUCCESSFUL = 0;
	private static final int LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA = 1;
	private static final int LITE_QUERY_UNSUCCESSFUL = 2;

	// Defines the phases/states of Geist PDU discovery
	private static final int INITIAL_DISCOVERY = 0;
	/**
	 * Phase values run in numeric order, because determineNextPhase picks the first phase above
	 * the current one whose count is positive. Renumbering changes the order of discovery, and
	 * each serial or status phase must stay above the creation phase whose resources it updates.
	 */
	private static final int POWER_MONITOR_CREATION = 1;
	private static final int TEMP_SENSOR_CREATION = 2;
	private static final int AIR_FLOW_SENSOR_CREATION = 3;
	private static final int AIR_FLOW_SENSOR_SERIAL_SETTING = 4;
	private static final int POWER_ONLY_SENSOR_CREATION = 5;
	private static final int THREE_CHANNEL_POWER_CONTROLLER_CREATION = 6;
	private static final int THREE_CHANNEL_OUTLET_CONTROLLER_CREATION = 7;
	private static final int THREE_CHANNEL_OUTLET_STATUS_SETTING = 8;
	private static final int DEW_POINT_SENSOR_CREATION = 9;
	private static final int DEW_POINT_SENSOR_SERIAL_SETTING = 10;

	/**
	 * Current phase. getDiscoveryInfo reads it to choose OIDs and processResponseData reads it to
	 * choose how to parse, then replaces it with the next phase or -1 when none remain.
	 */
	private int discoveryPhase_m = INITIAL_DISCOVERY;

	// Numbers retrieved during initial discovery of PDU
	private int numClimateMonitors_m = -1;
	/**
	 * Counts start at -1 until the initial response fills them. determineNextPhase tests for
	 * values above zero, so -1 and 0 both skip the matching phases, and the OID loops for them
	 * build empty arrays.
	 */
	private int numPowerMonitors_m = -1;
	private int numTempSensors_m = -1;
	private int numAirFlowSensors_m = -1;
	private int numPowerOnlySensors_m = -1;
	/**
	 * The three-channel power monitor, amperage controller, climate monitor and IEC controller
	 * counts drive no phase of their own; they select the image, decide whether an RSS unit is
	 * created and extend unique IDs.
	 */
	private int num3ChannelPowerMonitors_m = -1;
	private int num3ChannelPowerControllers_m = -1;
	private int num3ChannelAmperageControllers_m = -1;
	private int num3ChannelOutletControllers_m = -1;
	private int numDewPointSensors_m = -1;
	private int num3ChannelIECControllers_m = -1;

	/**
	 * Unit being built, shared by every call. processInitialDiscoveryData creates a new one and
	 * setEMR replaces it. processResponseData dereferences it at once, so one of those must run
	 * first or a NullPointerException follows.
	 */
	IPDU pdu_m = null;

	/**
	 * Key words placed before a count when unique IDs are extended at the end of discovery, e.g.
	 * "_climate2" for two climate monitors.
	 */
	public static final String PDU_UNIQUE_ID_KEY_CLIMATE = "climate";
	public static final String PDU_UNIQUE_ID_KEY_IEC = "iec";
	public static final String PDU_UNIQUE_ID_KEY_POW_MON = "powmon";

	/**
	 * Model text that getImageFilename matches to pick the RSS image; the slave unit built in
	 * processResponseData passes it as its model name.
	 */
	public static final String SLAVE_PDU_STRING = "RSS";

	public static final short OUTLET_STATE_OFF = 0;
	public static final short OUTLET_STATE_ON = 1;

	/**
	 * Index values that isSlavePDU compares against: the unit made by processInitialDiscoveryData
	 * gets 0 and the RSS unit gets 1.
	 */
	public static final short MAIN_PDU_INDEX = 0;
	public static final short SLAVE_PDU_INDEX = 1;

	// ////////////////////////////////////
	//
	// SNMPDiscoveryExtI Implementation //
	//
	// ///////////////////////////////////

	@Override
	public SNMPDiscoveryInfo getDiscoveryInfo() {

		// A phase matching none of the branches below, such as -1 after discovery ends, returns
		// this object with no OIDs set by this method.
		SNMPDiscoveryInfo rc = new SNMPDiscoveryInfo();

		String CLASSMETHOD = "getDiscoveryInfo";
		logger_m.entering(CLASSNAME, CLASSMETHOD);

		// The initial phase asks for fixed identity and count objects; every later phase builds
		// numbered OIDs from counts read in that first response.
		if (discoveryPhase_m == INITIAL_DISCOVERY) {

			String logMsgStr = "Returning initial Geist V2 PDU discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(initialDiscoveryOIDArr);
			rc.setRequestType(161); // GETNEXT: the OIDs name the objects, the answers carry their ".0" instances
		} else if (discoveryPhase_m == POWER_MONITOR_CREATION) {
			String logMsgStr = "Gathering Geist V2 PDU power monitor discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// Two columns per power monitor, with rows starting at 1. With 2 monitors the list is
			// .3.1.2.1, .3.1.3.1, .3.1.2.2, .3.1.3.2 after the prefix, the same keys
			// processResponseData later looks up.
			for (int i = 0; i < numPowerMonitors_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".3.1.2." + (i + 1));
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".3.1.3." + (i + 1));
			}

			// Copies the list into the String array that setDiscoveryOIDs takes; a count of 0 or
			// -1 yields an empty array.
			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU power monitor discovery OIDs.";
			logger_m.finest(logMsgStr);

			// Only the initial phase sets a request type in this method; this and the later phases
			// leave the SNMPDiscoveryInfo default.
			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == TEMP_SENSOR_CREATION) {
			String logMsgStr = "Gathering Geist V2 PDU temperature sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// Same pairing as for power monitors, serial column then name column, for each
			// temperature sensor row.
			for (int i = 0; i < numTempSensors_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".4.1.2." + (i + 1));
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".4.1.3." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU temperature sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == AIR_FLOW_SENSOR_CREATION) {
			String logMsgStr = "Gathering Geist V2 PDU air flow sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// Name and humidity columns for each air flow sensor; the serial column is left to the
			// separate serial phase that follows.
			for (int i = 0; i < numAirFlowSensors_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".5.1.3." + (i + 1));
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".5.1.7." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU air flow sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == AIR_FLOW_SENSOR_SERIAL_SETTING) {
			String logMsgStr = "Gathering Geist V2 PDU air flow sensor serial discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// One serial OID per air flow sensor; processResponseData copies each serial onto the
			// sensors created for that row in the previous phase.
			for (int i = 0; i < numAirFlowSensors_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".5.1.2." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU air flow sensor serial discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == POWER_ONLY_SENSOR_CREATION) {
			String logMsgStr = "Gathering Geist V2 PDU power only sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// Serial and name per power only sensor, later parsed into power consumption sensors.
			for (int i = 0; i < numPowerOnlySensors_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".6.1.2." + (i + 1));
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".6.1.3." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU power only sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == THREE_CHANNEL_POWER_CONTROLLER_CREATION) {
			String logMsgStr = "Gathering Geist V2 PDU 3-channel power controller discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// Serial and name for each three-channel power controller row.
			for (int i = 0; i < num3ChannelPowerControllers_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".14.1.2." + (i + 1));
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".14.1.3." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU 3-channel power controller discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == THREE_CHANNEL_OUTLET_CONTROLLER_CREATION) {
			String logMsgStr = "Gathering Geist V2 PDU 3-channel outlet controller discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// Outlet name and group name per outlet controller row; outlet states are fetched in
			// the following status phase, once the outlets exist.
			for (int i = 0; i < num3ChannelOutletControllers_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".16.1.2." + (i + 1));
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".16.1.7." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU 3-channel outlet controller discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == THREE_CHANNEL_OUTLET_STATUS_SETTING) {
			String logMsgStr = "Gathering Geist V2 PDU 3-channel outlet status discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// One status OID per outlet; processResponseData matches the answers to outlets by
			// index.
			for (int i = 0; i < num3ChannelOutletControllers_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".16.1.4." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU 3-channel outlet status discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == DEW_POINT_SENSOR_CREATION) {
			String logMsgStr = "Gathering Geist V2 PDU dew point sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// Name and humidity columns per dew point sensor row, mirroring the air flow sensor
			// phase.
			for (int i = 0; i < numDewPointSensors_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".17.1.3." + (i + 1));
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".17.1.7." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU dew point sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		} else if (discoveryPhase_m == DEW_POINT_SENSOR_SERIAL_SETTING) {
			String logMsgStr = "Gathering Geist V2 PDU dew point sensor serial discovery OIDs.";
			logger_m.finest(logMsgStr);

			List<String> geistOIDList = new ArrayList<String>();

			// One serial OID per dew point sensor row, later applied to the temperature, dew point
			// and humidity sensors of that row.
			for (int i = 0; i < numDewPointSensors_m; i++) {
				geistOIDList.add(GEIST_OID_V2_PREFIX + ".17.1.2." + (i + 1));
			}

			String[] geistOIDArr = new String[geistOIDList.size()];
			for (int i = 0; i < geistOIDList.size(); i++) {
				geistOIDArr[i] = (String) geistOIDList.get(i);
			}

			logMsgStr = "Returning Geist V2 PDU dew point sensor serial discovery OIDs.";
			logger_m.finest(logMsgStr);

			rc.setDiscoveryOIDs(geistOIDArr);
		}

		logger_m.exiting(CLASSNAME, CLASSMETHOD);
		return rc;
	}

	@Override
	public int getPort(String SystemIDOID) {
		// The argument is ignored; processInitialDiscoveryData also builds this port into the
		// access URL.
		return DEFAULT_PORT;
	}

	@Override
	public EnergyManagedResource processInitialDiscoveryData(
			SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {

		String CLASSMETHOD = "processInitialDiscoveryData";
		logger_m.entering(CLASSNAME, CLASSMETHOD);

		// Starts a new unit each time, but the count fields and discoveryPhase_m are not reset
		// here, so a second run on the same instance keeps the phase and counts of the first.
		pdu_m = new IPDU();

		// Store the system name or the device IP address as the PDU name
		String pduIP = deviceData.getIpAddress();
		String pduName = deviceData.getSystemSubTree().getSysName();
		// Falls back to the IP address when sysName is null or empty; the name is replaced again
		// once the initial response is parsed.
		if (pduName == null || pduName.length() == 0) {
			pduName = pduIP;
		}

		String pduDesc = deviceData.getSystemSubTree().getSysDescr();
		pdu_m.setName(pduName);
		pdu_m.setDescription(pduDesc);
		// Index 0 marks this as the main unit; isSlavePDU checks this value on every response.
		pdu_m.setIndex(MAIN_PDU_INDEX);

		pdu_m.setAccessType("SNMP");
		pdu_m.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		pdu_m.setAccessURL("snmp://" + pduIP + ":" + getPort(""));
		pdu_m.setURL("http://" + pduIP);

		// Return PDU object
		logger_m.exiting(CLASSNAME, CLASSMETHOD);
		return pdu_m;
	}

	@Override
	public int processResponseData(SNMPPDU rsp) {

		// Stays unsuccessful only if no branch below runs and the phase is not -1, for example for
		// an unknown phase value.
		int rc = LITE_QUERY_UNSUCCESSFUL;

		String CLASSMETHOD = "processResponseData";
		logger_m.entering(CLASSNAME, CLASSMETHOD);

		// Util.hashSNMPOIDs turns the response into a table keyed by OID string. Every branch
		// below reads values from it by exact key and casts each column to the type it expects.
		Hashtable<String, Object> hashedOIDTable = Util.hashSNMPOIDs(rsp);

		// If we have discovered a Geist RSS PDU, do not retrieve any further
		// data from it
		if (isSlavePDU(pdu_m)) {

			String logMsgStr = "Skipping lite-query of RSS PDU with name: "
					+ pdu_m.getName() + " and MOID: " + pdu_m.getMoid();
			logger_m.finest(logMsgStr);

			// Forcing -1 skips every phase branch and lands in the completion block. On an
			// instance whose counts are still -1, that block only sets capabilities, because the
			// RSS creation and the ID suffixes need positive counts.
			discoveryPhase_m = -1;
		}

		if (discoveryPhase_m == INITIAL_DISCOVERY) {

			String logMsgStr = "Processing initial Geist V2 PDU discovery OIDs.";
			logger_m.finest(logMsgStr);

			// Keys are the requested OIDs with the ".0" instance added, read by position: 0 name,
			// 1 version, 2 user-set name, 3 MAC address, 4 URL, 5 model type, and 6 to 16 the
			// counts. Reordering initialDiscoveryOIDArr therefore remaps these values.
			String pduName = (String) hashedOIDTable
					.get(initialDiscoveryOIDArr[0] + ".0");
			String pduVersion = (String) hashedOIDTable
					.get(initialDiscoveryOIDArr[1] + ".0");
			String pduUserSpecifiedName = (String) hashedOIDTable
					.get(initialDiscoveryOIDArr[2] + ".0");
			String pduMACAddress = (String) hashedOIDTable
					.get(initialDiscoveryOIDArr[3] + ".0");
			String pduURL = (String) hashedOIDTable
					.get(initialDiscoveryOIDArr[4] + ".0");
			String pduType = (String) hashedOIDTable
					.get(initialDiscoveryOIDArr[5] + ".0");

			// Each count is unboxed from an Integer. A missing key gives null and a
			// NullPointerException, and a value of another type gives a ClassCastException; both
			// escape this method.
			numClimateMonitors_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[6] + ".0")).intValue();
			numPowerMonitors_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[7] + ".0")).intValue();
			numTempSensors_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[8] + ".0")).intValue();
			numAirFlowSensors_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[9] + ".0")).intValue();
			numPowerOnlySensors_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[10] + ".0")).intValue();
			num3ChannelPowerMonitors_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[11] + ".0")).intValue();
			num3ChannelPowerControllers_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[12] + ".0")).intValue();
			num3ChannelAmperageControllers_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[13] + ".0")).intValue();
			num3ChannelOutletControllers_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[14] + ".0")).intValue();
			numDewPointSensors_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[15] + ".0")).intValue();
			num3ChannelIECControllers_m = ((Integer) hashedOIDTable
					.get(initialDiscoveryOIDArr[16] + ".0")).intValue();

			Object climateHumidityObj = null;
			Object climateIOObj = null;

			// The two climate objects are looked up only when climate monitors exist; in this
			// method they serve only to choose the image in getImageFilename.
			if (numClimateMonitors_m > 0) {
				climateHumidityObj = hashedOIDTable
						.get(initialDiscoveryOIDArr[17]);
				climateIOObj = hashedOIDTable.get(initialDiscoveryOIDArr[18]);
			}

			// A non-empty user-set name wins over the device name, and the chosen name also
			// prefixes the unique ID below.
			String pduNameToStore = (pduUserSpecifiedName != null
					&& !pduUserSpecifiedName.equals("") ? pduUserSpecifiedName
					: pduName);
			pdu_m.setName(pduNameToStore);

			pdu_m.setSoftwareVersion(pduVersion);
			pdu_m.setURL(pduURL);
			pdu_m.setModel(pduType);
			pdu_m.setManufacturer("Geist");
			// The description, set to sysDescr in processInitialDiscoveryData, is replaced by the
			// MAC address value.
			pdu_m.setDescription(pduMACAddress);

			// Determine picture to use for a certain PDU model
			String imageFilename = getImageFilename(pduType,
					num3ChannelAmperageControllers_m, numClimateMonitors_m,
					climateHumidityObj, climateIOObj);

			// No image is attached when getImageFilename finds no matching model, including RSE
			// units without climate monitors.
			if (imageFilename != null) {
				ImageReference imageReference = new ImageReference();
				imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
				imageReference.setBundleID("com.ibm.aem.vendor");
				imageReference.setFilePath("/resources/geist/"
						+ imageFilename);
				pdu_m.addImageReference(imageReference);
			}

			// We set the unique ID to be <pduName>_<macAddress>
			pdu_m.setUniqueID(pduNameToStore + "_" + pduMACAddress);
			
			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			// When determineNextPhase returns -1 because no count is positive, the check after the
			// branches overrides this with success in the same call.
			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;

		} else if (discoveryPhase_m == POWER_MONITOR_CREATION) {

			String logMsgStr = "Processing Geist V2 PDU power monitor discovery OIDs.";
			logger_m.finest(logMsgStr);

			// One power consumption sensor per monitor row. The sensor index and unique ID suffix
			// use the 1-based row, e.g. row 2 gets index 2 and ID ".3.1.11.2".
			for (int i = 0; i < numPowerMonitors_m; i++) {
				String powerMonitorSerial = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".3.1.2." + (i + 1));
				String powerMonitorName = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".3.1.3." + (i + 1));

				PhysicalSensor powerSensor = new PhysicalSensor();
				// The name is the reported monitor name plus the localized label; a missing name
				// key gives the text "null - ..." through string concatenation.
				powerSensor.setName(powerMonitorName
						+ " - "
						+ AemStringFetcher.getString("POWER_CONSUMPTION",
								Locale.getDefault(), new Object[] { 0 }));
				powerSensor
						.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);
				powerSensor.setSerial(powerMonitorSerial);
				powerSensor.setIndex((short) (i + 1));
				powerSensor.setUniqueID(".3.1.11." + (i + 1));
				pdu_m.addSensor(powerSensor);
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == TEMP_SENSOR_CREATION) {

			String logMsgStr = "Processing Geist V2 PDU temperature sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			// Temperature sensors follow the same pattern, with unique IDs ".4.1.5.<row>".
			for (int i = 0; i < numTempSensors_m; i++) {
				String sensorSerial = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".4.1.2." + (i + 1));
				String sensorName = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".4.1.3." + (i + 1));

				PhysicalSensor tempSensor = new PhysicalSensor();
				tempSensor.setName(sensorName
						+ " - "
						+ AemStringFetcher.getString("TEMPERATURE",
								Locale.getDefault(), new Object[] { 0 }));
				tempSensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
				tempSensor.setSerial(sensorSerial);
				tempSensor.setIndex((short) (i + 1));
				tempSensor.setUniqueID(".4.1.5." + (i + 1));
				pdu_m.addSensor(tempSensor);
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == AIR_FLOW_SENSOR_CREATION) {

			String logMsgStr = "Processing Geist V2 PDU air flow sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			for (int i = 0; i < numAirFlowSensors_m; i++) {

				String sensorName = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".5.1.3." + (i + 1));
				Object sensorHumidityObj = hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".5.1.7." + (i + 1));

				// A temperature sensor is made for every air flow row; its unique ID
				// ".5.1.6.<row>" is what the serial phase searches for.
				PhysicalSensor tempSensor = new PhysicalSensor();
				tempSensor.setName(sensorName
						+ " - "
						+ AemStringFetcher.getString("TEMPERATURE",
								Locale.getDefault(), new Object[] { 0 }));
				tempSensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
				tempSensor.setIndex((short) (i + 1));
				tempSensor.setUniqueID(".5.1.6." + (i + 1));
				pdu_m.addSensor(tempSensor);

				// A humidity sensor is added only when the humidity value is present and above
				// zero, and it keeps that reading as its last value; a missing value or 0 leaves
				// the row with temperature only.
				if (sensorHumidityObj != null) {
					int sensorHumidity = (int) ((Integer) sensorHumidityObj)
							.intValue();

					if (sensorHumidity > 0) {
						PhysicalSensor humiditySensor = new PhysicalSensor();
						humiditySensor.setName(sensorName
								+ " - "
								+ AemStringFetcher.getString("HUMIDITY",
										Locale.getDefault(),
										new Object[] { 0 }));
						humiditySensor
								.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
						humiditySensor.setIndex((short) (i + 1));
						humiditySensor.setUniqueID(".5.1.7." + (i + 1));
						humiditySensor.setLastValue(sensorHumidity);
						pdu_m.addSensor(humiditySensor);
					}
				}
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == AIR_FLOW_SENSOR_SERIAL_SETTING) {

			String logMsgStr = "Processing Geist V2 PDU air flow sensor serial discovery OIDs.";
			logger_m.finest(logMsgStr);

			// Substring matching means row 1's pattern ".5.1.6.1" also hits ".5.1.6.10" to
			// ".5.1.6.19". Rows are walked upward, so those later rows overwrite the serial with
			// their own and each sensor ends with its row's serial; reversing the loop would leave
			// row 1's serial on them.
			for (int i = 0; i < numAirFlowSensors_m; i++) {
				String sensorSerial = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".5.1.2." + (i + 1));

				// Find created sensors and set their serial
				PhysicalSensor[] sensorArr = pdu_m.getSensors();
				if (sensorArr != null && sensorArr.length > 0) {
					for (int j = 0; j < sensorArr.length; j++) {

						PhysicalSensor sensor = sensorArr[j];
						String sensorUniqueID = sensor.getUniqueID();

						if (sensorUniqueID.indexOf(".5.1.6." + (i + 1)) != -1
								|| sensorUniqueID.indexOf(".5.1.7." + (i + 1)) != -1) {
							sensor.setSerial(sensorSerial);
						}
					}
				}
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == POWER_ONLY_SENSOR_CREATION) {

			String logMsgStr = "Processing Geist V2 PDU power only sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			// Power only sensors use unique IDs ".6.1.7.<row>" and otherwise match the power
			// monitor phase.
			for (int i = 0; i < numPowerOnlySensors_m; i++) {
				String powerMonitorSerial = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".6.1.2." + (i + 1));
				String powerMonitorName = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".6.1.3." + (i + 1));

				PhysicalSensor powerSensor = new PhysicalSensor();
				powerSensor.setName(powerMonitorName
						+ " - "
						+ AemStringFetcher.getString("POWER_CONSUMPTION",
								Locale.getDefault(), new Object[] { 0 }));
				powerSensor
						.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);
				powerSensor.setSerial(powerMonitorSerial);
				powerSensor.setIndex((short) (i + 1));
				powerSensor.setUniqueID(".6.1.7." + (i + 1));
				pdu_m.addSensor(powerSensor);
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == THREE_CHANNEL_POWER_CONTROLLER_CREATION) {

			String logMsgStr = "Processing Geist V2 PDU 3-channel power controller discovery OIDs.";
			logger_m.finest(logMsgStr);

			for (int i = 0; i < num3ChannelPowerControllers_m; i++) {

				String sensorSerial = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".14.1.2." + (i + 1));
				String sensorName = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".14.1.3." + (i + 1));

				PhysicalSensor powerSensor = new PhysicalSensor();
				powerSensor.setName(sensorName
						+ " - "
						+ AemStringFetcher.getString("POWER_CONSUMPTION",
								Locale.getDefault(), new Object[] { 0 }));
				powerSensor
						.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);
				powerSensor.setSerial(sensorSerial);
				powerSensor.setIndex((short) (i + 1));
				// The unique ID is this literal text followed by the row number, e.g. row 1 gives
				// ".14.1.(3phase_9_7)1".
				powerSensor.setUniqueID(".14.1.(3phase_9_7)" + (i + 1));
				pdu_m.addSensor(powerSensor);
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;

		} else if (discoveryPhase_m == THREE_CHANNEL_OUTLET_CONTROLLER_CREATION) {

			String logMsgStr = "Processing Geist V2 PDU 3-channel outlet controller discovery OIDs.";
			logger_m.finest(logMsgStr);

			// Maps each reported group name to its group within this call only; groups already on
			// pdu_m are not looked up.
			Hashtable<String, PowerUnitOutletGroup> outletGroupTable = new Hashtable<String, PowerUnitOutletGroup>();

			for (int i = 0; i < num3ChannelOutletControllers_m; i++) {

				String outletName = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".16.1.2." + (i + 1));
				String outletGroupName = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".16.1.7." + (i + 1));

				PowerUnitOutlet puo = new PowerUnitOutlet();
				puo.setIndex((short) (i + 1));
				puo.setName(outletName);
				// Outlet unique IDs are the bare 1-based row, e.g. "3"; the status phase matches
				// outlets by index, not by this ID.
				puo.setUniqueID((i + 1) + "");

				PowerUnitOutletGroup puog = outletGroupTable
						.get(outletGroupName);
				if (puog == null) {

					// Group indexes count up from 1 in order of first appearance: names A, B, A
					// give A index 1 and B index 2, and the third outlet joins A.
					short outletGroupIndex = (short) (outletGroupTable.keySet()
							.size() + 1);
					String outletGroupKey = outletGroupName;
					// The localized description receives the reported name, with a leading space,
					// as its argument.
					String outletGroupDescription = AemStringFetcher.getString(
							"OUTLET_GROUP", Locale.getDefault(), new Object[] {
									" " + outletGroupName });

					// Were not given a group name for the outlets - make up our
					// own
					if (outletGroupName == null || outletGroupName.equals("")) {

						// A blank name is replaced by the localized label formatted with the new
						// index, e.g. " 2", and used as both name and description; the table key
						// stays the reported name.
						outletGroupName = AemStringFetcher.getString(
								"OUTLET_GROUP", Locale.getDefault(),
								new Object[] { " " + outletGroupIndex });
						outletGroupDescription = outletGroupName;
					}

					puog = new PowerUnitOutletGroup();
					puog.setIndex((short) outletGroupIndex);
					puog.setName(outletGroupName);
					puog.setDescription(outletGroupDescription);
					// A group's unique ID is its index as text.
					puog.setUniqueID(puog.getIndex() + "");

					pdu_m.addOutletGroup(puog);
					// The table is keyed by the name reported, so later outlets reporting the
					// same name, blank included, join the existing group.
					outletGroupTable.put(outletGroupKey, puog);
				}

				puog.addOutlet(puo);
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == THREE_CHANNEL_OUTLET_STATUS_SETTING) {

			String logMsgStr = "Processing Geist V2 PDU 3-channel outlet status discovery OIDs.";
			logger_m.finest(logMsgStr);

			for (int i = 0; i < num3ChannelOutletControllers_m; i++) {

				// Status values are unboxed from a Long here; 0 gives OFF and any other value
				// gives ON.
				int outletStatus = ((Long) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".16.1.4." + (i + 1)))
						.intValue();
				PowerUnitOutlet.OutletState outletState = PowerUnitOutlet.OutletState.ON;
				if (outletStatus == 0) {
					outletState = PowerUnitOutlet.OutletState.OFF;
				}

				boolean stateSet = false;

				// Searches all groups for the outlet whose index equals the row and stops at the
				// first hit; an outlet that is not found keeps its state unchanged.
				PowerUnitOutletGroup[] puogArr = pdu_m.getOutletGroups();
				if (puogArr != null && puogArr.length > 0) {
					for (int j = 0; !stateSet && j < puogArr.length; j++) {
						PowerUnitOutletGroup puog = puogArr[j];

						PowerUnitOutlet[] puoArr = puog.getOutlets();
						if (puoArr != null && puoArr.length > 0) {
							for (int k = 0; !stateSet && k < puoArr.length; k++) {
								PowerUnitOutlet puo = puoArr[k];

								if (puo.getIndex() == (i + 1)) {
									puo.setOutletState(outletState);
									stateSet = true;
								}
							}
						}
					}
				}
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == DEW_POINT_SENSOR_CREATION) {

			String logMsgStr = "Processing Geist V2 PDU dew point sensor discovery OIDs.";
			logger_m.finest(logMsgStr);

			for (int i = 0; i < numDewPointSensors_m; i++) {

				String sensorName = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".17.1.3." + (i + 1));
				Object sensorHumidityObj = hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".17.1.7." + (i + 1));

				// Each dew point row gets a temperature sensor with ID ".17.1.6.<row>".
				PhysicalSensor tempSensor = new PhysicalSensor();
				tempSensor.setName(sensorName
						+ " - "
						+ AemStringFetcher.getString("TEMPERATURE",
								Locale.getDefault(), new Object[] { 0 }));
				tempSensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
				tempSensor.setIndex((short) (i + 1));
				tempSensor.setUniqueID(".17.1.6." + (i + 1));
				pdu_m.addSensor(tempSensor);

				if (sensorHumidityObj != null) {
					int sensorHumidity = (int) ((Integer) sensorHumidityObj)
							.intValue();

					// A present humidity value above zero adds both a dew point sensor
					// (".17.1.5.<row>") and a humidity sensor (".17.1.7.<row>"); only the humidity
					// sensor stores the reading.
					if (sensorHumidity > 0) {

						PhysicalSensor dewPointSensor = new PhysicalSensor();
						dewPointSensor.setName(sensorName
								+ " - "
								+ AemStringFetcher.getString("DEW_POINT",
										Locale.getDefault(),
										new Object[] { 0 }));
						dewPointSensor
								.setSensorType(PhysicalSensor.SensorType.TYPE_DEW_POINT);
						dewPointSensor.setIndex((short) (i + 1));
						dewPointSensor.setUniqueID(".17.1.5." + (i + 1));
						pdu_m.addSensor(dewPointSensor);

						PhysicalSensor humiditySensor = new PhysicalSensor();
						humiditySensor.setName(sensorName
								+ " - "
								+ AemStringFetcher.getString("HUMIDITY",
										Locale.getDefault(),
										new Object[] { 0 }));
						humiditySensor
								.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
						humiditySensor.setIndex((short) (i + 1));
						humiditySensor.setUniqueID(".17.1.7." + (i + 1));
						humiditySensor.setLastValue(sensorHumidity);
						pdu_m.addSensor(humiditySensor);
					}
				}
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		} else if (discoveryPhase_m == DEW_POINT_SENSOR_SERIAL_SETTING) {

			String logMsgStr = "Processing Geist V2 PDU dew point sensor serial discovery OIDs.";
			logger_m.finest(logMsgStr);

			// Same upward row walk as the air flow serial phase, so prefix matches such as row 1
			// against row 10 are overwritten by the later row; each row's serial reaches its
			// temperature, dew point and humidity sensors.
			for (int i = 0; i < numDewPointSensors_m; i++) {
				String sensorSerial = (String) hashedOIDTable
						.get(GEIST_OID_V2_PREFIX + ".17.1.2." + (i + 1));

				// Find created sensors and set their serial
				PhysicalSensor[] sensorArr = pdu_m.getSensors();
				if (sensorArr != null && sensorArr.length > 0) {
					for (int j = 0; j < sensorArr.length; j++) {

						PhysicalSensor sensor = sensorArr[j];
						String sensorUniqueID = sensor.getUniqueID();

						if (sensorUniqueID.indexOf(".17.1.5." + (i + 1)) != -1
								|| sensorUniqueID
										.indexOf(".17.1.6." + (i + 1)) != -1
								|| sensorUniqueID
										.indexOf(".17.1.7." + (i + 1)) != -1) {
							sensor.setSerial(sensorSerial);
						}
					}
				}
			}

			// Determine what phase we should transition to
			discoveryPhase_m = determineNextPhase();

			rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
		}

		// Check to see if we are finishing up discovery of the PDU
		if (discoveryPhase_m == -1) {
			// -1 means no phase is left, whether reached through determineNextPhase or forced for
			// an RSS unit.
			rc = LITE_QUERY_SUCCESSFUL;
		}

		// Perform actions when we are done performing the Geist V2 PDU
		// discovery
		if (rc == LITE_QUERY_SUCCESSFUL) {

			// Create capabilities object for main PDU
			ResourceCapabilities mainPDUCapabilities = new ResourceCapabilities(
					pdu_m.getMoid());
			// Main unit capabilities are marked supported and power metering capable on every
			// successful completion.
			mainPDUCapabilities
					.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			mainPDUCapabilities.setPowerMeteringCapable(true);
			pdu_m.setResourceCapabilities(mainPDUCapabilities);

			// Create the slave PDU object if we detected three channel power
			// monitors.
			if (num3ChannelPowerMonitors_m > 0) {
				// An RSS unit is built only when the initial response counted three-channel power
				// monitors. It uses index 1, which makes processResponseData go straight to
				// completion if this unit is later set through setEMR.
				IPDU slavePDU = new IPDU();
				String pduName = AemStringFetcher.getString("GEIST_RSS_NAME",
						Locale.getDefault(), new Object[] { 0 });
				slavePDU.setName(pduName);
				slavePDU.setManufacturer("Geist");
				slavePDU.setDescription(pduName);
				slavePDU.setIndex(SLAVE_PDU_INDEX);

				// Build access type, class and URL
				slavePDU.setAccessType("SNMP");
				slavePDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
				// Same SNMP endpoint as the main unit; the index is what isSlavePDU uses to tell
				// the two apart.
				slavePDU.setAccessURL(pdu_m.getAccessURL());

				// Set Geist OID identifier
				slavePDU.setSNMPOid(GEIST_OID_V2_PREFIX);

				// Retrieve image to use
				String imageFilename = getImageFilename(SLAVE_PDU_STRING, 0, 0,
						null, null);

				// "RSS" matches no earlier model test in getImageFilename, so this always resolves
				// to RSS.jpg here.
				if (imageFilename != null) {
					ImageReference imageReference = new ImageReference();
					imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
					imageReference.setBundleID("com.ibm.aem.vendor");
					imageReference.setFilePath("/resources/geist/"
							+ imageFilename);
					slavePDU.addImageReference(imageReference);
				}

				// Build unique ID from the main PDU's unique ID, the slave
				// name and the number of three channel power monitors
				slavePDU.setUniqueID(pdu_m.getUniqueID()
						+ "_"
						+ slavePDU.getName()
						+ "_"
						+ PDU_UNIQUE_ID_KEY_POW_MON
						+ num3ChannelPowerMonitors_m);

				// Create capabilities object for slave PDU
				ResourceCapabilities slavePDUCapabilities = new ResourceCapabilities(
						slavePDU.getMoid());
				// The slave unique ID above is built from the main ID before the climate and IEC
				// suffixes are added below, e.g. "Rack_M1_<name>_powmon2" for two monitors; moving
				// those suffixes earlier would change it.
				slavePDUCapabilities
						.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
				slavePDUCapabilities.setPowerMeteringCapable(true);
				slavePDU.setResourceCapabilities(slavePDUCapabilities);
				
				// Add the PDU to the AEM database
				AemDBServiceI aemDBservice = DeviceDiscoveryActivator
						.getAemDBService(Boolean.TRUE);
				// The RSS unit is written to the database during discovery. On any exception the
				// method returns unsuccessful at once, skipping the exiting trace and the unique
				// ID suffixes, although the main unit's capabilities are already set.
				try {

					String logMsgStr = "Adding Geist RSS PDU with name: "
							+ slavePDU.getName()
							+ " to AEM database (during PDU creation).";
					logger_m.finest(logMsgStr);

					aemDBservice.setResourceData(slavePDU);
				} catch (Exception e) {

					String logMsgStr = "Exception while adding Geist RSS PDU with name: "
							+ slavePDU.getName()
							+ " to AEM database (during PDU creation).\n";
					logger_m.log(Level.SEVERE, logMsgStr, e);

					return LITE_QUERY_UNSUCCESSFUL;
				}
			}

			// Append climate monitor and IEC controller counts to the unique
			// identifier
			if (numClimateMonitors_m > 0) {
				// Suffixes are appended in a fixed order, climate then IEC: "Rack_M1" with 1
				// climate monitor and 2 IEC controllers becomes "Rack_M1_climate1_iec2".
				pdu_m.setUniqueID(pdu_m.getUniqueID() + "_"
						+ PDU_UNIQUE_ID_KEY_CLIMATE + numClimateMonitors_m);
			}

			if (num3ChannelIECControllers_m > 0) {
				pdu_m.setUniqueID(pdu_m.getUniqueID() + "_"
						+ PDU_UNIQUE_ID_KEY_IEC + num3ChannelIECControllers_m);
			}
		}

		logger_m.exiting(CLASSNAME, CLASSMETHOD);
		return rc;
	}

	@Override
	public void setEMR(EnergyManagedResource emr) {
		// Lets the caller supply the unit to continue with; the cast throws ClassCastException for
		// any resource that is not an IPDU.
		pdu_m = (IPDU) emr;
	}

	// ///////////////////////////////
	//
	// Custom Discovery Methods //
	//
	// ///////////////////////////////

	/**
	 * Returns true if the PDU index corresponds to the index of the RSS
	 * managed device.
	 * 
	 * @param pdu the PDU to check
	 * @return true if the PDU is the RSS slave PDU
	 */
	public static boolean isSlavePDU(IPDU pdu) {
		// Decided by index alone, so any unit carrying index 1 counts as RSS; a null argument
		// throws NullPointerException.
		boolean rc = false;

		short pduIndex = pdu.getIndex();

		if (pduIndex == SLAVE_PDU_INDEX) {
			rc = true;
		}

		return rc;
	}

	/**
	 * Aggregates the non-negative power values provided and returns the
	 * result, or -1 if none of them is non-negative.
	 * 
	 * @param phaseAPowerValue
	 * @param phaseBPowerValue
	 * @param phaseCPowerValue
	 * @return the summed power value
	 */
	public static int aggregatePowerValues(int phaseAPowerValue,
			int phaseBPowerValue, int phaseCPowerValue) {

		// -1 means nothing has been added yet. Each non-negative phase value either starts the sum
		// or is added to it, so (100, -1, 50) gives 150, (0, -5, -5) gives 0 and three negatives
		// give -1. Sums wrap if they pass Integer.MAX_VALUE.
		int rc = -1;

		// Add the value of phase A
		if (phaseAPowerValue >= 0) {
			if (rc >= 0) {
				rc += phaseAPowerValue;
			} else {
				rc = phaseAPowerValue;
			}
		}

		// Add the value of phase B
		if (phaseBPowerValue >= 0) {
			if (rc >= 0) {
				rc += phaseBPowerValue;
			} else {
				rc = phaseBPowerValue;
			}
		}

		// Add the value of phase C
		if (phaseCPowerValue >= 0) {
			if (rc >= 0) {
				rc += phaseCPowerValue;
			} else {
				rc = phaseCPowerValue;
			}
		}

		return rc;
	}

	/**
	 * The model name is used to discern the type of PDU and the image file
	 * to show for it.
	 * 
	 * @param modelName
	 * @param num3ChannelAmperageControllers
	 * @param numClimateMonitors
	 * @param climateHumidityObj
	 * @param climateIOObj
	 * @return the image file name, or null if no model matches
	 */
	public static String getImageFilename(String modelName,
			int num3ChannelAmperageControllers, int numClimateMonitors,
			Object climateHumidityObj, Object climateIOObj) {

		String rc = null;

		// Tests use substring matching in a fixed order, so longer names must come before their
		// prefixes: "RCM250V" before "RCM" and "RSMICRO" before "RSM". A null model returns null.
		if (modelName != null) {
			if (modelName.indexOf("RCM250V") != -1) {
				rc = "RCM-O_Close_Up.jpg";
			} else if (modelName.indexOf("RCM") != -1) {

				// RCM models other than RCM250V pick the RCU image when amperage controllers were
				// counted.
				if (num3ChannelAmperageControllers > 0) {
					rc = "RCU_Close_up.jpg";
				} else {
					rc = "RCM_Close_up.jpg";
				}
			} else if (modelName.indexOf("RCX") != -1) {
				rc = "RCX-O_Close_Up.jpg";
			} else if (modelName.indexOf("VSFC") != -1) {
				rc = "RFC.jpg";
			} else if (modelName.indexOf("RS2") != -1) {
				rc = "RS2.jpg";
			} else if (modelName.indexOf("RSE") != -1) {

				// RSE models get an image only with a climate monitor: no IO object gives
				// RSMINI-P, IO with humidity gives RSE2X16, and IO without humidity gives
				// RSMINI163. Without climate monitors the result is null.
				if (numClimateMonitors > 0) {

					if (climateIOObj != null) {

						if (climateHumidityObj != null) {
							rc = "RSE2X16.jpg";
						} else {
							rc = "RSMINI163.jpg";
						}
					} else {
						rc = "RSMINI-P.jpg";
					}
				}

			} else if (modelName.indexOf("RSMICRO") != -1) {
				rc = "RSMICRO.jpg";
			} else if (modelName.indexOf("RSM") != -1) {
				rc = "RSM-Close_up.jpg";
			} else if (modelName.indexOf("RSO") != -1) {
				rc = "RSO.jpg";
			} else if (modelName.indexOf("RSP") != -1) {
				rc = "RSP_Close_Up.jpg";
			} else if (modelName.indexOf(SLAVE_PDU_STRING) != -1) {
				rc = "RSS.jpg";
			}
		}

		return rc;
	}

	/**
	 * Determines the next phase in the discovery process. Does this based on
	 * discovered information and what the current phase is. Returns -1 if all
	 * phases are complete.
	 * 
	 * @return the next discovery phase, or -1
	 */
	private int determineNextPhase() {
		// Returns the first phase above the current one whose count is positive, walking the
		// branches in phase order. From the initial phase with 0 power monitors and 2 temperature
		// sensors it returns 2; from 2 with nothing else positive it returns -1. The air flow,
		// outlet controller and dew point counts each enable two consecutive phases.
		int rc = -1;

		if (discoveryPhase_m < POWER_MONITOR_CREATION && numPowerMonitors_m > 0) {
			rc = POWER_MONITOR_CREATION;

		} else if (discoveryPhase_m < TEMP_SENSOR_CREATION
				&& numTempSensors_m > 0) {
			rc = TEMP_SENSOR_CREATION;
		} else if (discoveryPhase_m < AIR_FLOW_SENSOR_CREATION
				&& numAirFlowSensors_m > 0) {
			rc = AIR_FLOW_SENSOR_CREATION;
		} else if (discoveryPhase_m < AIR_FLOW_SENSOR_SERIAL_SETTING
				&& numAirFlowSensors_m > 0) {
			rc = AIR_FLOW_SENSOR_SERIAL_SETTING;
		} else if (discoveryPhase_m < POWER_ONLY_SENSOR_CREATION
				&& numPowerOnlySensors_m > 0) {
			rc = POWER_ONLY_SENSOR_CREATION;
		} else if (discoveryPhase_m < THREE_CHANNEL_POWER_CONTROLLER_CREATION
				&& num3ChannelPowerControllers_m > 0) {
			rc = THREE_CHANNEL_POWER_CONTROLLER_CREATION;
		} else if (discoveryPhase_m < THREE_CHANNEL_OUTLET_CONTROLLER_CREATION
				&& num3ChannelOutletControllers_m > 0) {
			rc = THREE_CHANNEL_OUTLET_CONTROLLER_CREATION;
		} else if (discoveryPhase_m < THREE_CHANNEL_OUTLET_STATUS_SETTING
				&& num3ChannelOutletControllers_m > 0) {
			rc = THREE_CHANNEL_OUTLET_STATUS_SETTING;
		} else if (discoveryPhase_m < DEW_POINT_SENSOR_CREATION
				&& numDewPointSensors_m > 0) {
			rc = DEW_POINT_SENSOR_CREATION;
		} else if (discoveryPhase_m < DEW_POINT_SENSOR_SERIAL_SETTING
				&& numDewPointSensors_m > 0) {
			rc = DEW_POINT_SENSOR_SERIAL_SETTING;
		}

		return rc;
	}

}
