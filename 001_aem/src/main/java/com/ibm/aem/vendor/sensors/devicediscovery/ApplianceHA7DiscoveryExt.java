/*
 * Probes and inventories a hub that serves sensor data as HTML pages over HTTP. isSupported
 * fetches the root page and accepts it when the first value parsed from it begins with "HA7Net".
 * areCredentialsRequired and areCredentialsValid test whether the temperature page can be read
 * without and with Basic authentication. discoverAppliance builds a Gateway record for the address
 * without contacting it. queryAppliance takes that Gateway, reads the device ids from the search
 * page, posts the ids ending in "26" to the humidity page, and attaches one MeteringUnit holding
 * the resulting PhysicalSensor entries to the Gateway.
 */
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
import com.ibm.misc.BASE64Encoder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no per-call state: the fields are constants and a shared logger, and every method opens
 * its own connections.
 */
public class ApplianceHA7DiscoveryExt implements ApplianceDiscoveryExtI  {
	private static final String CLASSNAME = ApplianceHA7DiscoveryExt.class.getName();
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sensors");
	private static final String ACCESSTYPE = "Appliance";

	private static final String HA7_HUB = "HA7 Hub";

	private static final String HA7 = "HA7";

	private static final String HUMIDITY = "Humidity";

    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#areCredentialsRequired(java.lang.String)
     */
    public boolean areCredentialsRequired(String address) {
        // Reads the temperature page with no Authorization header. A readable first line gives
        // false. Any exception gives true, such as the IOException HttpURLConnection raises for an
        // error status. An empty page also gives true.
        try{
			// The address is a bare host, since the scheme is prefixed here; areCredentialsValid
			// instead expects a base URL that already has one.
			URL url = new URL("http://"+address+"/1Wire/ReadTemperature.html");  
			URLConnection conn = url.openConnection();  
			conn.setDoInput(true);
			conn.setDoOutput(true);

			
			InputStream in = conn.getInputStream();
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));

			if (bf.readLine() != null)
				return false;

			in.close();

       }catch (Exception e){
            return true;

       }

        
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#areCredentialsValid(java.lang.String, java.lang.String[])
     */
    public boolean areCredentialsValid(String accessInfo, String[] credentials) {

	try{
		URL url = new URL(accessInfo+"/1Wire/ReadTemperature.html");  
		URLConnection conn = url.openConnection();  
		conn.setDoInput(true);
		conn.setDoOutput(true);

		// This is Basic authentication: "user:pass" is Base64-encoded into the Authorization
		// header. If credentials is null or has fewer than two entries, the exception is caught
		// and the method returns false.
		byte[] encodedPassword = (credentials[0] + ":" + credentials[1]).getBytes();  
		BASE64Encoder encoder = new BASE64Encoder();  
		conn.setRequestProperty("Authorization", "Basic " + encoder.encode(encodedPassword));  
		
		InputStream in = conn.getInputStream();
		BufferedReader bf = new BufferedReader(new InputStreamReader(in));

		// The result is true only when the server answers with at least one line; an error status
		// throws and gives false, and an empty body falls through to false.
		if (bf.readLine() != null)
			return true;

		in.close();

    } catch (Exception e) {
        return false;		
    }

	return false;
}

    
    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#discoverAppliance(java.lang.String)
     */
    public EnergyManagedResource discoverAppliance(String address) {
		logger.entering(CLASSNAME,"discoverEndpoint");
		// Port 80 goes only into the access URL; queryAppliance later builds its page URLs from
		// the IP address, not from this URL.
		String configURL = "http://"+address+":80";
		
		// This stays null only if building the Gateway throws, and the caller then receives null.
		Gateway emr = null; 
		try {
			
			logger.log(Level.FINEST,"Creating HA7 Gateway");
			
				emr = new Gateway();
				emr.setAccessURL(configURL);
	            emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint");
	            emr.setAccessType(ACCESSTYPE);
	            emr.setIPAddress(address);
	            emr.setURL("http://"+address);
	    		emr.setDescription(AemStringFetcher.getString("DESCRIPTION_EMBEDDED_DATA_SYSTEMS_GATEWAY", Locale.getDefault(), new Object[]{0}));

	            ResourceCapabilities  capabilities = new ResourceCapabilities(emr.getMoid());
	            capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
	            emr.setResourceCapabilities(capabilities);

				// The record is marked reachable and unlocked with no network check; isSupported
				// is where the device is actually probed.
				emr.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
				emr.setAccessState("Unlocked");
			
		} catch (Exception e) {
			logger.log(Level.FINEST,"No Hub found at the endpoint");
		}
		logger.exiting(CLASSNAME,"discoverAppliance");
		return emr;

    }

    public boolean isSupported(String address) {
        try{
			URL url = new URL("http://"+address);  
			URLConnection conn = url.openConnection();  
			// Both timeouts are 20 seconds, given in milliseconds, so an unreachable address fails
			// in bounded time and gives false.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			
	        HttpURLConnection connection = (HttpURLConnection) conn;

	        connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();
			String line = null;
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			StringBuilder newstrbuff = new StringBuilder();
			while ((line = bf.readLine())!= null) {
				newstrbuff.append(line+"\n"); 
			}
			in.close();
			
			SensorHTMLParser parserHTML = new SensorHTMLParser();
			ArrayList<String> response;
			String gather = newstrbuff.toString();
			String bTag = "nav1\">";
			String eTag = "</span><";
			
			response = parserHTML.parse(bTag, eTag, gather);
			// Only the first parsed value is checked; if the parser returns an empty list,
			// remove(0) throws and the catch answers false.
			String compare = response.remove(0);
			if (!compare.startsWith("HA7Net"))
				return false;
						

       }catch (Exception e){
            logger.log(Level.FINEST,"HA7 not a supported device");
            return false;

       }
        
        return true;
    }

	/* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#queryAppliance(java.lang.String)
     */
    public int queryAppliance(String accessInfo, String[] credentials, EnergyManagedResource emr) {
    	try{
	    	// emr must be a Gateway; any other type throws ClassCastException, which the catch
	    	// below turns into 1.
	    	Gateway haGate = (Gateway) emr;
	       	URL url = new URL("http://"+haGate.getIPAddress()+"/1Wire/Search.html");  
	       	URLConnection conn = url.openConnection();  
			
	        HttpURLConnection connection = (HttpURLConnection) conn;

	        connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            // Credentials are optional: null sends the request with no authentication, and a
            // non-null array needs at least two entries.
            if (credentials != null) {
	            byte[] encodedPassword = (credentials[0] + ":" + credentials[1]).getBytes();
	            BASE64Encoder encoder = new BASE64Encoder();
	            conn.setRequestProperty("Authorization", "Basic " + encoder.encode(encodedPassword));
            } else {
                logger.log(Level.INFO, "No credentials available.");       
            }
			InputStream in = connection.getInputStream();
			String line = null;
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			StringBuilder newstrbuff = new StringBuilder();
			while ((line = bf.readLine())!= null) {
				newstrbuff.append(line+"\n"); 
			}
			in.close();
			
			SensorHTMLParser parserHTML = new SensorHTMLParser();
			ArrayList<String> response;
			String gather = newstrbuff.toString();
			// These markers pull the device ids from the search page. The resulting list,
			// response, drives both the humidity request and the sensor loop below.
			String beginningTag = "t\" VALUE=\"";
			String endingTag = "\">";
			
			response = parserHTML.parse(beginningTag, endingTag, gather);
			
			// One MeteringUnit stands for the hub; its name and unique id are the same fixed text
			// for every hub queried.
			MeteringUnit addUnit = new MeteringUnit();
			addUnit.setName(HA7_HUB);
			addUnit.setUniqueID(HA7_HUB);
			addUnit.setDescription(AemStringFetcher.getString("DESCRIPTION_HA7_NODE", Locale.getDefault(), new Object[]{0}));
	        addUnit.setAccessURL(accessInfo);
	        addUnit.setURL("http://"+haGate.getIPAddress());
	        addUnit.setAccessType(ACCESSTYPE);
	        addUnit.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
			addUnit.setAccessState("Unlocked");
			
			ImageReference imageReference = new ImageReference();
			imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
			imageReference.setBundleID("com.ibm.aem.vendor");
			imageReference.setFilePath("/resources/sensors/ha7net-p.png");

			addUnit.addImageReference(imageReference);

			//Now, after we figure out what temperature probes are out there, lets get the humidity for them as well..			
			URL urlHumid = new URL("http://"+haGate.getIPAddress()+"/1Wire/ReadHumidity.html");  
			URLConnection connHumid = urlHumid.openConnection();  

			// Setting doOutput and then writing to the output stream below makes this request a
			// POST that carries the form body.
			connHumid.setDoOutput(true);
			//Now we have to submit a post request.
			
            if (credentials != null) {
	            byte[] encodedPassword = (credentials[0] + ":" + credentials[1]).getBytes();
	            BASE64Encoder encoder = new BASE64Encoder();
	            connHumid.setRequestProperty("Authorization", "Basic " + encoder.encode(encodedPassword));
            } else {
                logger.log(Level.INFO, "No credentials available.");
            }
            
            // For ids A26, B28 and C26 the body becomes "Address_Array=A26%2CC26&Submit=...".
            // hSense places the URL-encoded comma %2C only between ids. With no id ending in "26",
            // the array is left empty but the request is still sent.
            StringBuilder submitHumidRequest = new StringBuilder();
            submitHumidRequest.append("Address_Array=");
            boolean hSense = false;
            
            for (int i = 0; i < response.size(); i++) {
            	String device = response.get(i);
            	if (device.endsWith("26")) {
            		if (hSense)
            			submitHumidRequest.append("%2C");
            		
            		submitHumidRequest.append(device);
            		hSense = true;
            	}
            }
            
            submitHumidRequest.append("&Submit=Reading+Humidity+Sensors...Please+Wait");
            
			PrintWriter out = new PrintWriter(connHumid.getOutputStream());
			out.print(submitHumidRequest);
			out.flush();
			out.close();
			
			in = connHumid.getInputStream();
			bf = new BufferedReader(new InputStreamReader(in));
			line = "";
			newstrbuff = new StringBuilder();
			
			while ((line = bf.readLine())!= null) {
				newstrbuff.append(line+"\n"); 
			}
			in.close();
            
			parserHTML = new SensorHTMLParser();

			gather = newstrbuff.toString();
			beginningTag = "t\" VALUE=\"";
			endingTag = "\">";
			
			ArrayList<String> humidResponse;
			// The reply is parsed with the same markers; each id is expected to be followed by its
			// reading. For ["C26", "45.5"], the id is found at position 0 and 45.5 is read from
			// position 1.
			humidResponse = parserHTML.parse(beginningTag, endingTag, gather);
			
			
			// This loop drains response from the front. Ids with other endings are dropped, and
			// "28" gives one temperature sensor. "26" gives a temperature sensor, plus a humidity
			// sensor when a valid reading exists.
			while (!response.isEmpty()) {
				String child = response.remove(0);
				if ((child.endsWith("28")) || (child.endsWith("26"))) {

	            	PhysicalSensor sensor = new PhysicalSensor();
	            	sensor.setSerial(child);
	                // Every temperature sensor from this hub shares the unique id HA7 and is told
	                // apart by its serial, the device id.
	                sensor.setUniqueID(HA7);
					sensor.setDescription("HA7 - "+child);
					
					if (child.endsWith("28")){
		                sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
		                sensor.setName(child);
						
						
						addUnit.addSensor(sensor);

					} else if (child.endsWith("26")){
			                sensor.setName(child);
			                sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
							addUnit.addSensor(sensor);

							//find the temp sensor's humidity value.
							int position = humidResponse.indexOf(child);
                           							
							// The humidity sensor is skipped when the id is missing from the reply
							// or is its last item, so get(position+1) stays in range.
							if (position < 0 || position + 1 >= humidResponse.size())
								continue;
							// A reading that is not a number makes Float.valueOf throw, which ends
							// the whole query with 1 rather than skipping this sensor.
							float value = Float.valueOf(humidResponse.get(position+1));
							// Only readings from 0 to 100 inclusive create the humidity sensor, so
							// 100 is accepted and 100.5 rejected. The reading itself is not
							// stored.
							if (!((value >= 0) && (value <= 100)))
								continue;


							PhysicalSensor sensorTwo = new PhysicalSensor();
			                
							
							sensorTwo.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
							sensorTwo.setName(child);
							
							sensorTwo.setSerial(child);
			                sensorTwo.setUniqueID(HA7+HUMIDITY);
							sensorTwo.setDescription("HA7 - "+child);
							addUnit.addSensor(sensorTwo);							
					}
				}
			}
			
	        ResourceCapabilities  capabilities = new ResourceCapabilities(addUnit.getMoid());
	        capabilities.setPowerMeteringCapable(true);
	        capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
	        addUnit.setResourceCapabilities(capabilities);

			// The unit is attached only after all sensors are added; if anything earlier throws,
			// nothing is attached and 1 is returned.
			if (emr instanceof Gateway) {
				((Gateway) emr).addResource(addUnit);
			}
       } catch (Exception e){
            logger.log(Level.SEVERE,"Error creating HA7 devices.");
            return 1;

       }
		return 0;
}

}
