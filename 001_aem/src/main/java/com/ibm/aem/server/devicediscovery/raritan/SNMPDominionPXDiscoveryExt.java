package com.ibm.aem.server.devicediscovery.raritan;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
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

/** 
 * Manages the SNMP discovery of Raritan Dominion PX PDUs.
 * <br><br></br></br>
 * The discovery is done in two stages:
 * <br>1. Initial Discovery:</br>
 *   <ul>getDiscoveryInfo() returns a SNMPDiscoveryInfo object
 *       with the first set of OIDs (general device information). The response
 *       is handed to processResponseData, which checks the device and stores
 *       the number of outlets.
 *   </ul>
 * <br>2. Outlet Discovery:</br>
 *   <ul>getDiscoveryInfo() then returns the outlet-specific OIDs, and
 *       processResponseData builds the outlet groups of the EMR.
 *   </ul>
 */
@Copyright("Licensed Materials - Property of Example Corp.")

public class SNMPDominionPXDiscoveryExt implements SNMPDiscoveryExtI {
	/* Possible states of the Discovery. */
	private enum QueryStatus {
		DetermineOutlets, // The first discovery query (to get the number of outlets, for example
		QueryOutlets // The second discovery query (to get information about each one of the outlets
	};
	
	/* ***** INDICES FOR THE OIDS ON THE FIRST QUERY ***** */
	private enum OIDIndices {
		FIRMWARE_VERSION(0),
		SERIAL_NUMBER(1),
		IP_ADDRESS(2),
		NETMASK(3),
		GATEWAY(4),
		MAC(5),
		HARDWARE_REV(6),
		/**
		 * Positions here must stay in step with the order of firstQueryOIDs.
		 */
		OUTLET_COUNT(7),
		TEMP_SENSOR_COUNT(8),
		HUMIDITY_SENSOR_COUNT(9),
		OBJECT_NAME(10);
	
		public final int i;
		private OIDIndices(int idx) { this.i = idx; }
	};
	
	/* Indices to the parts of the suffixes for the Outlet OIDs,
	 * in order. */
	private enum OutletSuffixIndices {
		OUTLET_INDEX(0),
		OUTLET_LABEL(1),
		OUTLET_STATE(2),
		OUTLET_MAX_CURRENT(3),
		/**
		 * MAX_INDEX is the number of OIDs per outlet and sizes every per-outlet stride.
		 */
		MAX_INDEX(4);
		
		public final int i;
		private OutletSuffixIndices(int idx) { this.i = idx; }
	}
	
	private static final String CLASSNAME = SNMPDominionPXDiscoveryExt.class.getName();
	private static final int DEFAULT_PORT = 161;
	/**
	 * All first-query OIDs and the outlet prefix share this enterprise subtree.
	 */
	private static final String SYSTEM_OID = "1.3.6.1.4.1.13742.4";
	/* First query, related to general information of the device: */
	private static final String[] firstQueryOIDs = 
		{
			SYSTEM_OID + ".1.1.1.0", // firmware version (String)
			SYSTEM_OID + ".1.1.2.0", // Serial number (String)
			SYSTEM_OID + ".1.1.3.0", // IP Address (String)
			SYSTEM_OID + ".1.1.4.0", // Netmask (String)
			SYSTEM_OID + ".1.1.5.0", // Gateway (String)
			SYSTEM_OID + ".1.1.6.0", // MAC address (String)
			SYSTEM_OID + ".1.1.7.0", // Hardware revision
			SYSTEM_OID + ".1.2.1.0", // Number of outlets
			SYSTEM_OID + ".2.1.0",   // Number of temperature sensors
			SYSTEM_OID + ".2.3.0",   // Number of humidity sensors
			SYSTEM_OID + ".1.1.12.0" // PDU Model
		};

	/* OIDs for each one of the Outlets. */
	private static final String outletQueryPrefix = "1.3.6.1.4.1.13742.4.1.2.2.1";
	/*  OIDs queried for each of the outlets:
	 * 1. Outlet Index
	 * 2. Outlet Label (String)
	 * 3. Outlet State
	 * 5. Outlet Max Current
	 */
	/* Suffixes are the same as above, but in the respective order. */
	private static final String[] outletQuerySuffixes = { ".1.", ".2.", ".3.", ".5.", };
	/* Minimum supported firmware version (1.1). */
	private static final int MIN_SUPPORTED_MAJOR_VERSION = 1;
	private static final int MIN_SUPPORTED_MINOR_VERSION = 1;

	private static String PACKAGENAME = SNMPDominionPXDiscoveryExt.class.getPackage().getName();
	private static Logger logger = Logger.getLogger(PACKAGENAME);
	/* Known PDU models and their amperage capacities. Models not listed here
	 * are treated as unsupported. */ 
	private static HashMap<String, Integer> amperageCapacities = new HashMap<String, Integer>();
	private static final int DEFAULT_AMP_CAPACITY = 20;
	
	static {
		amperageCapacities.put("DPCR8-15", 15);
		amperageCapacities.put("DPCR8A-16", 16);
		amperageCapacities.put("DPCR8A-20L6", 20);
		
		amperageCapacities.put("DPCS12-20", 20);
		amperageCapacities.put("DPCS12-20L", 20);
		amperageCapacities.put("DPCS12-30L", 30);
		amperageCapacities.put("DPCS12A-16", 16);
		
		amperageCapacities.put("DPCS20-20", 20);
		amperageCapacities.put("DPCS20-20L", 20);
		amperageCapacities.put("DPCS20-30L", 30);
		amperageCapacities.put("DPCS20A-16", 16);
		amperageCapacities.put("DPCS20A-32", 32);
		amperageCapacities.put("DPCS20A-20L6", 20);
		amperageCapacities.put("DPCS20A-30L6", 30);
		
		amperageCapacities.put("DPCR20-20", 20);
		amperageCapacities.put("DPCR20-20L", 20);
		amperageCapacities.put("DPCR20-30L", 30);
		amperageCapacities.put("DPCR20A-16", 16);
		amperageCapacities.put("DPCR20A-30L6", 30);
		amperageCapacities.put("DPCR20A-32", 32);
	}
	
	private static final String MANUFACTURER_NAME = "Raritan"; 
	
	private IPDU m_Emr = null;
	private SNMPDiscoveryInfo discoveryInfo_m = null;

	private int m_NumOutlets = 0;
	private int m_numTempSensors = 0;
	private int m_numHumSensors = 0;
	
	/* Default = DetermineOutlets */
	private QueryStatus m_discoveryState = QueryStatus.DetermineOutlets;
	
	// ****************** PUBLIC **********************
	/**
	 * Returns a SNMPDiscoveryInfo object, containing the SNMP queries to be
	 * made depending on the stage of the discovery process. 
	 */
	public SNMPDiscoveryInfo getDiscoveryInfo() {
		/* Create the new object ONLY when it's null. */
		if(discoveryInfo_m == null) {
			discoveryInfo_m = new SNMPDiscoveryInfo();
		}
		
		/* Stage of the discovery...*/
		if(m_discoveryState == QueryStatus.DetermineOutlets) {
			logger.log(Level.FINE, "Doing the first query. We need the general information OIDs now.");	
			discoveryInfo_m.setDiscoveryOIDs(firstQueryOIDs);
		}
		else {
			
			logger.log(Level.FINE, "Doing the second query. Generating " +
					"Outlet-Specific and Sensor-Specific OIDs.");
			if(m_NumOutlets == 0) {
				logger.log(Level.SEVERE, "It seems like this device doesn't have any outlets!");
				// Returning null here signals that no second query can be built; the state stays
				// QueryOutlets.
				return null;
			}
			// The upper bound keeps m_NumOutlets * MAX_INDEX.i (4 OIDs per outlet) from
			// overflowing the array size; a negative count from the device is rejected here too.
			if(m_NumOutlets < 0 || m_NumOutlets > Integer.MAX_VALUE / OutletSuffixIndices.MAX_INDEX.i) {
				logger.log(Level.SEVERE, "Invalid number of outlets reported by the device: " + m_NumOutlets);
				return null;
			}
			/* Second query */
			String[] returnOids = new String[(m_NumOutlets * 
			                                  OutletSuffixIndices.MAX_INDEX.i)
			                                 												];
			
			// Put them into the array
			for(int idx=0; idx < m_NumOutlets; idx++) {
				for(int sufIdx=0; sufIdx < OutletSuffixIndices.MAX_INDEX.i; sufIdx++) {
					// Outlet OIDs are laid out outlet by outlet, four per outlet, with the 1-based
					// outlet number as the last arc. Example: outlet 2's state OID sits at slot
					// 1*4+2 = 6 and ends in ".3.2".
					returnOids[idx * OutletSuffixIndices.MAX_INDEX.i + sufIdx] = 
						outletQueryPrefix + outletQuerySuffixes[sufIdx] + (idx + 1);
				}
			}
			discoveryInfo_m.setDiscoveryOIDs(returnOids);
		} // end if...else...
		
		
		return discoveryInfo_m;
	}
	
	/**
	 * Port used for SNMP queries.
	 * These devices will use the standard SNMP port.
	 */
	public int getPort(String SystemIDOID) {
		return DEFAULT_PORT;
	}

	protected String getSysName( SystemSubTree systree, SNMPDeviceData deviceData ) {

		String sysName = systree.getSysName();
		// Falls back to the IP address when the device reports no system name.
		if ( sysName == null || sysName.length() == 0 ) {
			sysName = deviceData.getIpAddress();
		}
		return sysName;
	}
	
	/**
	 * Creates an Energy Managed Resource and populates it with information
	 * gathered as part of the discovery process.
	 * The EMR name is the system name, or the IP address if there is none.
	 */
	public EnergyManagedResource processInitialDiscoveryData(
			SNMPAddressBlock[] addressBlock,
			SNMPDeviceData deviceData) {
		logger.entering(CLASSNAME, "processInitialDiscoveryData");
		assert deviceData != null;
		/* Always start with a new EMR. */
		m_Emr = new IPDU();
		SystemSubTree systree = deviceData.getSystemSubTree();
		
		m_Emr.setName(getSysName(systree, deviceData));
		m_Emr.setManufacturer(MANUFACTURER_NAME); 
		m_Emr.setDescription(systree.getSysDescr());
		m_Emr.setAccessType("SNMP");
		m_Emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
        m_Emr.setAccessURL("snmp://" + deviceData.getIpAddress() + ":" + getPort(""));
		logger.exiting(CLASSNAME, "processInitialDiscoveryData");
		return m_Emr;
	}
	
	/**
	 * Returns an integer, as follows:
	 * <ul> 0 if the discovery was completed: either the EMR is ready, or the
	 *        device was found to be unsupported (its capabilities and an event
	 *        are set accordingly).</ul>
	 * <ul> 1 if we went from the discovery of initial information to the
	 *        outlet-specific. Call this method again to process it.</ul>
	 * <ul> 2 if there was no EMR or the response was missing or empty.</ul>
	 */
	public int processResponseData(SNMPPDU rsp) {
		/* Return navigation values */
		final int COMPLETED_OK = 0; // Full discovery completed
		final int DISCOVER_AGAIN = 1;
		final int DISCOVERY_ERROR = 2;
		logger.entering(CLASSNAME, "processResponseData");
		// Each check below returns DISCOVERY_ERROR before any state is changed, so the same stage
		// can be retried.
		if(m_Emr == null) {
			logger.log(Level.SEVERE, "There's no EMR set.");
			return DISCOVERY_ERROR; 
		}
		if(rsp == null) {
			logger.log(Level.SEVERE, "Null response as parameter.");
			return DISCOVERY_ERROR;
		}
		if (rsp.GetVblCount() <= 0) {
			logger.log(Level.SEVERE, "Invalid response as parameter.");
			return DISCOVERY_ERROR;
		}
		
		
		if(m_discoveryState == QueryStatus.DetermineOutlets) {
			logger.log(Level.FINE, "We're doing the First Query.");
			/* First query */
			/* Let's first check if the device is supported */
			if(!checkSupportedDevice(rsp.GetVblString(
					OIDIndices.FIRMWARE_VERSION.i + 1), rsp.GetVblInt(
							OIDIndices.HARDWARE_REV.i + 1))) {
				logger.log(Level.SEVERE, 
						"This device " + m_Emr.getName() + "is not supported (outdated firmware)");
				
				// Set the ResourceCapabilities, indicating that this device needs an update
				ResourceCapabilities capabilities = null;
				// Unsupported devices still return COMPLETED_OK; the capabilities and the stored
				// event are what mark them, and no outlet groups are created.
				capabilities = new ResourceCapabilities( m_Emr.getMoid() );
				capabilities.setSupportLevel( ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
				m_Emr.setResourceCapabilities(capabilities);
				
				// Create an event indicating this
				AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
				EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_UPGRADABLE");
				eventData.setMoid(m_Emr.getMoid());
				eventData.setTextSubstitutionVariables(new String[]{m_Emr.getName(), 
						rsp.GetVblString(OIDIndices.FIRMWARE_VERSION.i + 1), "V1.1"});
				aemDB.addEventData(eventData);
				
				return COMPLETED_OK;
			}
			
			// Check if the device's model is unknown
			String model = rsp.GetVblString(OIDIndices.OBJECT_NAME.i + 1);
			// A model missing from amperageCapacities ends discovery here with NO_SUPPORT, so
			// later calls to getAmperageCapacity only see known models from this path.
			if(amperageCapacities.get(model) == null) {
				logger.log(Level.SEVERE, 
						"This device " + m_Emr.getName() + "is not supported (unkown model)");
				
				// Set the ResourceCapabilities, indicating no support for this device
				ResourceCapabilities capabilities = null;
				capabilities = new ResourceCapabilities( m_Emr.getMoid() );
				capabilities.setSupportLevel( ResourceCapabilities.SupportLevel.NO_SUPPORT);
				m_Emr.setResourceCapabilities(capabilities);
				
				// Create an event indicating this
				AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
				EventData eventData = EventDataDefaults.getEventData("EVENT_DEVICE_UNSUPPORTED");
				eventData.setMoid(m_Emr.getMoid());
				eventData.setTextSubstitutionVariables(new String[]{m_Emr.getName(), model});
				aemDB.addEventData(eventData);
				return COMPLETED_OK;
			}
			
			// Device is supported!
			if(logger.isLoggable(Level.FINEST)) { logger.log(Level.FINEST, "emr.setSoftwareVersion(" +
					rsp.GetVblString(OIDIndices.FIRMWARE_VERSION.i + 1) + ")"); }
			m_Emr.setSoftwareVersion(rsp.GetVblString(OIDIndices.FIRMWARE_VERSION.i + 1));
			if(logger.isLoggable(Level.FINEST)) { logger.log(Level.SEVERE, "emr.setModel(" +
					rsp.GetVblString(OIDIndices.OBJECT_NAME.i + 1) + ")"); }
			m_Emr.setModel(rsp.GetVblString(OIDIndices.OBJECT_NAME.i + 1));
			if(logger.isLoggable(Level.FINEST)) { logger.log(Level.FINEST, "emr.setURL(http://" +
					rsp.GetVblString(OIDIndices.IP_ADDRESS.i + 1) + ":80)"); }
			m_Emr.setURL("http://" + rsp.GetVblString(OIDIndices.IP_ADDRESS.i + 1));
			
			
			/* Get the number of outlets and the sensors */
			m_NumOutlets = rsp.GetVblInt(OIDIndices.OUTLET_COUNT.i + 1);
			m_numTempSensors = rsp.GetVblInt(OIDIndices.TEMP_SENSOR_COUNT.i + 1);
			m_numHumSensors = rsp.GetVblInt(OIDIndices.HUMIDITY_SENSOR_COUNT.i + 1);
			if(logger.isLoggable(Level.FINEST)) { logger.log(Level.FINEST, 
					"\nNumber of outlets reported: " + m_NumOutlets +
					"\nNumber of temperature sensors reported: " + m_numTempSensors +
					"\nNumber of humidity sensors reported: " + m_numHumSensors +
					"\n"); }
			
			// The state change must happen before returning DISCOVER_AGAIN so the next
			// getDiscoveryInfo() call builds the outlet OIDs from m_NumOutlets.
			m_discoveryState = QueryStatus.QueryOutlets;
			
			logger.exiting(CLASSNAME, "processResponseData");
			return DISCOVER_AGAIN;
		}
		else {
			logger.log(Level.FINE, "We're doing the Second (outlet) Query.");
			/* Second query: Outlet information */
			// Creating the group:
			m_Emr = setImage(m_Emr.getModel(), m_Emr);
			
			int capacity = getAmperageCapacity(m_Emr.getModel());
			// Only as many outlets are built as the response has complete groups of four variables
			// for; with 10 variables and 3 reported outlets, only 2 groups are read.
			int outletCount = Math.min(m_NumOutlets, rsp.GetVblCount() / OutletSuffixIndices.MAX_INDEX.i);
			for(int i=0; i < outletCount; i++) {
				PowerUnitOutletGroup puog = new PowerUnitOutletGroup();
				PowerUnitOutlet puo = new PowerUnitOutlet();
				
				puog.setAmperageCapacity(capacity);
				// Response variables are 1-based, hence the "+ 1" after the 0-based slot computed
				// as in getDiscoveryInfo().
				puog.setIndex((short)rsp.GetVblInt((i * OutletSuffixIndices.MAX_INDEX.i) +
						OutletSuffixIndices.OUTLET_INDEX.i + 1));

				/* Since we know the number of outlets, we will create one group per outlet. 
				 * The group will not have it's own power meter (since we can get power 
				 * reading on each outlet (through snmp) but the outlet group will be required 
				 * so we can apply color to each outlet.
				 */
				puog.setName(AemStringFetcher.getString("OUTLET_GROUP", 
						Locale.getDefault(), new Object[]{i+1}));
				puog.setDescription(AemStringFetcher.getString("OUTLET_GROUP", 
						Locale.getDefault(), new Object[]{i+1}));
				// Group and outlet unique IDs are the 1-based position, not the index the device
				// reports.
				puog.setUniqueID(String.valueOf(i+1));
				
				
				/* Now we create the single outlet. */
				puo.setIndex((short)(i+1));
				puo.setName(AemStringFetcher.getString("OUTLET", Locale.getDefault(), new Object[]{i+1}));
				puo.setDescription(rsp.GetVblString((i * OutletSuffixIndices.MAX_INDEX.i) +
						OutletSuffixIndices.OUTLET_LABEL.i + 1));
				puo.setUniqueID(String.valueOf(i+1));
				
				int outletState = rsp.GetVblInt(i * OutletSuffixIndices.MAX_INDEX.i +
						OutletSuffixIndices.OUTLET_STATE.i + 1);
				puo.setOutletState(translateOutletState(outletState));
				// Every outlet is marked switchable regardless of the reported state.
				puo.setSwitchable(true);
				
				// Add the outlet to the group
				if(logger.isLoggable(Level.FINEST)) { logger.log(Level.FINEST, "Adding outlet " + i +
						" (\"" + rsp.GetVblString((i * OutletSuffixIndices.MAX_INDEX.i) +
								OutletSuffixIndices.OUTLET_LABEL.i + 1) + "\") to emr."); }
				puog.addOutlet(puo);

				m_Emr.addOutletGroup(puog);
			}
			
			logger.exiting(CLASSNAME, "processResponseData");
                        
		// Capabilities are set to SUPPORTED only after all outlet groups are added, even when
		// outletCount is zero.
		ResourceCapabilities capabilities = new ResourceCapabilities(m_Emr.getMoid());
                capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
                capabilities.setPowerMeteringCapable( true );
                
                /* Update the EMR to reflect the ResourceCapabilities */
	        m_Emr.setResourceCapabilities(capabilities);

			return COMPLETED_OK;
		}
	}
		
	private static int getAmperageCapacity(String model) {
		Integer ret = amperageCapacities.get(model);
		
		if(ret == null) {
			logger.warning("I don't know about the model " + model +
					". Figuring out from the model string");
			// Fallback parse takes the digits between the first dash and the next "L" (or the
			// end). Example: "DPCS12-30L" gives 30, "DPCR8A-16" gives "16" and so 16.
			int dashIdx = model.indexOf("-");
			if(dashIdx < 0) {
				logger.severe("Couldn't parse model while figuring out amperes capacity. Assuming Amp Cap is 16A");
				// DEFAULT_AMP_CAPACITY is 20, whatever the log message says.
				return DEFAULT_AMP_CAPACITY;
			}
			int LIdx = model.indexOf("L", dashIdx+1); // check for "L"
			if(LIdx < 0) {
				LIdx = model.length(); // Nope.
			}
			try {
				// A model such as "X-20A" reaches here and falls back to the default, since "20A"
				// is not an integer.
				ret = Integer.parseInt(model.substring(dashIdx+1, LIdx));
			}
			catch(NumberFormatException e) {
				logger.severe("Couldn't parse model while figuring out amperes capacity. Assuming Cam Cap is 16A");
				return DEFAULT_AMP_CAPACITY; // default capacity.
			}
		}
		
		return ret.intValue();
	}

	public void setEMR( EnergyManagedResource emr ) {
		// The cast throws ClassCastException if emr is not an IPDU.
		m_Emr = (IPDU)emr;
	}
	
	/**
	 * Parses the String of the firmware level of the device 
	 * to see if it's a newer version of the MIB
	 */
	private static boolean checkSupportedDevice(String firmwareLvl, int hardwareLvl) {
		/* Format is 
		 * 	<MajorVersion>.<MinorVersion>.<BuildNumber>
		 */
		
		int majorVersion, minorVersion;
		// Both dots are required; "1.1" without a build number is rejected even though major and
		// minor are present.
		int dotIdx = firmwareLvl.indexOf("."); // find first dot
		if(dotIdx < 0) {
			logger.log(Level.SEVERE, "Bad firmware level string: " +
					firmwareLvl + "; cannot find first dot.");
			return false;
		}
		int dot2Idx = firmwareLvl.indexOf(".", dotIdx + 1);
		
		// Check if we've found the second dot
		if(dot2Idx < 0) {
			logger.log(Level.SEVERE, "Bad firmware level string: " +
					firmwareLvl + "; cannot find second dot.");
			return false;
		}
		try {
			majorVersion = Integer.parseInt(firmwareLvl.substring(0,  dotIdx));
			minorVersion = Integer.parseInt(firmwareLvl.substring(dotIdx + 1, dot2Idx));
		}
		catch(NumberFormatException e) {
			logger.log(Level.SEVERE, "Bad firmware level string: " +
					firmwareLvl + "; cannot parse integers.");
			return false;
		}
		
		// Now, compare the major version with the minimum accepted major version
		if(majorVersion < MIN_SUPPORTED_MAJOR_VERSION) {
			logger.log(Level.SEVERE, "The device's firmware major version (" +
					majorVersion + ") is lower than " + MIN_SUPPORTED_MAJOR_VERSION);
			return false;
		}
		// Any major version above the minimum is accepted regardless of minor version.
		if(majorVersion > MIN_SUPPORTED_MAJOR_VERSION) { // Version is greater than the supported
			logger.log(Level.WARNING, "A version of the firmware greater than 1 was found.\n" +
				"Incompatibilities might arise.");
			return true;
		}
		
		// Major version == 1; the minor version must meet the minimum.
		if(minorVersion >= MIN_SUPPORTED_MINOR_VERSION) {
			logger.log(Level.INFO, "A supported firmware version was found: " +
					majorVersion + "." + minorVersion);	
		}
		else {
			return false;
		}
		return true;
	}
	
        public IPDU setImage(String model, IPDU emr)
  {
    HashMap<String, String> imagePath = new HashMap<String, String>();

    
    imagePath.put("DPCR20-20", "/resources/Raritan_1_20_2U.jpg");
    imagePath.put("DPCR20-20L", "/resources/Raritan_1_20_2U.jpg");
    imagePath.put("DPCR20-30L", "/resources/Raritan_1_20_2U.jpg");
    imagePath.put("DPCR20A-30L6", "/resources/Raritan_1_20_2U.jpg");
    imagePath.put("DPCR20A-32", "/resources/Raritan_1_20_2U.jpg");

    imagePath.put("DPCS20-20", "/resources/Raritan_1_20_0U.jpg");
    imagePath.put("DPCS20-20L", "/resources/Raritan_1_20_0U.jpg");
    imagePath.put("DPCS20-30L", "/resources/Raritan_1_20_0U.jpg");
    imagePath.put("DPCS20A-20L6", "/resources/Raritan_1_20_0U.jpg");
    imagePath.put("DPCS20A-30L6", "/resources/Raritan_1_20_0U.jpg");
    imagePath.put("DPXS20A-30L6", "/resources/Raritan_1_20_0U.jpg");
    imagePath.put("DPCS20A-16", "/resources/Raritan_1_20_0U.jpg");
    imagePath.put("DPCS20A-32", "/resources/Raritan_1_20_0U.jpg");
    
    imagePath.put("DPXS12-20", "/resources/Raritan_1_12_0U.jpg");
    imagePath.put("DPCS12-20L", "/resources/Raritan_1_12_0U.jpg");
    imagePath.put("DPCS12-30L", "/resources/Raritan_1_12_0U.jpg");
    imagePath.put("DPCS12A-16", "/resources/Raritan_1_12_0U.jpg");
    
    imagePath.put("DPCR8-15", "/resources/Raritan_1_8_1U.jpg");
    imagePath.put("DPCR8A-20L6", "/resources/Raritan_1_8_1U.jpg");
    imagePath.put("DPCR8A-16", "/resources/Raritan_1_8_1U.jpg");
    
    imagePath.put("PX-5532", "/resources/Raritan_3_24_0U.jpg");
    imagePath.put("PX-5534", "/resources/Raritan_3_24_0U.jpg");
    
    
    
    ImageReference ir = new ImageReference();
    ir.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
    // Only an exact model match adds an image; the lookup map is rebuilt on every call.
    if (imagePath.containsKey(model))
    {

      ir.setBundleID("com.ibm.aem.vendor");
      ir.setFilePath(imagePath.get(model));
      logger.log(Level.FINEST, "Model is: " + model + "; Resulting Path is: " + ir.getFilePath() + " in bundle " + ir.getBundleID());
      emr.addImageReference(ir);
      return emr;
    }
    return emr;
  }
        
        /**
         * Maps the device's state values 1, 0, 2 and -1 to ON, OFF, CYCLING and ERROR; any other
         * value yields null after logging.
         */
        static PowerUnitOutlet.OutletState translateOutletState(int snmpOutletState) {
                PowerUnitOutlet.OutletState rc = null;

                if(snmpOutletState == 1)
                        rc = PowerUnitOutlet.OutletState.ON;
                else if (snmpOutletState == 0)
                        rc = PowerUnitOutlet.OutletState.OFF;
                else if (snmpOutletState == 2)
                        rc = PowerUnitOutlet.OutletState.CYCLING;
                else if (snmpOutletState == -1)
                        rc = PowerUnitOutlet.OutletState.ERROR;

                if (rc == null) {
                        logger.log(Level.SEVERE, "Outlet state returned from PDU was not an expected value.");
                }

                return rc;
        }
}
