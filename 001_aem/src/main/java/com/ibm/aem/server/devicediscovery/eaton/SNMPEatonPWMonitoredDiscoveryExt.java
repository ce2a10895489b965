/*
 * Turns SNMP answers from an Eaton PDU into an IPDU resource in two steps.
 * processInitialDiscoveryData builds the resource from the system subtree, and processResponseData
 * then fills it from the reply to the OID list that getDiscoveryInfo supplies. Both steps share
 * _emrPDU, so one of processInitialDiscoveryData or setEMR must run before processResponseData.
 * When the firmware is new enough, the response step adds one current sensor per present outlet
 * and stores the resource in the database.
 */
package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This discovery extension is for obtaining information from the Eaton PDUs.
 */
public class SNMPEatonPWMonitoredDiscoveryExt implements SNMPDiscoveryExtI {

	/** Array of possible discovery OIDs and their corresponding indexes */
	private enum Indices {
		/**
		 * Each value is a position in PDUDiscoveryOIDs. The response is read at position index+1,
		 * so UNIT_NAME (2) is read from response entry 3.
		 */
		UNIT_TITLE(0),
		UNIT_VERSION(1),
		UNIT_NAME(2),
		IP_ADDRESS(3),
		/**
		 * Outlets 2 to 8 have no constant of their own. They are reached by adding the outlet
		 * offset to this index.
		 */
		OUTLET_1_PRESENT_ENABLED(4);

		public final int index;

		Indices(int index) {
			this.index = index;
		}
	};

	private static String PACKAGENAME = SNMPEatonPWMonitoredDiscoveryExt.class.getPackage().getName();
	private static final String CLASSNAME = SNMPEatonPWMonitoredDiscoveryExt.class.getName();
	private static Logger logger = Logger.getLogger(PACKAGENAME);

	private static final int DEFAULT_PORT = 161;
	private static final int DEFAULT_TRAP_PORT = 162;

	// maximum outlet groups/switchable outlets for this series of PDUs
	private static final int MAX_OUTLET_GROUPS = 8;

	// supported firmware version
	private static final double MIN_SUPPORTED_VER = 1;
	/**
	 * Firmware passes checkVersion when its version is above 1, or when it is 1 with a release of
	 * 11 or more. For example, 1.11 and 2.0 pass and 1.9 fails.
	 */
	private static final double MIN_SUPPORTED_REL = 11;		 

	private static final String SYSTEM_OID = "1.3.6.1.4.1.17373.3";
	private static final String MODEL_NAME = "Genesis II";
	private static final String MANUFACTURER_NAME = "Eaton";

	private CommAgent m_CommAgent = null;

	/**
	 * The order must match Indices, because response entries are read by position and not by OID.
	 */
	private static final String[] PDUDiscoveryOIDs = {
			"1.3.6.1.4.1.17373.3.1.1.0",   //Title
			"1.3.6.1.4.1.17373.3.1.2.0",   //Version
			"1.3.6.1.4.1.17373.3.1.3.0",   //Name
			"1.3.6.1.4.1.17373.3.1.5.0",   //IPAddress
			"1.3.6.1.4.1.17373.3.2.1.0",   //Outlet 1 Present and enabled
			"1.3.6.1.4.1.17373.3.2.2.0",   //Outlet 2 Present and enabled
			"1.3.6.1.4.1.17373.3.2.3.0",   //Outlet 3 Present and enabled
			"1.3.6.1.4.1.17373.3.2.4.0",   //Outlet 4 Present and enabled
			"1.3.6.1.4.1.17373.3.2.5.0",   //Outlet 5 Present and enabled
			"1.3.6.1.4.1.17373.3.2.6.0",   //Outlet 6 Present and enabled
			"1.3.6.1.4.1.17373.3.2.7.0",   //Outlet7 Present and enabled
			"1.3.6.1.4.1.17373.3.2.8.0"    //Outlet8 Present and enabled
	};

	// Discovery extension represents only one device
	private IPDU _emrPDU;

	// Major discovery information 
	private SNMPDiscoveryInfo _discoveryInfo = null;

	/**
	 * The default constructor
	 * 
	 * Creates a new instance of SNMPEatonPWMonitoredDiscoveryExt
	 */    
	public SNMPEatonPWMonitoredDiscoveryExt() {

	}

	/**
	 * Returns null and leaves _emrPDU untouched when deviceData or its system subtree is null.
	 * Otherwise it replaces _emrPDU with a new IPDU.
	 */
	public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {
		String ipAddress;
		if (deviceData == null) {
			logger.severe("No device data was given! I can't discover this device.");
			return null;
		}

		SystemSubTree subtree = deviceData.getSystemSubTree();
		if (subtree == null) {
			logger.severe("No valid system subtree for this device. I can't discover it!");
			return null;
		}

		logger.entering(CLASSNAME, "processInitialDiscoveryData");
		ipAddress = deviceData.getIpAddress();

		String hostname = ipAddress;
		// The access URL always uses port 161, whatever port the address blocks hold.
		String accessInfo = "snmp://" + deviceData.getIpAddress() + ":" + DEFAULT_PORT;
		String descript = subtree.getSysDescr();
		String sysName = subtree.getSysName();

		_emrPDU = new IPDU();
		logger.log(Level.FINE,"SNMP Device Host Name: " + hostname);
		logger.log(Level.FINE,"SNMP Device Description: " + descript);
		logger.log(Level.FINE,"SNMP Device System NamesysName: " + sysName);

		// Falls back to the IP address when sysName is null or empty. processResponseData later
		// overwrites the name from the unit name entry.
		if (sysName != null && sysName.length() > 0)
			_emrPDU.setName(sysName);
		else
			_emrPDU.setName(hostname);

		if (descript != null && descript.length() > 0)
			_emrPDU.setDescription(descript);
		
		// Set an initial image
		_emrPDU = setImage("", _emrPDU); // Set just an image per default

		// Model Name
		_emrPDU.setModel(MODEL_NAME);

		// Manufacturer Name
		_emrPDU.setManufacturer(MANUFACTURER_NAME);

		_emrPDU.setAccessType("snmp");
		_emrPDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		_emrPDU.setAccessURL(accessInfo);

		logger.exiting(CLASSNAME, "processInitialDiscoveryData");
		return _emrPDU;
	}

	/**
	 * Returns 0 when it finishes, which includes the case of unsupported firmware. Returns 2 when
	 * _emrPDU or the response is missing or empty, or when saving to the database fails.
	 */
	public int processResponseData(SNMPPDU rsp) {
		final int COMPLETED_OK        = 0;
		final int DISCOVER_AGAIN      = 1;
		final int DEVICE_NOT_SUPPORTED = 2;

		if (_emrPDU==null) {
			logger.log(Level.SEVERE,"EMR of the PDU passed to the extension is null.");
			return DEVICE_NOT_SUPPORTED;
		}
		if (rsp == null) {
			logger.log(Level.SEVERE,"Response from the PDU was null.");
			return DEVICE_NOT_SUPPORTED;
		}
		if (rsp.GetVblCount() <= 0) {
			logger.log(Level.SEVERE,"Response from the PDU had 0 entries.");
			return DEVICE_NOT_SUPPORTED;
		}

		logger.log(Level.FINER,"Setting the EMR according response data");

		if (logger.isLoggable(Level.FINER)) logger.log(Level.FINER,"setting emrPDU.setName("+rsp.GetVblString(Indices.UNIT_NAME.index+1)+")");
		// The name and the description both come from the unit name entry, replacing the sysName
		// and sysDescr set during initial discovery.
		_emrPDU.setName(rsp.GetVblString(Indices.UNIT_NAME.index+1));
		_emrPDU.setDescription(rsp.GetVblString(Indices.UNIT_NAME.index+1));

		_emrPDU.setSoftwareVersion(rsp.GetVblString(Indices.UNIT_VERSION.index+1));

		/* Check for supported version */
		if (!checkVersion(_emrPDU.getSoftwareVersion())) {
			// Unsupported firmware gets new capabilities marked NEEDS_UPDATE, and the method
			// returns early. No URL, sensors or database save happen in this case.
			logger.log(Level.SEVERE,"This device "+_emrPDU.getName()+ "is not supported");
			ResourceCapabilities capabilities = null;
			capabilities = new ResourceCapabilities(_emrPDU.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
			_emrPDU.setResourceCapabilities(capabilities);
			return COMPLETED_OK;
		}

		if (logger.isLoggable(Level.FINER)) logger.log(Level.FINER,"setting emrPDU.setURL(http://"+rsp.GetVblString(Indices.IP_ADDRESS.index+1)+":80/");
		// The web URL is built from the IP address the device reports about itself, not from the
		// address it was polled at.
		_emrPDU.setURL("http://"+rsp.GetVblString(Indices.IP_ADDRESS.index+1)+":80/");

		// Determine how many switchable outlets this PDU has
		int numOutletGroups;        
		// Stops at the first outlet whose reading is negative, so outlets after a gap are not
		// counted. For example, if outlets 1 to 3 read 0 or more and outlet 4 reads negative, the
		// reads come from entries 5, 6, 7 and 8, and three sensors are created.
		for (numOutletGroups = 0; numOutletGroups < MAX_OUTLET_GROUPS; numOutletGroups++) {
			if (rsp.GetVblInt(Indices.OUTLET_1_PRESENT_ENABLED.index + numOutletGroups + 1) < 0) break;

			PhysicalSensor sensor = new PhysicalSensor();
			sensor.setSensorType(PhysicalSensor.SensorType.TYPE_CURRENT);
			sensor.setSensorNodeMoid(_emrPDU.getMoid());
			sensor.setDescription(AemStringFetcher.getString("MONITORED_CT_DESCRIPTION", Locale.getDefault(), new Object[]{Integer.valueOf(numOutletGroups+1)}));
			sensor.setName(AemStringFetcher.getString("POWER_SENSOR", Locale.getDefault(), new Object[]{Integer.valueOf(numOutletGroups+1)}));
			// Sensor indexes start at 1. The polling extension orders sensors by index minus 1, so
			// the index must stay within the sensor count.
			sensor.setIndex((short)(numOutletGroups+1));
			logger.log(Level.FINEST,"Add Outlet Group to the PDU representation.");

			_emrPDU.addSensor(sensor);
		}
		// Reuses the capabilities already on the resource, and adds SUPPORTED and power metering
		// to them.
		ResourceCapabilities capabilities = _emrPDU.getResourceCapabilities();
		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
		capabilities.setPowerMeteringCapable(true);
		_emrPDU.setResourceCapabilities(capabilities);

		// The resource is saved before the sensor node capabilities below are set. A save failure
		// is logged and the method returns 2.
		AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
		try {
			logger.log(Level.FINEST,"Adding UPS EMR with name: "+_emrPDU.getName()+" to database.");    
			aemDBservice.setResourceData(_emrPDU);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Error adding UPS EMR with name: "+_emrPDU.getName()+" to database.\n",e);
			return DEVICE_NOT_SUPPORTED;
		}

		// The cast relies on IPDU being a CommAgent.
		m_CommAgent=(CommAgent)_emrPDU;
		SensorNode[] nodeArr = m_CommAgent.getSensorNodes();

		// try to set the capabilities of the sensors
		if (nodeArr!=null && nodeArr.length >0){
			// Each sensor node gets new capabilities keyed by its own moid, marked as supported
			// and able to meter power.
			for (int i=0;i<nodeArr.length;i++) {
				SensorNode node=nodeArr[i];
				ResourceCapabilities caps;

				caps=new ResourceCapabilities(node.getMoid());
				caps.setPowerMeteringCapable(true);
				caps.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);

				node.setResourceCapabilities(caps);
			}
		}

		return COMPLETED_OK;  
	}

	/**
	 * A null argument leaves the current resource in place. A non-IPDU argument makes the cast
	 * throw ClassCastException.
	 */
	public void setEMR(EnergyManagedResource emr) {
		if (emr != null) {
			_emrPDU = (IPDU)emr;
		}
	}

	/**
	 * Creates the info object once, and sets the OID list again on every call.
	 */
	public SNMPDiscoveryInfo getDiscoveryInfo() {
		if ( _discoveryInfo == null) {
			_discoveryInfo = new SNMPDiscoveryInfo();
		}
		// setting the discovery OIDs
		_discoveryInfo.setDiscoveryOIDs(PDUDiscoveryOIDs);

		return _discoveryInfo;
	}

	/**
	 * The system OID argument is ignored, so the result is always port 161.
	 */
	public int getPort(String SystemIDOID) {

		return DEFAULT_PORT;
	}

	/**
	 * The method searches for the supported version
	 *
	 * @param firmwareLevel input string with firmware level
	 * @return true for supported firmware level
	 */
	private boolean checkVersion(String firmwareLevel) {
		Pattern pattern;
		Matcher matcher;

		int ver = 0;
		int rel = 0;

		// Matches the whole string: a shortest prefix, digits, a dot, digits, and a shortest
		// suffix. For "v1.12" the groups are "v", "1", ".", "12" and an empty suffix, which gives
		// version 1 and release 12.
		pattern=Pattern.compile("(.*?)(\\d*)(\\.)(\\d*)(.*?)");
		matcher=pattern.matcher(firmwareLevel);

		if (matcher.matches()==false || matcher.groupCount()<3) {
			logger.log(Level.FINEST,"SNMPEatonPWMonitoredDiscoveryExt.checkVersion() : Unknown software level format : "+firmwareLevel);
			return false;
		}

		try {
			// An empty digit group, as in ".5", makes parseInt throw. The method then returns
			// false.
			ver=Integer.parseInt(matcher.group(2).trim());
		} catch (NumberFormatException nform) {
			logger.log(Level.FINEST,"SNMPEatonPWMonitoredDiscoveryExt.checkVersion() : Software level format unknown ver: "+firmwareLevel);
			return false;
		}

		try {
			rel=Integer.parseInt(matcher.group(4).trim());
		} catch (NumberFormatException nform) {
			logger.log(Level.FINEST,"SNMPEatonPWMonitoredDiscoveryExt.checkVersion() : Software level format unknown rel : "+firmwareLevel);
			return false;
		}

		// Only the first two numbers count, so for "2.0.1" the version is 2 and the release is 0.
		// That passes because 2 is above 1.
		if (ver < MIN_SUPPORTED_VER || (ver == MIN_SUPPORTED_VER && rel < MIN_SUPPORTED_REL)) {
			logger.log(Level.FINEST,"SNMPEatonPWMonitoredDiscoveryExt.checkVersion() : Unsupported software level : "+firmwareLevel);
			return false;
		}

		logger.log(Level.FINEST,"SNMPEatonPWMonitoredDiscoveryExt.checkVersion() : Supported software level : "+firmwareLevel);

		return true;
	}
	
	/**
	 * This method adds the image reference for the given model to the EMR
	 *
	 * @param model model whose image is looked up
	 * @param emr the EMR that gets the image reference
	 * @return the given EMR
	 */
	public IPDU setImage (String model, IPDU emr) {
		// The model-to-path table is built again on every call.
		HashMap<String,String> imagePath = new HashMap<String,String>();
		
        imagePath.put("PW105MI0U096", "/resources/MI/PW105MI0U096.jpg");
        imagePath.put("PW105MI0U097", "/resources/MI/PW105MI0U097.jpg");
        imagePath.put("PW105MI0U098", "/resources/MI/PW105MI0U098.jpg");
        imagePath.put("PW105MI0U099", "/resources/MI/PW105MI0U099.jpg");
        imagePath.put("PW306MI0U113", "/resources/MI/PW306MI0U113.jpg");
        imagePath.put("PW309MI0U114", "/resources/MI/PW309MI0U114.jpg");
        imagePath.put("PW309MI0U115", "/resources/MI/PW309MI0U115.jpg");
        imagePath.put("PW110MI0U116", "/resources/MI/PW110MI0U116.jpg");
        imagePath.put("PW110MI0U117", "/resources/MI/PW110MI0U117.jpg");
        imagePath.put("PW110MI0U118", "/resources/MI/PW110MI0U118.jpg");

        
		ImageReference imageReference = new ImageReference();
		imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
		
		// Only a listed model adds an image reference, taken from the com.ibm.aem.vendor bundle.
		// Any other model returns emr unchanged.
		if (imagePath.containsKey(model)) {
			imageReference.setBundleID("com.ibm.aem.vendor");
			imageReference.setFilePath(imagePath.get(model));
			logger.log(Level.FINEST,"Model is: "+model+"; Resulting Path is: "+imageReference.getFilePath() + " in bundle " + imageReference.getBundleID());
			emr.addImageReference(imageReference);
			return emr;
		}

		return emr;
		
	}
}
