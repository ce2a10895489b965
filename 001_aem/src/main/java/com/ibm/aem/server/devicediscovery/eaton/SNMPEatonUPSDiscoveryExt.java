/*
 * Discovers Eaton UPS devices over SNMP and registers them as UPS resources.
 * processInitialDiscoveryData builds a bare UPS from the address and device data. The discovery
 * framework then hands a resource back through setEMR, and processResponseData fills it from a
 * single reply to the six OIDs that getDiscoveryInfo advertises. If the SNMP card's major version
 * is new enough, it adds one power sensor per output line and sets capabilities. It then saves the
 * UPS to the database and clears the held resource. Each processResponseData call therefore needs
 * its own preceding setEMR.
 */
package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n" +
        "\n" +
        "Licensed Materials - Property of IBM\n" +
        "\n" +
        "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.\n" +
        "\n" +
        "\n")
public class SNMPEatonUPSDiscoveryExt implements SNMPDiscoveryExtI {

	private static final String SYSOID = "1.3.6.1.4.1.534.1";
	private static final int DEFAULT_PORT = 161;
    private static String PACKAGENAME = SNMPEatonUPSDiscoveryExt.class.getPackage().getName();
    private static final String CLASSNAME = SNMPEatonUPSDiscoveryExt.class.getName();
    private CommAgent m_CommAgent = null;
    
    private static Logger logger = Logger.getLogger(PACKAGENAME);
    
    /**
     * The OIDs are queried in one request, and the reply bindings are read by position, so this
     * order must match OIDIndices.
     */
    private static final String PDUDiscoveryOIDs[] = new String[] { 
        "1.3.6.1.2.1.33.1.1.1.0", //Manufacturer
        "1.3.6.1.2.1.33.1.1.2.0", //Model
        "1.3.6.1.2.1.33.1.1.3.0", //FirmwareVer
        "1.3.6.1.2.1.33.1.1.4.0", //IdentVer
        "1.3.6.1.2.1.33.1.4.3.0", //OutputLines
        "1.3.6.1.2.1.33.1.3.2.0"}; //InputLines
    
    private static enum OIDIndices {
    	MANUFACTURER,
    	MODEL,
    	FIRMWARE_VER,
    	IDENT_VER,
    	OUTPUT_LINES,
    	INPUT_LINES}; // order here is as above, OIDs index is ordinal+1

	// Minimum supported version of SNMP Card
    private static final int MIN_MAJOR_SUPPORTED_VERSION = 4;
    private static final int MIN_MINOR_SUPPORTED_VERSION = 28;
    /**
     * Results are returned as ordinals: COMPLETED_OK is 0, DISCOVER_AGAIN is 1 and DISCOVERY_ERROR
     * is 2.
     */
    private static enum RC {COMPLETED_OK, DISCOVER_AGAIN, DISCOVERY_ERROR};

    /**
     * Set by setEMR before processResponseData, and cleared to null only when that call fully
     * succeeds.
     */
    private UPS emr = null;

    private SNMPDiscoveryInfo discoveryInfo_m = null;

    /**
     * Creates the info object once and reuses it, resetting its discovery OIDs on every call.
     */
    public SNMPDiscoveryInfo getDiscoveryInfo() {
        if (discoveryInfo_m == null) {
            discoveryInfo_m = new SNMPDiscoveryInfo();
        }
        discoveryInfo_m.setDiscoveryOIDs(PDUDiscoveryOIDs) ;
        return discoveryInfo_m;
    }

    /**
     * Returns 161 for every device, whatever system object ID is passed.
     */
    public int getPort(String SystemIDOID) {
        return DEFAULT_PORT;
    }

    public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock,
                    SNMPDeviceData deviceData) {
        if (addressBlock == null || addressBlock.length == 0) {
            logger.severe("Invalid address block (null or empty).");
            return null;
        }
        if (deviceData == null) {
            logger.severe("Invalid device data (null)");
            return null;
        }

        SystemSubTree systree = deviceData.getSystemSubTree();
        // The first address block's host name names the UPS, with the device IP used when that
        // name is null or empty.
        String name = addressBlock[0].GetHostName();
        if (name == null || name.length() == 0) {
        	//The following will return the IP
            name = deviceData.getIpAddress();
        }
        UPS emr = new UPS();
        emr.setName(name);
        emr.setDescription("Eaton PowerWare UPS");
        emr.setURL("http://" + deviceData.getIpAddress());
        emr.setAccessType("SNMP");
        emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
        emr.setAccessURL("snmp://" + deviceData.getIpAddress() + ":" + this.getPort(systree.getSysObjectID()) );

        return emr;
    }

	@Override
	public int processResponseData(SNMPPDU rsp) {
		
		logger.severe("Entering processResponseData");
		logger.entering(CLASSNAME, "processResponseData");

        // Without a prior setEMR, or after a successful call has cleared the field, this returns
        // DISCOVERY_ERROR.
        if (emr == null) {
            logger.severe("The EMR is not set!");
            logger.exiting(CLASSNAME, "processResponseData");
            return RC.DISCOVERY_ERROR.ordinal();
        }

		if (rsp == null) {
            logger.severe("Null response as parameter.");
            logger.exiting(CLASSNAME, "processResponseData");
            return RC.DISCOVERY_ERROR.ordinal();
		}
		
		if(rsp.GetVblCount() <= 0){
			logger.severe("Invalid response as parameter.");
            logger.exiting(CLASSNAME, "processResponseData");
            return RC.DISCOVERY_ERROR.ordinal();
		}
		
		// Limit supported versions.
		if(!checkVersion(rsp.GetVblString(OIDIndices.FIRMWARE_VER.ordinal()+1), 
						 rsp.GetVblString(OIDIndices.IDENT_VER.ordinal()+1))){
            // An unsupported card still returns COMPLETED_OK, but the UPS is marked NEEDS_UPDATE,
            // gets no sensors, is not written to the database, and the emr field stays set.
            ResourceCapabilities capabilities = new ResourceCapabilities(emr.getMoid());
            capabilities.setSupportLevel( ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
            emr.setResourceCapabilities( capabilities );
			
            logger.exiting(CLASSNAME, "processResponseData");
			return RC.COMPLETED_OK.ordinal();
		}

		// Part below executes only if SNMP version supported OK
		
		emr.setModel(rsp.GetVblString(OIDIndices.MODEL.ordinal()+1));
		emr.setManufacturer(rsp.GetVblString(OIDIndices.MANUFACTURER.ordinal()+1));
		emr.setSoftwareVersion(rsp.GetVblString(OIDIndices.FIRMWARE_VER.ordinal()+1));

        emr = setImage("", emr);
		
		int outputLines = rsp.GetVblInt(OIDIndices.OUTPUT_LINES.ordinal()+1);		
		// Sensor indices are stored as short, so a larger count is capped; for example, 40000
		// reported lines become 32767 sensors.
		if (outputLines > Short.MAX_VALUE) {
			logger.warning("Reported number of output lines (" + outputLines + ") exceeds the sensor index range; limiting to " + Short.MAX_VALUE);
			outputLines = Short.MAX_VALUE;
		}

		for(int i = 0; i < outputLines; i++){
			PhysicalSensor sensor = new PhysicalSensor();
            sensor.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_PRODUCTION);
            sensor.setSensorNodeMoid( emr.getMoid() );
            sensor.setIndex((short) i);
            sensor.setName( AemStringFetcher.getString( "POWER_SENSOR", Locale.getDefault(), new Object[]{ 1 + i } ) );
            sensor.setDescription( AemStringFetcher.getString( "POWER_SENSOR", Locale.getDefault(), new Object[]{ 1 + i } ) );
            sensor.setUniqueID( String.valueOf(1 + i ));

            emr.addSensor( sensor );
		}

        ResourceCapabilities capabilities = new ResourceCapabilities(emr.getMoid());
        capabilities.setSupportLevel( ResourceCapabilities.SupportLevel.SUPPORTED);
        capabilities.setPowerMeteringCapable(true);
        emr.setResourceCapabilities( capabilities );
		
		// Add to DB
        AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
        try {
			logger.log(Level.FINEST, "Adding UPS EMR with name: "+ emr.getName() +" to database.");
			aemDBservice.setResourceData( emr );
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error adding UPS EMR with name: "+ emr.getName() +" to database.\n", e);
            return RC.DISCOVERY_ERROR.ordinal();
		}
		 
		// The UPS is reached as a CommAgent through Object, and each sensor node it reports gets
		// its own SUPPORTED, power-metering capabilities.
		m_CommAgent = (CommAgent)(Object)emr;
			
		SensorNode[] nodeArr =  m_CommAgent.getSensorNodes();
		
        if( nodeArr != null && nodeArr.length > 0 ) {

        	for(int i = 0; i < nodeArr.length; i++) {
        		SensorNode node = nodeArr[i];
                ResourceCapabilities caps = new ResourceCapabilities(node.getMoid());
                caps.setPowerMeteringCapable( true );
                caps.setSupportLevel( ResourceCapabilities.SupportLevel.SUPPORTED );
                node.setResourceCapabilities( caps );
        	}
        }

        // Clearing the field means any further processResponseData call needs a fresh setEMR.
        emr = null;

        logger.exiting(CLASSNAME, "processResponseData");
        return RC.COMPLETED_OK.ordinal();

	}

    public void setEMR(EnergyManagedResource emr) {
        // The resource is cast to UPS, so any other resource type throws ClassCastException here.
        this.emr = (UPS)emr;
    }
    
    /**
     * Takes the major version as the text between the last 'V' in identVer and the next dot, so
     * "V4.28" gives 4 and passes, "V3.10" fails, and "V5.01" passes with a warning. firmwareVer is
     * not examined, the minor part is not compared, and a non-numeric major part makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    private static boolean checkVersion(String firmwareVer, String identVer){
			int idxV = identVer.lastIndexOf("V");
			if (idxV < 0) {
				logger.severe("Invalid SNMP Card version: " + identVer);
			    return false;
			}
			int idxD = identVer.indexOf(".", idxV + 1);
			if (idxD < 0) {
				logger.severe("Invalid SNMP Card version (no dot after 'V'): " + identVer);
			    return false;
			}
			int major = Integer.parseInt(identVer.substring(idxV + 1, idxD));
			if (major < MIN_MAJOR_SUPPORTED_VERSION) {
			    logger.severe("This SNMP Card version (" + identVer + ") is not supported");
			    return false;
			}
			if (major > MIN_MAJOR_SUPPORTED_VERSION) {
			    logger.warning("This SNMP Card version (" + identVer + ") is greater than "
			                    + MIN_MAJOR_SUPPORTED_VERSION
			                    + ".0. It's supported but trouble might arise.");
			    return true;
			} 
			return true;

    }

	//set image of ups
    public UPS setImage(String model, UPS emr) {

        // Returns the same UPS it was given, attaching a CONFIGURE_DEVICE image reference only
        // when imagePath maps the model to a file path.
        HashMap<String,String> imagePath=new HashMap<String, String>();

        ImageReference imageReference = new ImageReference();

        imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);

        if(imagePath.containsKey(model)){
            imageReference.setBundleID("com.ibm.aem.vendor");
            imageReference.setFilePath(imagePath.get(model));
            logger.log(Level.FINEST, "Model is: "+model+"; Resulting Path is: "+imageReference.getFilePath()+" in bundle "+imageReference.getBundleID());
            emr.addImageReference(imageReference);
            return emr;
        }
        
        //emr is returned even if no image is found
        return emr;
    }

}
