package com.ibm.aem.vendor.potencia.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.polling.Activator;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPOutletSwitchableI;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.vendor.potencia.devicediscovery.SNMPPotenciaDiscoveryExt;
import com.ibm.aem.vendor.potencia.util.Util;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public class SNMPPotenciaPollingExt extends SNMPPollingExtI implements SNMPOutletSwitchableI {

	private static Logger _logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.potencia");
	private static String _className = "SNMPPotenciaPollingExt";
	private static final String _systemOid = "1.3.6.1.4.1.2.6.223";
	/**
	 * number of outlets from pdu attribute
	 */
	private int _numOutlets = 0;
	/**
	 * number of sensors from pdu attribute
	 */
	private int _numSensors = 0;
	/**
	 * number of phases on pdu from snmp
	 */
	private int _phaseCount = 0;
	/**
	 * value of buffer tag from previous polling
	 */
	private int _lastBufferTag = 0;
	/**
	 * value of buffer tag from current polling
	 */
	private int _bufferTag = 0;
	/**
	 * reference to device being polled
	 */
	private IPDU _pdu = null;
	/**
	 * reference to the AEM Data Service
	 */
	private AemDBServiceI _aemDB = Activator.getAemDBService(true);

	/**
	 * Bytes per sample from environmentals (humidity, temperature)
	 */
	private static final int ENVIRONMENT_BUFFER_BYTES = 2;
	/**
	 * Bytes per sample from power
	 */

	private static final int POWER_BUFFER_BYTES = 4;
	/**
	 * number of oids requested per outlet:
	 * outlet average power, outlet maximum power, outlet current amps, outlet state (on, off)
	 */
	private static final int NUM_OUTLET_OIDS = 4;

	public static final int MAX_NUM_OIDS = 16; // maximum number of oids that can be in one request from the Potencia IPDU

	// the 'set' values for the outlet state
	public static final short OUTLET_ON_VALUE = 1;
	public static final short OUTLET_OFF_VALUE = 0;
	public static final short OUTLET_REBOOT_VALUE = 2;

	public static final short OUTLET_ERROR_VALUE = -1;

	public SNMPOid getSetOutletStateOID(PowerUnitOutlet outlet, PowerUnitOutlet.OutletState state) {
		SNMPOid rc = null;
		// Any state other than OFF or CYCLING maps to the on value.
		Integer outletState = new Integer(OUTLET_ON_VALUE);

		if(state == PowerUnitOutlet.OutletState.OFF) {
			outletState = new Integer(OUTLET_OFF_VALUE);
		}else if (state == PowerUnitOutlet.OutletState.CYCLING) {
			outletState = new Integer(OUTLET_REBOOT_VALUE);
		}

		Hashtable<String, Object> oidVals = new Hashtable<String, Object>();
		oidVals.put(Util.SNMPOIDs.OUTLET_STATE.substitute(outlet.getIndex()), outletState);

		rc = new SNMPOid();
		// setGet(false) makes this a set request that writes the state value to the outlet's OID.
		rc.setGet(false);
		rc.setVals(oidVals);

		return rc;
	}
	@Override
	public boolean supportsOutletRebooting() {
		// Always false, even though getSetOutletStateOID can build a reboot request.
		boolean rc = false;
		return rc;
	}

	/** 
	 * Returns a List of SNMP Oids to be used in polling for Post-process.
	 * Returns null if no Post-process is supported.
	 */
	@Override
	public List<SNMPOid> getPostProcessOids() {
		return null;
	}

	/** 
	 * Returns a List of SNMP Oids to be used in polling for Pre-process.
	 * Returns null if no Pre-process is supported.
	 */
	@Override
	public List<SNMPOid> getPreProcessOids() {
		ArrayList<SNMPOid> preProcessOids = new ArrayList<SNMPOid>();
		SNMPOid oid = new SNMPOid();
		oid.setOids(new String[] {Util.SNMPOIDs.FIRMWARE_VERSION.oid,
				Util.SNMPOIDs.PART.oid, Util.SNMPOIDs.PDU_PHASE_COUNT.oid});
		preProcessOids.add(oid);
		return preProcessOids;
	}

	/**
	 * Returns a List of SNMP Oids to be used in polling for Process.
	 * Returns null if no process is supported.
	 */
	@Override
	public List<SNMPOid> getProcessOids() {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering("SNMPPotenciaPollingExt","getProcessOids");
		}
		List<SNMPOid> processOids = new ArrayList<SNMPOid>();
		/*
		 * Create one big query for the PDU:
		 * bufferTagRef, phaseAvg(1-n), phaseMax(1-n)
		 */
		String[] pduOids = new String[_phaseCount *2 + 1]; //phases + 1 (bufferTag)

		SNMPOid pduOidHolder = new SNMPOid();
		int counter = -1;
		//Buffer tag first
		counter++;
		pduOids[counter] = Util.SNMPOIDs.BUFFER_TAG_VALUE.oid;
		//Average power for each phase
		for(int i = 0; i < _phaseCount; i ++) {
			counter++;
			pduOids[counter] =Util.SNMPOIDs.PDU_PHASE_AVG_PWR.substitute(i+1) ;
			counter++;
			pduOids[counter] = Util.SNMPOIDs.PDU_PHASE_MAX_PWR.substitute(i+1);
		}

		pduOidHolder.setOids(pduOids);
		if(_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, "PDU oids to poll: " + pduOidHolder.toString());
		}
		processOids.add(pduOidHolder);

		/*
		 * Create a query (perhaps multiple queries) for each outlet
		 * which include outlet avg power, max power, amps and state
		 */
		List<String> snmpOIDList = new ArrayList<String>();

		for (int i = 0; i < _numOutlets; i++) {
			//Must poll all three: Average Power, Maximum Power, Current in amps
			//Also poll for outlet state since we can't trust discovered outlet state
			snmpOIDList.add(Util.SNMPOIDs.OUTLET_AVG_PWR.substitute(i + 1));
			snmpOIDList.add(Util.SNMPOIDs.OUTLET_MAX_PWR.substitute(i + 1));
			snmpOIDList.add(Util.SNMPOIDs.OUTLET_CURRENT.substitute(i + 1));
			snmpOIDList.add(Util.SNMPOIDs.OUTLET_STATE.substitute(i + 1));
			/*
			 * If we reach the maximum allowable OIDs, or we are on the last outlet, prepare the object
			 */
			if (snmpOIDList.size() + NUM_OUTLET_OIDS > MAX_NUM_OIDS || (i + 1) == _numOutlets) {
				String[] snmpOIDArr = new String[snmpOIDList.size()];
				for(int j = 0; j < snmpOIDList.size (); j++) {
					snmpOIDArr[j] = snmpOIDList.get(j);
				}
				SNMPOid oidObj = new SNMPOid();
				oidObj.setOids(snmpOIDArr);
				processOids.add(oidObj);
				snmpOIDList = new ArrayList<String>();
			}
		}

		if(_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, "Outlet oids to poll: " + snmpOIDList);
		}


		/*
		 * Create one big query for all the External Sensors
		 * they use relative oids so use index when creating the string
		 */
		String[] sensorOids = new String[_numSensors]; // two OIDs per monitor, which has two sensors
		SNMPOid sensorOidHolder = new SNMPOid();
		counter = -1;
		for(int i = 0; i < _numSensors / 2; i ++) {
			counter++;
			sensorOids[counter] = Util.SNMPOIDs.EXT_MONITOR_HUMIDITY.substitute(i+1);
			counter++;
			sensorOids[counter] = Util.SNMPOIDs.EXT_MONITOR_TEMPERATURE.substitute(i+1);
		}
		sensorOidHolder.setOids(sensorOids);
		if(_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, "External sensor oids to poll: " + sensorOidHolder.toString());
		}
		processOids.add(sensorOidHolder);
		if(_logger.isLoggable(Level.FINE)) {
			_logger.exiting("SNMPPotenciaPollingExt","getProcessOids");
		}
		return processOids;
	}

	/** 
	 * Process to be performed on the Associated Device. 
	 * 
	 */
	@Override
	public void process(List<SNMPOid> snmpOids) {
		_logger.entering(_className,"process");
		// An empty list is rejected. Any other size is assumed to match the layout built by
		// getProcessOids: PDU, outlet batches, then sensors.
		if(snmpOids.size() == 0) {
			_logger.log(Level.SEVERE, "Invalid list size");
			return;
		}
		// SNMP varbind indexes are 1-based, so every read increments the counter first.
		int vblCounter = 0; //the oid currently being worked on in each bulk request

		/***********************************************************
		 *                        PDU                              *
		 ***********************************************************/
		SNMPOid pduOids = snmpOids.remove(0);
		SNMPPDU response = pduOids.getResponse();

		//Buffer Tag
		vblCounter++;
		// The buffer tag must be read before anything else. All buffer decoding and time ranges
		// depend on the gap between it and _lastBufferTag.
		_bufferTag = response.GetVblInt(vblCounter);

		//Will occur whenever PDU is reset between polling intervals
		if(_bufferTag < _lastBufferTag){
			_logger.log(Level.WARNING, "Buffer tag mismatch; PDU may have been reset since last poll; skipping poll of Potencia PDU.");
			// A non-negative tag is stored as the new baseline so the next poll measures from it.
			// A negative tag is never stored.
			if(_bufferTag >= 0){
				//Previous Poll failed; the old buffer tag remained unchanged
				//However, both indicate that the PDU was reset, time last polled
				// must be reset also.
				_lastBufferTag = _bufferTag;
				_pdu.setBufferTag(_lastBufferTag);
				try {
					_aemDB.setResourceData(_pdu);
				} catch (AEMException e) {
					e.printStackTrace();
				}
			} else {
				_logger.log(Level.SEVERE, "Buffer tag mismatch; skipping poll of Potencia PDU");                        	
			}
			return;
		}

		//Create AbsDataCollections
		AbstractDataCollection[] pduDataCollection = 
			Util.buildAbstractDataCollections(_lastBufferTag, _bufferTag, _pdu.getPollingInterval(), _pdu.getTimeLastReset(), getTimeStop(), _pdu.getMoid());

		//sum of phase power for aggregate
		double[] aggregateAvgPower = new double[pduDataCollection.length];
		double[] aggregateMaxPower = new double[pduDataCollection.length];

		/*
		 * SNMP Result number is all over the place so loop and increment
		 * There are phaseCount*2 oids (avg and max power values). The order
		 * of each phase is kept in pairs, i.e. avg power of phase 1,
		 * max power of phase 1, avg power of phase 2, max power of phase 2 ...
		 */
		for(int i = 0; i < _phaseCount; i++) {

			vblCounter++;
			byte[] avgPower = response.GetVblOctet(vblCounter);
			vblCounter++;
			byte[] maxPower = response.GetVblOctet(vblCounter);
			float[] phaseAvg = Util.processBuffer(avgPower, _lastBufferTag, _bufferTag, _pdu.getPollingInterval(), POWER_BUFFER_BYTES);
			float[] phaseMax = Util.processBuffer(maxPower, _lastBufferTag, _bufferTag, _pdu.getPollingInterval(), POWER_BUFFER_BYTES);

			/*
			 * the number of buffer samples will be the same regardless of buffer tag interval,
			 * all the resulting arrays have same number of elements
			 */
			for(int j  =0; j < pduDataCollection.length; j ++) {
				aggregateAvgPower[j] += phaseAvg[j];
				aggregateMaxPower[j] += phaseMax[j];
			}

		}


		ACPowerDataOut[] pduPower = new ACPowerDataOut[pduDataCollection.length];
		for(int i = 0; i < pduPower.length; i++){
			pduPower[i] = new ACPowerDataOut();
			pduPower[i].setAvgPower((float)aggregateAvgPower[i]);
			pduPower[i].setMaxPower((float)aggregateMaxPower[i]);
		}

		//add power
		Util.addDataToCollection(pduDataCollection, pduPower);

		//Add PDU Abs Data
		List<AbstractDataCollection> pduDataVector = Arrays.asList(pduDataCollection);
		_aemDB.addPollingData(pduDataVector);

		//get sorted outlet group array
		PowerUnitOutletGroup[] outletGroups = Util.getSortedOutletGroupList(_pdu);
		/***********************************************************
		 *                        Outlets                          *
		 ***********************************************************/
		int outletIndex = 0;
		//dont include sensors yet
		int numOutletOids = snmpOids.size() - 1;
		//each snmp oid object contains response for multiple oids
		for(int i = 0; i < numOutletOids; i++) {
			SNMPOid outletOids = snmpOids.remove(0);
			response = outletOids.getResponse();
			vblCounter = 0;
			//number of outlet objects in specific buffer instance
			int numOutletsProcessed = response.GetVblCount() / NUM_OUTLET_OIDS;
			//loop through outlets in this specific buffer request
			for(int j = 0; j < numOutletsProcessed; j++) {
				vblCounter++;
				byte[] outletAvgPowerBuf = response.GetVblOctet(vblCounter);
				vblCounter++;
				byte[] outletMaxPowerBuf = response.GetVblOctet(vblCounter);
				vblCounter++;
				int outletCurrent = response.GetVblInt(vblCounter);
				vblCounter++;
				int outletState = response.GetVblInt(vblCounter);
				
				//outlet groups match one to one
				long moid = outletGroups[outletIndex].getMoid(); 

				float[] outletAvgPower = Util.processBuffer(outletAvgPowerBuf, _lastBufferTag, _bufferTag, _pdu.getPollingInterval(), POWER_BUFFER_BYTES);
				float[] outletMaxPower = Util.processBuffer(outletMaxPowerBuf, _lastBufferTag, _bufferTag, _pdu.getPollingInterval(), POWER_BUFFER_BYTES);

				AbstractDataCollection[] outletDataCollection = 
					Util.buildAbstractDataCollections(_lastBufferTag, _bufferTag, _pdu.getPollingInterval(), _pdu.getTimeLastReset(), getTimeStop(), moid);

				//IMPORTANT ASSUMPTION: OUTLET POWER DATA COLLECTION == PDU POWER DATA COLLECTION
				ACPowerDataOut[] outletPower = new ACPowerDataOut[pduDataCollection.length];

				for(int k = 0; k < outletPower.length; k++){
					outletPower[k] = new ACPowerDataOut();
					outletPower[k].setAvgPower(outletAvgPower[k]);
					outletPower[k].setMaxPower(outletMaxPower[k]);
				}
				//add power to outlet data collection
				Util.addDataToCollection(outletDataCollection, outletPower);

				//Add Outlet Abs Data
				List<AbstractDataCollection> outletDataVector = Arrays.asList(outletDataCollection);
				_aemDB.addPollingData(outletDataVector);

				//set amp current
				outletGroups[outletIndex].setAmperageUsed(outletCurrent);

				//set outlet state
				outletGroups[outletIndex].getOutlets()[0].setOutletState(SNMPPotenciaDiscoveryExt.translateOutletState(outletState));

				//reserialize to db
				try {
					PollingQueueElement.setResourceData(outletGroups[outletIndex]);
				} catch (AEMException e) {
					e.printStackTrace();
				}
				
				//each outlet group in the response refers to one outlet
				outletIndex++;
			}

		}

		/***********************************************************
		 *                        Sensors                        *
		 ***********************************************************/
		//Humidity, Temperature

		//Last response object -- outlet, sensor, done
		SNMPOid externalSensorOids = snmpOids.remove(0);
		response = externalSensorOids.getResponse();
		vblCounter = 0;
		
		PhysicalSensor[] sensors = Util.getSortedSensor(_pdu);
		/*
		 * sensors come in pairs: the even index is the temperature sensor,
		 * the following odd index is the humidity sensor
		 */
		for(int i = 0; i < _numSensors; i += 2){
			vblCounter++;
			byte[] humidityBuf = response.GetVblOctet(vblCounter);
			vblCounter++;
			byte[] tempBuf = response.GetVblOctet(vblCounter);
			// getSortedSensor must put each monitor's temperature sensor directly before its
			// humidity sensor. Otherwise readings are stored against the wrong moid.
			long moidTemp = sensors[i].getMoid();
			long moidHum = sensors[i + 1].getMoid();
			
			float[] sensorHumidity = Util.processBuffer(humidityBuf, _lastBufferTag, _bufferTag, _pdu.getPollingInterval(), ENVIRONMENT_BUFFER_BYTES);
			float[] sensorTemp = Util.processBuffer(tempBuf, _lastBufferTag, _bufferTag, _pdu.getPollingInterval(), ENVIRONMENT_BUFFER_BYTES);

			AbstractDataCollection[] tempCollection = Util.buildAbstractDataCollections(_lastBufferTag, _bufferTag, _pdu.getPollingInterval(), _pdu.getTimeLastReset(), getTimeStop(), moidTemp);
			AbstractDataCollection[] humCollection = Util.buildAbstractDataCollections(_lastBufferTag, _bufferTag, _pdu.getPollingInterval(), _pdu.getTimeLastReset(), getTimeStop(), moidHum);

			EnvironmentData[] tempData = new EnvironmentData[tempCollection.length];
			
			for(int j = 0; j < tempData.length; j++){
				tempData[j] = new EnvironmentData();
				tempData[j].setAmbientTemp(sensorTemp[j]);
				//keep track of last value for rpt
				if(j +1 == tempData.length){
					// Only the newest sample is kept as the sensor's last value.
					sensors[i].setLastValue(sensorTemp[j]);
				}
			}
			
			Util.addDataToCollection(tempCollection, tempData);

			EnvironmentData[] humData = new EnvironmentData[humCollection.length];
			
			for(int j = 0; j < humData.length; j++){
				humData[j] = new EnvironmentData();
				humData[j].setHumidityPercentage(sensorHumidity[j]);
				//keep track of last value for rpt
				if(j +1 == humData.length){
					sensors[i + 1].setLastValue(sensorHumidity[j]);
				}
			}
			
			Util.addDataToCollection(humCollection, humData);
			
			List<AbstractDataCollection> sensorDataVector = new ArrayList<AbstractDataCollection>();
			
			if(tempCollection.length > 0){
				for(int j = 0; j < tempCollection.length; j++){
					sensorDataVector.add(tempCollection[j]);
				}
			}
			
			if(humCollection.length > 0){
				for(int j = 0; j < humCollection.length; j++){
					sensorDataVector.add(humCollection[j]);
				}
			}
			
			_aemDB.addPollingData(sensorDataVector);

		}
		
		//set polling timestamp
		int lastStopTime = ((AbstractDataCollection[])pduDataCollection.clone())[pduDataCollection.length -1].getTimeStop();
		_pdu.setTimeLastPolled(getTimeStop());
		_pdu.setTimeLastReset(lastStopTime);
		//Correctly set the system buffer tag
		_pdu.setBufferTag(Util.getAdjustedBufferTag(_lastBufferTag, _bufferTag, _pdu.getPollingInterval()));
		
		try {
			PollingQueueElement.setResourceData(_pdu);
		} catch (AEMException e) {
			e.printStackTrace();
		}       

	}

	/**
	 * Besides matching the system OID and the IPDU type, this call records the outlet and sensor
	 * counts that size the OID requests. A null array leaves the previous count unchanged.
	 */
	public boolean isSupported(EnergyManagedResource emr) {
		if(emr.getSNMPOid().equals(_systemOid) == true &&
				emr.getType() == EnergyManagedResource.ResourceType.IPDU) {
			//oid and resource type match
			IPDU pdu = (IPDU)emr;
			PowerUnitOutletGroup[] outletGroups = pdu.getOutletGroups();
			if(outletGroups != null) {
				_numOutlets = outletGroups.length;
			}
			PhysicalSensor[] sensors = pdu.getSensors();
			if(sensors != null) {
				_numSensors = sensors.length;
			}
			
			return true;
		}
		return false;
	}

	/** 
	 * Post-process to be performed on the Associated Device. 
	 * 
	 * @param snmpOids - list of oids to post process
	 */
	@Override
	public void postProcess(List<SNMPOid> snmpOids) {

	}

	/** 
	 * Pre-process to be performed on the Associated Device. 
	 * checks firmware and parts list to make sure the IPDU is still supported
	 * 
	 * @param snmpOids - list of oids to pre-process
	 */
	@Override
	public void preProcess(List<SNMPOid> snmpOids) {
		_pdu = (IPDU)getEmr();
		// The stored tag becomes the baseline that process compares the fresh tag with.
		_lastBufferTag = _pdu.getBufferTag();

		for(int i = 0; snmpOids != null && i < snmpOids.size(); i++) {

			SNMPOid snmpOid = snmpOids.get(i);
			if(snmpOid == null) {
				if(_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, "preProcess null snmpOid i:" + i);
				}
				continue;
			}
			SNMPPDU response = snmpOid.getResponse();
			if(response == null) {
				if(_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, "pre process null response i:" + i);
				}
				continue;
			}
			// Varbinds arrive in the order requested by getPreProcessOids: firmware, part, phase
			// count, starting at index 1.
			int vblCounter = 1;
			String firmwareDuringPolling = response.GetVblString(vblCounter);
			vblCounter++;
			String part = response.GetVblString(vblCounter);

			vblCounter++;
			// The phase count set here sizes the PDU request in getProcessOids, so preProcess must
			// run before it. If this response is missing, the earlier value (initially 0) is kept.
			_phaseCount = response.GetVblInt(vblCounter);
			// A firmware change is raised as an event and stored. If the new level needs updating,
			// metering and polling are switched off for this PDU.
			if (firmwareDuringPolling.compareTo(_pdu.getSoftwareVersion()) != 0) {
				EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_HAS_CHANGED");
				eventData.setMoid(_pdu.getMoid());
				eventData.setTextSubstitutionVariables(new String[] {_pdu.getName(), _pdu.getSoftwareVersion(), firmwareDuringPolling});
				_aemDB.addEventData(eventData);
				_pdu.setSoftwareVersion(firmwareDuringPolling);

				if(Util.isSupportedPDU(part, firmwareDuringPolling) == Util.PDUSupported.FirmwareNeedsUpdated) {
					ResourceCapabilities capabilities = _pdu.getResourceCapabilities();
					capabilities.setPowerMeteringCapable(false);
					capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
					_pdu.setResourceCapabilities(capabilities);
					_pdu.setPollingActive(false);
				}
				try {
					if(_logger.isLoggable(Level.FINEST)) {
						_logger.log(Level.FINEST, "preProcess() - EMR update: " + _pdu.getMoid());
					}
					PollingQueueElement.setResourceData(_pdu);
				}
				catch (com.ibm.aem.common.AEMException e) {
					if(_logger.isLoggable(Level.SEVERE)) {
						_logger.log(Level.SEVERE, "PreProcess() - EMR update failure" + _pdu.getMoid(),e);
					}
				}
			}
		}
	}
}
