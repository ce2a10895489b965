package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class extend the abstract class SNMPPollingExtI to provide 
 * polling for metered PDU model. 
 */
public class SNMPEatonPWMonitoredPollingExt extends SNMPPollingExtI{

	private static String PACKAGENAME = SNMPEatonPWMonitoredPollingExt.class.getPackage().getName();
	private static Logger logger = Logger.getLogger(PACKAGENAME);

	private enum OidIndex{
		UNIT_VERSION,
		CT_OID
	};


	/**
	 * Element 0 is the version, and elements 1 to 8 are the outlet groups. The group number is the
	 * second-to-last OID component, which getSensorIndex relies on.
	 */
	private static final String[] pollingOIDs = {
		"1.3.6.1.4.1.17373.3.1.2.0",   //Version
		"1.3.6.1.4.1.17373.3.2.1.0",   //Current of Outlet Group 1
		"1.3.6.1.4.1.17373.3.2.2.0",   //Current of Outlet Group 2
		"1.3.6.1.4.1.17373.3.2.3.0",   //Current of Outlet Group 3
		"1.3.6.1.4.1.17373.3.2.4.0",   //Current of Outlet Group 4
		"1.3.6.1.4.1.17373.3.2.5.0",   //Current of Outlet Group 5
		"1.3.6.1.4.1.17373.3.2.6.0",   //Current of Outlet Group 6
		"1.3.6.1.4.1.17373.3.2.7.0",   //Current of Outlet Group 7
		"1.3.6.1.4.1.17373.3.2.8.0"    //Current of Outlet Group 8
	};

	public SNMPEatonPWMonitoredPollingExt() {
		super();
	}

	public List<SNMPOid> getPostProcessOids() {
		return null;
	}

	public List<SNMPOid> getPreProcessOids() {
		return null;
	}

	public List<SNMPOid> getProcessOids() {
		SNMPOid theOIDs = new SNMPOid();
		theOIDs.setGet(true);
		theOIDs.setOids(pollingOIDs);
		ArrayList<SNMPOid> returnOids = new ArrayList<SNMPOid>();
		returnOids.add(theOIDs);
		return returnOids;
	}

	public void postProcess(List<SNMPOid> oids) {

	}

	public void preProcess(List<SNMPOid> oids) {
	}

	/**
	 * Turns one poll into a power sample per sensor plus a PDU total. It also raises an event when
	 * the firmware string differs from the stored one. A response with an error, or a missing
	 * response, stops processing before anything is stored.
	 */
	public void process(List<SNMPOid> snmpAnswers) {
		String firmwareVersion;
		int deciamps;
		int numSensor;
		int timeStart;
		int numOids;    
		int totalAmps, totalPow;
		String oid;
		if (snmpAnswers == null) {
			logger.severe("There's no answer data to process!");
			return;
		}

		IPDU emr = (IPDU)getEmr();
		if (emr == null) {
			logger.severe("I was given no EMR!");
			return;
		}

		PhysicalSensor sensors[]=getOrderedPhysicalSensors(emr);
		if (sensors == null || sensors.length == 0) {
			logger.warning("Polling called before discovery is complete, or otherwise there are no Sensors");
			return;	
		}

		if (logger.isLoggable(Level.FINE)) logger.fine("There are " + sensors.length + " outlet groups in the PDU (as reported by the EMR)");

		timeStart = emr.getTimeLastPolled();
		// A value of -1 marks a resource never polled before, so the first interval is taken as
		// one unit before the stop time.
		if (timeStart == -1){
			timeStart = getTimeStop() - 1;   
		}

		// The totals are not reset per answer, so if there are several SNMPOid answers, later PDU
		// totals include earlier ones.
		totalAmps  =0;
		totalPow   =0;

		ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
		AbstractDataCollection dataColl;

		//Iterate the SNMP answers
		for (SNMPOid ans: snmpAnswers) {      
			if (ans == null) {
				logger.warning("Got an empty SNMPOid object.");
				continue;          
			}

			SNMPPDU response = ans.getResponse();   
	
			numOids = 0;
			if (response != null) {
				numOids = response.GetVblCount();
				if (response.getErr() != 0) {
					logger.log(Level.SEVERE,"There is a problem with the response, returning error = "+response.getErr());
					return;
				}
				firmwareVersion = "";
				for (int j=1; j<=numOids;j++) {
					oid       = response.GetVblItemName(j);
					// The version OID is compared by name, not by position, so the varbind order
					// in the reply does not matter.
					if (oid.equalsIgnoreCase(pollingOIDs[OidIndex.UNIT_VERSION.ordinal()])) {
						firmwareVersion = response.GetVblString(j);
					} else {
						deciamps  = response.GetVblInt(j);
						numSensor = getSensorIndex(oid);
						// Negative readings are skipped. The upper bound keeps the index within
						// the sensor array, but a sensor number of 0 would index -1.
						if (deciamps>=0 && numSensor <= sensors.length) {
				
							dataColl = new AbstractDataCollection();
							dataColl.setTimeStart(timeStart);
							dataColl.setTimeStop(getTimeStop());   
							dataColl.setMoid(sensors[numSensor-1].getMoid());
							
							ACPowerDataOut sensorPow =new ACPowerDataOut();
							// Power is the deciamp reading times the sensor voltage, divided by 10.
							// For example, 25 deciamps at 230 gives 575.
							sensorPow.setAvgPower(deciamps * sensors[numSensor-1].getVoltage() / 10);
							dataColl.addData(sensorPow);
							
							_pollingData.add(dataColl);
				
							sensors[numSensor-1].setLastValue(deciamps);
							totalAmps += deciamps;
							totalPow  += (deciamps * sensors[numSensor-1].getVoltage() / 10);
						}
					}
	
				}
				dataColl = new AbstractDataCollection();
				dataColl.setTimeStart(timeStart);
				dataColl.setTimeStop(getTimeStop()); 
				dataColl.setMoid(emr.getMoid());

				ACPowerDataOut PDUPower =new ACPowerDataOut();
				PDUPower.setAvgPower(totalPow);				
				dataColl.addData(PDUPower);
                
                // Check if firmware has been changed. 
                // If installed firmware version has changed then firmware changed event needs to be posted and 
                // stored version in the resource data set to current one.
     			if (!firmwareVersion.equalsIgnoreCase(emr.getSoftwareVersion())) {
					logger.log(Level.SEVERE,"The firmaware version has changed form "+emr.getSoftwareVersion()+" to "+firmwareVersion);
					EventData eventData=EventDataDefaults.getEventData("EVENT_PDU_SOFTWARE_CHANGED");
					eventData.setMoid(emr.getMoid());
					eventData.setTextSubstitutionVariables(new String[]{emr.getName()});
					AbstractData abstractEvent = new AbstractData();
					abstractEvent.addEvent(eventData);
					dataColl.addData(abstractEvent);
					emr.setSoftwareVersion(firmwareVersion);
					}
				_pollingData.add(dataColl);
			} else {
				logger.severe("SNMP Response from device is null, aborting processing");
				return;
			}
		}

		if (_pollingData.size() >0) {
			getDbService().addPollingData(_pollingData);
		}

		// The last-polled time is advanced even if no sample was collected.
		emr.setTimeLastPolled(getTimeStop());

		try {
			PollingQueueElement.setResourceData(emr);
		} catch (AEMException e) {
			logger.severe("An exception occurred while updating the IPDU data: " + e.toString() + "\n\n"
					+ "The database might be corrupted or a bad error happened while polling.");
		}

	}

	public boolean isSupported(EnergyManagedResource emr) {    
		return true;
	}

	/**
	 * This method takes the OID's second to last dot-separated component as the sensor number.
	 * @param oid The SNMP OID whose second to last element is returned as an integer.
	 * @return The sensor index (as enumerated in the data sheets and not zero-indexed).
	 */
	private static int getSensorIndex(String oid) {
		
		int lastDot = oid.lastIndexOf(".");
		if (lastDot<0) {
			logger.severe("Cannot find last dot in OID: " + oid);
			throw new RuntimeException("Cannot find last dot in OID: " + oid);
		}
		int beforeDot = oid.lastIndexOf(".",lastDot-1);
		if (beforeDot<0) {
			logger.severe("Cannot find second to last dot in OID: " + oid);
			throw new RuntimeException("Cannot find second to last dot in OID: " + oid);
		}

		if (logger.isLoggable(Level.FINEST)) logger.finest("For OID " + oid + " the sensor number is " + oid.substring(beforeDot+1,lastDot));

		return Integer.parseInt(oid.substring(beforeDot+1,lastDot));


	}

	/**
	 * Get the physical sensors from the EMR, ordered by their reported sensor index.
	 * @param emr The EMR whose sensors array is iterated over.
	 * @return The physical sensors array from the EMR, ordered by the sensor index.
	 */
	private PhysicalSensor[] getOrderedPhysicalSensors(IPDU emr) {
		PhysicalSensor sensors[] = emr.getSensors();
		if (sensors == null) {
			return null;
		}

		// Slot i holds the sensor with index i+1. A sensor whose index is out of range is only
		// logged and leaves its slot null.
		PhysicalSensor sensorsOrdered[] = new PhysicalSensor[sensors.length];

		for (int i = 0; i < sensors.length; i++) {
			try {
				sensorsOrdered[sensors[i].getIndex()-1] = sensors[i];
			} catch (ArrayIndexOutOfBoundsException e) {
				logger.severe("An exception ocurred when reading the indexes from the Sensors.");
			}
		}

		return sensorsOrdered;
	}

}
