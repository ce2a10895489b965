/*
 * Polls one power distribution unit over SNMP in stages run by the base handler. isSupported
 * matches the resource by its system object OID and IPDU type, and stores the daisy-chain
 * position, sensor count and outlet count in instance fields; every OID built later ends with that
 * position. getPreProcessOids and preProcess read firmware, power factor and voltage, and when the
 * firmware level is too low they raise a software-level event and stop polling. getProcessOids
 * builds containers for device power, outlet power and, if sensors exist, temperatures, and
 * process consumes them in that order and stores the readings. isSupported must run before the OID
 * builders, and preProcess before process, which reads sensors from the resource that preProcess
 * caches.
 */
package com.ibm.aem.vendor.powerunits.polling;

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
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.polling.Activator;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPAvocentPMPDUPollingExt extends SNMPPollingExtI {
    private static final String CLASSNAME = SNMPAPCRackPDUPollingExt.class.getName();
    private static Logger logger = Logger.getLogger(
            "com.ibm.aem.server.devicediscovery.powerunits");

    /**
     * Each suffix below is appended to this base and then followed by the daisy-chain position,
     * e.g. SYSTEM_OID + PDU_MODEL + 2 gives "1.3.6.1.4.1.10418.17.2.5.3.1.5.1.2".
     */
    private static final String SYSTEM_OID = "1.3.6.1.4.1.10418.17";
    private static final String SYSTEM_OBJECT_OID = SYSTEM_OID + ".2";
    private static final String PDU_FIRMWARE_VERSION = ".2.5.3.1.7.1.";
    private static final String PDU_MODEL = ".2.5.3.1.5.1.";
    private static final String PDU_NUMBER_OUTLET = ".2.5.3.1.8.1.";
    private static final String PDU_NAME = ".2.5.3.1.3.1.";
    private static final String PDU_VOLTAGE = ".2.5.3.1.70.1.";
    private static final String PDU_POWER_FACTOR = ".2.5.3.1.80.1.";

    //power
    private static final String PDU_OVERALL_POWER = ".2.5.3.1.60.1.";
    /**
     * Outlet OIDs add ".n" after the position, where n is the outlet number counted from 1.
     */
    private static final String OUTLET_POWER = ".2.5.5.1.60.1.";
    
    //temperature
    private static final String TEMP_SENSOR_ONE_VALUE = ".2.5.3.1.17.1.";
    private static final String TEMP_SENSOR_TWO_VALUE = ".2.5.3.1.19.1.";
    private static final String TEMP_SENSOR_THREE_VALUE = ".2.5.3.1.21.1.";

    /**
     * Set by preProcess from getEmr(), and read again by process for its sensor list.
     */
    private IPDU pdu = null;
    private AemDBServiceI aemDB = Activator.getAemDBService(Boolean.TRUE);
    /**
     * Stays -1 until isSupported parses the resource's unique ID.
     */
    private int daisyChainPosition = -1;
    /**
     * Also decides whether a third container is built, and whether process expects three
     * containers or two.
     */
    private int noTempSensors = -1;
    private int powerFactor = -1;
    private int pduVoltage = -1;

    /**
     * Sizes both the outlet OID array and the outlet loop in process; with 0 the outlet container
     * holds an empty array.
     */
    private int numOutlets = 0;
    private float pduPower = 0.0f;
    /**
     * Static, so it is held at class level and rewritten on each getPreProcessOids call.
     */
    private static String[] preProcOIDs;

    private static final int AMPERAGECAPACITY = 16;

    public SNMPAvocentPMPDUPollingExt() {
    }

    @Override
	public List<SNMPOid> getPostProcessOids() {
        return null;
    }

    @Override
	public List<SNMPOid> getPreProcessOids() {
        // preProcess reads variable bindings 1 to 6 in this same order, so the order here must not
        // change.
        preProcOIDs = new String[] {
        		SYSTEM_OID+PDU_FIRMWARE_VERSION+daisyChainPosition, 
        		SYSTEM_OID+PDU_MODEL+daisyChainPosition, 
        		SYSTEM_OID+PDU_NUMBER_OUTLET+daisyChainPosition,
        		SYSTEM_OID+PDU_NAME+daisyChainPosition, 
        		SYSTEM_OID+PDU_VOLTAGE+daisyChainPosition, 
        		SYSTEM_OID+PDU_POWER_FACTOR+daisyChainPosition
        };
        List<SNMPOid> preProcessOids = new ArrayList<SNMPOid>();
        // All six OIDs share one container, so one response carries them together.
        SNMPOid oid = new SNMPOid();
        oid.setOids(preProcOIDs);
        preProcessOids.add(oid);

        return preProcessOids;
    }

    @Override
	public List<SNMPOid> getProcessOids() {
        List<SNMPOid> processOids = new ArrayList<SNMPOid>();


        //Overall PDU Power
        SNMPOid pduContainerOid = new SNMPOid();
        // Becomes element 0 of the list, which process removes first.
        String[] pduOids = new String[1 * 1];
        int counter = -1;
        pduOids[++counter] = SYSTEM_OID + PDU_OVERALL_POWER + daisyChainPosition;
        pduContainerOid.setOids(pduOids);
        processOids.add(pduContainerOid);


        // One OID per outlet; position 1 with 3 outlets gives ...60.1.1.1, ...60.1.1.2 and
        // ...60.1.1.3.
        String[] outletOids = new String[numOutlets * 1];
        //Outlet Power
        SNMPOid outletContainerOid = new SNMPOid();
        counter = -1;
        for (int i = 0; i < numOutlets; i++) {
            outletOids[++counter] =
                    SYSTEM_OID + OUTLET_POWER + daisyChainPosition +
                            "." + (i + 1);
        }
        outletContainerOid.setOids(outletOids);
        
        if(logger.isLoggable(Level.FINEST)) {	
            logger.log(Level.FINEST, "Outlet oids to poll: " + outletContainerOid.toString());
        }

        processOids.add(outletContainerOid);

        //temperature sensors
        if (noTempSensors > 0) {
            SNMPOid sensorContainerOid = new SNMPOid();
            counter = -1;
            String[] sensorOids = new String[noTempSensors];

            for (int i = 0; i < noTempSensors; i++) {
                if (i == 0) {
                    sensorOids[++counter] =
                            SYSTEM_OID + TEMP_SENSOR_ONE_VALUE + daisyChainPosition;
                }
                if (i == 1) {
                    sensorOids[++counter] =
                            SYSTEM_OID + TEMP_SENSOR_TWO_VALUE + daisyChainPosition;
                }
                if (i == 2) {
                    sensorOids[++counter] =
                            SYSTEM_OID + TEMP_SENSOR_THREE_VALUE + daisyChainPosition;
                }
            }
            sensorContainerOid.setOids(sensorOids);
            if(logger.isLoggable(Level.FINEST)) {	
                logger.log(Level.FINEST, "Sensor oids to poll: " + sensorContainerOid.toString());
            }
            processOids.add(sensorContainerOid);
        }

        return processOids;
    }

    @Override
	public boolean isSupported(EnergyManagedResource emr) {

        // Both the exact OID and the IPDU type must match; a match also stores values that the OID
        // builders read later.
        if (emr.getSNMPOid().equals(SYSTEM_OBJECT_OID) &&
                emr.getType() == EnergyManagedResource.ResourceType.IPDU) {
            IPDU pdu = (IPDU) emr;
            // The unique ID must be an integer, or parseInt throws NumberFormatException.
            daisyChainPosition = Integer.parseInt(pdu.getUniqueID());
            PhysicalSensor[] sensorArr = pdu.getSensors();
            noTempSensors = sensorArr.length;
            PowerUnitOutletGroup[] outletGroups = pdu.getOutletGroups();
            // A null outlet array leaves numOutlets at its previous value, which starts at 0.
            if (outletGroups != null) {
                numOutlets = outletGroups.length;
            }
            return true;
        }
        return false;
    }

    @Override
	public void postProcess(List<SNMPOid> oids) {
    }

    @Override
	public void preProcess(List<SNMPOid> oids) {
        pdu = (IPDU) getEmr();
        // A null list means no passes, and null entries or responses are logged and skipped.
        for (int i = 0; oids != null && i < oids.size(); i++) {
            SNMPOid snmpOid = oids.get(i);
            if (snmpOid == null) {

                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "preProcess null snmpOid i:" + i);
                }
                continue;
            }

            SNMPPDU response = snmpOid.getResponse();
            if (response == null) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "pre process null response i:" + i);
                }
                continue;
            }

            // Bindings are numbered from 1; model, outlet count and name are read only to keep the
            // order and are not kept.
            int vblCounter = 1;
            String firmwareDuringPolling = response.GetVblString(vblCounter);  // firmware
            vblCounter++;
            response.GetVblString(vblCounter);  // model number
            vblCounter++;
            response.GetVblInt(vblCounter); // # of outlets
            vblCounter++;
            response.GetVblString(vblCounter);  // PDU Name
            vblCounter++;
            powerFactor = response.GetVblInt(vblCounter);
            vblCounter++;
            pduVoltage = response.GetVblInt(vblCounter);

            // On unsupported firmware, the event records the change, the resource takes the new
            // version, metering is turned off, support is marked NEEDS_UPDATE and polling stops.
            if (!supportedPollingFirmware(firmwareDuringPolling)) {

                // fire off an event:
                EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_HAS_CHANGED", pdu.getMoid());
                eventData.setMoid(pdu.getMoid());
                // The previous version must be read here, before setSoftwareVersion below
                // overwrites it.
                eventData.setTextSubstitutionVariables(new String[]{pdu.getName(), pdu.getSoftwareVersion(), firmwareDuringPolling});
                aemDB.addEventData(eventData);
                // set the new software version
                pdu.setSoftwareVersion(firmwareDuringPolling);

                // set some information on the pdu:
                ResourceCapabilities capabilities = pdu.getResourceCapabilities();
                capabilities.setPowerMeteringCapable(false);
                capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
                pdu.setResourceCapabilities(capabilities);
                pdu.setPollingActive(false);
                try {
                    if(logger.isLoggable(Level.FINEST)) {	
                        logger.log(Level.FINEST, "preProcess() - EMR update: " + pdu.getMoid());	
                    }
                    // A failed update is logged, not rethrown, so the loop goes on.
                    PollingQueueElement.setResourceData(pdu);
                } catch (AEMException e) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.log(Level.SEVERE, "PreProcess() - EMR update failure" + pdu.getMoid(), e);
                    }
                }
            }
        }

    }

    @Override
	public void process(List<SNMPOid> oids) {
        logger.entering(CLASSNAME, "process");

        // device and outlet containers, plus one for the sensors if there are any
        int expectedListSize = noTempSensors > 0 ? 3 : 2;
    	if (oids.size() != expectedListSize) {
            logger.log(Level.SEVERE, "Invalid list size");
            return;
        }

        // process power for entire device
        SNMPOid pduOids = oids.remove(0);
        SNMPPDU response = pduOids.getResponse();
        int vblCounter = 0;
        IPDU avocentPDU = (IPDU) getEmr();

        ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
        
        AbstractDataCollection dataColl = new AbstractDataCollection();
        try {
        	vblCounter++;
        	// The integer reply is divided by ten, e.g. 1234 becomes 123.4.
        	pduPower = (float) (response.GetVblInt(vblCounter) / 10.0);
        	logger.log(Level.FINEST, "SNMPAvocentPMPDUPollingExt.process() outletGroup: " + pduPower);
        	
        	ACPowerDataOut powerData = new ACPowerDataOut();
        	powerData.setAvgPower(pduPower);
        	dataColl.addData(powerData);
        	// Start and stop are both the poll's stop time, so each record is one instant.
        	dataColl.setTimeStart(getTimeStop());
        	dataColl.setTimeStop(getTimeStop());
        	dataColl.setMoid(getMoid());
        	_pollingData.add(dataColl);	
		} catch (Exception e) {
    		logger.log(Level.FINEST, "Could not retrieve device data for " + getEmr().getMoid());
		}
		
    	
        

        // process power for outletgroups
		try {
			
			// Outlet i is read from binding i+1 and paired with outletGroups[i], so both must
			// follow the order used to build the OIDs.
			SNMPOid outletOids = oids.remove(0);
	        response = outletOids.getResponse();
	        vblCounter = 0;
	
	        PowerUnitOutletGroup[] outletGroups = avocentPDU.getOutletGroups();
	        
	        for (int i = 0; i < numOutlets; i++) {
	        	int outletOffset = i + 1;
	
	        	
				PowerUnitOutletGroup outletGroup = outletGroups[i];
	            logger.log(Level.FINEST,
	                       "SNMPAvocentPMPDUPollingExt.process() outletGroup: " + outletGroup);
				AbstractDataCollection dataCollOutletGrp = new AbstractDataCollection();
				dataCollOutletGrp.setTimeStart(getTimeStop());
				dataCollOutletGrp.setTimeStop(getTimeStop());
				dataCollOutletGrp.setMoid(outletGroup.getMoid());	 
				float outletPower = (float) (response.GetVblInt(outletOffset) / 10.0);
	
	            logger.log(Level.FINEST,
	                       "SNMPAvocentPMPDUPollingExt.process() outletPower: " + outletPower);
	
				ACPowerDataOut powerDataOutlet = new ACPowerDataOut();			
				powerDataOutlet.setAvgPower(outletPower);				
				dataCollOutletGrp.addData(powerDataOutlet);

				_pollingData.add(dataCollOutletGrp);
			}
		} catch (Exception e) {
    		logger.log(Level.FINEST, "Could not retrieve device data for " + getEmr().getMoid());
		}
      

      //process temperature sensors
		try {
			if(noTempSensors > 0) {
				SNMPOid sensorOids = oids.remove(0);
				response = sensorOids.getResponse();
				vblCounter = 0;

				// Uses the pdu cached by preProcess, not avocentPDU.
				PhysicalSensor[] sensorArr = pdu.getSensors();
				for(int j=0; j<sensorArr.length; j++) {
					PhysicalSensor sensor = sensorArr[j];
					int sensorOffset = j + 1;
					// Sensor j is read from binding j+1.
					int sensorTemp = response.GetVblInt(sensorOffset);
					logger.log(Level.FINEST,
				               "SNMPAvocentPMPDUPollingExt.process(): " +
				                 sensorTemp);
					dataColl = new AbstractDataCollection();
					EnvironmentData environData = new EnvironmentData();
					// Integer division drops the fraction, e.g. 235 gives 23.
					environData.setAmbientTemp(sensorTemp/10);
					dataColl.addData(environData);
					sensor.setLastValue(sensorTemp/10);
					if(dataColl.getSize() > 0) {
						dataColl.setTimeStart(getTimeStop());
						dataColl.setTimeStop(getTimeStop());
						dataColl.setMoid(sensor.getMoid());
						_pollingData.add(dataColl);
					}
				}
			}
		} catch (Exception e) {
    		logger.log(Level.FINEST, "Could not retrieve sensor data for " + getEmr().getMoid());
		}
		
		
        // process complete

        if (_pollingData.size() > 0) {
            getDbService().addPollingData(_pollingData);
            getEmr().setTimeLastPolled(getTimeStop());
            try {
				PollingQueueElement.setResourceData(getEmr());
			} catch (AEMException e) {
	            if(logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "setResourceData moid=" + getEmr().getMoid());
                }
			}
        }

    }

    /**
     * Compares the second dot-separated field with 3, so "2.1.0" gives 1 and is unsupported, while
     * "2.3" gives 3 and is supported. A string without a dot throws ArrayIndexOutOfBoundsException
     * and a non-numeric field throws NumberFormatException, and neither is caught here.
     */
    private boolean supportedPollingFirmware(String firmwareLvl) {
        String sp1[] = firmwareLvl.split("\\.");

        logger.log(Level.FINEST, "SNMPAvocentPMPDUPollingExt.supportedFirmware(): " +
                                 sp1[1]);
        int t = Integer.parseInt(sp1[1]);
        logger.log(Level.FINEST, "SNMPAvocentPMPDUPollingExt.supportedFirmware(): " +
                                 t);


        if (t < 3)
            return false;
        else
            return true;
    }
}
