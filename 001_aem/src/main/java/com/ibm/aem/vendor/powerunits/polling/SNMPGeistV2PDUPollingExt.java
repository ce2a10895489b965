package com.ibm.aem.vendor.powerunits.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.dbservice.GlobalSettingsAccess;
import com.ibm.aem.common.polling.ACPowerData;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.polling.Activator;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.polling.util.Util;
import com.ibm.aem.vendor.powerunits.devicediscovery.SNMPGeistV2PDUDiscoveryExt;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class is provided to support polling extension for Geist V2 PDUs.
 */
public class SNMPGeistV2PDUPollingExt extends SNMPPollingExtI {
	private static final String CLASSNAME = SNMPGeistV2PDUPollingExt.class.getName();

	private static Logger logger_m = Logger.getLogger("com.ibm.aem.vendor.powerunits.polling");

	// Define static constants relating to valid OIDs for Geist V2 PDUs
	private static final String OID_PREFIX = "1.3.6.1.4.1.21239.1";

	private static final String OUTLET_POLLING_OID_PREFIX = "1.3.6.1.4.1.21239.1.16.1.6";
	private static final String OUTLET_STATE_OID_PREFIX = "1.3.6.1.4.1.21239.1.16.1.4";

	// Currently only allow up to 20 polling OIDs per SNMP request.
	private static final int MAX_NUM_POLLING_OIDS = 20;

	@Override
	public List<SNMPOid> getPostProcessOids() {
		return null;
	}

	@Override
	public List<SNMPOid> getPreProcessOids() {
		return null;
	}

	@Override
	public List<SNMPOid> getProcessOids() {
		List<SNMPOid> rc = new ArrayList<SNMPOid>();

		logger_m.entering(CLASSNAME, "getProcessOids");

		// The EMR should be of type IPDU
		IPDU pdu = (IPDU) getEmr();

		List<String> pollingOIDList = new ArrayList<String>();
		String logMsgStr = "Gathering polling OIDs for Geist V2 PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
		logger_m.finest(logMsgStr);

		// Retrieve the OIDs used for discovery from the sensors
		PhysicalSensor[] sensorArr = pdu.getSensors();
		if ((sensorArr != null) && (sensorArr.length > 0)) {
			for (int i=0; i<sensorArr.length; i++) {
				String sensorUniqueID = sensorArr[i].getUniqueID();

				// Check for a three-phase token in the unique ID
				int phaseTokenIndex = sensorUniqueID.indexOf("(");
				if (phaseTokenIndex == -1) {
					// This is non-three-phase value, add only one OID for polling (using
					// the prefix for the request)
					pollingOIDList.add(OID_PREFIX + sensorUniqueID);
				} else {
					// The phase token runs from '(' to the first ')' and has the form
					// "(name_index_increment)"; it stands for three polled OIDs. For example
					// "(p_4_3)" expands to indices 4, 7 and 10.
					String phaseStr = sensorUniqueID.substring(phaseTokenIndex, sensorUniqueID.indexOf(")")+1);
					// The OID index (between the first and last '_' in the phase value string)
					String oidIndexStr = phaseStr.substring(phaseStr.indexOf("_") + 1, phaseStr.lastIndexOf("_"));
					// parseInt throws NumberFormatException if the token has fewer than two '_'
					// separators or a non-numeric index.
					int oidIndex = Integer.parseInt(oidIndexStr);

					// The OID increment (last token in the phase value string)
					String oidIncrementStr = phaseStr.substring(phaseStr.lastIndexOf("_") + 1, phaseStr.indexOf(")"));
					int oidIncrement = Integer.parseInt(oidIncrementStr);

					// Now add the three OID polling values to the list of OIDs
					for (int j=0; j < 3; j++) {
						// Add the full OID to the OID list
						String oidStr = sensorUniqueID.replace(phaseStr, oidIndex + ".");
						pollingOIDList.add(OID_PREFIX + oidStr);

						// Increment oidIndex to the next value for the next 'for()'
						oidIndex += oidIncrement;
					}
				}
			}
		}

		// Get the outlet statuses from the PDU
		PowerUnitOutletGroup[] puogArr = pdu.getOutletGroups();
		if ((puogArr != null) && (puogArr.length > 0)) {
			for (int i=0; i < puogArr.length; i++) {
				PowerUnitOutletGroup puog = puogArr[i];

				PowerUnitOutlet[] puoArr = puog.getOutlets();
				if ((puoArr != null) && (puoArr.length > 0)) {
					for (int j=0; j < puoArr.length; j++) {
						PowerUnitOutlet puo = puoArr[j];
						String puoUniqueID = puo.getUniqueID();

						// Add the OIDs for the outlet value and the outlet state
						pollingOIDList.add(OUTLET_POLLING_OID_PREFIX + "." + puoUniqueID);
						pollingOIDList.add(OUTLET_STATE_OID_PREFIX + "." + puoUniqueID);
					}
				}
			}
		}

		// Poll internal devices only if discovery recorded them in the
		// unique ID. Master devices poll climate and IEC monitor OIDs,
		// slave devices poll power monitor OIDs.
		if(!SNMPGeistV2PDUDiscoveryExt.isSlavePDU(pdu) ) { // For Master
			// getNumInternalDevices returns -1 when discovery recorded no such device, so these
			// loops then run zero times.
			int numClimateMonitors = getNumInternalDevices("climate", pdu);
			for (int i=0; i < numClimateMonitors; i++) {
				// Example of climate OID: .1.3.6.1.4.1.21239.1.2.1.5.1 for
				// temperature
				// humidity: 1.3.6.1.4.1.21239.1.2.1.6.1
				pollingOIDList.add(OID_PREFIX + ".2.1.5" + "." + (i+1));
				pollingOIDList.add(OID_PREFIX + ".2.1.6" + "." + (i+1));	
			}

			// just poll IEC module if it found.
			// Example of IEC OID: .1.3.6.1.4.1.21239.1.25.1.10.1
			int numIECControllers = getNumInternalDevices("iec", pdu);
			for(int i=0; i < numIECControllers; i++){
				pollingOIDList.add(OID_PREFIX + ".25.1.10" + "." + (i+1));
				pollingOIDList.add(OID_PREFIX + ".25.1.18" + "." + (i+1));
				pollingOIDList.add(OID_PREFIX + ".25.1.26" + "." + (i+1));					
			}	
			for (int i=0; i < numClimateMonitors; i++) {
				//Ph_A_Power: 1.3.6.1.4.1.21239.1.2.1.17
				//Ph_B_Power: 1.3.6.1.4.1.21239.1.2.1.22
				//Ph_C_Power: 1.3.6.1.4.1.21239.1.2.1.27
				pollingOIDList.add(OID_PREFIX + ".2.1.17" + "." + (i+1));
				pollingOIDList.add(OID_PREFIX + ".2.1.22" + "." + (i+1));
				pollingOIDList.add(OID_PREFIX + ".2.1.27" + "." + (i+1));
			}						
		} else { // for Slave
			// Slave should just poll Power Monitor.
			int numPowMonitors = getNumInternalDevices("powmon", pdu);
			for (int i=0; i < numPowMonitors; i++) {				
				//Ph_A_Power: 1.3.6.1.4.1.21239.1.11.1.11
				//Ph_B_Power: 1.3.6.1.4.1.21239.1.11.1.20
				//Ph_C_Power: 1.3.6.1.4.1.21239.1.11.1.29				
				pollingOIDList.add(OID_PREFIX + ".11.1.11" + "." + (i+1));
				pollingOIDList.add(OID_PREFIX + ".11.1.20" + "." + (i+1));
				pollingOIDList.add(OID_PREFIX + ".11.1.29" + "." + (i+1));			
			}
		}
		
		// With the list of polling OIDs gathered from sensors and outlets, 
		// setup the trip data to separate OIDs into chunks by the maximum 
		// allowable number of OIDs per SNMP request
		while (pollingOIDList.size() > 0) {
			int oidArrSize = 0;
			if (pollingOIDList.size() > MAX_NUM_POLLING_OIDS) {
				oidArrSize = MAX_NUM_POLLING_OIDS;
			} else {
				oidArrSize = pollingOIDList.size();
			}

			String[] oidArr = new String[oidArrSize];
			for (int i=0; i < oidArrSize; i++) {
				oidArr[i] = pollingOIDList.remove(0);
			}

			SNMPOid containerOID = new SNMPOid();
			containerOID.setOids(oidArr);

			rc.add(containerOID);
		}

		logger_m.exiting(CLASSNAME, "getProcessOids");
		return rc;
	}

	@Override
	public boolean isSupported(EnergyManagedResource emr) {
		boolean rc = false;
		logger_m.entering(CLASSNAME, "isSupported");

		// Only a resource whose SNMP OID equals the Geist V2 prefix exactly is handled. A longer
		// OID under the same prefix does not match.
		if (emr.getSNMPOid().equals(OID_PREFIX)) {
			rc = true;
		}

		logger_m.exiting(CLASSNAME, "isSupported");
		return rc;
	}

	@Override
	public void postProcess(List<SNMPOid> oidList) {}

	@Override
	public void preProcess(List<SNMPOid> oidList) {}

	@Override
	public void process(List<SNMPOid> oidList) {
		logger_m.entering(CLASSNAME, "process");

		// The EMR should be of type IPDU
		IPDU pdu = (IPDU) getEmr();

		// With no responses the method returns early, so the last-polled time and resource data
		// are not updated.
		if (oidList.size() < 1) {
			// This is unexpected
			String logMsgStr = "Invalid List of returned SNMP polling OIDs for Geist V2 PDU with name: " + 
					pdu.getName() + " and MOID: " + pdu.getMoid();
			logger_m.severe(logMsgStr);
			return;
		} 

		// Aggregate all the hashed OIDs into a big hashtable for generic
		// processing based on the values associated with the OIDs
		Hashtable<String, Object> hashedOIDTable = new Hashtable<String, Object>();
		// All chunk responses are merged into one table keyed by full OID. Keys are expected to be
		// unique across chunks; if one repeats, the later chunk's value wins.
		for (int i=0; i < oidList.size(); i++) {
			SNMPOid serverTechOids = oidList.get(i);
			SNMPPDU response = serverTechOids.getResponse();
			
			Hashtable<String, Object> chunkedTable = Util.hashSNMPOIDs(response);
			hashedOIDTable.putAll(chunkedTable);
		}

		// Determine the power values for sensors and outlets
		ArrayList<AbstractDataCollection> pollingData = new ArrayList<AbstractDataCollection>();

		// Process the internal devices that were polled: climate and IEC monitors for master devices, power monitors for slave devices.
		if( !SNMPGeistV2PDUDiscoveryExt.isSlavePDU(pdu) ) { // for master
			int numClimateMonitors = getNumInternalDevices("climate", pdu);
			for (int i=0; i < numClimateMonitors; i++) {
				// Temperature: 1.3.6.1.4.1.21239.1.2.1.5
				// Humidity: 1.3.6.1.4.1.21239.1.2.1.6
				Object tempValueObj = hashedOIDTable.get("1.3.6.1.4.1.21239.1.2.1.5" + "." + (i+1));
				int tempValue = (tempValueObj != null ? ((Integer)tempValueObj).intValue() : -1);
				Object humidityValueObj = hashedOIDTable.get("1.3.6.1.4.1.21239.1.2.1.6" + "." + (i+1));

				//Ph_A_Power: 1.3.6.1.4.1.21239.1.2.1.17
				//Ph_B_Power: 1.3.6.1.4.1.21239.1.2.1.22
				//Ph_C_Power: 1.3.6.1.4.1.21239.1.2.1.27
				Object phaseAPowerValueObj = hashedOIDTable.get("1.3.6.1.4.1.21239.1.2.1.17" + "." + (i + 1));
				Object phaseBPowerValueObj = hashedOIDTable.get("1.3.6.1.4.1.21239.1.2.1.22" + "." + (i + 1));
				Object phaseCPowerValueObj = hashedOIDTable.get("1.3.6.1.4.1.21239.1.2.1.27" + "." + (i + 1));
				
				int humidityValue = (humidityValueObj != null ? ((Integer)humidityValueObj).intValue() : -1);
				// Phase power arrives as Long and is narrowed to int before aggregation.
				int phaseAPowerValue = (phaseAPowerValueObj != null ? ((Long)phaseAPowerValueObj).intValue() : -1);
				int phaseBPowerValue = (phaseBPowerValueObj != null ? ((Long)phaseBPowerValueObj).intValue() : -1);
				int phaseCPowerValue = (phaseCPowerValueObj != null ? ((Long)phaseCPowerValueObj).intValue() : -1);

				// Create the AC power data (summed A, B, C power), climate, and environment objects
				int pduPower = SNMPGeistV2PDUDiscoveryExt.aggregatePowerValues(phaseAPowerValue, phaseBPowerValue, phaseCPowerValue);
				// A record is written if any one of power, temperature or humidity is
				// non-negative. Power is added only when non-negative, and the error is logged
				// only if phase A was actually returned.
				if( pduPower >= 0 || tempValue >= 0 || humidityValue >= 0){
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(pdu.getMoid());
					// Start and stop are both the poll stop time, so each record is a point
					// sample.
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());

					if(pduPower >= 0){
						ACPowerDataOut pduPowerData = new ACPowerDataOut();
						pduPowerData.setAvgPower(pduPower);
						pduDataCollection.addData(pduPowerData);
					}else if( phaseAPowerValueObj != null ){ // Negative
						String logMsgStr = "Geist V2 PDU returned negative values for power data: " + pdu.getName() + " and MOID: " + pdu.getMoid();
						logger_m.severe(logMsgStr);
					}

					EnvironmentData pduEnvData = new EnvironmentData();
					if (tempValueObj != null) {
						pduEnvData.setAmbientTemp(tempValue);
					}
					// Humidity is attached only when positive, so a reading of 0 is dropped as
					// well as the -1 placeholder.
					if (humidityValue > 0) {
						pduEnvData.setHumidityPercentage(humidityValue);
					}
					pduDataCollection.addData(pduEnvData);

					pollingData.add(pduDataCollection);					
				}
			}
			// Every climate monitor reports under the PDU's MOID, so more than one produces
			// several records for the same resource.
			if (numClimateMonitors > 1) {
				// Unexpected. Each climate monitor adds its data under the same PDU MOID.
				String logMsgStr = "Geist V2 PDU has more than one internal climate monitor: " + pdu.getName() + " and MOID: " + pdu.getMoid();
				logger_m.warning(logMsgStr);
			}			
			int numIECControllers = getNumInternalDevices("iec", pdu);
			for(int i=0; i < numIECControllers; i++){
				
				// IEC and power-monitor values are unboxed without null checks, so every OID
				// requested for them must be in the responses.
				int phaseAPowerValue = ((Long)hashedOIDTable.get("1.3.6.1.4.1.21239.1.25.1.10" + "." + (i + 1))).intValue();
				int phaseBPowerValue = ((Long)hashedOIDTable.get("1.3.6.1.4.1.21239.1.25.1.18" + "." + (i + 1))).intValue();
				int phaseCPowerValue = ((Long)hashedOIDTable.get("1.3.6.1.4.1.21239.1.25.1.26" + "." + (i + 1))).intValue();

				int pduPower = SNMPGeistV2PDUDiscoveryExt.aggregatePowerValues(phaseAPowerValue, phaseBPowerValue, phaseCPowerValue);

				if( pduPower  >= 0) {
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(pdu.getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
					
					ACPowerDataOut pduPowerData = new ACPowerDataOut();
					pduPowerData.setAvgPower(pduPower);
					pduDataCollection.addData(pduPowerData);

					pollingData.add(pduDataCollection);
				}else{
					String logMsgStr = "Geist V2 PDU returned negative values for current (Amperage) data: " + pdu.getName() + " and MOID: " + pdu.getMoid();
					logger_m.severe(logMsgStr);
				}				
			}										
		} else {
			int numPowMonitors = getNumInternalDevices("powmon", pdu);
			for (int i=0; i < numPowMonitors; i++) {
				//Ph_A_Power: 1.3.6.1.4.1.21239.1.11.1.11
				//Ph_B_Power: 1.3.6.1.4.1.21239.1.11.1.20
				//Ph_C_Power: 1.3.6.1.4.1.21239.1.11.1.29
				int phaseAPowerValue = ((Long)hashedOIDTable.get("1.3.6.1.4.1.21239.1.11.1.11" + "." + (i + 1))).intValue();
				int phaseBPowerValue = ((Long)hashedOIDTable.get("1.3.6.1.4.1.21239.1.11.1.20" + "." + (i + 1))).intValue();
				int phaseCPowerValue = ((Long)hashedOIDTable.get("1.3.6.1.4.1.21239.1.11.1.29" + "." + (i + 1))).intValue();

				int pduPower = SNMPGeistV2PDUDiscoveryExt.aggregatePowerValues(phaseAPowerValue, phaseBPowerValue, phaseCPowerValue);

				if( pduPower  >= 0) {
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(pdu.getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
					
					ACPowerDataOut pduPowerData = new ACPowerDataOut();
					pduPowerData.setAvgPower(pduPower);
					pduDataCollection.addData(pduPowerData);

					pollingData.add(pduDataCollection);
				}else{
					String logMsgStr = "Geist V2 PDU returned negative values for power data: " + pdu.getName() + " and MOID: " + pdu.getMoid();
					logger_m.severe(logMsgStr);
				}
			}										
		}
		
		// Create the AC power (or current) data objects and assign to the
		// respective objects
		PhysicalSensor[] sensorArr = pdu.getSensors();
		if ((sensorArr != null) && (sensorArr.length > 0)) {
			for (int i=0; i<sensorArr.length; i++) {
				String sensorUniqueID = sensorArr[i].getUniqueID();

				// Check for a three-phase token in the unique ID
				int phaseTokenIndex = sensorUniqueID.indexOf("(");
				if (phaseTokenIndex == -1) {
					// This is non-three-phase value, should be a single value
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(sensorArr[i].getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());

					PhysicalSensor.SensorType sensorType = sensorArr[i].getSensorType();
					if (sensorType == PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION) {
						// Power consumption is read as Long. Temperature, humidity and dew point
						// are read as Integer, so the SNMP value type must match these casts. For
						// any other sensor type an empty collection is still added.
						long sensorValue = ((Long) hashedOIDTable.get(OID_PREFIX + sensorUniqueID)).longValue();
						
						ACPowerData pduPowerData = new ACPowerData();
						pduPowerData.setAvgPower(sensorValue);
						pduDataCollection.addData(pduPowerData);

						sensorArr[i].setLastValue(sensorValue);
					} else if (sensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {
						int sensorValue = ((Integer) hashedOIDTable.get(OID_PREFIX + sensorUniqueID)).intValue();

						EnvironmentData pduEnvData = new EnvironmentData();
						pduEnvData.setAmbientTemp(sensorValue);
						pduDataCollection.addData(pduEnvData);

						sensorArr[i].setLastValue(sensorValue);
					} else if (sensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY) {
						int sensorValue = ((Integer) hashedOIDTable.get(OID_PREFIX + sensorUniqueID)).intValue();
						
						EnvironmentData pduEnvData = new EnvironmentData();
						pduEnvData.setHumidityPercentage(sensorValue);
						pduDataCollection.addData(pduEnvData);
						
						sensorArr[i].setLastValue(sensorValue);
					} else if (sensorType == PhysicalSensor.SensorType.TYPE_DEW_POINT) {
						int sensorValue = ((Integer) hashedOIDTable.get(OID_PREFIX + sensorUniqueID)).intValue();
						
						EnvironmentData pduEnvData = new EnvironmentData();
						pduEnvData.setDewPoint(sensorValue);
						pduDataCollection.addData(pduEnvData);
						
						sensorArr[i].setLastValue(sensorValue);
					}

					pollingData.add(pduDataCollection);
				} else {
					// This is a three-phase OID, need to add individual OID
					// values for each phase
					String phaseStr = sensorUniqueID.substring(phaseTokenIndex, sensorUniqueID.indexOf(")")+1);
					
					// The OID index (between the first and last '_' in the phase value string)
					String oidIndexStr = phaseStr.substring(phaseStr.indexOf("_") + 1, phaseStr.lastIndexOf("_"));
					int oidIndex = Integer.parseInt(oidIndexStr);

					// The OID increment (last token in the phase value
					// string)
					String oidIncrementStr = phaseStr.substring(phaseStr.lastIndexOf("_") + 1, phaseStr.indexOf(")"));
					int oidIncrement = Integer.parseInt(oidIncrementStr);
					
					// -1 means no phase has given a non-negative value yet. Negative phases are
					// skipped, so phases 100, -1 and 50 sum to 150. If all three are negative the
					// sensor is not updated and an error is logged.
					int aggregatedSensorValue = -1;
					
					for (int j=0; j < 3; j++) {
						// Build the full OID for this phase
						String oidStr = sensorUniqueID.replace(phaseStr, oidIndex + ".");
						// Three-phase values are read as Long and narrowed to int before summing.
						int sensorValue = ((Long) hashedOIDTable.get(OID_PREFIX + oidStr)).intValue();

						if( sensorValue >= 0 ){
							if( aggregatedSensorValue >= 0 )
								aggregatedSensorValue += sensorValue;
							else
								aggregatedSensorValue = sensorValue;
						}

						// Increment oidIndex to the next value for the next 'for()'
						oidIndex += oidIncrement;
					}

					// Now create the data and add to the polling list
					if( aggregatedSensorValue  >= 0 ) {
						AbstractDataCollection pduDataCollection = new AbstractDataCollection();
						pduDataCollection.setMoid(sensorArr[i].getMoid());
						pduDataCollection.setTimeStart(getTimeStop());
						pduDataCollection.setTimeStop(getTimeStop());
						
						ACPowerData pduPowerData = new ACPowerData();
						pduPowerData.setAvgPower(aggregatedSensorValue);
						pduDataCollection.addData(pduPowerData);

						pollingData.add(pduDataCollection);
						sensorArr[i].setLastValue(aggregatedSensorValue);
					}else{
						String logMsgStr = "Geist V2 PDU returned negative values for power or current data: " + pdu.getName() + " and MOID: " + pdu.getMoid();
						logger_m.severe(logMsgStr);
					}
				}
			}
		}

		// Create the AC power data objects and assign to the respective objects
		PowerUnitOutletGroup[] puogArr = pdu.getOutletGroups();
		if ((puogArr != null) && (puogArr.length > 0)) {
			for (int i=0; i < puogArr.length; i++) {
				PowerUnitOutletGroup puog = puogArr[i];

				PowerUnitOutlet[] puoArr = puog.getOutlets();
				if ((puoArr != null) && (puoArr.length > 0)) {
					// The sum of the raw outlet values for the group. Every outlet's value and
					// state must be present in the responses.
					int aggregateOutletValue = 0;
					
					for (int j=0; j < puoArr.length; j++) {
						PowerUnitOutlet puo = puoArr[j];
						String puoUniqueID = puo.getUniqueID();

						// Retrieve the values from the polled data set
						int outletValue = ((Long) hashedOIDTable.get(OUTLET_POLLING_OID_PREFIX + "." + puoUniqueID)).intValue();
						int outletStatus = ((Long) hashedOIDTable.get(OUTLET_STATE_OID_PREFIX + "." + puoUniqueID)).intValue();

						// Set the outlet status to the polled status
						PowerUnitOutlet.OutletState outletState = PowerUnitOutlet.OutletState.ON;
						// A state of 0 means OFF; any other value, including unexpected codes, is
						// taken as ON.
						if (outletStatus == 0) {
							outletState = PowerUnitOutlet.OutletState.OFF;
						}
						puo.setOutletState(outletState);

						aggregateOutletValue += outletValue;
					}

					// Convert the summed outlet value to watts, using the group
					// voltage or the global voltage if the group has none
					float puogVoltage = puog.getVoltage();
					double voltage;
					// A group voltage of -1 means none is configured, so the global voltage
					// setting is used.
					if( puogVoltage != -1 )
						voltage = puogVoltage;
					else
						voltage = GlobalSettingsAccess.getInstance().getVoltage();
					
					double pduPowerFactor = pdu.getPowerFactor();
					// The summed raw value is divided by 10 and then multiplied by voltage and
					// power factor. For example a sum of 25 with 120 V and a power factor of 0.9
					// gives 2.5 * 120 * 0.9 = 270 W.
					double pduConvertedWatts = ((double)aggregateOutletValue / 10.0) * voltage * pduPowerFactor;

					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(puog.getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
						
					ACPowerDataOut pduPowerData = new ACPowerDataOut();
					// Narrowed to float for the power data object.
					pduPowerData.setAvgPower((float) pduConvertedWatts);
					pduDataCollection.addData(pduPowerData);
						
					pollingData.add(pduDataCollection);
				}
			}
		}
		
		// Set before setResourceData below so that the stored resource carries this poll's time,
		// together with the outlet states and sensor last values changed above.
		pdu.setTimeLastPolled(getTimeStop());

		if (pollingData.size() > 0) {
			String logMsgStr = "Adding polling data to AEM database for Geist V2 PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
			logger_m.finest(logMsgStr);
			// The polling-data write is skipped when nothing was collected, but resource data is
			// still updated.
			getDbService().addPollingData(pollingData);
		}

		try {
			String logMsgStr = "Updating resource data to AEM database for Geist V2 PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
			logger_m.finest(logMsgStr);
			
			// Resource data is written through the service from the Activator, not getDbService().
			// A failure is logged and not rethrown, so polling data already added stays stored.
			AemDBServiceI dbService = Activator.getAemDBService(Boolean.TRUE);
			dbService.setResourceData(getEmr());
		} catch (AEMException e) {
			String logMsgStr = "Error updating resource data to AEM database for Geist V2 PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
			logger_m.severe(logMsgStr);
		}

		logger_m.exiting(CLASSNAME, "process");
	}

	/*
	 * Method to get the number of internal devices ("climate", "iec" or
	 * "powmon") for the PDU based on values set in the uniqueID upon discovery
	 * of the PDU.
	 * 
	 * Returns the number of devices of the given type found in the unique ID,
	 * or -1 otherwise.
	 */
	private int getNumInternalDevices(String deviceType, IPDU pdu) {
		int rc = -1;

		String pduUniqueID = pdu.getUniqueID();

		if (deviceType.equals("climate")) {
			// Check for a climate indication
			int climateTableKeyIndex = pduUniqueID.indexOf("_climate");
			if (climateTableKeyIndex != -1) {
				// The count is read after the "_climate" marker and stops at the next '_', so
				// other markers may follow it. For example "..._climate2_iec1" gives 2 for
				// climate.
				String pduTableIndicesString = pduUniqueID.substring(climateTableKeyIndex + "climate".length() + 1);
				int separatorIndex = pduTableIndicesString.indexOf("_");
				if (separatorIndex != -1) {
					pduTableIndicesString = pduTableIndicesString.substring(0, separatorIndex);
				}
				rc = Integer.parseInt(pduTableIndicesString);
			}
		} else if (deviceType.equals("iec")) {
			int iecTableKeyIndex = pduUniqueID.indexOf("_iec");
			if (iecTableKeyIndex != -1) {
				// For iec and powmon the whole rest of the unique ID is parsed, so that marker
				// must come last. Any trailing text makes parseInt throw.
				String pduTableIndicesString = pduUniqueID.substring(iecTableKeyIndex + "iec".length() + 1);
				rc = Integer.parseInt(pduTableIndicesString);
			}
		} else if (deviceType.equals("powmon")) {
			int powMonTableKeyIndex = pduUniqueID.indexOf("_powmon");
			if (powMonTableKeyIndex != -1) {
				String pduTableIndicesString = pduUniqueID.substring(powMonTableKeyIndex + "powmon".length() + 1);
				rc = Integer.parseInt(pduTableIndicesString);
			}
		}

		return rc;
	}
}
