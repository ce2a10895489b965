package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutlet.OutletState;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPOutletSwitchableI;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.polling.util.Util;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPEatonPWSwitchedPollingExt extends SNMPPollingExtI implements
		SNMPOutletSwitchableI {

	private static String PACKAGENAME = SNMPEatonPWSwitchedPollingExt.class.getPackage().getName();
	private final static String CLASSNAME = SNMPEatonPWSwitchedPollingExt.class.getName();
	private static Logger _logger = Logger.getLogger(PACKAGENAME);

	// System OID for SNMP discovery 
	public final static String SYSTEM_OID = "1.3.6.1.4.1.20677.2";
	
	/**
	 * Order matters: process() reads these values by array position, so index 0 must stay the
	 * total power and indices 1 to 4 the sensor enable flags and values.
	 */
	private final static String[] _pduOIDs = {
		"1.3.6.1.4.1.20677.2.8.6.4.3.0",	// W					totalVoltAmps			
		"1.3.6.1.4.1.20677.2.8.1.1.2.0",	// Enabled/Disabled		tempSensor1Enabled
		"1.3.6.1.4.1.20677.2.8.5.1.0",		// 1/10 C				tempSensor1Value
		"1.3.6.1.4.1.20677.2.8.2.1.2.0",	// Enabled/Disabled		humiditySensorEnabled
		"1.3.6.1.4.1.20677.2.8.5.3.0"		// 1/10%				humiditySensorValue
	};
	
	private final static String[] _outletGroupOIDs = {
		"1.3.6.1.4.1.20677.2.8.6.1.3.0", 	// groupLoadPower1
		"1.3.6.1.4.1.20677.2.8.6.2.3.0",	// groupLoadPower2
		"1.3.6.1.4.1.20677.2.8.6.3.3.0" 	// groupLoadPower3
	};
	
	// Outlet specific OIDs should be appended with a .n.0 suffix.
	// Ex. "1.3.6.1.4.1.20677.2.6.3.2.0" - outlet 2
	// Ex. "1.3.6.1.4.1.20677.2.6.3.17.0" - outlet17
	
	// State and Status OIDS. These are added to all outlets
	private final static String _outletStateOIDPrefix = "1.3.6.1.4.1.20677.2.6.2.";  // Outlet state, appended with .n.0. Used for set.
	private final static String _outletStatusOIDPrefix = "1.3.6.1.4.1.20677.2.6.3.";    // Status, appended with .n.0.
	/**
	 * The ".0" suffix is appended after the outlet number for both state and status OIDs.
	 */
	private final static String _outletStateAndStatusOIDPostfix = ".0";
	
	// Outlet state constants 
	// For setting outlet state
	final static short OUTLET_ON_VALUE = 1;
	final static short OUTLET_OFF_VALUE = 2;
	final static short OUTLET_REBOOT_VALUE = 3;
	
	/**
	 * Every resource is accepted. Selection relies on SYSTEM_OID matching during discovery.
	 */
	public boolean isSupported(EnergyManagedResource emr) {
		return true;
	}

	public List<SNMPOid> getPreProcessOids() {
		return null; // no pre-processing required for PDUs
	}

	public List<SNMPOid> getProcessOids() {
		List<SNMPOid> rc = null;
		SNMPOid pollingOIDs = new SNMPOid();
		pollingOIDs.setGet(true);
		
		// Use a list, to avoid having to know the number of outlets in
		// advance and the final array index positions.
		List<String> oidList = new ArrayList<String>();
		
		// Append generic PDU OIDs
		for (int i=0; i<_pduOIDs.length; i++) {
			oidList.add(_pduOIDs[i]);
		}
		
		// Append outlet group OIDs
		for (int i=0; i<_outletGroupOIDs.length; i++) {
			oidList.add(_outletGroupOIDs[i]);
		}
		
		// Append all possible individual outlet OIDs
		// These are appended as GETs only.
		IPDU _pdu = (IPDU) getEmr();
		PowerUnitOutletGroup[] outletGroupArr = _pdu.getOutletGroups();
		if (outletGroupArr != null) {
			for (int i = 0; i < outletGroupArr.length; i++) {
				PowerUnitOutletGroup outletGroup = outletGroupArr[i];
				PowerUnitOutlet[] outletArr = outletGroup.getOutlets();
				if (outletArr != null) {
					for (int j = 0; j < outletArr.length; j++) {
						PowerUnitOutlet outlet = outletArr[j];
						// Status OIDs follow the pattern prefix + index + ".0", matching the
						// lookup in process(). Outlets in every cached group are polled in one
						// GET.
						oidList.add(_outletStatusOIDPrefix + outlet.getIndex() 
								+ _outletStateAndStatusOIDPostfix);
					}
				}
					
			}
		}
		
		// Create and return SNMPOid list with one entry
		// containing the list of OIDs.
		if (! oidList.isEmpty()) {
			String[] oidArr = new String[oidList.size()];
			oidArr = (String[]) oidList.toArray(oidArr);
			rc = new ArrayList<SNMPOid>();
			SNMPOid oids = new SNMPOid();
			oids.setGet(true);
			oids.setOids(oidArr);
			rc.add(oids);
		}
		
		return rc;
	}

	
	/**
	 * Creates an SNMPOid object with a set operation and no GET operations
	 */
	public SNMPOid getSetOutletStateOID(PowerUnitOutlet outlet, OutletState outletState) {
		SNMPOid rc = null;

		// Decide on the outlet state 
		Integer eatonPWSwitchedOutletState = new Integer(OUTLET_ON_VALUE);
		// Any state other than OFF or CYCLING, including null, is sent as ON.
		if (outletState == OutletState.OFF) {
			eatonPWSwitchedOutletState = new Integer(OUTLET_OFF_VALUE);		
		}
		else if (outletState == OutletState.CYCLING) {
			eatonPWSwitchedOutletState = new Integer(OUTLET_REBOOT_VALUE);
		}
		
		// Create the SNMP OID/Values. The outlet state for this 
		// device is dependent on the individual outlet index.
		Hashtable<String, Object> oidVals = new Hashtable<String, Object>();
		// The set OID uses the same outlet index as the status OID in getProcessOids().
		// For example, index 4 sets ...20677.2.6.2.4.0 and reads ...20677.2.6.3.4.0.
		oidVals.put(_outletStateOIDPrefix + 
				outlet.getIndex() +
				_outletStateAndStatusOIDPostfix, eatonPWSwitchedOutletState);
		
		// Create and return the SNMPOid object
		rc = new SNMPOid();
		rc.setGet(false);
		rc.setVals(oidVals);
		return rc;
	}

	
	/**
	 * The switched PDU accepts the reboot value, so CYCLING requests are passed through as
	 * OUTLET_REBOOT_VALUE.
	 */
	public boolean supportsOutletRebooting()
	{
		boolean rc = true;
		return rc;
	}
	
	public List<SNMPOid> getPostProcessOids() {
		return null; // no post-processing required for this device
	}

	public void preProcess(List<SNMPOid> oids) {
		
		// Not reset yet; set it to the current poll time.
		if (getEmr().getTimeLastReset() == -1)
			getEmr().setTimeLastReset(getTimeStop());
	}

	@SuppressWarnings("unchecked")
	public void process(List<SNMPOid> oidsList) {		
		
		// A null list yields no data and does not refresh the cached PDU.
		if (null == oidsList) {
			return;
		}

		ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
		
		IPDU _pdu = (IPDU) getEmr();
		// Number of outlet groups determined by cached PDU info
		PowerUnitOutletGroup[] outletGroupArr = _pdu.getOutletGroups();
		// A PDU without cached groups produces only the PDU-level collection and no outlet
		// updates.
		int numOutletGroups = outletGroupArr != null ? outletGroupArr.length : 0;
		
		// Multiple OIDs may have been polled as array elements in the list.
		// Process on a per-OID basis.
		for (int i = 0; i < oidsList.size(); i++) {
			
			SNMPOid oidObj = oidsList.get(i);	
			
			// Returning here skips persisting data already collected from earlier list entries. It
			// also skips storing the PDU back to the queue cache.
			if (oidObj == null) {
				_logger.log(
						Level.SEVERE, 
						"Could not perform polling of Eaton PW Switched PDU with name: " 
						+ _pdu.getName() + "; received null SNMPOid at index: " + i + ".");
				_logger.exiting(CLASSNAME, "process()");
				return;
			}

			SNMPPDU response = oidObj.getResponse();
			if (response == null) {
				_logger.log(
						Level.SEVERE, 
						"Could not perform polling of Eaton PW Switched PDU with name: " 
						+ _pdu.getName() + "; received null response (SNMPPDU object).");
				_logger.exiting(CLASSNAME, "process()");
				return;
			}
			
			// Get all OID results/values as a hashtable
			Hashtable<String, Object> pollingOIDsAndValues = Util.hashSNMPOIDs(response);
			
			// Retrieve generic values from hash. Can be null
			Integer totalVoltAmps = (Integer) 
				pollingOIDsAndValues.get(_pduOIDs[0]);
			Integer tempSensor1Enabled = (Integer) 
				pollingOIDsAndValues.get(_pduOIDs[1]);
			Integer tempSensor1Value = (Integer) 
				pollingOIDsAndValues.get(_pduOIDs[2]);
			Integer humiditySensorEnabled = (Integer) 
				pollingOIDsAndValues.get(_pduOIDs[3]);
			Integer humiditySensorValue = (Integer) 
				pollingOIDsAndValues.get(_pduOIDs[4]);
			
			Integer outletGroupPowerValue;
			
			// Calculate start time placeholder for polling
			int timeStop = getTimeStop();

			//
			// Build collection for PDU
			//
			AbstractDataCollection dataCollPdu = new AbstractDataCollection();
			// Start and stop are both the poll's stop time, so each sample is a point in time
			// rather than an interval.
			dataCollPdu.setTimeStart(timeStop);
			dataCollPdu.setTimeStop(timeStop);
			dataCollPdu.setMoid(_pdu.getMoid());

			// Ambient Temperature
			if (tempSensor1Enabled != null && tempSensor1Enabled != 0) {
				if (tempSensor1Value != null) {
					int temp = tempSensor1Value.intValue();
					EnvironmentData thermalData = new EnvironmentData();
					// The sensor reports tenths of a degree C. Integer division truncates, so 235
					// is stored as 23.
					thermalData.setAmbientTemp(temp/10);
					dataCollPdu.addData(thermalData);
				}
			}

			// Humidity
			if (humiditySensorEnabled != null && humiditySensorEnabled != 0) {
				if (humiditySensorValue != null) {
					int hum = humiditySensorValue.intValue();
					EnvironmentData humData = new EnvironmentData();
					// The sensor reports tenths of a percent. For example, 457 is stored as 45
					// after truncation.
					humData.setHumidityPercentage(hum/10);
					dataCollPdu.addData(humData);
				}
			}

			// Total Volt/Amp power consumption
			if (totalVoltAmps != null) {
				ACPowerDataOut powerData = new ACPowerDataOut();
				// retrieve watt
				powerData.setAvgPower(totalVoltAmps.intValue());
				dataCollPdu.addData(powerData);
			}
						
			// Add the PDU collection if not empty
			if (dataCollPdu.getSize() > 0) {
				_pollingData.add(dataCollPdu);
			}
			
			//
			// Build collections for outlet groups
			//
			for (int j = 0; j < numOutletGroups; j++) {
				// The value is read by the same position j in _outletGroupOIDs, so group j of the
				// cached PDU is paired with the j-th group OID.
				outletGroupPowerValue = 
					(Integer) pollingOIDsAndValues.get(_outletGroupOIDs[j]);
				if (outletGroupPowerValue == null) {
					continue;
				}
				AbstractDataCollection dataCollOG = new AbstractDataCollection();
				dataCollOG.setTimeStart(timeStop);
				dataCollOG.setTimeStop(timeStop);
				dataCollOG.setMoid(outletGroupArr[j].getMoid());
				// Group value divided by sqrt(2) gives watts
				int watts = (int) (outletGroupPowerValue.intValue() / Math.sqrt(2));
				
				// Build data element
				ACPowerDataOut powerData = new ACPowerDataOut();
				powerData.setAvgPower(watts);
				dataCollOG.addData(powerData);
				
				_pollingData.add(dataCollOG);
			}
			
			// 
			// Build collection for outlets, by processing appropriate OID
			// by outlet index. Retrieve certain values (currently only outlet
			// state) and add as needed to collection.
			//
			for (int j = 0; j < numOutletGroups; j++) {
				PowerUnitOutletGroup outletGroup = outletGroupArr[j];
				PowerUnitOutlet[] outletArr = outletGroup.getOutlets();
				if (outletArr != null) {
					for (int k = 0; k < outletArr.length; k++) {
						PowerUnitOutlet outlet = outletArr[k];
						Integer outletStatus = (Integer) pollingOIDsAndValues.get(_outletStatusOIDPrefix + outlet.getIndex() + _outletStateAndStatusOIDPostfix);
						// An outlet missing from the response keeps its previous cached state.
						if (outletStatus != null) {							
							// The mapping from raw status to OutletState is shared with the
							// discovery extension, so polling and discovery agree.
							OutletState os = SNMPEatonPWSwitchedDiscoveryExt.translateOutletState(outletStatus); 
							outlet.setOutletState(os);
						}
					}
				}							
			}
			
			// 
			// Update time last polled for the PDU
			//
			_pdu.setTimeLastPolled(timeStop);		
		}

		// 
		// Upload all polling data to AEM (persist)
		//  
		if (_pollingData.size() > 0) {		
			getDbService().addPollingData(_pollingData);
		}
		
		// Store back to the polling queue element cache the new configuration
		// of this PDU after the present polling interval (to account for
		// configuration changes). Additionally, this will update time last
		// polled which could have been updated in the upper portion of this 
		// routine. 
		try {
			// This runs even when no polling data was stored, so outlet state changes are still
			// cached.
			PollingQueueElement.setResourceData(_pdu);
		} catch (AEMException e) {
			_logger.log(
					Level.SEVERE, 
					"Could not store Eaton PW Switched PDU with name: " + 
					_pdu.getName() + "; in AEM database.");
			_logger.exiting(CLASSNAME, "process()");
		}
	}

	public void postProcess(List<SNMPOid> oids) {
	}
}
