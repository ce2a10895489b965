package com.ibm.aem.vendor.powerunits.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.polling.Activator;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPOutletSwitchableI;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.vendor.powerunits.devicediscovery.SNMPAPCRackPDUDiscoveryExt;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polling extension for APC rack PDUs. numOutlets is set by isSupported and pdu is set by
 * preProcess, so both must run before getProcessOids and process.
 */
public class SNMPAPCRackPDUPollingExt extends SNMPPollingExtI implements SNMPOutletSwitchableI {

    private static final String    CLASSNAME = SNMPAPCRackPDUPollingExt.class.getName();
	
	private static Logger          logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.powerunits");

    // The OID for APC Rack PDU SNMP agent
	private static final String    SYSTEM_OID = "1.3.6.1.4.1.318.1";
	/**
	 * Only resources with this system object OID and of type IPDU are accepted by isSupported.
	 */
	private static final String    SYSTEM_OBJECT_OID = "1.3.6.1.4.1.318.1.3.4.5";
    private IPDU                   pdu = null;
    private AemDBServiceI          aemDB = Activator.getAemDBService(Boolean.TRUE);
    private int                    powerFactor = -1;
    private int                    pduVoltage = -1;
    private int                    numOutlets = 0;
    private int                    pduPower = 0;

    // values written to the outlet state OID
    public static final short OUTLET_ON_VALUE = 1;
    public static final short OUTLET_OFF_VALUE = 2;
    public static final short OUTLET_REBOOT_VALUE = 3;
    
    /**
     * This suffix is appended to SYSTEM_OID, e.g. outlet 3 gives
     * "1.3.6.1.4.1.318.1.1.12.3.3.1.1.4.3", which is the same table that getProcessOids polls for
     * controlled PDUs.
     */
    private static final String OUTLET_STATE_OID = ".1.12.3.3.1.1.4";
	
    // get all of the current data 
    private static final String[] preProcOIDs = { 
        "1.3.6.1.4.1.318.1.1.12.1.3.0",     // firmware rev
        "1.3.6.1.4.1.318.1.1.12.1.5.0",
        "1.3.6.1.4.1.318.1.1.12.1.8.0",
        "1.3.6.1.4.1.318.1.1.12.1.1.0",
        "1.3.6.1.4.1.318.1.1.12.1.17.0",    // power factor in thousandths
        "1.3.6.1.4.1.318.1.1.12.1.15.0"     // voltage
        
    };
      

	
	/**
     * Returns the OIDs to be requested for post-processing.
     * 
     * @return null, no post-processing data is collected
     */
    public List<SNMPOid> getPostProcessOids() {
    	return null;
    }

	
	/**
     * Returns the OIDs to be requested for pre-processing.
     * 
     * @return List<SNMPOid>      firmware and PDU identification OIDs
     */
	public List<SNMPOid> getPreProcessOids() {
		//Collection data:
		// see if the firmware version has changed
		ArrayList<SNMPOid> preProcessOids = new ArrayList<SNMPOid>();
        SNMPOid oid = new SNMPOid();
        oid.setOids(preProcOIDs);
        preProcessOids.add(oid);
        
        return preProcessOids; 
	}

	
	/**
     * Returns the OIDs for those parameters to be processed during
     * polling.
     * 
     * @return List<SNMPOid>      OIDs relevant to this data collection adapter
     */
	public List<SNMPOid> getProcessOids() {
		//Collection data:
		List<SNMPOid> processOids = new ArrayList<SNMPOid>();
        int counter = -1;
        
		SNMPOid pduContainerOid = new SNMPOid();
		
		// get the total PDU power
        String[] pduOids = new String[1];
	    counter++; pduOids[counter] = "1.3.6.1.4.1.318.1.1.12.1.16.0";
	    pduContainerOid.setOids(pduOids);
	    processOids.add(pduContainerOid);
	    
	    
	    // get the amperage (monitored PDU) or state (controlled PDU) of each outlet 
        String[] outletOids = new String[(numOutlets * 1)];
        
		SNMPOid outletContainerOid = new SNMPOid();
		
		// pdu is null here unless preProcess has already run, and that causes a
		// NullPointerException.
		String pduUniqueID = pdu.getUniqueID();
		if(pduUniqueID != null) {
			if(pduUniqueID.equals("APCMonitoredPDU")) {
				counter = -1;
				for (int i = 0; i < numOutlets; i++) {
					counter++; outletOids[counter] = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.7." + (i+1);
				}
			} else if(pduUniqueID.equals("APCControlledPDU")) {
				counter = -1;
				for (int i = 0; i < numOutlets; i++) {
					counter++; outletOids[counter] = "1.3.6.1.4.1.318.1.1.12.3.3.1.1.4." + (i+1);
				}
			}
		}
		
		outletContainerOid.setOids(outletOids);
		
		if(logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Outlet oids to poll: "+outletContainerOid.toString());
		}
		
	    processOids.add(outletContainerOid);
	    
	    return processOids;
	}

	
	/**
     * Builds the SNMP set request for changing the state of an outlet.  
     *        
     * @param outlet       Outlet to set
     * @param outletState  Outlet state for the given outlet
     * @return             SNMP set request
     */
	public SNMPOid getSetOutletStateOID(PowerUnitOutlet outlet, PowerUnitOutlet.OutletState outletState ){
		
		SNMPOid rc = null;
		// Any state other than OFF or CYCLING, including null, is written as ON.
		Integer apcRackPDUOutletState = new Integer(OUTLET_ON_VALUE);
		
		if ( outletState == PowerUnitOutlet.OutletState.OFF ){
			apcRackPDUOutletState = new Integer(OUTLET_OFF_VALUE);
		}else if ( outletState == PowerUnitOutlet.OutletState.CYCLING ){
			apcRackPDUOutletState = new Integer(OUTLET_REBOOT_VALUE);
		}
		
		Hashtable<String,Object> oidVals = new Hashtable<String,Object>();
		oidVals.put(SYSTEM_OID+OUTLET_STATE_OID+"."+outlet.getIndex(),apcRackPDUOutletState);
		rc = new SNMPOid();
		rc.setGet(false);
		rc.setVals(oidVals);
	
		return rc;
	}
	
	/**
     * Check if this plugin supports rebooting outlets of the PDU.
     * 
     * @return     True if the plugin handles outlet rebooting 
     */
	public boolean supportsOutletRebooting() {
		boolean rc = true;
		
		return rc;
	}
	
	/**
     * Check if the plugin handles the given AEM Java object type.
     * 
     * @param     emr       An EnergyManagedResource object
     * @return    True if the SNMPXXPollingExtI class supports
     *            the specific features of the object
     */
	public boolean isSupported(EnergyManagedResource emr){
		if ( emr.getSNMPOid().equals(SYSTEM_OBJECT_OID) &&
			 emr.getType() == EnergyManagedResource.ResourceType.IPDU ) {
			IPDU pdu = (IPDU) emr;
			PowerUnitOutletGroup[] outletGroups = pdu.getOutletGroups();
			if(outletGroups != null) {
			    // A resource with no outlet groups keeps the previous numOutlets from an earlier
			    // resource.
			    this.numOutlets = outletGroups.length;
			}
			return true;
		}

		return false;
	}
	
	/**
     * do any post-processing on the SNMP data
     * 
     * @param oids Array of SNMP responses containing various hardware data
     */
	public void postProcess(List<SNMPOid> oids) {
		// no post processing
	}

	/**
     * do any pre-processing on the SNMP data
     * 
     * @param oids Array of SNMP responses containing various hardware data
     */
	public void preProcess(List<SNMPOid> oids) {
		pdu = (IPDU)getEmr();
		for(int i=0; oids != null && i<oids.size(); i++) {
			SNMPOid snmpOid = oids.get(i);
			if(snmpOid == null) {
				if(logger.isLoggable(Level.SEVERE)) {
				    logger.log(Level.SEVERE, "preProcess null snmpOid i:" + i);
				}
				continue;
			}
			SNMPPDU response = snmpOid.getResponse();
			if(response == null) {
				if(logger.isLoggable(Level.SEVERE)) {
				    logger.log(Level.SEVERE, "pre process null response i:" + i);
				}
				continue;
			}
			// The varbind order follows preProcOIDs: 1 is the firmware, 2 to 4 are read and
			// discarded, 5 is the power factor in thousandths, and 6 is the voltage.
			int vblCounter = 1;
			
			// get firmware version
			String firmwareDuringPolling = response.GetVblString(vblCounter); vblCounter++;  
			response.GetVblString(vblCounter); vblCounter++;
			response.GetVblInt(vblCounter); vblCounter++;
			response.GetVblString(vblCounter); vblCounter++;
			powerFactor = response.GetVblInt(vblCounter); vblCounter++;
			pduVoltage = response.GetVblInt(vblCounter);
			// A firmware below major level 3 raises an event using the old version, then stores
			// the new version, turns polling off and marks the PDU as needing an update.
			if ( !supportedPollingFirmware(firmwareDuringPolling) ) {
				// Send and event and set the PDU state to "NEEDS UPDATE".
				EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_HAS_CHANGED", pdu.getMoid() );
				eventData.setMoid(pdu.getMoid());
				eventData.setTextSubstitutionVariables(new String[] { pdu.getName(), pdu.getSoftwareVersion(), firmwareDuringPolling });
				aemDB.addEventData(eventData);	
				
				pdu.setSoftwareVersion(firmwareDuringPolling);
				ResourceCapabilities capabilities = pdu.getResourceCapabilities();
				capabilities.setPowerMeteringCapable(false);
				capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
				pdu.setResourceCapabilities(capabilities);
				pdu.setPollingActive(false);
				try {
					if(logger.isLoggable(Level.FINEST)) {
					    logger.log(Level.FINEST, "preProcess() - EMR update: " + pdu.getMoid());
					}
					PollingQueueElement.setResourceData(pdu);
				} catch (AEMException e) {
					if(logger.isLoggable(Level.SEVERE)) {
					    logger.log(Level.SEVERE, "PreProcess() - EMR update failure" + pdu.getMoid(), e);
					}
				}
			}
	    }
		return;
	}
	
	
	/**
     * Main data processing method.
     * 
     * Input parameters--List of OIDs (ordered). 
     *   
     * @param oids from the SNMP request for data
     */
	public void process(List<SNMPOid> oids) {
	    logger.entering(CLASSNAME, "process");

	    if(oids.size() != 2) {
	    	logger.log(Level.SEVERE, "Invalid list size");
	    	return;
	    }   

	    //Process PDU container oid (index 1)
	    SNMPOid pduOids = oids.remove(0);
	    SNMPPDU response = pduOids.getResponse();
	    int vblCounter = 0;
	    
	    // set outlet amps on the outlet data objects and return dataCollection
	    IPDU apcPDU = (IPDU) getEmr();
	    ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
	    AbstractDataCollection dataColl = new AbstractDataCollection();
	    try {
	    	// set total power of the APCRackPDU object and add to the collection list 
	    	vblCounter++; pduPower = response.GetVblInt(vblCounter);
	    	logger.log(Level.FINEST, "SNMPAPCRackPDUPollingExt.process() pduPower: "+pduPower);
	    	ACPowerDataOut powerData = new ACPowerDataOut();
	    	powerData.setAvgPower(pduPower);
	    	dataColl.addData(powerData);
	    	dataColl.setTimeStart(getTimeStop());
	    	dataColl.setTimeStop(getTimeStop());
	    	dataColl.setMoid(getMoid());
	    	_pollingData.add(dataColl);
	    } catch(Exception e) {
	    	logger.log(Level.FINEST, "Could not retrieve device data for "+getEmr().getMoid());
	    }
	    
	    
	    //Process Outlet container oid (index 2)
	    try {
	    	SNMPOid outletOids = oids.remove(0);
	    	response = outletOids.getResponse();
	    	vblCounter = 0;
	    
	    	PowerUnitOutletGroup[] outletGroups = apcPDU.getOutletGroups();
	    
	    	for(int i=0; i<this.numOutlets; i++) {
	    		int outletOffset = i+1;
	    		// This assumes at least numOutlets groups in the same order as the polled OIDs. An
	    		// index error aborts the remaining outlets, and this is logged only at FINEST.
	    		PowerUnitOutletGroup outletGroup = outletGroups[i];
	    		
	    		logger.log(Level.FINEST, "SNMPAPCRackPDUPollingExt.process(): "+outletGroup);
	    	    AbstractDataCollection dataCollOutletGrp = new AbstractDataCollection();
	    	    
	    	    dataCollOutletGrp.setTimeStart(getTimeStop());
	    	    dataCollOutletGrp.setTimeStop(getTimeStop());
	    	    dataCollOutletGrp.setMoid(outletGroup.getMoid());
	    	    
	    		String pduUniqueID = pdu.getUniqueID();
	    		if(pduUniqueID != null) {
	    			if(pduUniqueID.equals("APCMonitoredPDU")) {
	    				long tenthAmps = response.GetVblInt64(outletOffset);
	    				
	    				logger.log(Level.FINEST, "SNMPAPCRackPDUPollingExt.process() tenthAmps: "+tenthAmps);
				    	
	    				// Example: 47 tenths of an amp rounds to 5 A. With 208 V and a power
	    				// factor of 950, the power is 5*208*950/1000 = 988 W. The integer division
	    				// truncates, and it stays negative while either preProcess value is still
	    				// -1.
	    				int amps = Math.round((float)tenthAmps/10);
	    				outletGroup.setAmperageUsed(amps);
				    	
	    				ACPowerDataOut powerDataOutlet = new ACPowerDataOut();
	    				powerDataOutlet.setAvgPower(amps*pduVoltage*powerFactor/1000);
	    				dataCollOutletGrp.addData(powerDataOutlet);
	    				_pollingData.add(dataCollOutletGrp);
	    			} else if(pduUniqueID.equals("APCControlledPDU")) {
	    				int outletStatus = response.GetVblInt(outletOffset);
	    				PowerUnitOutlet outlet = outletGroup.getOutlets()[0];
	    				PowerUnitOutlet.OutletState os = SNMPAPCRackPDUDiscoveryExt.translateOutletState(outletStatus);
	    				outlet.setOutletState(os);
	    			}
	    		}
	    	}
	    } catch(Exception e) {
	    	logger.log(Level.FINEST, "Could not retrieve device data for "+getEmr().getMoid());
	    }

    	// gather the data and add it to the DB
    	if ( _pollingData.size() > 0 ){
    		getDbService().addPollingData(_pollingData);
    		// touch the resource object to update the TIME_LAST_POLLED field 
    		getEmr().setTimeLastPolled(getTimeStop());
    		try {
    			PollingQueueElement.setResourceData(getEmr());
    		} catch (AEMException e) {
    			if(logger.isLoggable(Level.SEVERE)) {
    			    logger.log(Level.SEVERE, "setResourceData moid="+getEmr().getMoid());
    			}
    		}
    	}    	
    }

	/*
     * Assess supported firmware level
     * 
     * @param firmwareLvl from the pdu
     *   
     * @return true if firmware allows for polling false otherwise
     */
	
	private boolean supportedPollingFirmware(String firmwareLvl){
		// The version is expected to look like "v3.x": the text before the first dot is split on
		// "v", and the major number is taken from after it. Other formats throw an index or number
		// format exception.
		String sp1[] = firmwareLvl.split("\\.");
		logger.log(Level.FINEST, "SNMPAPCRackPDUPollingExt.supportedFirmware(): "+sp1[0]);
		String sp2[] = sp1[0].split("v");
		int t = Integer.parseInt(sp2[1]);
		logger.log(Level.FINEST, "SNMPAPCRackPDUPollingExt.supportedFirmware(): "+t);
		if (t<3)
			return false;
		return true;
	}
	
}
