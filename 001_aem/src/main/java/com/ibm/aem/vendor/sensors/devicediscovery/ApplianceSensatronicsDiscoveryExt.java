package com.ibm.aem.vendor.sensors.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A class to discover AccessPoints, appliances and Energy Managed resources for
 * Sensatronics devices.
 */

public class ApplianceSensatronicsDiscoveryExt implements ApplianceDiscoveryExtI {
	
	private static final String CLASSNAME = ApplianceSensatronicsDiscoveryExt.class.getName();
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sensors");
	
	// XML attributes used for parsing
	private static final String ACCESSTYPE = "Appliance";
	private static final String MODEL = "Model";
	private static final String SERIAL_NUMBER = "Serial_Number";
	private static final String ID = "id";
	private static final String TYPE = "type";
	private static final String NAME = "Name";
	private static final String UNITS = "Units";
	private static final String TEMPERATURE = "Temperature";
	private static final String HUMIDITY = "Humidity";
	private static final String SENSATRONICS = "Sensatronics";
	private static final String E16 = "E16";
	private static final String U16 = "U16";
	private static final String EM1 = "EM1";
	private static final String U4 = "U4";
	private static final String E4 = "E4";
	private static final String SENTURION = "Senturion";

	/**
	 * Return whether credentials are required for the devices controlled by this plugin.
	 * @param address - IP address in string format
	 * @return 'true' if credentials are required, otherwise 'false'.
	 */	
	@Override
	public boolean areCredentialsRequired(String address)
	{
		return false;
	}

	/**
	 * Return whether the user-specified credentials are valid for this device type.
	 * @param accessInfo - access information of the device
	 * @param credentials - user-specified credentials
	 * @return 'true' if the credentials are valid, otherwise 'false'.
	 */	
	@Override
	public boolean areCredentialsValid(String accessInfo, String[] credentials)
	{
		return false;
	}

	/**
	 * Returns an instance of the Gateway class that represents the desired discovered endpoint from the supplied IP address.
	 * @param - IP address in string format
	 * @return an instance of Gateway class that represents the desired discovered endpoint
	 */	
	@Override
	public EnergyManagedResource discoverAppliance(String address)
	{
		logger.entering(CLASSNAME, "discoverEndpoint");
		// Only the address is used to build the gateway. Nothing here contacts the device, so a
		// non-null Gateway is returned even when no device answers at this address.
		String configURL = "http://" + address + ":80";

		Gateway emr = null;

		try {
			// create the discovered endpoint
			logger.log(Level.FINEST, "Creating Sensatronics Gateway");
			emr = new Gateway();
			emr.setAccessURL(configURL);
			emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint");
			emr.setAccessType(ACCESSTYPE);
			emr.setIPAddress(address);
			emr.setURL("http://" + address);
			emr.setDescription(AemStringFetcher.getString("DESCRIPTION_SENSATRONICS_GATEWAY",Locale.getDefault(),
                      new Object [] { new Integer(0) }));
			// Capabilities are keyed by the gateway's moid, so this must come after the Gateway is
			// constructed.
			ResourceCapabilities capabilities  = new ResourceCapabilities(emr.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			emr.setResourceCapabilities(capabilities);
			emr.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
			emr.setAccessState("Unlocked");
		} catch (Exception e)
		{
			// no hub found in the end point
			logger.log(Level.FINEST,"No Hub found at the endpoint");	
		}			
		logger.exiting(CLASSNAME,"discoverAppliance");
		return emr;
	}
	
	/**
	 * Returns whether it can discover and monitor Gateway of this type, not manage it.
	 * @param - IP address in string format
	 * @return 'true' if the device is a Sensatronics device, otherwise 'false'.
	 */	
	@Override
	public boolean isSupported(String address)
	{	
	   
	    try {
		    URL url = new URL("http://"+address+"/xmlconfig");
		    URLConnection conn = url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
		    BufferedReader brXML = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	
			// The first line is skipped, which is expected to be the XML declaration. The root
			// element must start at the beginning of the second line. An empty response makes
			// readLine return null, which throws, and the catch then reports the device as
			// unsupported.
			brXML.readLine();
			// Make sure the display says Sensatronics.
	        if (!brXML.readLine().startsWith("<Sensatronics"))
	        {
	        	return false;
	        }
	    } catch (Exception e) {    	
	    	logger.log(Level.FINEST, "Sensatronics not a supported device");
	    	return false;
	    }	
		return true;		
	}
	
	/**
	 * Queries the device behind the supplied Gateway and adds the discovered metering unit
	 * and its sensors to the Gateway.
	 * @param - IP address in string format
	 * @return '0' if successful, otherwise '1'.
	 */	
	@Override
	public int queryAppliance(String accessInfo, String[] credentials, EnergyManagedResource emr) {
		try {
			//connect to web server to get sensor data e.g.
			// http://<address>/xmlconfig
			Gateway sensaGate = (Gateway) emr;
	        // The cast throws ClassCastException for a non-Gateway resource. That is caught below
	        // and the method returns 1, so the later instanceof check never sees such a resource.
	        URL url = new URL("http://" + sensaGate.getIPAddress() + "/xmlconfig");
	        URLConnection conn = url.openConnection();
	        HttpURLConnection connection = (HttpURLConnection)conn;
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();
			
			//parse returned data, without resolving external entities
			SensorXMLParser parseXML = new SensorXMLParser(SensorXMLParser.Action.DISCOVERY);
	        XMLReader xr = XMLReaderFactory.createXMLReader();
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        xr.setContentHandler(parseXML);
	        xr.setErrorHandler(parseXML);
	        xr.parse(new InputSource(in));
	        
	        // children contains the parsed XML elements.    		        
	        Vector children = parseXML.getDiscoveryAttributes();
	        
	        in.close();
			
	        //connect to web server to get sensor polling data e.g.
			// http://<address>/xmldata
	        //parse returned data
	        URL urlCheck = new URL("http://" + sensaGate.getIPAddress() + "/xmldata");
	        URLConnection connCheck = urlCheck.openConnection();
	        HttpURLConnection connectionCheck = (HttpURLConnection)connCheck;
	        connectionCheck.setDoOutput(true);
	        connectionCheck.setDoInput(true);
	        connectionCheck.setRequestMethod("GET");
	        InputStream inCheck = connectionCheck.getInputStream();
	        
	        SensorXMLParser parseXMLCheck = new SensorXMLParser(SensorXMLParser.Action.POLLING);
	        XMLReader xrCheck = XMLReaderFactory.createXMLReader();
	        xrCheck.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xrCheck.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        xrCheck.setContentHandler(parseXMLCheck);
	        xrCheck.setErrorHandler(parseXMLCheck);
	        xrCheck.parse(new InputSource(inCheck));  
	        Hashtable sensatronicsDataCheck = parseXMLCheck.getPollingAttributes();
	        
	        inCheck.close();
	        
	            	        
	        // create the metering unit and sensors from XML data.
	        MeteringUnit addUnit = new MeteringUnit();
	        for (int i = 0; i < children.size(); i++) {
	        	Hashtable devices = (Hashtable) children.get(i);
	        	if (devices.get(SERIAL_NUMBER) != null) {
	        		addUnit.setName((String) devices.get(NAME));
	        		addUnit.setSerial((String) devices.get(SERIAL_NUMBER));
	        		addUnit.setModel((String) devices.get(MODEL));
	        		addUnit.setUniqueID("Sensatronics");
	        		addUnit.setDescription(AemStringFetcher.getString("DESCRIPTION_SENSATRONICS_NODE",Locale.getDefault(),
                            new Object [] { new Integer(0) }));
	        		addUnit.setAccessURL(accessInfo);
	        		addUnit.setURL("http://"+sensaGate.getIPAddress());
					addUnit.setAccessType(ACCESSTYPE);
					addUnit.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
					addUnit.setAccessState("Unlocked");
					
					//set the image path
	        		String mod = (String) devices.get(MODEL);
					ImageReference imageReference = new ImageReference();
					imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
					imageReference.setBundleID("com.ibm.aem.vendor"); 
	        		if (mod.compareToIgnoreCase(E16) == 0 || mod.compareToIgnoreCase(U16) == 0){
	        			imageReference.setFilePath("/resources/sensors/modele16lr.jpg");
	        		}
	        		else if (mod.compareToIgnoreCase(EM1) == 0) {
	        			imageReference.setFilePath("/resources/sensors/modelem1lr.jpg");
	        		}
	        		else if (mod.compareToIgnoreCase(U4) == 0 || mod.compareToIgnoreCase(E4) == 0){
	        			imageReference.setFilePath("/resources/sensors/modele4lr.jpg");
	        		}
					else if (mod.compareToIgnoreCase(SENTURION) == 0) {
						imageReference.setFilePath("/resources/sensors/senturion.jpg");
					}
					addUnit.addImageReference(imageReference);
	        	}
	        	else {
	        		//set the sensor if sensor data is valid
	    	        String checkSerial = (String) devices.get(ID);
	    	        // A probe id with no reading gives null, so startsWith throws and the whole
	    	        // query returns 1. A reading starting with -99 makes the probe skipped.
	    	        String valueCheck = (String)sensatronicsDataCheck.get(checkSerial); 
	    	        if (!valueCheck.startsWith("-99")) {
	    	        	PhysicalSensor sensor = new PhysicalSensor();
						sensor.setName((String)devices.get(NAME));
						sensor.setDescription(SENSATRONICS + " " + (String)devices.get(NAME));
						sensor.setUniqueID("Sensatronics");
						sensor.setSerial((String)devices.get(ID));
	    	        	
						String tempUnit = (String) devices.get(UNITS);
						// The temperature unit is recorded in the refresh-time field: 0 for C, 1
						// for anything else.
						if (tempUnit.compareToIgnoreCase("C") == 0) {
							sensor.setTimeLastRefreshed(0);
						}
						else {
							sensor.setTimeLastRefreshed(1);
						}
						// Only Temperature and Humidity probes are added. Other types are built
						// but then dropped.
						if (TEMPERATURE.compareToIgnoreCase((String) devices.get(TYPE)) == 0) {
							sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
							addUnit.addSensor(sensor);
						}
	    	    		else if (HUMIDITY.compareToIgnoreCase((String) devices.get(TYPE)) == 0) {
	    	    			sensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
	    	    			addUnit.addSensor(sensor);
	    	    		}
	    	        }
	        	}        	
	        }
			ResourceCapabilities capabilities  = new ResourceCapabilities(addUnit.getMoid());
			capabilities.setPowerMeteringCapable(true);
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			addUnit.setResourceCapabilities(capabilities);
			
	        if (emr instanceof Gateway) {
	        	((Gateway)emr).addResource(addUnit);
	        }

		} catch (Exception e) {
			logger.log(Level.FINEST,"queryAppliance exception" +e);
			return 1;
		}	
		return 0;	
	}
}
