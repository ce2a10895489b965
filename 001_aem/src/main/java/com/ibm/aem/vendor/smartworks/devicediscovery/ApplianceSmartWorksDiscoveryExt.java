package com.ibm.aem.vendor.smartworks.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI;
import com.ibm.aem.vendor.smartworks.polling.SmartWorksComm;

import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Discovery extension for SmartWorks pods reached over XML-RPC; isSupported and
 * areCredentialsRequired build an http URL on port 80 from a bare address, while
 * areCredentialsValid and queryAppliance append "/XmlRpc/" to the address as passed in.
 */
public class ApplianceSmartWorksDiscoveryExt implements ApplianceDiscoveryExtI{
	private static final String CLASSNAME = ApplianceSmartWorksDiscoveryExt.class.getName();
	private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.smartworks");
	private static final String WORKSSMARTWATT = "SmartWorks SmartWatt";
	private static final String WORKSSMARTSENSETH = "SmartWorks SmartSenseTH";
	private static final String WORKSSMARTSENSE = "SmartWorks SmartSense";
	private static final String SMARTWATT = "SmartWatt";
	private static final String SMARTSENSETH = "SmartSenseTH";
	private static final String SMARTSENSE = "SmartSense";
	private static final String WORKSGATEWAY = "SmartWorks Gateway";
	private static final String DEVICETYPE = "DeviceType";
	private static final String ROMID = "ROMID";
	private static final String ACCESSTYPE = "Appliance";
	private static final String TEMPERATURE = "Temperature";
	private static final String DEWPOINT = "DewPoint";
	private static final String TRH = "TRH";
	
	/**
	 * This method determines whether SmartWorks is supported at given IP
	 * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#isSupported(java.lang.String)
	 * 
	 * @param IPAddressForEndpoint - String 
	 * @return true  - SmartWorks is supported (no authentication used)
	 *         false - SmartWorks not supported
	 */
	public boolean isSupported(String IPAddressForEndpoint)
	{
		Object[] determineSupport = null;
		Vector callParameters = null;
		Integer status = null;
		// The endpoint is built from the bare address, so an address that already carries a scheme
		// or port gives a malformed URL and this method returns false.
		String configureURL = "http://" + IPAddressForEndpoint + ":80/XmlRpc/";
		try{
			//Attempt to build SmartWorksComm object
			SmartWorksComm smartComm = new SmartWorksComm(configureURL);
			//If successful we try to communicate with pod on SmartNet.Find. 
			callParameters = new Vector();
			// Any failed request makes smartNetFind return null, and indexing it throws; the catch
			// below turns that into false.
			determineSupport = smartComm.smartNetFind(callParameters);
			// Only the first reply element is checked here; its type is not checked beyond the
			// cast, so a non-Integer value lands in the catch.
			status = (Integer)determineSupport[0];
			//if determineSupport[0] is a valid Integer, then we know we were able to communicate with the DUT
			if(status != null)
				return true;
			else
			{
				logger.log(Level.FINEST, "SmartWorks isSupported false");
				return false;
			}
		}
		catch(Exception e)
		{
			logger.log(Level.FINEST, "SmartWorks isSupported false");
			return false;
		}
	}
	
	/**
	 * This method verifies credential for device 
	 * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#areCredentialsValid(java.lang.String, java.lang.String[])
	 * 
	 * @param IPAddressForEndpoint - String 
	 * @return true  -  SmartWorks is supported (credentials are valid or not required)
	 *         false - SmartWorks not supported or authentication failure
	 */
	public boolean areCredentialsValid(String IPAddressForEndpoint, String[] connectionCredentials)
	{
		HashMap result = null;
		Object[] determineSupport = null;
		String configureURL = IPAddressForEndpoint + "/XmlRpc/";
		
		try{
			// connectionCredentials must hold at least two entries (user, then password), or the
			// constructor throws and this returns false.
			SmartWorksComm smartComm = new SmartWorksComm(configureURL, connectionCredentials);
			Vector callParameters = null;
			determineSupport = null;
			callParameters = new Vector();
			determineSupport = smartComm.smartNetFind(callParameters);
			// The third reply element is taken as proof of access; a reply shorter than three
			// elements throws and counts as invalid credentials.
			result = (HashMap)determineSupport[2];
			if(result == null){
				return false;
			}
			else{
				return true;
			}
		}catch(Exception e)
		{
			return false;
		}	
	}
	
	/**
	 * This method determines whether the SmartWorks POD requires a user name or password for communication 
	 * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#areCredentialsRequired(java.lang.String)
	 * 
	 * @param IPAddressForEndpoint - String 
	 * @return false  - SmartWorks is supported (no authentication required)
	 *         true   - SmartWorks not supported or authentication required
	 */
	public boolean areCredentialsRequired(String IPAddressForEndpoint)
	{
		HashMap result = null;
		Object[] determineSupport = null;
		Vector callParameters = null;
		String configureURL = "http://" + IPAddressForEndpoint + ":80/XmlRpc/";

		try{
			//Attempt to build SmartWorksComm object
			SmartWorksComm smartComm = new SmartWorksComm(configureURL);
			//If successful we try to communicate with pod on SmartNet.Find. If successful no authentication needed
			callParameters = new Vector();
			determineSupport = smartComm.smartNetFind(callParameters);
			// A readable third element from an unauthenticated Find means the pod answers without
			// login, so credentials are not needed.
			result = (HashMap)determineSupport[2];

			if(result == null){
				return true;
			}
			else{
				return false;
			}
		}
		catch(Exception e)
		{
			// Any failure, including an unreachable pod, is reported as credentials required
			// rather than as unsupported.
			return true;
		}
	}
	
	/**
	 * 
	 * This method will create a Gateway Object and return it so we know the IP Address of the gateway. If it fails to create the Gateway
	 * it will send back a null object. 
	 * 
	 * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#discoverAppliance(java.lang.String)
	 * 
	 * @param IPAddressForEndpoint - String 
	 * @return Gateway
	 */
	public EnergyManagedResource discoverAppliance(String IPAddressForEndpoint)
	{
		// Logged as "discoverEndpoint", which is the label to search for in traces of this method.
		logger.entering(CLASSNAME,"discoverEndpoint");
		Gateway emr = null;

		String configURL = "http://" + IPAddressForEndpoint + ":80";
		//Create gateway object
		try
		{   
			logger.log(Level.FINEST, "Creating SmartWorks Gateway");
			// No request is sent here; the Gateway is built from the address alone and marked
			// reachable and unlocked without contacting the pod.
			emr = new Gateway();
			emr.setAccessURL(configURL);
			emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint");
			emr.setAccessType(ACCESSTYPE);
			emr.setURL("http://" + IPAddressForEndpoint);
			emr.setIPAddress(IPAddressForEndpoint);
			emr.setDescription(WORKSGATEWAY);
			// Capabilities are keyed by the gateway's Moid, so they are created only after the
			// gateway object exists.
			ResourceCapabilities capabilities = new ResourceCapabilities(emr.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			emr.setResourceCapabilities(capabilities);
			emr.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
			emr.setAccessState("Unlocked");

		} catch (Exception e) {
			logger.log(Level.FINEST, "Couldn't create Gateway for SmartWorks");
		}

		logger.exiting(CLASSNAME, "discoverEndpoint");
		// Returns null only if one of the setters above throws; callers must handle that.
		return emr;
	}
	
	/**
	 * 
	 * Adds the meters to the hierarchy and return a 0 upon success operations and 1 for failures.
	 * @param IPAddressForEndpoint - String   
	 * @param connectionCredentials - String[]
	 * @param EMR - EnergyManagedResource 
	 * @return 0 - Success
	 * 		   1 - Failure
	 */	
	public int queryAppliance(String IPAddressForEndpoint, String[] connectionCredentials, EnergyManagedResource EMR)
	{
		String definition = "";
		String romid = "";
		String deviceType = "";
		// EMR must be a Gateway, or this cast throws ClassCastException, which is not caught here.
		Gateway smartGate = (Gateway)EMR;
		String configureURL = IPAddressForEndpoint + "/XmlRpc/";
		Object[] children = null;
		SmartWorksComm smartComm;
		//Try to build SmartWorks Comm object
		if (areCredentialsRequired(smartGate.getIPAddress()))
			smartComm = new SmartWorksComm(configureURL, connectionCredentials);
		else
			smartComm = new SmartWorksComm(configureURL);

		//SmartWatt Meter
		HashMap smartWatts = new HashMap();
		//SmartSenseTH Meter
		HashMap smartSenseTHs = new HashMap();
		//The vector to pass into find
		Vector params = new Vector();
		//Assign SmartWatt device type into the hash map
		smartWatts.put("DeviceType", "SmartWatt");
		//Assign SmartSenseTH device type into the hash map
		smartSenseTHs.put("DeviceType", "SmartSenseTH");
		//Add processed hashmaps into the vector. 
		params.addElement(smartWatts);
		// Find is filtered to SmartWatt and SmartSenseTH devices; each map becomes one XML-RPC
		// parameter after any session key.
		params.addElement(smartSenseTHs);
		//find sends back all the root level devices on the SmartWorks Network. 
		children = smartComm.smartNetFind(params);
		if (children == null)
			return 1;
		MeteringUnit mu = null;
		//There is only one metering unit for Temp Sensors
		boolean meteringUnit = true;
		// Device records start at index 2, matching the probes above that read the reply from that
		// position. A null reply has already returned failure code 1 above.
		for (int n = 2; n < children.length; n++)
		{
			// Any failure on one device, such as a missing DeviceType or a failed read, stops the
			// whole scan and returns 1; resources already added to the gateway stay.
			try{
				HashMap result = (HashMap)children[n];
				deviceType = (String)result.get(DEVICETYPE);
				romid = (String)result.get(ROMID);
				// Type names compare without regard to case, so "smartwatt" also matches.
				if (deviceType.compareToIgnoreCase(SMARTWATT) == 0)
				{
					// Each SmartWatt becomes its own IPDU with a single power sensor, told apart
					// by ROMID in name and serial.
					IPDU ap = new IPDU();
					ap.setUniqueID(SMARTWATT);
					ap.setDescription(WORKSSMARTWATT);
					ap.setName(SMARTWATT + " - " + romid);
					ap.setAccessURL(IPAddressForEndpoint);
					ap.setAccessType(ACCESSTYPE);
					//Romid is the serial number for the record read.
					ap.setSerial(romid);
					ap.setURL("http://" + smartGate.getIPAddress());
					ap.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
					ap.setAccessState("Unlocked");

					PhysicalSensor sensor = new PhysicalSensor();
					sensor.setName(SMARTWATT + " - " + romid);
					sensor.setUniqueID(SMARTWATT);
					sensor.setSerial(romid);
					sensor.setDescription(WORKSSMARTWATT);
					sensor.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);
					ap.addSensor(sensor);
					
					//add Image (icon)
					ImageReference imageReference = new ImageReference();
					imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
					imageReference.setBundleID("com.ibm.aem.vendor");
					imageReference.setFilePath("/resources/smartworks/smartwatt.jpg");
					ap.addImageReference(imageReference);
					//Set device capabilities
					ResourceCapabilities capabilities = new ResourceCapabilities(ap.getMoid());
					capabilities.setPowerMeteringCapable(true);
					capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
					ap.setResourceCapabilities(capabilities);

					//Add IPDU to hierarchy
					((Gateway)EMR).addResource(ap);
				}
				//Every SmartSenseTH is added to the same metering unit. If that metering unit is not yet created it is created here. 
				else if ((deviceType.compareToIgnoreCase(SMARTSENSETH) == 0))
				{
					// All SmartSenseTH devices share one MeteringUnit, created on the first match;
					// it is added to the gateway only after the loop.
					if(meteringUnit == true){
						//Create the metering unit, it should be the same ID for all SmartSenseTH
						mu = new MeteringUnit();
						//The Metering unit only exists for the SmartWorks temperature sensing devices.
						mu.setName(AemStringFetcher.getString("DESCRIPTION_SMARTWORKS_NODE", Locale.getDefault(), new Object[]{0}));
						mu.setUniqueID(SMARTSENSETH);
						mu.setDescription(AemStringFetcher.getString("DESCRIPTION_SMARTWORKS_NODE", Locale.getDefault(), new Object[]{0}));
						mu.setAccessURL(IPAddressForEndpoint);
						mu.setURL("http://" + smartGate.getIPAddress());
						mu.setAccessType(ACCESSTYPE);
						mu.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
						mu.setAccessState("Unlocked");
						meteringUnit = false;
						//add icon to meter
						ImageReference imageReference = new ImageReference();
						imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
						imageReference.setBundleID("com.ibm.aem.vendor");
						imageReference.setFilePath("/resources/smartworks/smartsense.jpg");
						mu.addImageReference(imageReference);
					}
					//SmartSenseTH meters display various attributes possible Temperature, TRH, DewPoint
					Object temperature = null;
					Object dewPoint = null;
					Object totalRelativeHumidity = null;
					Object[] smartWorksData;
					//Temperature
					smartWorksData = smartComm.smartSenseTHRead(romid);
					HashMap checkSensorType = (HashMap)smartWorksData[2];
					temperature = checkSensorType.get(TEMPERATURE);
					//Dew Point
					dewPoint = checkSensorType.get(DEWPOINT);
					//Relative Humidity
					totalRelativeHumidity =  checkSensorType.get(TRH);

					//If the return contains temperature readings. 
					if (temperature != null){
						PhysicalSensor sensor = new PhysicalSensor();
						// A device that reports temperature only is listed as a plain SmartSense;
						// any dew point or humidity makes it a SmartSenseTH.
						if(dewPoint == null && totalRelativeHumidity == null){
							sensor.setName(SMARTSENSE + " - " + romid);
							sensor.setUniqueID(SMARTSENSE);
							sensor.setSerial(romid);
							sensor.setDescription(WORKSSMARTSENSE);
						}
						else{
							sensor.setName(SMARTSENSETH + " - " + romid);
							sensor.setUniqueID(SMARTSENSETH);
							sensor.setSerial(romid);
							sensor.setDescription(WORKSSMARTSENSETH);
						}
						sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
						//Add Sensor to hierarchy
						mu.addSensor(sensor);
					}
					//if SmartSenseTH reported a DewPoint, then a sensor is added to meter. 
					if (dewPoint != null){
						PhysicalSensor sensor = new PhysicalSensor();
						sensor.setName(SMARTSENSETH + " - " + romid);
						// The UniqueID suffix keeps the dew point sensor apart from the
						// temperature sensor of the same ROMID, since both share name and serial.
						sensor.setUniqueID(SMARTSENSETH + DEWPOINT);
						sensor.setSerial(romid);
						sensor.setDescription(WORKSSMARTSENSETH);
						sensor.setSensorType(PhysicalSensor.SensorType.TYPE_DEW_POINT);
						//Add Sensor to hierarchy
						mu.addSensor(sensor);
					}
					//if SmartSenseTH reported a relative humidity, then a sensor is added to meter. 
					if (totalRelativeHumidity != null){
						PhysicalSensor sensorTwo = new PhysicalSensor();
						sensorTwo.setName(SMARTSENSETH + " - " + romid);
						// Humidity gets its own suffix, "SmartSenseTHTRH", for the same reason.
						sensorTwo.setUniqueID(SMARTSENSETH + TRH);
						sensorTwo.setSerial(romid);
						sensorTwo.setDescription(WORKSSMARTSENSETH);
						sensorTwo.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
						//Add Sensor to hierarchy
						mu.addSensor(sensorTwo);
					}	
				}
				else{
					logger.log(Level.FINEST, "Not a supported device type");
				}
			}catch(Exception e){
				System.out.println(e);
				return 1;
			}
		}
		//add supported capabilities and add meters to access point. 
		if(mu != null)
		{
			//Deploy SmartSenseTH to hierarchy
			ResourceCapabilities capabilities = new ResourceCapabilities(mu.getMoid());
			// The meter is flagged power-metering capable even though it holds only environmental
			// sensors.
			capabilities.setPowerMeteringCapable(true);
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			mu.setResourceCapabilities(capabilities);
			((Gateway)EMR).addResource(mu);
		}
		// Logged as "queryEndpoint"; this point is reached only when every device was processed
		// without error.
		logger.exiting(CLASSNAME, "queryEndpoint");
		return 0;
	}
}
