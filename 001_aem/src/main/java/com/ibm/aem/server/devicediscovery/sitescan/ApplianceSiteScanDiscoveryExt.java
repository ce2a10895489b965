/*
 * Discovers SiteScan appliances and turns their equipment tree into a Gateway that holds PDU, UPS,
 * cooling-unit and sensor resources. determineURL probes the host over HTTPS and falls back to
 * HTTP; isSupported and queryAppliance then fetch the EvalService WSDL from the scheme and host it
 * yields. queryAppliance walks the tree breadth-first through the SOAP stub, and hands every
 * '#'-marked child to processEndpoint. processEndpoint maps the machine type in the child's
 * definition to a resource class and fills in model, serial, name and sensors. Each public call
 * takes a two-element credentials array and keeps no per-instance state.
 */
package com.ibm.aem.server.devicediscovery.sitescan;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CoolingUnit;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * <p>
 * Title: ApplianceSiteScanDiscoveryExt
 * </p>
 * <p>
 * Description: SiteScan Extension implementation for Appliance Discovery
 * </p>
 * 
 */

public class ApplianceSiteScanDiscoveryExt implements ApplianceDiscoveryExtI {
    
    /**
     * Passed as the source class to the entering and exiting log calls.
     */
    private static final String CLASSNAME = ApplianceSiteScanDiscoveryExt.class.getName();
    
    private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sitescan");
    
    /**
     * Returned by getPort whatever value is passed in.
     */
    private final static int DEFAULT_PORT = 0;

	/**
	 * Set as the access type on the gateway and on each discovered child resource.
	 */
	private final static String ACCESSTYPE = "Appliance";  
    
    /**
     * Name prefixes for the THM sensors, followed by the index 1 to 8, giving for example
     * "Temperature Sensor 3".
     */
    private final static String TEMPSENSOR = "Temperature Sensor ";
    private final static String HUMDSENSOR = "Humidity Sensor ";
    
    /**
     * Starting path of the tree walk, and the path queried to test credentials.
     */
    private final static String SITESCAN_ROOT = "/trees/geographic";
    /**
     * Prefix of a device definition before its machine type. processEndpoint drops this many
     * characters from the start, so "/defs/equipment/w-PMP" gives "PMP".
     */
    private final static String MT_PREFIX = "/defs/equipment/w-";
    
    // machine type constants
    private final static String[] SITESCAN_MTS_PDU = { "PMP", "VCF", "VCM", "STS", "PM2", "EDS", "ST2", "LDM_MAIN_PANEL", "ldm-main" };
    /**
     * The PDU list above and these lists are compared case-insensitively in the order PDU, UPS,
     * CRAC, sensors, and the first list that matches decides the resource class.
     */
    private final static String[] SITESCAN_MTS_UPS = { "GXT2", "IMP", "PNX", "PNF", "PHN", "PGX", "SSM", "US3", "SSC", "SMS", "SMM", "SM4", "SM3",
	    "SCC", "SC4", "PPS", "MMS", "MM4", "NXL-MMS", "NXL-SCC", "NXL-SMS" };
    private final static String[] SITESCAN_MTS_CRAC = { "C10", "CDU", "CSU", "CSE", "L00", "L0B", "L8T", "L10", "LAM", "LAM_CUSTOM", "LSM", "MM2",
	    "XDC", "XDP", "ICOM" };
    /**
     * A THM match becomes a MeteringUnit with eight temperature and eight humidity sensors.
     */
    private final static String[] SITESCAN_MTS_SENSORS = { "THM" };
    
    public ApplianceSiteScanDiscoveryExt() {
	super();
	// nothing to do at the present time
    }
    
    /* Used during the Discovering the Appliance Access Point */
    
    @Override
    public boolean isSupported(String address) {
        
	// Any failure, including an unreachable host, a timeout or a WSDL of fewer than two lines
	// (readLine returns null), ends in the catch and yields false.
	try {
	    
	    String generateURL = determineURL( address );
	    
	    String[] schemeParts = generateURL.split("://", 2);

	    String[] hostParts = schemeParts[1].split(":", 2);

	    String ipaddress = hostParts[0];
	    
	    URL url = new URL(schemeParts[0] + "://" + ipaddress + "/_common/services/EvalService?wsdl");
	    
	    logger.log(Level.FINEST, "Attempting to make connection to SiteScan at " + address);
	    
	    // Pull the WSDL and parse it
	    URLConnection conn = url.openConnection();
	    conn.setConnectTimeout( 20000 ); // 20 seconds = 20,000 milliseconds
	    conn.setReadTimeout( 20000 );
	    
	    logger.log(Level.FINEST, "Reading the SiteScan WSDL.");
	    
	    BufferedReader wsdl = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    // The first line is discarded, and only the second line is tested for a wsdl element.
	    wsdl.readLine();
	    
	    String tmp = wsdl.readLine();
	    
	    if (tmp.startsWith("<wsdl")) {
		return true;
	    } else {
		return false;
	    }	    	    
	    
	} catch (Exception e) {
	    logger.log(Level.FINEST, "Couldn't connect to retrieve the WSDL");
	    return false;
	}
	
    }    
    
    /**
     * accessInfo must contain "://"; otherwise schemeParts[1] throws before the try. The host is
     * probed again through determineURL. The credentials count as valid only when getChildren on
     * the root returns a non-null array without throwing.
     */
    @Override
    public boolean areCredentialsValid(String accessInfo, String[] credentials) {
	
	String[] schemeParts = accessInfo.split("://", 2);

	String[] hostParts = schemeParts[1].split(":", 2);

	String ipaddress = hostParts[0];
	
	String generateURL = determineURL( ipaddress );
	
	IEvalServiceSoap_Stub stub = new IEvalServiceSoap_Stub( generateURL );
	
	String[] hierarchy = null;
	try {
	    hierarchy = stub.getChildren(credentials[0], credentials[1], SITESCAN_ROOT);	    
	} catch (Exception e) {
	    logger.log(Level.FINEST, "Credentials Failed - getChildren Exception", e);
	    return false;
	}
	if (hierarchy != null) {
	    return true;
	} else {
	    logger.log(Level.FINEST, "Credentials Failed - getChildren call failed");
	    return false;
	}
    }

    /* Used during the Discovery of the Appliance Access Point */
    
    @Override
    public boolean areCredentialsRequired(String IPAddressForEndpoint) {
	// Credentials are required for every address.
	return true;
    }
    
    
    /**
     * Only determineURL talks to the device here. The gateway is built from its URL, and null is
     * returned only if building the gateway throws.
     */
    @Override
    public EnergyManagedResource discoverAppliance( String IPAddressForEndpoint ) {
    	
	logger.entering(CLASSNAME, "discoverEndpoint");
	
	String accessInfo = determineURL(IPAddressForEndpoint);
	    
	Gateway emr = null;
	
	try {
	
	    // IF we were able to successfully connect to the Endpoint using the Web Services interface, and no exceptions were thrown
	    // THEN We must have found a Site Scan Endpoint
	    logger.log(Level.FINEST, "Creating SiteScan Gateway");
		
	    // Go ahead and create a gateway at this point
	    emr = new Gateway();
	    emr.setAccessURL(accessInfo);
	    emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint");
	    emr.setAccessType(ACCESSTYPE);
	    emr.setIPAddress(IPAddressForEndpoint);
	    
	    // The description string is looked up for the default locale, with 0 as its single format
	    // argument.
	    emr.setDescription(AemStringFetcher.getString("DESCRIPTION_SITESCAN_GATEWAY", Locale.getDefault(), new Object[] { 0 }));
            	
	    // Capabilities are keyed by the gateway's moid, so they must be created after the gateway.
	    ResourceCapabilities capabilities = new ResourceCapabilities(emr.getMoid());
	    capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);	
	    emr.setResourceCapabilities(capabilities);	    
            
            emr.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
		    	
	} catch (Exception e) {
	    // Eat it and move on
	    logger.log(Level.FINEST, "No Web Services found at the endpoint");
	}
	
	logger.exiting(CLASSNAME, "discoverEndpoint");
	
        return emr;
	
	}

    @Override
    public int getPort(String portValue) {
	return DEFAULT_PORT;
    }

    /* Used during general query of the Appliance Access Point */
    
    @Override
    public int  queryAppliance( String IPAddressForEndpoint, String[] connectionCredentials, EnergyManagedResource EMR ) {  
    	
	// Returns 0 when the walk completes. It returns 1 on missing inputs, on credentials that are
	// not exactly two elements, or when any SOAP call throws.
	logger.entering(CLASSNAME, "queryEndpoint");
	
	// Validate the inputs
	if ((EMR == null) || (IPAddressForEndpoint == null) || (IPAddressForEndpoint.length() == 0)) {
	    logger.log(Level.FINEST, "The EMR or IPAddress are not specified");
	    logger.exiting(CLASSNAME, "queryEndpoint");
	    return 1;
	}
	
	if ((connectionCredentials == null) || (connectionCredentials.length != 2)) {
	    logger.log(Level.FINEST, "Credentials are either null or not in the correct format");
	    logger.exiting(CLASSNAME, "queryEndpoint");
	    return 1;
	}
	
	// EMR must be a Gateway, because this cast is outside any try. The version probe uses the
	// gateway's stored IP, not the parameter.
	Gateway siteGate = (Gateway) EMR;
	String ipadd = siteGate.getIPAddress();
	
	//Default to version 3
	boolean versionThree = true; 
	
	String generateURL = determineURL( ipadd );
	
	// The WSDL is scanned for the first line that starts with three spaces and "<import". If the
	// next line is also an import, the level is 2; otherwise it stays 3. If no such line exists,
	// readLine returns null, the exception is caught, and versionThree stays true.
	try {
	    String[] schemeParts = generateURL.split("://", 2);
	    String[] hostParts = schemeParts[1].split(":", 2);
	    String ipaddress = hostParts[0];    		    
	    URL url = new URL(schemeParts[0] + "://" +ipaddress+ "/_common/services/EvalService?wsdl");	
		    
	    // Pull the WSDL and parse it
	    URLConnection conn = url.openConnection();
	    //wait only 20 seconds for a timeout on a connection
	    conn.setConnectTimeout( 20000 ); // 20 seconds = 20,000 milliseconds
	    logger.log(Level.FINEST, "Reading the SiteScan WSDL to determine level.");
	    BufferedReader wsdl = new BufferedReader(new InputStreamReader(url.openStream()));
	    String tmp;
	    boolean done = false;

	    while (!done){
		tmp = wsdl.readLine();
		if (tmp.startsWith("   <import")){
		    // A second consecutive import marks the older level
		    if (wsdl.readLine().startsWith("   <import")){
			//Site Scan 2
			versionThree = false;
		    }
		    done = true;
		}
	    }
	    
		
	} catch (Exception e) {
	    logger.log(Level.FINEST, "Couldn't connect to retrieve the WSDL");		    
	}
	
	// A FIFO queue of paths: remove(0) takes the oldest entry, so the tree is walked level by
	// level.
	ArrayList<String> searchItems = new ArrayList<String>();
	
	searchItems.add( SITESCAN_ROOT );
	    
	// The stub is built from the endpoint address as passed in.
	IEvalServiceSoap_Stub stub = new IEvalServiceSoap_Stub( IPAddressForEndpoint );
		
	try {
	    while (!searchItems.isEmpty()) {
		String currentItem = searchItems.remove(0);			
		logger.log(Level.FINEST,"Requesting Children of " + currentItem);
		    	
		//provide the authentication for each call
		String[] children;		
		// Child names are relative, and the paths of deeper levels are built as currentItem + '/'
		// + child.
		children = stub.getChildren(connectionCredentials[0], connectionCredentials[1], currentItem);		    		
		    			
		// Then try to process each child item
		for (int i = 0; i < children.length; i++) {
		    // Only process the items marked with a '#'
		    if ((children[i].charAt(0) == '#')) {
			// The definition is read as "<child>.definition" using the child name alone.
			String definition = stub.getValue(connectionCredentials[0], connectionCredentials[1], children[i] + ".definition");			
			logger.log(Level.FINEST,"Definition of " + children[i] + " = " + definition);
	    		    	
			AccessPoint childAccessPoint = processEndpoint(stub, connectionCredentials, children[i], definition, IPAddressForEndpoint, children, currentItem );

			if (childAccessPoint != null) {
			    logger.log(Level.FINEST, "Created an EMR, "+ childAccessPoint.getName());
			    // The detected level is stored through setTimeLastRefreshed: 3 for version three
			    // and 4 for version two.
			    if(versionThree){
				//Version 3 of SiteScan
				childAccessPoint.setTimeLastRefreshed(3);
			    }
			    else{
				//Version 2 of SiteScan
				childAccessPoint.setTimeLastRefreshed(4);
			    
			    }
			    
			    if (EMR instanceof Gateway) {
				((Gateway) EMR).addResource(childAccessPoint);
			    } 
			} else {
			    // Queue up all children unless the current node is of type /defs/equipment/w-
			    // No valid definition means that the item is a container, just add it to be processed
			    if (definition == null) {
				// With no definition, the child is treated as a container and queued for its own
				// children.
				searchItems.add( currentItem + '/' + children[i]);
			    } else {
				// A definition that starts with the prefix (j == 0) but matched no known type is
				// not descended into. Others are queued unless they end in "ldm-breaker". For
				// example, "/defs/zone" gives j = -1 and is queued, while "/defs/equipment/w-XYZ"
				// gives j = 0 and is skipped.
				int j = definition.indexOf(MT_PREFIX);
				// The LDM breaker (circuit breakers) is linked into power units
 				if ( (j != 0) && (!definition.endsWith("ldm-breaker")) ) {
				    searchItems.add( currentItem + '/' + children[i]);
				}
			    }
			}
		    }
		}
	    } // While ... searchItems is empty
			
	} catch (Exception e) {
	    logger.log(Level.FINEST, "Exception contacting Web Service", e);	
	    logger.exiting(CLASSNAME, "queryEndpoint");
	    return 1;
	}
	
	logger.exiting(CLASSNAME, "queryEndpoint");
	
        return 0;
	}

    /**
     * Returns null for a null definition, a definition without the prefix, a machine type found in
     * no list, or a power unit that failed to build. Otherwise it returns a populated resource.
     */
    private AccessPoint processEndpoint(IEvalServiceSoap_Stub stub, String[] connectionCredentials, String endpoint, String definition, String IPAddress, String[] children, String currentItem) {
    	
	logger.entering(CLASSNAME, "processEndpoint");
	
	// If the definition is null, then we couldn't process the endpoint
	if (definition == null) {
	    logger.log(Level.FINEST, "Null Definition, can't process endpoint");
	    logger.exiting(CLASSNAME, "processEndpoint");
	    return null;	    
	}
    
	// i is only tested for -1. The substring below counts the prefix length from the start of the
	// definition.
	int i = definition.indexOf(MT_PREFIX); 
	if (i == -1) {
	    logger.log(Level.FINEST, "Correct Model Prefix cannot be found, can't process endpoint");
	    logger.exiting(CLASSNAME, "processEndpoint");
	    return null;
	} 
    	
	// Expected definition: /defs/equipment/w-PMP, giving def = PMP
    	
	String def = definition.substring(MT_PREFIX.length());	
    	
	// Non-Null def, we found the expected prefix - w-
	// we want to dig into the appliance
	AccessPoint ap = null;
	
	// Check for PDU
	for( String pduMT : SITESCAN_MTS_PDU ) {
	    // Matching ignores case, but machineType is set to the list's spelling, so "pmp" is stored
	    // as "PMP".
	    if (pduMT.compareToIgnoreCase(def) == 0) {
		logger.log(Level.FINEST, "Found a PDU with MT: " + def);
		ap = (AccessPoint) new IPDU();
	
		// For main panels (LDM_MAIN_PANEL or ldm-main), the plain IPDU is replaced by one built
		// with breaker sensors, which already has its model, serial and name.
		int mainPanel = pduMT.compareToIgnoreCase("LDM_MAIN_PANEL");
		if (pduMT.compareToIgnoreCase("ldm-main") == 0 || mainPanel == 0){
		    ap = createPowerUnitBreakerSensors(stub, connectionCredentials, endpoint, children, currentItem, def);
		    if (ap == null) {
			logger.exiting(CLASSNAME, "processEndpoint");
			return null;
		    }
		    ap.setDescription(AemStringFetcher.getString("DESCRIPTION_SITESCAN_POWER_UNIT", Locale.getDefault(), new Object[] { 0 }));
		}
	
		else {
		    ap.setDescription(AemStringFetcher.getString("DESCRIPTION_SITESCAN_PDU", Locale.getDefault(), new Object[] { 0 }));
		}

		ap.setMachineType(pduMT);
			
		ap.setAccessURL(IPAddress);
		ap.setAccessType( ApplianceSiteScanDiscoveryExt.ACCESSTYPE );
		break;		
	    }
	 }
	
	// Check for UPS
	if (ap == null) {
	    for( String upsMT : SITESCAN_MTS_UPS ) {
		if (upsMT.compareToIgnoreCase(def) == 0) {
		    logger.log(Level.FINEST, "Found a UPS with MT: " + def);
		    // Only reached when no PDU type matched.
		    ap = (AccessPoint) new UPS();
		    ap.setMachineType(upsMT);
			
		    ap.setDescription(AemStringFetcher.getString("DESCRIPTION_SITESCAN_UPS", Locale.getDefault(), new Object[] { 0 }));
	
		    ap.setAccessURL(IPAddress);
		    ap.setAccessType( ApplianceSiteScanDiscoveryExt.ACCESSTYPE );
		    break;
		}	
	    }
	}

	// Check for CRAC
	if (ap == null) {
	    for( String cracMT : SITESCAN_MTS_CRAC ) {
		if (cracMT.compareToIgnoreCase(def) == 0) {
		    logger.log(Level.FINEST, "Found a CRAC with MT: " + def);		
		    ap = (AccessPoint) new CoolingUnit();
		    ap.setMachineType(cracMT);
		    ap.setDescription(AemStringFetcher.getString("DESCRIPTION_SITESCAN_COOLING_UNIT", Locale.getDefault(), new Object[] { 0 }));
		    ap.setAccessURL(IPAddress);
		    ap.setAccessType( ApplianceSiteScanDiscoveryExt.ACCESSTYPE );
		
		    // Only the ICOM cooling unit gets the four fixed sensors.
		    if (cracMT.compareToIgnoreCase("icom") == 0) {
			ap = createCoolingUnitSensors(ap);
		    }
		
		    break;
		}	
	    }
	}	
	
	// Check for IPM Sensors
	if (ap == null) {
	    for( String sensorMT : SITESCAN_MTS_SENSORS ) {
		if (sensorMT.compareToIgnoreCase(def) == 0) {
		    logger.log(Level.FINEST, "Found a Sensor with MT: " + def);		
		    // The casts to SensorNode below need MeteringUnit to be a SensorNode.
		    ap = (AccessPoint) new MeteringUnit();
		    ap.setMachineType(sensorMT);
		    ap.setDescription(AemStringFetcher.getString("DESCRIPTION_SITESCAN_COOLING_UNIT", Locale.getDefault(), new Object[] { 0 } ));
		    ap.setAccessURL(IPAddress);
		    ap.setAccessType( ApplianceSiteScanDiscoveryExt.ACCESSTYPE );
	    	
		    PhysicalSensor sensor = null;
		    // n runs from 1 to 8 and adds one temperature and one humidity sensor per index, 16 in
		    // all. Each takes its unique ID from the endpoint text after the last '#', or the
		    // whole endpoint if there is no '#'.
		    for (short n=1;n<9;n++){
			sensor = new PhysicalSensor();
			sensor.setIndex(n);
			sensor.setUniqueID(endpoint.substring(endpoint.lastIndexOf("#") + 1));
			sensor.setDescription(AemStringFetcher.getString("SITESCAN_SENSOR", Locale.getDefault(), new Object[] { 0 } ));			
			sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
			sensor.setName(TEMPSENSOR + n);		
			((SensorNode) ap).addSensor(sensor);
		
			sensor = new PhysicalSensor();
			sensor.setIndex(n);
			sensor.setUniqueID(endpoint.substring(endpoint.lastIndexOf("#") + 1));
			sensor.setDescription(AemStringFetcher.getString("SITESCAN_SENSOR", Locale.getDefault(), new Object[] { 0 } ));
			sensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
			sensor.setName(HUMDSENSOR + n);
			((SensorNode) ap).addSensor(sensor);		
		    }
		    break;
		}	
	    }
		
	}	
	
	// Empty defaults keep the checks below working if getValues throws. Model and serial then
	// become "" and the name becomes "".
	String[] modelSerial = { "", "", "" };
	
	if (ap != null) {

	    // Use only the end of the Unique ID to help shorten the Moid

	    // The Unique ID needs to match in the Endpoint and the monitor portions of this discovery
	    // Device monitoring needs the Unique ID to match between those two pieces to support replacement, etc..

	    int mainPan = ap.getMachineType().compareToIgnoreCase("LDM_MAIN_PANEL");
	    
	    // Main panels are skipped because createPowerUnitBreakerSensors already set their identity
	    // from the parent container's name.
	    if (ap.getMachineType().compareToIgnoreCase("ldm-main") != 0 && mainPan != 0) {
		try {
		    // Three paths are read in order: model display name, serial display name, and the
		    // endpoint's own display name.
		    modelSerial = stub.getValues(connectionCredentials[0], connectionCredentials[1], new String[] { endpoint + "/modl.display-name", endpoint + "/sern.display-name", endpoint + ".display-name" });
		} catch (Exception e) {
		    // Only a log entry is written, and processing continues with the empty defaults.
		    logger.log(Level.FINEST, "Failed to retrieve Model # and Serial", e);
		    logger.exiting(CLASSNAME, "processEndpoint");
		}
	    
		logger.log(Level.FINEST, "Adding Name, Model & Serial to the EMR");

		ap.setUniqueID(endpoint.substring(endpoint.lastIndexOf("#") + 1));
		// A value equal to the label "Model #" or "Model Number", ignoring case, is treated as
		// unset, and the model is left alone. The same rule applies to serial below.
		if ( (modelSerial[0].compareToIgnoreCase("Model #") != 0) && (modelSerial[0].compareToIgnoreCase("Model Number") != 0) ) {
		    ap.setModel(modelSerial[0]);
		}
		if ( (modelSerial[1].compareToIgnoreCase("Serial #") != 0) && (modelSerial[1].compareToIgnoreCase("Serial Number") != 0) ) {
		   ap.setSerial(modelSerial[1]);
		}
		ap.setName(modelSerial[2]);
	    }
	    
	    // Every resource that matched a type is marked power-metering capable, whatever its type.
	    ResourceCapabilities capabilities = new ResourceCapabilities(ap.getMoid());
	    capabilities.setPowerMeteringCapable(true);
	    capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
	    ap.setResourceCapabilities(capabilities);	    
		
	    ap.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
			
	    ap.setAccessState("Unlocked");
	}
	logger.exiting(CLASSNAME, "processEndpoint");
	
	return ap;
    }
    
    /**
     * Builds an IPDU whose unique ID is the full endpoint path and whose name is the display name
     * of the parent container (currentItem). It scans the sibling children array, not the
     * endpoint's own children, and each sibling whose definition ends in "breaker" becomes a
     * power-consumption sensor. Any exception returns null.
     */
    private AccessPoint createPowerUnitBreakerSensors(IEvalServiceSoap_Stub stub, String[] connectionCredentials, String endpoint, String[] children, String currentItem, String def ) {
    	
	AccessPoint ap = null;    
    	
	String[] modelSerial = { "", "", "" };
	
	try {	    
	    ap = new IPDU();
	    modelSerial = stub.getValues(connectionCredentials[0], connectionCredentials[1], new String[] { endpoint + "/modl.display-name", endpoint + "/sern.display-name", currentItem + ".display-name" });
		
	    // The Unique ID will be the unique path to the particular power unit
	    ap.setUniqueID(endpoint);

	    if ( (modelSerial[0].compareToIgnoreCase("Model #") != 0) && (modelSerial[0].compareToIgnoreCase("Model Number") != 0) ) {
		ap.setModel(modelSerial[0]);
	    }
	    if ( (modelSerial[1].compareToIgnoreCase("Serial #") != 0) && (modelSerial[1].compareToIgnoreCase("Serial Number") != 0) ) {
		ap.setSerial(modelSerial[1]);
	    }
	    ap.setName(modelSerial[2]);
	    
	    // The assumption here is that the power units contain no other sub-items of type pdu, etc ...
	    for (int n=0;n<children.length;n++){
		if ((children[n].charAt(0) == '#')) {
		    
		    String name = stub.getValue(connectionCredentials[0], connectionCredentials[1], children[n] + ".display-name");
		    String definition = stub.getValue(connectionCredentials[0], connectionCredentials[1], children[n] + ".definition");
		    
		    if (definition != null && definition.endsWith("breaker")){
			PhysicalSensor sensor = new PhysicalSensor(  );
			sensor.setName(name);
			sensor.setUniqueID(children[n]);
			// The serial is the child's text after its last '#'.
			sensor.setSerial(children[n].substring(children[n].lastIndexOf("#") + 1));
			sensor.setDescription(AemStringFetcher.getString("SITESCAN_BREAKER", Locale.getDefault(), new Object[] { 0 } ));
			sensor.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);
			((SensorNode)ap).addSensor(sensor);
		    }
		}
	    }			    
	} catch (Exception e) {
	    logger.log(Level.FINEST, "Failed to create Breaker Cabinet", e);
	    return null;
	}
	ap.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
	ap.setAccessState("Unlocked");
	
	return ap;	
    }

    /**
     * Adds four sensors: the first two are temperature and the last two are humidity. All share
     * the unique ID "SiteScan". ap must be a CoolingUnit for the cast; it is only called from the
     * CRAC branch.
     */
    private AccessPoint createCoolingUnitSensors(AccessPoint ap) {	
	String[] sensorMap = new String[] { "Temperature Sensor A", "Temperature Sensor B", "Humidity Sensor A", "Humidity Sensor B" };
	for (int n=0;n<sensorMap.length;n++){
	    PhysicalSensor sensor = new PhysicalSensor();
	    sensor.setName(sensorMap[n]);
	    sensor.setUniqueID("SiteScan");
	    sensor.setDescription(AemStringFetcher.getString("SITESCAN_SENSOR", Locale.getDefault(), new Object[] { 0 } ));
	    if(n == 0 || n==1){
		sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
	    }
	    else{
		sensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
	    }
	    
	    ((CoolingUnit) ap).addSensor(sensor);
	}	    
	return ap;
    }

    public String determineURL(String buildURL ){
	
	String configureURL = "";
			    
	try {
	    // Create a trust manager that does not validate certificate chains
	    TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
	        public X509Certificate[] getAcceptedIssuers() {
	            return null;
	        }

	        public void checkClientTrusted(X509Certificate[] certs, String authType) {
	        }

	        public void checkServerTrusted(X509Certificate[] certs, String authType) {
	        }
	    } };

	    // Install the all-trusting trust manager
	    try {
	        SSLContext sc = SSLContext.getInstance("SSL");
	        sc.init(null, trustAllCerts, new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	    } catch (Exception e) {
	    }

	    // Create all-trusting host name verifier
	    HostnameVerifier hv = new HostnameVerifier() {
	        public boolean verify(String urlHostName, SSLSession session) {
	            return true;
	        }
	    };

	    // Install the all-trusting host verifier
	    HttpsURLConnection.setDefaultHostnameVerifier(hv);
	    
	    // The probe targets the EvalService path of the given host, with 10-second connect and
	    // read timeouts.
	    URL url = new URL("https://" + buildURL+"/_common/services/EvalService" );
	    URLConnection urlConnection = url.openConnection();
	    urlConnection.setConnectTimeout( 10000 ); // 10 seconds = 10,000 milliseconds
	    urlConnection.setReadTimeout( 10000 );
	    
	    // If we connect successfully use the 443 port
		if (urlConnection.getContentLength() != -1) {
			configureURL = "https://" + buildURL + ":443";
		} else {
			configureURL = "http://" + buildURL + ":80";
		}
		    
	    
	} catch (Exception e) {
	    // Any failure in the probe also falls back to plain HTTP on port 80.
	    configureURL = "http://"+ buildURL + ":80";
	}
	
	    return configureURL;
	
	}
	
}
