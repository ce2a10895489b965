package com.ibm.aem.vendor.powerunits.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PhysicalSensor.SensorType;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutlet.OutletState;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPOutletSwitchableI;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.polling.util.Util;
import com.ibm.aem.vendor.powerunits.devicediscovery.SNMPServerTechPDUDiscoveryExt;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is designed to translate SNMP responses for Server Technology power components. This is the Vendor specific
 * translation of power units (EnergyManaged)
 * 
 */

public class SNMPServerTechPDUPollingExt extends SNMPPollingExtI implements SNMPOutletSwitchableI {

	private static final String CLASSNAME									= SNMPServerTechPDUPollingExt.class.getName();
	
	private static Logger logger_m = Logger.getLogger("com.ibm.aem.vendor.powerunits.polling");
	
	// SNMP OID for the Vendor (static)
	private static final String OID_PREFIX 									= "1.3.6.1.4.1.1718.3"; //$NON-NLS-1$
	
	/**
	 * The set OID is completed with the PDU index, the phase and the outlet index in
	 * getSetOutletStateOID.
	 */
	private static final String OUTLET_CONTROL_OID_PREFIX					= "1.3.6.1.4.1.1718.3.2.3.1.11"; //$NON-NLS-1$
	public static final short OUTLET_STATE_OFF								= 0;
	public static final short OUTLET_STATE_ON 								= 1;
	public static final short OUTLET_STATE_OFF_WAIT							= 2;
	public static final short OUTLET_STATE_ON_WAIT 							= 3;
	public static final short OUTLET_STATE_OFF_ERROR						= 4;
	public static final short OUTLET_STATE_ON_ERROR 						= 5;
	public static final short OUTLET_CONTROL_ON								= 1;
	public static final short OUTLET_CONTROL_OFF							= 2;
	public static final short OUTLET_CONTROL_REBOOT							= 3;
	
	/**
	 * This is the upper bound on OIDs per SNMP request built by getProcessOids.
	 */
	private static final int MAX_NUM_POLLING_OIDS							= 20;
	
	
	
	@Override
	public SNMPOid getSetOutletStateOID(PowerUnitOutlet outlet, OutletState outletState) {
		SNMPOid rc = null;
		logger_m.entering(CLASSNAME, "getSetOutletStateOID"); //$NON-NLS-1$

		// Create a local copy of the desired outlet state and then translate it into the value to be
		// set in the PDU via SNMP
		Integer serverTechOutletState = new Integer(OUTLET_CONTROL_ON);
		// Any state other than OFF or CYCLING, including ON and ERROR, maps to the ON control
		// value.
		if (outletState == OutletState.OFF) {
			serverTechOutletState = new Integer(OUTLET_CONTROL_OFF);
		} else if (outletState == OutletState.CYCLING) {
			serverTechOutletState = new Integer(OUTLET_CONTROL_REBOOT);
		}
		
		
		// Figure out which Phase the outlet resides on in the PDU
		short phasePrefix = 1;
		// The phase is inferred only from "InfeedB" or "InfeedC" in the outlet name. Any other
		// name defaults to phase 1.
		if (outlet.getName().indexOf("InfeedB") != -1) { //$NON-NLS-1$
			phasePrefix = 2;
		} else if (outlet.getName().indexOf("InfeedC") != -1) { //$NON-NLS-1$
			phasePrefix = 3;
		}
		
		// Get IPDU that is linked to the outlet group this outlet belongs to
		IPDU pduEMR = (IPDU)this.getEmr();
		
		// Generate a hashtable for the OID request and add OIDs to hashtable
		Hashtable<String, Object> oidVals = new Hashtable<String, Object>();
		// The OID is built as prefix.pduIndex.phase.outletIndex. For example, PDU 1, phase 2,
		// outlet 4 gives "...1.11.1.2.4".
		String setOutletStateOIDStr = OUTLET_CONTROL_OID_PREFIX + "." + pduEMR.getIndex() + "." + phasePrefix + "." + outlet.getIndex(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String logMsgStr = "Returning set outlet state OID of: " + setOutletStateOIDStr + " for Server Technology PDU with name: " + pduEMR.getName() + " and MOID: " + pduEMR.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		logger_m.finest(logMsgStr);
		oidVals.put(setOutletStateOIDStr, serverTechOutletState);

		// Generate SNMPOid object and return it back to the caller
		rc = new SNMPOid();
		// Marks this as an SNMP set rather than a get. The single table entry maps the OID to the
		// control value.
		rc.setGet(false);
		rc.setVals(oidVals);

		logger_m.exiting(CLASSNAME, "getSetOutletStateOID"); //$NON-NLS-1$
		return rc;
	} // End getSetOutletStateOID
	
	@Override
	public boolean supportsOutletRebooting() {
		// Only the first outlet of the first group is checked, and its switchable flag is taken as
		// the answer for the whole PDU. With no groups or outlets, or a non-IPDU, the answer is
		// false.
		boolean rc = false;
		logger_m.entering(CLASSNAME, "supportsOutletRebooting"); //$NON-NLS-1$
		
		// First get the EMR for the polling ext
		EnergyManagedResource emr = getEmr();
		
		// We only support Reboot for IPDU EMRs
		if (emr.getType() == ResourceType.IPDU) {
			IPDU pdu = (IPDU)emr;
			PowerUnitOutletGroup[] outletGroupArr = pdu.getOutletGroups();
			if (outletGroupArr != null && outletGroupArr.length > 0) {
				PowerUnitOutletGroup outletGroup = outletGroupArr[0];
				
				PowerUnitOutlet[] outletArr = outletGroup.getOutlets();
				if (outletArr != null && outletArr.length > 0) {
					PowerUnitOutlet outlet = outletArr[0];
					
					rc = outlet.isSwitchable();
				}
			}
		}
		
		logger_m.exiting(CLASSNAME, "supportsOutletRebooting"); //$NON-NLS-1$
		return rc;
	}
	
	@Override
	public List<SNMPOid> getPostProcessOids() {
		// No post processing OIDs required
		return null;
	}
	
	@Override
	public List<SNMPOid> getPreProcessOids() {
		// No pre processing OIDs required
		return null;
	}
	
	@Override
	public List<SNMPOid> getProcessOids() {
		List<SNMPOid> rc = new ArrayList<SNMPOid>();
		logger_m.entering(CLASSNAME, "getProcessOids"); //$NON-NLS-1$

		List<String> pollingOIDList = new ArrayList<String>();
		
		// First get the EMR for the polling ext
		EnergyManagedResource emr = getEmr();
		
		// Depending on the EMR type, build up the list of polling OIDs
		if (emr.getType() == ResourceType.IPDU) {
			String logMsgStr = "Gathering polling OIDs for Server Technology PDU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			logger_m.finest(logMsgStr);
			
			// If the EMR is an IPDU, we need to check lots and lots of OIDs relating to the PDU
			IPDU pdu = (IPDU)emr;
			
			// IPDU Phase info; Get 3 phase OIDs for Load, Capacity and Power on each Phase
			String pduID = pdu.getUniqueID(); // "PDUNameNode_3" in the case of a 3-phase unit
			// The phase count comes from the text after the first underscore of the PDU unique ID,
			// so "PDUNameNode_3" gives 3. With no underscore the whole ID is parsed, and a
			// non-numeric tail throws NumberFormatException.
			int numPhases = Integer.parseInt(pduID.substring(pduID.indexOf("_") + 1)); //$NON-NLS-1$
			for (int i = 0; i < numPhases; i++) {
				pollingOIDList.add(OID_PREFIX + ".2.2.1.7." + pdu.getIndex() + "." + (i + 1)); //$NON-NLS-1$ //$NON-NLS-2$
				pollingOIDList.add(OID_PREFIX + ".2.2.1.10." + pdu.getIndex() + "." + (i + 1)); //$NON-NLS-1$ //$NON-NLS-2$
				pollingOIDList.add(OID_PREFIX + ".2.2.1.12." + pdu.getIndex() + "." + (i + 1)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// Add the state and load OIDs (plus capacity and power for POPS CDUs) for every outlet on the PDU
			pollingOIDList.addAll(getOutletPollingOIDListForIPDU(pdu));
			
			// Sensor values for Temperature and Humidity
			PhysicalSensor[] pduSensorArr = pdu.getSensors();
			if (pduSensorArr != null && pduSensorArr.length > 0) {
				for (int i = 0; i < pduSensorArr.length; i++) {
					PhysicalSensor pduSensor = pduSensorArr[i];
					
					String sensorUniqueID = pduSensor.getUniqueID();
					// The sensor OID suffix is everything after the first underscore of the unique
					// ID. The same derivation is repeated in storeSensorPollingDataForEMR, and the
					// two must agree.
					String oidSuffix = sensorUniqueID.substring(sensorUniqueID.indexOf("_") + 1); //$NON-NLS-1$ 
					
					if (pduSensor.getSensorType() == SensorType.TYPE_TEMPERATURE) { 
						// A temperature sensor needs two OIDs: the value (.6) and the units flag
						// (.13). Both are read back during processing.
						pollingOIDList.add(OID_PREFIX + ".2.5.1.6." + oidSuffix); //$NON-NLS-1$
						pollingOIDList.add(OID_PREFIX + ".2.5.1.13." + oidSuffix); //$NON-NLS-1$						
					} else if (pduSensor.getSensorType() == SensorType.TYPE_HUMIDITY) {
						pollingOIDList.add(OID_PREFIX + ".2.5.1.10." + oidSuffix); //$NON-NLS-1$
					}
				}
			}
		} else if (emr.getType() == ResourceType.METERING_UNIT) {
			String logMsgStr = "Gathering polling OIDs for Server Technology EMCU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			logger_m.finest(logMsgStr);
			
			// If the EMR is an EMCU, all we need to check are sensors relating to the unit
			MeteringUnit mu = (MeteringUnit)emr;
			
			// Sensor values for Temperature and Humidity
			PhysicalSensor[] envUnitSensorArr = mu.getSensors();
			if (envUnitSensorArr != null && envUnitSensorArr.length > 0) {
				for (int i = 0; i < envUnitSensorArr.length; i++) {
					PhysicalSensor envUnitSensor = envUnitSensorArr[i];
					
					String sensorUniqueID = envUnitSensor.getUniqueID();
					String oidSuffix = sensorUniqueID.substring(sensorUniqueID.indexOf("_") + 1); //$NON-NLS-1$ 
					
					if (envUnitSensor.getSensorType() == SensorType.TYPE_TEMPERATURE) { 
						pollingOIDList.add(OID_PREFIX + ".2.5.1.6." + oidSuffix); //$NON-NLS-1$
						pollingOIDList.add(OID_PREFIX + ".2.5.1.13." + oidSuffix); //$NON-NLS-1$						
					} else if (envUnitSensor.getSensorType() == SensorType.TYPE_HUMIDITY) {
						pollingOIDList.add(OID_PREFIX + ".2.5.1.10." + oidSuffix); //$NON-NLS-1$
					}
				}
			}
		}
		
		// OIDs are split into requests of at most MAX_NUM_POLLING_OIDS, taken in list order. For
		// example, 45 OIDs become requests of 20, 20 and 5. An empty list returns an empty result,
		// not null.
		while (pollingOIDList.size() > 0) {
			int oidArrSize = 0;
			if (pollingOIDList.size() > MAX_NUM_POLLING_OIDS) {
				oidArrSize = MAX_NUM_POLLING_OIDS;
			} else {
				oidArrSize = pollingOIDList.size();
			}
			String[] oidArr = new String[oidArrSize];
			for (int i = 0; i < oidArrSize; i++) {
				// Removing index 0 keeps the original OID order across chunks. The list is
				// drained, which ends the while loop.
				oidArr[i] = pollingOIDList.remove(0);
			}
			SNMPOid containerOID = new SNMPOid();
			containerOID.setOids(oidArr);
			
			rc.add(containerOID);			
		}
			
		logger_m.exiting(CLASSNAME, "getProcessOids"); //$NON-NLS-1$

		return rc;
	}
	
	@Override
	public boolean isSupported(EnergyManagedResource emr) {
		boolean rc = false;
		logger_m.entering(CLASSNAME, "isSupported"); //$NON-NLS-1$

		// Requires an exact match on the vendor OID prefix, and only for IPDU or metering unit
		// EMRs. A null SNMP OID on the EMR throws NullPointerException.
		if (emr.getSNMPOid().equals(OID_PREFIX) && (emr.getType() == ResourceType.IPDU || emr.getType() == ResourceType.METERING_UNIT)) {
			rc = true;
		}
		
		logger_m.exiting(CLASSNAME, "isSupported"); //$NON-NLS-1$
		return rc;
	}
	
	@Override
	public void postProcess(List<SNMPOid> oids) {
		//		Do Nothing, we have no post process OIDs
	}
	
	@Override
	public void preProcess(List<SNMPOid> oids) {
		//		Do Nothing, we have no pre process OIDs
	}
	
	@Override
	public void process(List<SNMPOid> oids) {
		logger_m.entering(CLASSNAME, "process"); //$NON-NLS-1$

		// First get the EMR for the polling ext
		EnergyManagedResource emr = getEmr();
		
		// An empty list means nothing was polled. The method returns before touching the EMR, so
		// no timestamps or resource data are updated.
		if (oids.size() < 1)
		{
			String logMsgStr = "Invalid List of returned SNMP polling OIDs for Server Technology PDU or EMCU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			logger_m.severe(logMsgStr);
			return;
		}
		
		Hashtable<String,Object> hashedOIDTable = new Hashtable<String,Object>();
		for(int i = 0; i < oids.size(); i++)
		{
			SNMPOid serverTechOids = oids.get(i);
			com.ibm.usmi.snmp.client.SNMPPDU response = serverTechOids.getResponse();
			
			// Responses from every chunk are merged into one table keyed by OID string, so later
			// lookups need not know which request carried a value.
			Hashtable<String,Object> chunkedTable = Util.hashSNMPOIDs(response);
			
			hashedOIDTable.putAll(chunkedTable);
		}
		
		ArrayList<AbstractDataCollection> pollingData = new ArrayList<AbstractDataCollection>();
		
		// Depending on the EMR type, process the polled values
		if (emr.getType() == ResourceType.IPDU) {
			String logMsgStr = "Processing polling OIDs for Server Technology PDU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			logger_m.finest(logMsgStr);
			
			// If the EMR is an IPDU, we need to check lots and lots of OIDs relating to the PDU
			IPDU pdu = (IPDU)emr;
			int pduLoad = 0;
			int pduCapacity = 0;
			int pduPower = 0;
			// IPDU Phase info; Get 3 phase OIDs for Load, Capacity and Power on each Phase
			String pduID = pdu.getUniqueID();
			// This must match the phase parsing in getProcessOids. Each phase OID read below must
			// have been polled, or the unboxing of a null table entry throws NullPointerException.
			int numPhases = Integer.parseInt(pduID.substring(pduID.indexOf("_") + 1)); //$NON-NLS-1$
			for (int i = 0; i < numPhases; i++) {
				// Each cast unboxes a value polled in getProcessOids. A missing or non-Integer
				// response throws here and aborts all storage for this poll.
				int phaseLoad = (Integer)hashedOIDTable.get(OID_PREFIX + ".2.2.1.7." + pdu.getIndex() + "." + (i + 1)); //$NON-NLS-1$ //$NON-NLS-2$
				int phaseCapacity = (Integer)hashedOIDTable.get(OID_PREFIX + ".2.2.1.10." + pdu.getIndex() + "." + (i + 1)); //$NON-NLS-1$ //$NON-NLS-2$
				int phasePower = (Integer)hashedOIDTable.get(OID_PREFIX + ".2.2.1.12." + pdu.getIndex() + "." + (i + 1)); //$NON-NLS-1$ //$NON-NLS-2$
				pduLoad += phaseLoad;
				pduCapacity += phaseCapacity;
				pduPower += phasePower;
			}
			
			// This is integer division before widening, so the fraction is dropped: a summed load
			// of 1250 becomes 12.0, not 12.5. The value is not used further in this method.
			double pduSummedLoad = pduLoad / 100;
			
			// set time last polled on pdu, as apposed to phase
			pdu.setTimeLastPolled(getTimeStop());
		
			// Check to make sure that we don't store any negative values
			if (pduPower >= 0)
			{
				// Cool now save the AC power data for the PDU
				AbstractDataCollection pduDataCollection = new AbstractDataCollection();
				pduDataCollection.setMoid(pdu.getMoid());
				pduDataCollection.setTimeStart(getTimeStop());
				pduDataCollection.setTimeStop(getTimeStop());
				ACPowerDataOut pduPowerData = new ACPowerDataOut();
				pduPowerData.setAvgPower(pduPower);
				
				pduDataCollection.addData(pduPowerData);
				
				pollingData.add(pduDataCollection);
			}
			
			// Save outlet data for IPDU
			pollingData.addAll(storeOutletPollingDataForIPDU(pdu, hashedOIDTable, getTimeStop()));

			// Check sensor data and save it into the AEM database
			PhysicalSensor[] pduSensorArr = pdu.getSensors();
			if (pduSensorArr != null && pduSensorArr.length > 0) {
				for (int i = 0; i < pduSensorArr.length; i++) {
					PhysicalSensor pduSensor = pduSensorArr[i];
					
					AbstractDataCollection sensorDataCollection = storeSensorPollingDataForEMR(pdu, pduSensor, hashedOIDTable, getTimeStop());
					if (sensorDataCollection.getSize() > 0) {
						pollingData.add(sensorDataCollection);
					}	
				}
			}
			
		} else if (emr.getType() == ResourceType.METERING_UNIT) {
			String logMsgStr = "Processing polling OIDs for Server Technology EMCU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			logger_m.finest(logMsgStr);
			
			// If the EMR is an EMCU, all we need to check are sensors relating to the unit
			MeteringUnit mu = (MeteringUnit)emr;
			
			// Check sensor data and save it into the AEM database
			PhysicalSensor[] envUnitSensorArr = mu.getSensors();
			
			if (envUnitSensorArr != null && envUnitSensorArr.length > 0) {
				for (int i = 0; i < envUnitSensorArr.length; i++) {
					PhysicalSensor unitSensor = envUnitSensorArr[i];
					
					AbstractDataCollection sensorDataCollection = storeSensorPollingDataForEMR(mu, unitSensor, hashedOIDTable, getTimeStop());
					if (sensorDataCollection.getSize() > 0) {
						pollingData.add(sensorDataCollection);
					}
				}
			}
		}

		// Save the polling data for the PDU
		if (pollingData.size() > 0) {
			String logMsgStr = "Adding polling data to AEM database for Server Technology PDU or EMCU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			logger_m.finest(logMsgStr);
			getDbService().addPollingData(pollingData);
		}

		// Persist the updated resource data
		try {
			String logMsgStr = "Updating resource data to AEM database for Server Technology PDU or EMCU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			logger_m.finest(logMsgStr);
			// Persistence failures are logged and swallowed, so process never fails the poll on
			// this error.
			PollingQueueElement.setResourceData(getEmr());
		} catch (AEMException e) {
			String logMsgStr = "Error updating resource data to AEM database for Server Technology PDU or EMCU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			logger_m.severe(logMsgStr);
		}
		  
		logger_m.exiting(CLASSNAME, "process"); //$NON-NLS-1$
	}
	
	/**
	 * Both WAIT states map to CYCLING and both ERROR states to ERROR. Any other value returns null
	 * and is logged as severe.
	 */
	public static PowerUnitOutlet.OutletState translateOutletState(int snmpOutletState) {
		PowerUnitOutlet.OutletState rc = null;
		logger_m.entering(CLASSNAME, "translateOutletState"); //$NON-NLS-1$
		
		if (snmpOutletState == OUTLET_STATE_ON) {
			rc = PowerUnitOutlet.OutletState.ON;
		} else if (snmpOutletState == OUTLET_STATE_OFF) {
			rc = PowerUnitOutlet.OutletState.OFF;
		} else if ((snmpOutletState == OUTLET_STATE_OFF_WAIT) || (snmpOutletState == OUTLET_STATE_ON_WAIT)) {
			rc = PowerUnitOutlet.OutletState.CYCLING;
		} else if ((snmpOutletState == OUTLET_STATE_OFF_ERROR) || (snmpOutletState == OUTLET_STATE_ON_ERROR)) {
			rc = PowerUnitOutlet.OutletState.ERROR;
		}

		if (rc == null) {
			logger_m.log(Level.SEVERE, "Outlet state returned from PDU was not an expected value."); //$NON-NLS-1$
		}
		
		logger_m.exiting(CLASSNAME, "translateOutletState"); //$NON-NLS-1$
		return rc;
	}
	
	private static List<String> getOutletPollingOIDListForIPDU(IPDU pdu) {
		List<String> rc = new ArrayList<String>();
		logger_m.entering(CLASSNAME, "getOutletPollingOIDListForIPDU"); //$NON-NLS-1$
		
		if (pdu != null) {
			PowerUnitOutletGroup[] outletGroupArr = pdu.getOutletGroups();
			if (outletGroupArr != null && outletGroupArr.length > 0) {
				for (int i = 0; i < outletGroupArr.length; i++) {
					PowerUnitOutletGroup outletGroup = outletGroupArr[i];
					
					PowerUnitOutlet[] outletArr = outletGroup.getOutlets();
					if (outletArr != null && outletArr.length > 0) {
						for (int j = 0; j < outletArr.length; j++) {
							PowerUnitOutlet outlet = outletArr[j];
							
							// These OIDs must match the keys read back in
							// storeOutletPollingDataForIPDU. The outlet unique ID is appended
							// verbatim as the OID suffix.
							rc.add(OID_PREFIX + ".2.3.1.5." + outlet.getUniqueID()); // Outlet State //$NON-NLS-1$
							rc.add(OID_PREFIX + ".2.3.1.7." + outlet.getUniqueID()); // Outlet Load //$NON-NLS-1$
							
							// Capacity and power are polled only for POPS CDU models. Processing
							// checks the same condition so that it never looks up OIDs that were
							// not requested.
							if (isPOPSCDU(pdu)) {
								rc.add(OID_PREFIX + ".2.3.1.12." + outlet.getUniqueID()); // Capacity //$NON-NLS-1$
								rc.add(OID_PREFIX + ".2.3.1.14." + outlet.getUniqueID()); // Power //$NON-NLS-1$
							}
						}
					}
				}
			}	
		}
		
		logger_m.exiting(CLASSNAME, "getOutletPollingOIDListForIPDU"); //$NON-NLS-1$
		return rc;
	}
	
	private static List<AbstractDataCollection> storeOutletPollingDataForIPDU(IPDU pdu, Hashtable<String,Object> hashedOIDTable, int timestop) {
		List<AbstractDataCollection> rc = new ArrayList<AbstractDataCollection>();
		logger_m.entering(CLASSNAME, "storeOutletPollingDataForIPDU"); //$NON-NLS-1$
		
		if (pdu != null) {
			PowerUnitOutletGroup[] outletGroupArr = pdu.getOutletGroups();
			if (outletGroupArr != null && outletGroupArr.length > 0) {
				for (int i = 0; i < outletGroupArr.length; i++) {
					PowerUnitOutletGroup outletGroup = outletGroupArr[i];
					// Each group's power data goes in a collection of its own, stored under the group's moid.
					AbstractDataCollection groupData = new AbstractDataCollection();
					
					PowerUnitOutlet[] outletArr = outletGroup.getOutlets();
					if (outletArr != null && outletArr.length > 0) {
						for (int j = 0; j < outletArr.length; j++) {
							PowerUnitOutlet outlet = outletArr[j];
														
							int outletState = (Integer)hashedOIDTable.get(OID_PREFIX + ".2.3.1.5." + outlet.getUniqueID()); // Outlet State //$NON-NLS-1$
							int outletLoad = (Integer)hashedOIDTable.get(OID_PREFIX + ".2.3.1.7." + outlet.getUniqueID()); // Outlet Load //$NON-NLS-1$
							
							if (isPOPSCDU(pdu)) {
								int outletCapacity = (Integer)hashedOIDTable.get(OID_PREFIX + ".2.3.1.12." + outlet.getUniqueID()); // Capacity //$NON-NLS-1$
								int outletPower = (Integer)hashedOIDTable.get(OID_PREFIX + ".2.3.1.14." + outlet.getUniqueID()); // Power //$NON-NLS-1$
								
								// Set amperage values on outlet group parents
								if (outletCapacity >= 0 && outletPower >= 0) {
									// Integer float division, so there is no truncation, but a
									// capacity of 0 gives Infinity or NaN and the int cast then
									// saturates or yields 0. Example: load 150, capacity 300 gives
									// 50.0.
									double outletAmperageUsed = ((float)outletLoad / (float)outletCapacity) * 100.0;
									
									// The group capacity and usage are overwritten by each outlet
									// in turn, so the last outlet processed in the group wins.
									outletGroup.setAmperageCapacity(outletCapacity);
									outletGroup.setAmperageUsed((int) outletAmperageUsed);
								}
									
								// Check to make sure that we don't store any negative values
								if (outletPower >= 0)
								{
									// Cool now save the AC power data for outlet group
									groupData.setMoid(outletGroup.getMoid());
									groupData.setTimeStart(timestop);
									groupData.setTimeStop(timestop);
										
									ACPowerDataOut outletPowerData = new ACPowerDataOut();
									outletPowerData.setAvgPower(outletPower);
										
									groupData.addData(outletPowerData);
								}
							} // End if isPOPSCDU
							// Outlet state is set for every outlet, POPS or not. An unexpected
							// SNMP value leaves the state null.
							outlet.setOutletState(SNMPServerTechPDUPollingExt.translateOutletState(outletState));
							
							// Set the time last polled on the outlet
							outlet.setTimeLastPolled(timestop);
						}
					}
					if (groupData.getSize() > 0) {
						rc.add(groupData);
					}
				}
			}	
		}
		
		logger_m.exiting(CLASSNAME, "storeOutletPollingDataForIPDU"); //$NON-NLS-1$
		return rc;
	}
	
	private static AbstractDataCollection storeSensorPollingDataForEMR(EnergyManagedResource emr, PhysicalSensor sensor, Hashtable<String,Object> hashedOIDTable, int timestop) {
		AbstractDataCollection rc = new AbstractDataCollection();
		logger_m.entering(CLASSNAME, "storeSensorPollingDataForEMR"); //$NON-NLS-1$
		
		if (emr != null && sensor != null) {
			if (sensor.getSensorType() == SensorType.TYPE_TEMPERATURE) {
				String logMsgStr = "Processing polling OIDs for temperature sensor on Server Technology EMR with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				logger_m.finest(logMsgStr);

				// Get the unique suffix for the sensor
				String sensorUniqueID = sensor.getUniqueID();
				String oidSuffix = sensorUniqueID.substring(sensorUniqueID.indexOf("_") + 1); //$NON-NLS-1$
				
				// Adjust temperature values on sensor
				float tempSensorValue = ((Integer)hashedOIDTable.get(OID_PREFIX + ".2.5.1.6." + oidSuffix)).intValue(); //$NON-NLS-1$
				int tempSensorUnits = ((Integer)hashedOIDTable.get(OID_PREFIX + ".2.5.1.13." + oidSuffix)).intValue(); //$NON-NLS-1$
				
				// A non-zero unit value means Fahrenheit; convert it to Celsius
				if (tempSensorUnits != 0) {
					tempSensorValue = (float) ((tempSensorValue - 320) * 5.0 / 9.0);
				} 
				
				//Assume we are all in degrees C
				float tempValue = (float) (tempSensorValue / 10.0);
				
				sensor.setLastValue(tempValue);
				sensor.setTimeLastPolled(timestop);
				// Polling a sensor also stamps its parent EMR, so the EMR time is updated once per
				// sensor with the same value.
				emr.setTimeLastPolled(timestop);
				
				// Store ambient temperature data to save it into DB
				rc.setMoid(sensor.getMoid());
				rc.setTimeStart(timestop);
				rc.setTimeStop(timestop);
				
				EnvironmentData sensorTempData = new EnvironmentData();
				sensorTempData.setAmbientTemp(tempValue);
				rc.addData(sensorTempData);
		    } else if (sensor.getSensorType() == SensorType.TYPE_HUMIDITY) {
		    	String logMsgStr = "Processing polling OIDs for humidity sensor on Server Technology EMCU with name: " + emr.getName() + " and MOID: " + emr.getMoid(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    	logger_m.finest(logMsgStr);

				// Get the unique suffix for the sensor
				String sensorUniqueID = sensor.getUniqueID();
				String oidSuffix = sensorUniqueID.substring(sensorUniqueID.indexOf("_") + 1); //$NON-NLS-1$
				
				// Humidity Value
				int humiditySensorValue = ((Integer)hashedOIDTable.get(OID_PREFIX + ".2.5.1.10." + oidSuffix)).intValue(); //$NON-NLS-1$
				
				// The humidity value is stored as read, with no scaling.
				sensor.setLastValue(humiditySensorValue);
				sensor.setTimeLastPolled(timestop);
				emr.setTimeLastPolled(timestop);
				
				// Store ambient humidity value into DB
				rc.setMoid(sensor.getMoid());
				rc.setTimeStart(timestop);
				rc.setTimeStop(timestop);
				
				EnvironmentData sensorTempData = new EnvironmentData();
				sensorTempData.setHumidityPercentage(humiditySensorValue);
				rc.addData(sensorTempData);
		    }
		}
    
        logger_m.exiting(CLASSNAME, "storeSensorPollingDataForEMR"); //$NON-NLS-1$
        
        return rc;
	}
	
	/**
	 * The check is true when the model starts with either of the first two POPS prefixes from the
	 * discovery class. Any further entries in that array are ignored, and a null PDU or model
	 * gives false.
	 */
	private static boolean isPOPSCDU(IPDU pdu) {
		boolean rc = false;
		
		if (pdu != null) {
			String pduModel = pdu.getModel();
			if (pduModel != null) {
				if (pduModel.startsWith(SNMPServerTechPDUDiscoveryExt.POPS_CDU_MODEL_PREFICES[0]) ||
					pduModel.startsWith(SNMPServerTechPDUDiscoveryExt.POPS_CDU_MODEL_PREFICES[1])) {
					rc = true;
				}
			}
		}
		
		return rc;
	}

} // End SNMPServerTechPDUPollingExt class
