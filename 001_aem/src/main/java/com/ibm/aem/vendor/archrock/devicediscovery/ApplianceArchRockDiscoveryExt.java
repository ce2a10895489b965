/*
 * Finds and describes a gateway appliance through its HTTP REST API under /gw/rest/V1. isSupported
 * probes the metadata endpoint without credentials and accepts the device by a marker in the body,
 * or by the realm in an authentication challenge. areCredentialsRequired and areCredentialsValid
 * send the same metadata request, without or with credentials, and judge only by whether a
 * non-empty body came back. discoverAppliance builds a Gateway for the address without contacting
 * it. queryAppliance then reads the node list and the latest temperature, humidity and power
 * events, and attaches to that Gateway a hub metering unit holding the climate sensors, plus one
 * IPDU for each node that reports power.
 */
package com.ibm.aem.vendor.archrock.devicediscovery;

import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.polling.util.Util;
import com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI;
import com.ibm.aem.vendor.archrock.polling.ArchRockHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-instance state, so one instance can serve calls for any number of addresses.
 */
public class ApplianceArchRockDiscoveryExt implements ApplianceDiscoveryExtI {

	private static final String CLASSNAME = ApplianceArchRockDiscoveryExt.class.getName();

	private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.archrock");

	/**
	 * The unique IDs assigned: the hub and the temperature sensors share ARCHROCK, humidity
	 * sensors use ARCHROCKHUMD, and each power IPDU and its sensor use ARCHROCKPOWER.
	 */
	private static final String ARCHROCK = "Arch Rock";
	private static final String ARCHROCKHUMD = "Arch Rock Humidity";
	private static final String ARCHROCKPOWER = "Arch Rock Power";

	private static final String ACCESSTYPE = "Appliance";

	/**
	 * Milliseconds. Used for the connect and read timeouts in isSupported and passed to the
	 * handler by the credential checks; queryAppliance passes -1 instead.
	 */
	private static final int ARCH_ROCK_CONNECTION_TIMEOUT = 20000;

	/**
	 * Stored as the software version of each power node, chosen by which event format supplied
	 * that node's readings.
	 */
	public static final String PHY_NET_VERSION_FOUR = "4.0.1";
	public static final String PHY_NET_VERSION_THREE = "3.X";

	public ApplianceArchRockDiscoveryExt(){}

	/* Method: areCredentialsRequired
	 * 
	 * Verifies if credentials are needed for the device
	 * by calling the Rest API for phynet.
	 */

	public boolean areCredentialsRequired(String address) 
	{
		try{
			logger.log(Level.FINEST,"entering areCredentialsRequired");
			boolean ipv4 = Util.isIpv4Address(address);

			logger.log(Level.FINEST,"ipv4 "+ipv4);
			String restAPIStr = "";

			if(ipv4){
				restAPIStr = "http://"+address+"/gw/rest/V1?method=metadata.get&name=name";
			}
			else{
				restAPIStr = "http://"+"["+address+"]"+"/gw/rest/V1?method=metadata.get&name=name";
			}
			logger.log(Level.FINEST,"restAPIStr "+restAPIStr);

			// Passing null credentials tests whether the device answers without authentication.
			InputStream in = ArchRockHandler.executePhyNetURI(restAPIStr,  null, ARCH_ROCK_CONNECTION_TIMEOUT, null);

			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder newstrbuff = new StringBuilder();
			while((line=bf.readLine())!=null){
				newstrbuff.append(line+"\n");
			}
			in.close();

			// A non-empty body means the device answered without credentials, so none are needed.
			// An empty body, or any exception such as a refused or challenged request, returns
			// true.
			if(newstrbuff.length()>0){
				logger.log(Level.FINEST,"newstrbuff is less than 0");
				return false;
			}
			else{
				logger.log(Level.FINEST,"Credentials required for "+address);
				return true;
			}

		}
		catch(Exception e){
			logger.log(Level.FINEST,"Credentials required for "+address+e);
			return true;
		}
	}

	/* Method: areCredentialsValid
	 * 
	 * Verifies if credentials are valid
	 * by calling the Rest API for phynet with credentials.
	 */
	public boolean areCredentialsValid(String accessInfo, String[] credentials) 
	{
		try{
			logger.log(Level.FINEST,"entering areCredentialsValid");
			// The host is taken from the access information and used as returned, with no IPv6
			// bracketing.
			String ipconn = Util.getIpAddress(accessInfo);
			logger.log(Level.FINEST,"ipconn "+ipconn);
			if(ipconn==null){
				logger.log(Level.FINEST,"Note a valid Access Info "+accessInfo);
				return false;
			}

			String restAPIStr = "http://"+ipconn+"/gw/rest/V1?method=metadata.get&name=name";
			logger.log(Level.FINEST,"restAPIStr "+restAPIStr);

			InputStream in = ArchRockHandler.executePhyNetURI(restAPIStr,  credentials, ARCH_ROCK_CONNECTION_TIMEOUT, null);

			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder newstrbuff = new StringBuilder();
			while((line=bf.readLine())!=null){
				newstrbuff.append(line+"\n");
			}
			in.close();

			// A non-empty body means the credentials were accepted. An empty body, or any
			// exception, returns false.
			if(newstrbuff.length()>0){
				logger.log(Level.FINEST,"newstrbuff less than 0");
				return true;
			}
			else{
				logger.log(Level.FINEST,"Credentials not valid for "+accessInfo);
				return false;
			}
		}
		catch(Exception e){
			logger.log(Level.FINEST,"Credentials not valid for "+accessInfo+e);
			return false;
		}
	}

	/* Method: discoverAppliance
	 * 
	 * Instantiates an Arch Rock gateway.
	 */
	public EnergyManagedResource discoverAppliance(String address)
	{
		logger.entering(CLASSNAME, "discoverAppliance");
		boolean ipv4=true;
		ipv4 = Util.isIpv4Address(address);

		String configURL = "";
		if(ipv4){
			// Port 80 is written out explicitly, and this URL is stored as the gateway's access
			// URL.
			configURL = "http://"+address +":80";
		}
		else{
			configURL = "http://"+"["+address+"]"+":80";
		}
		logger.log(Level.FINEST,"configURL "+configURL);
		logger.log(Level.FINEST,"Creating Arch Rock Gateway");

		Gateway emr = new Gateway();
		emr.setAccessURL(configURL);

		emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint");

		emr.setAccessType(ApplianceArchRockDiscoveryExt.ACCESSTYPE);
		emr.setIPAddress(address);

		emr.setDescription("Arch Rock PhyNet Server");

		// Capabilities are keyed by the gateway's moid. Only the support level is set here, while
		// the hub and the IPDUs are also marked power-metering capable.
		ResourceCapabilities capabilities = new ResourceCapabilities(emr.getMoid());
		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
		emr.setResourceCapabilities(capabilities);

		// Marked reachable and unlocked without any request to the device.
		emr.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
		emr.setAccessState("Unlocked");
		logger.exiting(CLASSNAME, "discoverAppliance");


		return (EnergyManagedResource)emr;
	}


	/* Method: isSupported
	 * 
	 * Verifies if the resource is supported by
	 * calling the getMetadata Rest API request.
	 */
	public boolean isSupported(String address) 
	{
		logger.log(Level.FINEST,"entering isSupported");
		InputStream in;
		URL url;
		URLConnection conn = null;
		try
		{	
			boolean ipv4 = Util.isIpv4Address(address);
			logger.log(Level.FINEST,"ipv4 "+ipv4 + " address "+address);

			if(ipv4){
				url = new URL("http://"+address+"/gw/rest/V1?method=metadata.get&name=name");
			}
			else{
				url = new URL("http://"+"["+address+"]"+"/gw/rest/V1?method=metadata.get&name=name");
			}
			// Uses a plain connection instead of the handler so that the catch block can still
			// read the headers of a failed response.
			conn = url.openConnection();
			conn.setConnectTimeout(ARCH_ROCK_CONNECTION_TIMEOUT);
			conn.setReadTimeout(ARCH_ROCK_CONNECTION_TIMEOUT);

			HttpURLConnection connection = (HttpURLConnection) conn;
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");

			in = connection.getInputStream();
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder newstrbuff = new StringBuilder();
			while((line=bf.readLine())!=null){
				newstrbuff.append(line+"\n");
			}
			in.close();

			// Only a body containing this marker identifies a supported device; any other body
			// returns false.
			if(newstrbuff.indexOf("urn:gw:api")!=-1){
				return true;
			}
			else{
				logger.log(Level.FINEST,"Not an Arch Rock device");
				return false;
			}
		} catch (Exception e) {
			// The device may require authentication; check the realm it announces
			String checkTwice = (conn != null) ? conn.getHeaderField("WWW-Authenticate") : null;
			if(checkTwice!=null){
				String[] evaluate = checkTwice.split("\"");
				if(evaluate.length>1){
					// The realm must begin with the same text as the ARCHROCK constant; a missing
					// header or an unquoted header returns false.
					if(evaluate[1].startsWith("Arch Rock")){
						return true;
					}
				}
			}
			logger.log(Level.FINEST,"Not a Arch Rock device");
			return false;
		}
	}


	/* Method: queryAppliance
	 * 
	 * Queries the Arch Rock gateway and its child node
	 * for service data.
	 */
	public int queryAppliance(String accessInfo, String[] credentials,EnergyManagedResource emr) 
	{

		// emr must be a Gateway, such as the one discoverAppliance returns; any other type throws
		// ClassCastException.
		Gateway arGate = (Gateway) emr;
		logger.log(Level.FINEST,"entering queryAppliance");
		String restAPIStr;

		// Every map below is keyed by node address, which ties each reading to a node from the
		// children list.
		List <Hashtable<String,String>> children = null;
		Hashtable<String, String> temperatureData = null;
		Hashtable<String, String> humidityData = null;
		Hashtable<String, List<String>> powerDataCircuit1 = null;
		Hashtable<String, List<String>> powerDataCircuit2 = null;
		Hashtable<String, List<String>> powerDataCircuit3 = null;
		Hashtable<String, List<String>> powerData = null;
		
		String ipconn = Util.getIpAddress(accessInfo);
		logger.log(Level.FINEST,"ipconn: "+ipconn+" accessInfo "+accessInfo);
		if(ipconn==null){
			logger.log(Level.FINEST,"Not a correct IP Address: "+accessInfo);
			// 1 signals failure and 0 signals success; on failure nothing is added to the gateway.
			return 1;
		}

		restAPIStr = "http://"+ipconn+"/gw/rest/V1?method=metadata.get&name=name";		
		children = (List<Hashtable<String, String>>)ArchRockHandler.getPhyNetData(ArchRockXMLParser.Action.NODE_INFORMATION, restAPIStr, credentials, -1);
		// Without the node list there is nothing to build, so the query fails like one without an
		// address.
		if (children == null) {
			logger.log(Level.FINEST,"No node list from "+accessInfo);
			return 1;
		}

		restAPIStr = "http://"+ipconn+"/gw/rest/V1?method=events.readLast&name=TemperatureReadEvent";		
		// Maps a node address to its latest reading as a string. A failed request can leave the
		// map null, which the loop treats as no sensor for any node.
		temperatureData = (Hashtable<String, String>)ArchRockHandler.getPhyNetData(ArchRockXMLParser.Action.NODE_TEMP_HUMID_VALUES, restAPIStr, credentials, -1);

		restAPIStr = "http://"+ipconn+"/gw/rest/V1?method=events.readLast&name=HumidityReadEvent";		
		humidityData = (Hashtable<String, String>)ArchRockHandler.getPhyNetData(ArchRockXMLParser.Action.NODE_TEMP_HUMID_VALUES, restAPIStr, credentials, -1);

		//Phynet version 4.0.1 power query 
		restAPIStr = "http://"+ipconn+"/gw/rest/V1?method=events.readLast&name=MultiElectricalDemand";		
		// The newer event format gives each address a list of readings. The three older events
		// below each give one circuit's reading for an address.
		powerData = (Hashtable<String, List<String>>)ArchRockHandler.getPhyNetData(ArchRockXMLParser.Action.NODE_POWER_VALUES, restAPIStr, credentials, -1);

		//Phynet version 3.X power query
		restAPIStr = "http://"+ipconn+"/gw/rest/V1?method=events.readLast&name=ElectricalDemand1";		
		powerDataCircuit1 = (Hashtable<String, List<String>>)ArchRockHandler.getPhyNetData(ArchRockXMLParser.Action.NODE_POWER_VALUES, restAPIStr, credentials, -1);

		restAPIStr = "http://"+ipconn+"/gw/rest/V1?method=events.readLast&name=ElectricalDemand2";		
		powerDataCircuit2 = (Hashtable<String, List<String>>)ArchRockHandler.getPhyNetData(ArchRockXMLParser.Action.NODE_POWER_VALUES, restAPIStr, credentials, -1);

		restAPIStr = "http://"+ipconn+"/gw/rest/V1?method=events.readLast&name=ElectricalDemand3";		
		powerDataCircuit3 = (Hashtable<String, List<String>>)ArchRockHandler.getPhyNetData(ArchRockXMLParser.Action.NODE_POWER_VALUES, restAPIStr, credentials, -1);

		//Create the metering unit for the hub
		MeteringUnit addUnit = new MeteringUnit();

		addUnit.setName("Arch Rock Hub");
		addUnit.setUniqueID(ARCHROCK);
		addUnit.setDescription("Arch Rock Node");
		addUnit.setAccessURL(accessInfo);	
		addUnit.setAccessType(ACCESSTYPE);

		addUnit.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
		addUnit.setAccessState("Unlocked");

		ImageReference imageReference = new ImageReference();
		imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
		imageReference.setBundleID("com.ibm.aem.vendor");
		imageReference.setFilePath("/resources/archrock/sensor_node.jpg");
		addUnit.addImageReference(imageReference);
		
		//Associates the data retrieved by rest with the appropriate device and sensor
		for (int i = 0; i < children.size(); i++)
		{

			Hashtable<String, String> childDevices = children.get(i);
			String address = childDevices.get("Address");
			String name = childDevices.get("Name");

			// A null map and an address missing from the map both lead to no temperature sensor
			// for this node.
			String temperatureDataStr = (temperatureData != null) ? temperatureData.get(address) : null;

			if (temperatureDataStr != null) {
				// Readings are in hundredths, so "2350" becomes 23.5. A non-integer string throws
				// NumberFormatException, which is not caught and ends the whole query.
				int archTemp = (Integer.parseInt(temperatureDataStr));
				PhysicalSensor sensor = new PhysicalSensor();

				sensor.setName(name+" Temperature");
				sensor.setDescription("Arch Rock Temperature Sensor");
				sensor.setUniqueID(ARCHROCK);
				sensor.setSerial(address);
				sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);


				sensor.setLastValue((float) (archTemp/100.0));
				addUnit.addSensor(sensor);

			}
			else {
				logger.log(Level.INFO, "In queryAppliance(...); PhyNet node: " + name + 
						" with address: " + address + " does not contain a temperature sensor" );
			}
			String humidityDataStr = (humidityData != null) ? humidityData.get(address) : null;

			if (humidityDataStr != null) {
				int archHumd = (Integer.parseInt(humidityDataStr));

				PhysicalSensor sensor = new PhysicalSensor();

				sensor.setName(name+" Humidity");
				sensor.setDescription("Arch Rock Humidity Sensor");
				sensor.setUniqueID(ARCHROCKHUMD);
				sensor.setSerial(address);
				sensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);

				// Same hundredths scaling as temperature: "4512" becomes 45.12.
				sensor.setLastValue((float)(archHumd/100.0));
				addUnit.addSensor(sensor);
			}
			else {
				logger.log(Level.INFO, "In queryAppliance(...); PhyNet node: " + name + 
						" with address: " + address + " does not contain a humidity sensor" );
			}

			// The default version, replaced only when readings in the newer format are found for
			// this node.
			String phyNetVersionStr = PHY_NET_VERSION_THREE; 
			boolean validPowerValues = false;
			double totalPowerValue = 0;

			if(powerData != null) //if we have a 4.0.1 compatiable IPpower
			{
				List<String> powerDataList = powerData.get(address);
				if (powerDataList != null && !powerDataList.isEmpty() ) {
					phyNetVersionStr = PHY_NET_VERSION_FOUR;
					validPowerValues = true;
					int archPower = 0;
					// All readings in the list are summed. For example, ["100", "250"] gives 350.
					for(int j = 0; j < powerDataList.size(); j++)
					{
						archPower = (Integer.parseInt(powerDataList.get(j)));
						totalPowerValue += (double) archPower;
					}
				}
			}
			if (!validPowerValues) {
				logger.log(Level.FINE, "In queryAppliance(...); PhyNet node: " + name + 
						" with address: " + address + " is not a 4.0.1 IPpower node." );
			}

			// The older format counts only if all three circuits have readings. Only the first
			// reading of each is used, in tenths: 1200, 800 and 400 give 120 + 80 + 40 = 240.0. If
			// both formats have data, this sum replaces the earlier total while the version stays
			// PHY_NET_VERSION_FOUR.
			if(powerDataCircuit1 != null) //if we have a 3.X compatible IPpower
			{
				List<String> powerDataCircuit1List = powerDataCircuit1.get(address);
				List<String> powerDataCircuit2List = (powerDataCircuit2 != null) ? powerDataCircuit2.get(address) : null;
				List<String> powerDataCircuit3List = (powerDataCircuit3 != null) ? powerDataCircuit3.get(address) : null;

				if (powerDataCircuit1List != null && !powerDataCircuit1List.isEmpty() &&
						powerDataCircuit2List != null && !powerDataCircuit2List.isEmpty() &&
						powerDataCircuit3List != null && !powerDataCircuit3List.isEmpty() ) {
					validPowerValues = true;
					int archPower1 = (Integer.parseInt(powerDataCircuit1List.get(0)));
					int archPower2 = (Integer.parseInt(powerDataCircuit2List.get(0)));
					int archPower3 = (Integer.parseInt(powerDataCircuit3List.get(0)));

					totalPowerValue = (archPower1/10.0) + (archPower2/10.0) + (archPower3/10.0);
				}
			}

			if (!validPowerValues) {
				logger.log(Level.FINE, "In queryAppliance(...); PhyNet node: " + name + 
						" with address: " + address + " is not a 3.X compatible IPpower node." );
			}

			//create resource if IPpower power data contains valid data
			if (validPowerValues) {

				// Each node with valid power becomes its own IPDU, attached directly to the
				// gateway rather than to the hub.
				IPDU ap = new IPDU();
				ap.setUniqueID(ARCHROCKPOWER);
				ap.setDescription("Arch Rock IPpower Node");
				ap.setName(name);
				ap.setAccessURL(accessInfo);	
				ap.setAccessType(ACCESSTYPE);
				ap.setSerial(address);
				ap.setSoftwareVersion(phyNetVersionStr);
				ap.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
				ap.setAccessState("Unlocked");

				PhysicalSensor sensor = new PhysicalSensor();

				sensor.setName(name+" Power Sensor");
				sensor.setUniqueID(ARCHROCKPOWER);
				sensor.setSerial(address);
				sensor.setDescription("Arch Rock IPpower Node Sensor");
				sensor.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);

				// The total is narrowed to float, the sensor's value type.
				sensor.setLastValue((float) totalPowerValue);
				ap.addSensor(sensor);

				imageReference = new ImageReference();
				imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
				imageReference.setBundleID("com.ibm.aem.vendor");
				imageReference.setFilePath("/resources/archrock/IPpowernode.jpg");
				ap.addImageReference(imageReference);
				
				// Marks the IPDU as power-metering capable, so the system treats it as a source of
				// power readings.
				ResourceCapabilities capabilities = new ResourceCapabilities(ap.getMoid());
				capabilities.setPowerMeteringCapable(true);
				capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
				ap.setResourceCapabilities(capabilities);
				
				arGate.addResource(ap);

			}
		}

		// The hub is marked power-metering capable even when it holds no sensors.
		ResourceCapabilities capabilities = new ResourceCapabilities(addUnit.getMoid());
		capabilities.setPowerMeteringCapable(true);
		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
		addUnit.setResourceCapabilities(capabilities);
		
		// The hub is added even when the node list is empty, so a successful query always adds at
		// least one resource.
		arGate.addResource(addUnit);

		return 0;
	}
}
