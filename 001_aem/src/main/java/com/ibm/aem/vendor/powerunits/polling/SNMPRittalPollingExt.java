/*
 * Polls a chained power unit over SNMP, as either an IPDU or a metering unit, and stores what it
 * reads. isSupported matches the resource and sets chainPosition. Every OID built by
 * getPreProcessOids and getProcessOids depends on that value, so isSupported must run first or
 * position 0 is used. preProcess checks the IPDU's reported sensor count and turns off polling
 * when the count is too low. process reads the response bindings in the same order the OIDs were
 * built, then writes power or environment data to the database.
 */
package com.ibm.aem.vendor.powerunits.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.ResourceCapabilities.SupportLevel;
import com.ibm.aem.polling.Activator;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPRittalPollingExt extends SNMPPollingExtI {

	private static final String CLASSNAME = SNMPRittalPollingExt.class.getName();

	private static Logger logger = Logger
			.getLogger("com.ibm.aem.server.devicediscovery.powerunits");

	/**
	 * Compared against the resource's SNMP OID in isSupported, and used as the prefix of every OID
	 * this class builds.
	 */
	private static final String SYSTEM_OID = "1.3.6.1.4.1.2606.4"; 
	private static final String SYSTEM_OBJECT_OID = "1.3.6.1.4.1.2606.4"; 


	private IPDU pdu = null;


	/**
	 * Last feed readings, kept as fields between polls and summed in process.
	 */
	private int pduPowerLineFeedOne = 0;
	private int pduPowerLineFeedTwo = 0;	
	private static final int CONVERT_KW_TO_WATTS = 1000;

	/**
	 * Offset by 2 inside each OID, so chainPosition 1 yields the subtree "1.3.6.1.4.1.2606.4.2.3".
	 */
	private int chainPosition;

	//reference to the database
	private AemDBServiceI aemDB = Activator.getAemDBService(true);

	public List<SNMPOid> getPostProcessOids() {
		return null;
	}

	public List<SNMPOid> getPreProcessOids() {
		EnergyManagedResource emr = getEmr();
		
		if (emr.getType() == ResourceType.IPDU) {
			List<SNMPOid> preProcessOids = new ArrayList<SNMPOid>();
			SNMPOid pduContainerOid = new SNMPOid();

			// One OID is built here, so preProcess reads the sensor count from binding 1; for
			// chainPosition 0 it is "1.3.6.1.4.1.2606.4.2.2.5.1.0".
			String[] prepduOids = new String[1];
			//.5.1.0 = number of sensors

			prepduOids[0] = (SYSTEM_OID+ "." + 2 + "." + (chainPosition + 2) + ".5.1" + ".0");

			pduContainerOid.setOids(prepduOids);
			preProcessOids.add(pduContainerOid);
			return preProcessOids;
		}
		return null;
	}

	public List<SNMPOid> getProcessOids() {
		EnergyManagedResource emr = getEmr();
		
		//it is an IPDU
		if (emr.getType() == ResourceType.IPDU) {
			List<SNMPOid> processOids = new ArrayList<SNMPOid>();

			SNMPOid pduContainerOid = new SNMPOid();

			String[] pduOids = new String[2];

			// process reads these in this order, so index 2 becomes feed one and index 26 becomes
			// feed two.
			pduOids[0] = (SYSTEM_OID+ "." + 2 + "." + (chainPosition + 2) + ".5.2.1.5.2");
			pduOids[1] = (SYSTEM_OID+ "." + 2 + "." + (chainPosition + 2) + ".5.2.1.5.26");
			
			pduContainerOid.setOids(pduOids);
			processOids.add(pduContainerOid);
			return processOids;
		}

		//it is NOT an IPDU, it is a metering unit

		List<SNMPOid> processOids = new ArrayList<SNMPOid>();

		SNMPOid sensorContainerOid = new SNMPOid();

		// Any resource that is not an IPDU is cast to MeteringUnit; isSupported only accepts these
		// two types.
		MeteringUnit rittalMeter = (MeteringUnit) getEmr();
		PhysicalSensor[] sensorArr = rittalMeter.getSensors();

		// With no sensors the container is still added but gets no OIDs.
		if (sensorArr != null && sensorArr.length > 0) {
			int sensorLength = sensorArr.length;
			String[] sensorOids = new String[sensorLength];
			
			for (int j=0; j<sensorArr.length; j++) {
				PhysicalSensor sensor = sensorArr[j];
				// Each sensor's OID ends with that sensor's own index, and the array order matches
				// the order process walks the sensors.
				sensorOids[j] = SYSTEM_OID+ "." + 2 + "." + (chainPosition + 2) + ".5.2.1." + "5." + sensor.getIndex();
			}
			

			sensorContainerOid.setOids(sensorOids);
		}

		// Exactly one container is always returned, which is the size process requires.
		processOids.add(sensorContainerOid);

		return processOids;


	}

	/**
	 * Returns true only for a matching OID on an IPDU or a metering unit, and records
	 * chainPosition as a side effect; other types return false.
	 */
	public boolean isSupported(EnergyManagedResource emr) {
		if (emr.getSNMPOid().equals(SYSTEM_OID)) {

			if (emr.getType() == ResourceType.IPDU) {
				IPDU pdu = (IPDU) emr;
				
				// The IPDU's unique ID must be a decimal integer; otherwise Integer.parseInt
				// throws NumberFormatException.
				chainPosition = Integer.parseInt(pdu.getUniqueID());
				
				logger.log(Level.FINEST,
						"Rittal isSupported() iPDU: chainPosition is " + chainPosition);
				
				return true;
			}

			//MeteringUnit
			if (emr.getType() == ResourceType.METERING_UNIT) {
				MeteringUnit meterUnit = (MeteringUnit) emr;
				
				chainPosition = meterUnit.getIndex();
				
				logger.log(Level.FINEST,
						"Rittal isSupported() MeteringUnit: chainPosition is " + chainPosition);

				return true;
			}


		}

		return false;
	}

	@Override
	public void postProcess(List<SNMPOid> oids) {

	}

	@Override
	public void preProcess(List<SNMPOid> oids) {

		EnergyManagedResource emr = this.getEmr();

		// Only IPDUs have a pre-process OID, so metering units skip this step.
		if (emr.getType() != ResourceType.IPDU) {
			return;
		}

		pdu = (IPDU) getEmr();

		// A null list makes the loop run zero times.
		for(int i=0; oids != null && i < oids.size(); i++) {
			SNMPOid snmpOid = oids.get(i);

			if (snmpOid == null) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "preProcess null snmpOid i:" + i);

				continue;
			}

			SNMPPDU response = snmpOid.getResponse();

			if (response == null) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE,
							"pre process null response i:" + i);

				continue;
			}

			// Bindings are 1-based here, and the single OID's value is binding 1.
			int vblCounter = 1; //we start at 1 on the pdu
			int sensorCount = response.GetVblInt(vblCounter);
			
			logger.log(Level.FINEST, "Rittal preProcess() iPDU: sensorCount is " + sensorCount);
			
			//need at least 47 sensors -- less means the Rittals are not responding
			if (sensorCount < 47) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST,
							"preProcess() - Incorrect Sensor Count on Rittal Power Unit: ");
				}

				// The IPDU is marked as not power-metering capable and as needing an update, and
				// its polling is stopped. Then it is saved; a save failure is only logged.
				ResourceCapabilities capabilities = pdu
						.getResourceCapabilities();
				
				capabilities.setPowerMeteringCapable(false);
				capabilities.setSupportLevel(SupportLevel.NEEDS_UPDATE);
				pdu.setResourceCapabilities(capabilities);
				
				pdu.setPollingActive(false);

				try {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST,
								"preProcess() - EMR update: "
										+ pdu.getMoid());
					}

					PollingQueueElement.setResourceData(pdu);
				} catch (AEMException e) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE,
								"PreProcess() - EMR update failure"
										+ pdu.getMoid(), e);
					}
				}
			}
		}
	}

	@Override
	public void process(List<SNMPOid> oids) {
		logger.entering(CLASSNAME, "process");

		// Matches the single container from getProcessOids; any other size logs the problem and
		// stores nothing.
		if (oids.size() != 1) {
			logger.log(Level.SEVERE, "Invalid list size");
			return;
		}

		ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();

		// Removing the container leaves the caller's list empty.
		SNMPOid rittalOids = oids.remove(0);
		SNMPPDU response = rittalOids.getResponse();
		
		// The counter is incremented before each read, so the first value comes from binding 1.
		int vblCounter = 0;
		
		if (getEmr().getType() == ResourceType.IPDU) {
			AbstractDataCollection dataColl = new AbstractDataCollection();
		
			try {
				vblCounter++;
				// For example, readings of 3 and 4 give an average power of 7000.
				pduPowerLineFeedOne = response.GetVblInt(vblCounter);
				
				vblCounter++;
				pduPowerLineFeedTwo = response.GetVblInt(vblCounter);
				
				logger.log(Level.FINEST, "SNMPRittalPollingExt.process() pduPower: " + (pduPowerLineFeedOne + pduPowerLineFeedTwo));
			
				ACPowerDataOut powerData = new ACPowerDataOut();
			
				// Both feed readings are scaled by the same factor before summing, so feed values
				// of 3 and 4 (kW) give an average power of 7000 (W).
				powerData.setAvgPower((CONVERT_KW_TO_WATTS*pduPowerLineFeedOne) + (CONVERT_KW_TO_WATTS*pduPowerLineFeedTwo));
				
				dataColl.addData(powerData);
			
				// Start and stop are both set to the poll's stop time, so the sample has no
				// duration.
				dataColl.setTimeStart(getTimeStop());
				dataColl.setTimeStop(getTimeStop());
				dataColl.setMoid(getMoid());
				_pollingData.add(dataColl);
							
			} catch (Exception e) {
				// Any failure, such as a null response, is logged only at FINEST and adds no data,
				// so the later database write and last-polled update are skipped.
				logger.log(Level.FINEST, "Could not retrieve device data for " + getEmr().getMoid());
			}

		} else {
				
			MeteringUnit rittalMeter = (MeteringUnit) getEmr();
			
			PhysicalSensor[] sensorArr = rittalMeter.getSensors();

			if (sensorArr != null && sensorArr.length > 0) {

				// Sensor j reads binding j+1, the same order getProcessOids used.
				for (int j=0; j<sensorArr.length; j++) {
						
					AbstractDataCollection dataColl = new AbstractDataCollection();
					EnvironmentData environData = new EnvironmentData();

					
					PhysicalSensor sensor = sensorArr[j];
					PhysicalSensor.SensorType sensorType = sensor.getSensorType();
					
					vblCounter++;
					int sensorValue = response.GetVblInt(vblCounter);
					
					logger.log(Level.FINEST, "Rittal process() MeteringUnit: sensorValue is " + sensorValue);


					// Only humidity and temperature sensors get a value, and their last value is
					// updated; other types add an empty EnvironmentData.
					if (sensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY) {
						environData.setHumidityPercentage(Float.valueOf(sensorValue));
						sensor.setLastValue(Float.valueOf(sensorValue));
					}
					
					if (sensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {
						environData.setAmbientTemp(Float.valueOf(sensorValue));
						sensor.setLastValue(Float.valueOf(sensorValue));
					}

					dataColl.addData(environData);
					
					if (dataColl.getSize() > 0) {
						dataColl.setMoid(sensor.getMoid());
						dataColl.setTimeStart(getTimeStop());
						dataColl.setTimeStop(getTimeStop());
	
						_pollingData.add(dataColl);
					}
				}
			}
		}
	
		// Data is stored, and the resource's last-polled time updated, only when at least one
		// collection was built.
		if (_pollingData.size() > 0) {
			getDbService().addPollingData(_pollingData);
			getEmr().setTimeLastPolled(getTimeStop());
			try {
				// A failure to save the resource is logged without the exception, and the polling
				// data stays stored.
				PollingQueueElement.setResourceData(getEmr());
			} catch (AEMException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "setResourceData moid=" + getEmr().getMoid());
				 
			}
		}
	}
}
