package com.ibm.aem.vendor.powerunits.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Discovery extension for UPS agents reporting the Urawa system OID. One instance keeps per-device
 * state in emr between setEMR and processResponseData, so calls for different devices must not
 * interleave.
 */
public class SNMPUrawaUPSDiscoveryExt implements SNMPDiscoveryExtI {

	// System OID for those powerunits under Urawa control.
	private static final String	SYSOID = "1.3.6.1.4.1.705.1";			// The OID for UPS SNMP agent Urawa
	private static final int DEFAULT_PORT = 161;
	
	private static String    PACKAGENAME = SNMPUrawaUPSDiscoveryExt.class.getPackage().getName();
	private static final String    CLASSNAME = SNMPUrawaUPSDiscoveryExt.class.getName();
	private CommAgent              m_CommAgent = null;
	
	// Local Logger instance for this class
	private static Logger logger = Logger.getLogger(PACKAGENAME);
	
	// Data discovery request OIDS
	private static final String[] PDUDiscoveryOIDs = { "1.3.6.1.2.1.33.1.1.1.0",	// Manufacturer
												       "1.3.6.1.2.1.33.1.1.2.0",	// Model
													   "1.3.6.1.2.1.33.1.1.3.0",	// UPS Firmware version
													   "1.3.6.1.2.1.33.1.1.4.0",	// UPS Identification Version
													   "1.3.6.1.2.1.33.1.4.3.0",	// output lines
													   "1.3.6.1.2.1.33.1.3.2.0"		// input lines
	                                                 };
	// This enum maps the data returned from the PDU Discovery SNMP call.
	private enum OIDIndices {
		/**
		 * The order of these constants must match PDUDiscoveryOIDs, because each ordinal plus one
		 * selects the varbind for that OID in the response.
		 */
		MANUFACTURER,
		MODEL,
		FIRMWARE_VER,
		IDENT_VER,
		OUTPUT_LINES,
		INPUT_LINES;
	}
	
	/**
	 * Callers receive the ordinal of these values, so reordering them changes the integer codes
	 * returned.
	 */
	private enum RC {
		COMPLETED_OK,
		DISCOVER_AGAIN,
		DISCOVERY_ERROR;
	}
    
    private UPS                    emr = null;
    private SNMPDiscoveryInfo discoveryInfo_m  = null;
    
    private static final int SUPPORTED_VERSION = 0;
    private static final int SUPPORTED_RELEASE = 1;
    private static final int SUPPORTED_MODIFICATION = 5;
    
    
	/**
     * Get the object IDs to be used during the discovery process.
     * 
     * @return          discovery object IDs
     */
	public SNMPDiscoveryInfo getDiscoveryInfo() {
		if (discoveryInfo_m == null) {
			discoveryInfo_m = new SNMPDiscoveryInfo();
		}
		// The OID array is set on every call, so a cached info object always carries the current
		// list.
		discoveryInfo_m.setDiscoveryOIDs(PDUDiscoveryOIDs);
		
		return discoveryInfo_m;
	}

	
	/***************************************************************************
	/* getPort()                                                      
	/*                                                                           
	/* Get the SNMP DEFAULT_PORT required to access data                       
	/*                                                                           
	/* @param SystemIDOID SystemIDOID for this server                                 
	/* @return The port used                                               
	/***************************************************************************/
	public int getPort(String SystemIDOID) {
		// always return default port
		return DEFAULT_PORT;
	}

	
	
	/**
     * Process data returned from the request for data from
     * device.
     * 
     * @param addressBlock       An array of possible addresses for a device
     * @param deviceData         Device data from SNMP
     * @return                   The UPS object to be managed by the
     *                           management software, or null on error
     */
	public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock addressBlock[],SNMPDeviceData deviceData ) {
		
		// Check if any devices were provided
		if(addressBlock==null || addressBlock.length==0 ) {
			logger.severe("Invalid address block (null or empty).");
			return null;
		}
		
		if(deviceData==null ) {
			logger.severe("Invalid device data (null)");
			return null;
		}

		// systree is dereferenced later for the port, so a device data object without a system
		// subtree fails with a NullPointerException rather than returning null.
		SystemSubTree systree = deviceData.getSystemSubTree();
 
		// Determine device name and address
		String name = addressBlock[0].GetHostName();
		// An empty host name from the first address block falls back to the IP address, so the
		// resource always gets a non-empty name when the IP is known.
		if(name==null || name.length()==0) {
			name = deviceData.getIpAddress();
		}
		
		// create UPS data object and fill in with data
		UPS emr = new UPS();
		emr.setName(name);
		emr.setDescription("IBM UPS");
		emr.setURL("http://" + deviceData.getIpAddress());
		emr.setAccessType("SNMP");
		emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		emr.setAccessURL("snmp://" + deviceData.getIpAddress() + ":" + getPort(systree.getSysObjectID()));
		
		return emr;
	}
	
    /** 
     * Process responses to the data discovery PDU request.
     * 
     * @param rsp			 SNMP response PDU
     * @return               process return code (ordinal of the
     *                       completed, discover again or error code).
     */
	public int processResponseData(SNMPPDU rsp){
		logger.severe("Entering processResponseData");
		logger.entering(CLASSNAME, "processResponseData");

		// Abort if the emr on which to set the responses is null
		// (Signals an error condition in the initial discovery call).
		if ( this.emr == null ) {
			logger.severe("The EMR is not set!");
			logger.exiting(CLASSNAME, "processResponseData");
			return RC.DISCOVERY_ERROR.ordinal();
		}

		if ( rsp == null ) {
			logger.severe("Null response as parameter.");
			logger.exiting(CLASSNAME, "processResponseData");
			return RC.DISCOVERY_ERROR.ordinal();
		}

		if ( rsp.GetVblCount() <= 0 ) {
			logger.severe("Invalid response as parameter.");
			logger.exiting(CLASSNAME, "processResponseData");
			return RC.DISCOVERY_ERROR.ordinal();
		}


		//Check the version of firmware 
		if( !checkVersion( rsp.GetVblString(OIDIndices.IDENT_VER.ordinal() + 1) ) ){
			ResourceCapabilities capabilities = new ResourceCapabilities(emr.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
			emr.setResourceCapabilities(capabilities);
			logger.exiting(CLASSNAME, "processResponseData");
			return RC.COMPLETED_OK.ordinal();
		}
		
		this.emr.setModel(rsp.GetVblString(OIDIndices.MODEL.ordinal() + 1));
		this.emr.setManufacturer(rsp.GetVblString(OIDIndices.MANUFACTURER.ordinal() + 1));
		this.emr.setSoftwareVersion(rsp.GetVblString(OIDIndices.FIRMWARE_VER.ordinal() + 1));
		
		// One power sensor is created per output line, with indexes from 0 and names and IDs from
		// 1; a count of zero or less adds no sensors.
		int outputLines = rsp.GetVblInt(OIDIndices.OUTPUT_LINES.ordinal() + 1 );
		for (int i=0; i<outputLines; i++) {
			PhysicalSensor sensor = new PhysicalSensor();
			sensor.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_PRODUCTION);
			sensor.setSensorNodeMoid(this.emr.getMoid());
			sensor.setIndex((short)i);
			sensor.setName(AemStringFetcher.getString("POWER_SENSOR",Locale.getDefault(),new Object[]{1+i}));
			sensor.setDescription(AemStringFetcher.getString("POWER_SENSOR",Locale.getDefault(),new Object[]{1+i}));
			sensor.setUniqueID(String.valueOf(1+i));
			this.emr.addSensor(sensor);
		}
		ResourceCapabilities capabilities = new ResourceCapabilities(emr.getMoid());
		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
		capabilities.setPowerMeteringCapable(true);
		emr.setResourceCapabilities(capabilities);
		
		// Add the data to the database
		AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
		// A database failure returns an error and leaves emr set, so the same object can still be
		// used afterwards.
		try {
			logger.log(Level.FINEST, "Adding UPS EMR with name: " + emr.getName() + " to database.");
			aemDBservice.setResourceData(this.emr);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error adding UPS EMR with name: " + emr.getName() + " to database.\n", e);
			return RC.DISCOVERY_ERROR.ordinal();
		}
		
		// The UPS is read as a CommAgent so its sensor nodes can also be marked as supported and
		// metering-capable; this assumes UPS can be cast to CommAgent.
		m_CommAgent = (CommAgent)emr;
		SensorNode[] nodeArr = m_CommAgent.getSensorNodes();
		if ((null != nodeArr) &&
		    (0 < nodeArr.length)) {
			for (int i = 0; i < nodeArr.length; i++) {
				SensorNode node = nodeArr[i];
				ResourceCapabilities caps = new ResourceCapabilities(node.getMoid());
				caps.setPowerMeteringCapable(true);
				caps.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
				node.setResourceCapabilities(caps);
			}
		}
		
		// Clearing emr makes each UPS object be processed at most once per setEMR call.
		this.emr = null;

		logger.exiting(CLASSNAME, "processResponseData");
		return RC.COMPLETED_OK.ordinal();
	}

    /**
     * Set the AEM UPS object on which the response data
     * should be added.
     * 
     * @param emr           A UPS EMR        
     */
	public void setEMR(EnergyManagedResource emr){
		// The cast throws ClassCastException for any resource that is not a UPS.
		this.emr = (UPS) emr;
    	
    }
	
	/*
	 * Check version of the UPS Firmware
	 *
	 *
	 * @param identVer
	 * 			A string containing version of UPS Firmware
	 * @return true if the firmware version is supported
	 */
	
	private static boolean checkVersion(final String identVer){
		
		// The identification string needs three dots, e.g. "x.0.1.5". The first field is ignored,
		// and groups 2 to 4 are version, release and modification.
		Pattern pattern = Pattern.compile("(.*)\\.(.*)\\.(.*)\\.(.*)");
		int version = 0;  
		int release = 0;
		int mod	= 0;
		
		// A null identVer throws NullPointerException here.
		Matcher matcher = pattern.matcher(identVer.trim());
		if ( !matcher.matches() || 4 != matcher.groupCount() ) {
			logger.warning("Current UPS firmware is not supported.  Unexpected firmware of: "+identVer);
			return false;
		}
		
		try{
			// A field that is not numeric leaves its value at 0 instead of rejecting the string.
			version = Integer.parseInt(matcher.group(2).trim());
		} catch (NumberFormatException nfe ){
			logger.warning("Parsing major version resulted in unknown number format" + matcher.group(2).trim());
		}
		
		try{
			release = Integer.parseInt(matcher.group(3).trim());
		} catch (NumberFormatException nfe ){
			logger.warning("Parsing minor version resulted in unknown number format: " + matcher.group(3).trim());
		}
		
		try{
			mod = Integer.parseInt(matcher.group(4).trim());
		} catch (NumberFormatException nfe ){
			logger.warning("Parsing minor version resulted in unknown number format: " + matcher.group(4).trim());
		}
		
		// Fields are compared in order: a higher version, or the same version with a higher release,
		// or the same version and release with a modification of at least 5, is accepted. So
		// "x.0.2.0" passes, while "x.0.1.4" and "x.0.0.9" fail.
		if (version > SUPPORTED_VERSION){
			return true;
		} else if (version == SUPPORTED_VERSION && release > SUPPORTED_RELEASE){
			return true;
		} else if (version == SUPPORTED_VERSION && release == SUPPORTED_RELEASE && mod >= SUPPORTED_MODIFICATION){
			return true;
		} else {
			logger.warning("Unsupported firmware version. Version: "+version+" Release: "+release+" Modification: "+mod);
			return false;
		}
	}
}
