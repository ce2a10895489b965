package com.ibm.aem.vendor.powerunits.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPAvocentPMPDUDiscoveryExt implements SNMPDiscoveryExtI
{

	 private static final int DEFAULT_PORT = 161;
	
    private SNMPDiscoveryInfo discoveryInfo = null;
 
    private static final String CLASSNAME = SNMPAvocentPMPDUDiscoveryExt.class.getName();
    private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.powerunits");
    
    //System and SNMP OIDs
    private static final String SYSTEM_OID = "1.3.6.1.4.1.10418.17";
    private static final String SNMP_OID = SYSTEM_OID + ".2";
    
    //PDU sub tree OIDs
    //general PDU information
    private static final String PDU_NAME = ".2.5.3.1.3.1.";
    private static final String PDU_MODEL = ".2.5.3.1.5.1.";
    private static final String PDU_FIRMWARE_VERSION = ".2.5.3.1.7.1.";
    private static final String PDU_NUMBER_OUTLET = ".2.5.3.1.8.1.";
    private static final String PDU_TEMP_SENSORS = ".2.5.3.1.16.1.";
    private static final String PDU_HUMD_SENSORS = ".2.5.3.1.23.1.";
    
    //Daisy Chained IPDUs 
    private static final String PDU_DAISY_CHAIN_INDEX = ".2.5.3.1.2.1.";

    private IPDU pdu = null; // the physical resource
    
    //support daisy chained PDU devices
    private int numDaisyChainedPDUs = -1;
    private int pduOidCount = 6;
    
	private enum QueryStatus {FirstQuery, QueryPDUS};
    
    private QueryStatus discoveryState = QueryStatus.FirstQuery;
    
	private static final String MANUFACTURER = "Avocent";
    private static final String AVOCENT_POWER_UNITS = "Avocent Power Units";

	//completed OK completes the discovery
	private static final int COMPLETED_OK = 0;
	//discover again is to continue the discovery process
	private static final int DISCOVER_AGAIN = 1;
	private static final int DISCOVERY_ERROR = 2;
	
        
	private static final String[] firstQueryOIDs = {
		SNMP_OID + ".5.2.1.4.1", //pdu daisy chained device no
		SYSTEM_OID + ".2.1.7.0", //pdu firmware version
		SYSTEM_OID + ".2.1.2.0"  //pdu model
	};
    
    private static final int AMPERAGECAPACITY = 16;

    /**
     * ****************************************************************
     *                       Interface Methods
     * ****************************************************************
     */
    
	/**
	 * Returns a <code>SNMPDiscoveryInfo</code> object filled with the
	 * necessary OIDs to build the <code>PDU</code> object.
	 * 
	 * @return <code>SNMPDiscoveryInfo</code> - the object that will be sent to
	 *          get the data for the discovery process.
	 */
    @Override
    public SNMPDiscoveryInfo getDiscoveryInfo() {

    	if(discoveryInfo == null){
    		discoveryInfo = new SNMPDiscoveryInfo();
    	}
    	
    	//on the first query we need to get the general PDU information
    	if(discoveryState == QueryStatus.FirstQuery){
    		logger.log(Level.FINE, "Performing the first query. Obtain general information.");
    		discoveryInfo.setDiscoveryOIDs(firstQueryOIDs);
    	} else if(discoveryState == QueryStatus.QueryPDUS){
    		int oidIndexSize = numDaisyChainedPDUs * pduOidCount;
    		String[] outletOids = new String[oidIndexSize];
    		//individually query each PDU and create an EMR for each
    		for(int i = 0; i < numDaisyChainedPDUs; i++){
    			outletOids[pduOidCount*i] = SYSTEM_OID + PDU_NAME + (i+1);
    			outletOids[pduOidCount*i+1] = SYSTEM_OID + PDU_MODEL + (i+1);
    			outletOids[pduOidCount*i+2] = SYSTEM_OID + PDU_FIRMWARE_VERSION + (i+1);
    			outletOids[pduOidCount*i+3] = SYSTEM_OID + PDU_NUMBER_OUTLET + (i+1);
    			outletOids[pduOidCount*i+4] = SYSTEM_OID + PDU_TEMP_SENSORS + (i+1);
    			outletOids[pduOidCount*i+5] = SYSTEM_OID + PDU_DAISY_CHAIN_INDEX + (i+1);
    			
    		}
    		
    		discoveryInfo.setDiscoveryOIDs(outletOids);
    	}
    	
        return discoveryInfo;
    }

    
	/**
	 * Returns the port . 
	 * 
	 * @return <code> int</code> - The SNMP port of the device.
	 */
    @Override
    public int getPort(String SystemIDOID) {
        return DEFAULT_PORT;
    }

    
	/**
	 * This processes the discovery data received. The builds the <code>PDU</code>
	 * object. This sets up the vendor, name, description and access data.
	 * 
	 * @param addressBlock - The array of address blocks, obtained with the 
	 * 			bundle's configuration. 
	 * 
	 * @param deviceData - The special type <code>SNMPDeviceData</code>.
	 * 
	 * @return <code>EnergyManagedResource</code> - The <code>PDU</code> object.
	 */
    @Override
    public EnergyManagedResource processInitialDiscoveryData(
    		SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {

    	logger.entering(CLASSNAME, "processInitialDiscoveryData");
    
    	//a new pdu resource
    	pdu = new IPDU();
    	
    	// Get the system tree
        SystemSubTree systree = deviceData.getSystemSubTree();
        
        String sysName = systree.getSysName();
        if (sysName == null || sysName.length() == 0){
        	sysName = deviceData.getIpAddress();
        } 
                
		pdu.setName(sysName);
		pdu.setManufacturer(MANUFACTURER);
		pdu.setDescription(systree.getSysDescr());
		pdu.setAccessType("SNMP");
		pdu.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		pdu.setAccessURL("snmp://" + deviceData.getIpAddress() + ":" + getPort(""));
		pdu.setURL("http://" + deviceData.getIpAddress());

        logger.exiting(CLASSNAME, "processInitialDiscoveryData");

        return pdu;
    }

    
	/**
	 * Process the response PDU and return integer to delegator. 
	 */
    @Override
    public int processResponseData(SNMPPDU rsp) {  // PDU response      

    	logger.entering(CLASSNAME, "processResponseData");
    			
    	//if there is no PDU object, this is an error. Can't proceed
    	if(pdu == null){
    		logger.log(Level.SEVERE, "There's no EMR set.");
    		return DISCOVERY_ERROR;
    	}
    	
    	//if there is a null response, return error
        if (rsp == null){
        	logger.log(Level.SEVERE, "Null response as parameter.");
        	return DISCOVERY_ERROR;
        }
        
        //deal with an empty response
        if (rsp.GetVblCount() <= 0){
        	logger.log(Level.SEVERE, "Invalid response as parameter.");
        	return DISCOVERY_ERROR;
        }

        //gather data from the 1st query
        if(discoveryState == QueryStatus.FirstQuery){
        	int i = 1; //start counter at 1
					
        	//Avocent IPDUs offer support for daisy chaining multiple PDUs over the network.
        	numDaisyChainedPDUs = rsp.GetVblInt(i++);
        	if (numDaisyChainedPDUs < 0 || numDaisyChainedPDUs > Integer.MAX_VALUE / pduOidCount){
        		logger.log(Level.SEVERE, "Invalid number of daisy chained PDUs reported: " + numDaisyChainedPDUs);
        		return DISCOVERY_ERROR;
        	}
        	String firmwareLevel = rsp.GetVblString(i++);
        	String model = rsp.GetVblString(i++);
        	
        	//check for supported devices (check firmware level first)
        	if(!supportedFirmware(firmwareLevel)){
        		logger.log(Level.SEVERE, "This device " + pdu.getName() + "is not supported (outdated firmware)");
        		
        		// Mark the device as needing a firmware update
        		ResourceCapabilities capabilities = null;
        		capabilities = new ResourceCapabilities(pdu.getMoid());
        		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
        		pdu.setResourceCapabilities(capabilities);			

        		// Report the outdated firmware as an event in the AEMDB
        		AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
        		EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_UPGRADABLE", pdu.getMoid());	       
        		eventData.setMoid(pdu.getMoid());
        		String[] t = {pdu.getName(), firmwareLevel, model};
        		eventData.setTextSubstitutionVariables(t);
        		aemDB.addEventData(eventData);
        		
        		return COMPLETED_OK;
        	} else if( (!model.startsWith("PM3")) && (!model.startsWith("PM2"))){
        		logger.log(Level.SEVERE, "This device " + pdu.getName() + "is not supported (unkown model)");
        		
        		// Mark the device as not supported
        		ResourceCapabilities capabilities = null;
        		capabilities = new ResourceCapabilities(pdu.getMoid());
        		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NO_SUPPORT);
        		pdu.setResourceCapabilities(capabilities);			

        		// Report the unsupported device as an event in the AEMDB
        		AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
        		EventData eventData = EventDataDefaults.getEventData("EVENT_DEVICE_UNSUPPORTED", pdu.getMoid());	       
        		eventData.setMoid(pdu.getMoid());
        		String[] t = {pdu.getName(), model};
        		eventData.setTextSubstitutionVariables(t);
        		
        		aemDB.addEventData(eventData);
        		
        		return COMPLETED_OK;
        	}
        	
        	//increase discovery state - to gather daisy chained IPDU information
        	discoveryState = QueryStatus.QueryPDUS; 
			logger.exiting(CLASSNAME, "processResponseData");
			return DISCOVER_AGAIN; //to discover daisy chained PDUs
		} else if (discoveryState == QueryStatus.QueryPDUS){
			if (numDaisyChainedPDUs < 0 || rsp.GetVblCount() < numDaisyChainedPDUs * pduOidCount){
				logger.log(Level.SEVERE, "Invalid response as parameter.");
				return DISCOVERY_ERROR;
			}
			int k = 1; 
			//Individually process each PDU in the daisy chain 
			for(int i = 1; i <= numDaisyChainedPDUs; i++){
				//read the response values of the current PDU
				String pduName = rsp.GetVblString(k++);
				String pduModel = rsp.GetVblString(k++);
	        	String pduFirmware = rsp.GetVblString(k++);
	        	int pduOutlets = rsp.GetVblInt(k++);
	        	int pduTempSen = rsp.GetVblInt(k++);
	        	String pduDaisyIndex = Integer.toString(rsp.GetVblInt(k++));
	        	
	    		if(!supportedFirmware(pduFirmware)){
	        		logger.log(Level.SEVERE, "This device " + pduName + " is not supported (outdated firmware)");

	        		// Mark the device as needing a firmware update
	        		if(i == 1){
	        			ResourceCapabilities capabilities = null;
	        			capabilities = new ResourceCapabilities(pdu.getMoid());
	        			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
	        			pdu.setResourceCapabilities(capabilities);
	        		}

	        		// Report the outdated firmware as an event in the AEMDB
	        		AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
	        		EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_UPGRADABLE", pdu.getMoid());	       
	        		eventData.setMoid(pdu.getMoid());
	        		String[] t = {pduName, pduFirmware, pduModel};
	        		eventData.setTextSubstitutionVariables(t);
	        		
	        		aemDB.addEventData(eventData);
	        		
	    		} else if( (!pduModel.startsWith("PM3")) && (!pduModel.startsWith("PM2"))){
	        		logger.log(Level.SEVERE, "This device " + pduName + " is not supported (unkown model)");
					
	        	}else if(i == 1){
		        	//it means it's the first PDU of the daisy out chain
		        	pdu.setDescription("Avocent Power Management IPDU");
		        	pdu.setModel(pduModel);
		        	pdu.setSoftwareVersion(pduFirmware);
		        	pdu.setUniqueID(pduDaisyIndex);
		        	
		    		//setup the Power Units (outlets, sensors, etc...)
		        	pdu = formulatePowerUnits(pdu, pduOutlets, pduTempSen);
		        	
		    		
		    		AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
					try {
						logger.log(Level.FINEST,"Adding pdu EMR with name: " + pdu.getName() + " to database.");
						aemDBservice.setResourceData(pdu);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Error adding pdu EMR with name: " + pdu.getName() + " to database.\n", e);
						return DISCOVERY_ERROR;
					}
	        	} else{
	        	
		        	IPDU avocentPDU = new IPDU();
		    		avocentPDU.setName(pduName);
		    		avocentPDU.setManufacturer(MANUFACTURER);
		    		avocentPDU.setDescription("Avocent Power Management IPDU");
		    		avocentPDU.setAccessType("SNMP");
		    		avocentPDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		    		avocentPDU.setAccessURL(pdu.getAccessURL());
		    		avocentPDU.setURL(pdu.getURL());
		    		avocentPDU.setModel(pduModel);
		    		avocentPDU.setSoftwareVersion(pduFirmware);
		    		avocentPDU.setUniqueID(pduDaisyIndex);
		        	avocentPDU.setSNMPOid(SNMP_OID);
		        	//setup the Power Units (outlets, sensors, etc...)
		        	avocentPDU = formulatePowerUnits(avocentPDU, pduOutlets, pduTempSen);
		        	AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
					try {
						logger.log(Level.FINEST,"Adding pdu EMR with name: " + avocentPDU.getName() + " to database.");
						aemDBservice.setResourceData(avocentPDU);
					
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Error adding pdu EMR with name: " + avocentPDU.getName() + " to database.\n", e);
						return DISCOVERY_ERROR;
					}
	        	
	        	}
			}
		}
    	
		return COMPLETED_OK;
	}

    /**
	 * Sets up the image reference, outlet groups, outlets, capabilities
	 * and temperature sensors of the given power unit.
	 * 
	 * @param iPDU - The  <code>IPDU</code> power unit being worked
	 * 
	 * @param pduOutlets - The number of PDU outlets
	 * 
	 * @param pduTempSen - The number of temperature sensors on the PDU
	 * 
	 * @return <code>IPDU</code> - The <code>PDU</code> object.
	 */
    private IPDU formulatePowerUnits(IPDU iPDU, int pduOutlets, int pduTempSen) {
    	// Set up the Power Unit Image Reference
    	ImageReference imageReference = new ImageReference();
		imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
		imageReference.setBundleID("com.ibm.aem.vendor");	
    	
		if(pduOutlets >= 24){
	        //use the 3000 vertical device image reference
	        imageReference.setFilePath("/resources/powerunits/AVOCENT_3000.jpg");	
	        iPDU.addImageReference(imageReference);
		} else {
			//use the 3000 horizontal device image reference
			imageReference.setFilePath("/resources/powerunits/AVOCENT_3000HORIZ.jpg");
			iPDU.addImageReference(imageReference);
		}
		
		// Create a PowerUnitOutletGroup which will be added below
    	// the power unit
    	for(int out = 0; out < pduOutlets; out++){
	    	PowerUnitOutletGroup puog = new PowerUnitOutletGroup();
    		PowerUnitOutlet puo = new PowerUnitOutlet();
	    	logger.log(Level.FINEST, "SNMPAvocentPMPDUDiscoveryExt.processResponseData(): Setting power outlet group: " + puog);
	    	logger.log(Level.FINEST, "SNMPAvocentPMPDUDiscoveryExt.processResponseData(): Setting power outlet: " + puo);
	    	
	    	// Set up our PowerUnitOutletGroup
	    	puog.setIndex((short)(out+1));
	    	puog.setAmperageCapacity(AMPERAGECAPACITY);
	    	puog.setName(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] {(out+1)}));
	    	puog.setDescription(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] {(out+1)}));
	    	puog.setUniqueID("J" + String.valueOf(out));
	    	// Set up and add our PowerUnitOutlet
	    	puo.setIndex((short)(out+1));
	    	puo.setUniqueID("J" + String.valueOf(out+1));
	    	puog.addOutlet(puo);    	
	    	logger.log(Level.FINEST, "SNMPAvocentPMPDUDiscoveryExt.processResponseData(): Add power outlet group: " + puog);
	    	iPDU.addOutletGroup(puog);
    	}
    	
        // Set up capabilities table
        ResourceCapabilities capabilities = new ResourceCapabilities(iPDU.getMoid());
        capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
        capabilities.setPowerMeteringCapable(true);
        iPDU.setResourceCapabilities(capabilities);
    	
        // Add physical temperature sensors
    	if(pduTempSen > 0){
        	for(short n = 1; n <= pduTempSen; n++) {
        		PhysicalSensor sensor = new PhysicalSensor();
        		sensor.setName("Avocent Temperature Sensor " + n);
        		sensor.setUniqueID("Avocent");
        		sensor.setIndex(n);
        		sensor.setDescription("Avocent IPDU Temperature Sensor");
        		sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
        		
        		// Add the sensor to the power unit
        		iPDU.addSensor(sensor);
        	}
    	}
    	
		return iPDU;
	}

    private boolean supportedFirmware(String firmwareLvl){
    	String[] sp1 = firmwareLvl.split("\\.");
			
    	logger.log(Level.FINEST, "SNMPAvocentPMPDUDiscoveryExt.supportedFirmware(): " + sp1[1]);
    	
    	int t = Integer.parseInt(sp1[1]);
		
    	logger.log(Level.FINEST, "SNMPAvocentPMPDUDiscoveryExt.supportedFirmware(): " + t);
    	
		// Below 1.3 is outdated; a higher major version is supported whatever its minor part.
		if( Integer.parseInt(sp1[0]) <= 1 && t < 3){
    		return false;
    	}
    	
    	return true;
    }
 
    /*
     * Set the EMR object into this extension so that when processing the discovery data,
     * we have access to it.
     */
    public void setEMR(EnergyManagedResource emr) {
        pdu = (IPDU)emr;
    }

}
