/*
 * Probes and inventories a hub reached through LinkHubEClient by its address rather than through
 * HTTP pages. isSupported and queryAppliance open a new client for each try, retry up to four
 * times on exceptions, and stop the client after every attempt. discoverAppliance builds a Gateway
 * record without contacting the device. queryAppliance takes that Gateway, fetches the sensor ids
 * and then the reading table for them, and attaches one MeteringUnit with the resulting
 * PhysicalSensor entries. No credentials are used; both credential methods return a fixed false.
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
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class ApplianceLinkHubEDiscoveryExt implements ApplianceDiscoveryExtI  {
	private static final String CLASSNAME = ApplianceLinkHubEDiscoveryExt.class.getName();
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sensors");

	private static final String LINKHUBE = "LinkHubE";
	private static final String ACCESSTYPE = "Appliance";
	
	private static final String HUMIDITY = "Humidity";

    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#areCredentialsRequired(java.lang.String)
     */
    public boolean areCredentialsRequired(String address) {
        // This always returns false; the hub is queried with no credentials, and queryAppliance
        // ignores its credentials argument.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#areCredentialsValid(java.lang.String, java.lang.String[])
     */
    public boolean areCredentialsValid(String accessInfo, String[] credentials) {
		// This always returns false, whatever is passed, and makes no connection.
		return false;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#discoverAppliance(java.lang.String)
     */
    public EnergyManagedResource discoverAppliance(String address) {
		logger.entering(CLASSNAME,"discoverEndpoint");
		// The access URL records a telnet scheme on port 10001, but queryAppliance connects using
		// only the Gateway's IP address, not this URL.
		String configURL = "telnet://"+address+":10001";
		
		Gateway emr = null; 
		try {
			
			logger.log(Level.FINEST,"Creating HA7 Gateway");
			
				// The record is built without contacting the device and marked reachable and
				// unlocked; null is returned only if building it throws.
				emr = new Gateway();
				emr.setAccessURL(configURL);

	            emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint");
	            emr.setAccessType(ACCESSTYPE);
	            emr.setIPAddress(address);
	            emr.setDescription(AemStringFetcher.getString("DESCRIPTION_IBUTTONLINK_GATEWAY", Locale.getDefault(), new Object[]{0}));

	            ResourceCapabilities  capabilities = new ResourceCapabilities(emr.getMoid());
	            capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
	            emr.setResourceCapabilities(capabilities);

				emr.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
				emr.setAccessState("Unlocked");
			
		} catch (Exception e) {
			logger.log(Level.FINEST,"No Hub found at the endpoint");
		}
		logger.exiting(CLASSNAME,"discoverAppliance");
		return emr;

    }

	/* (non-Javadoc)
	 * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#isSupported(java.lang.String)
	 */
   /* This function will determine if the address passed in is a supported device.
    */
    public boolean isSupported(String address)
    {

        // Each exception from connecting or reading counts as one of four attempts. A successful
        // read returns at once, so an empty sensor list gives false with no retry.
        int connectionAttempts = 0;
        int numAttempts = 4;

        while (connectionAttempts < numAttempts)
        {
            LinkHubEClient hubClient = null;

            try
            {
                logger.log(Level.FINEST, "ApplianceLinkHubEDiscoveryExt isSupported attempt: " + (connectionAttempts + 1));
                // This will throw an exception if it can't connect
                hubClient = new LinkHubEClient(address);
                List<String> sensorIds = hubClient.getSensorIds();
                if (!sensorIds.isEmpty())
                {
                    return true;
                }
                return false;
            }
            catch (Exception e)
            {
                // we don't really care about the exception, we just want to see if can connect or not
                // don't even bother to log the exception
                ++connectionAttempts;
            }
            finally
            {
                // The finally block runs on both returns and after every failure, so each client
                // is stopped before the next attempt or the return.
                if ( null != hubClient)
                {
                    hubClient.stop();
                }
            }
        }

        return false;
    }

	/* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI#queryAppliance(java.lang.String)
     */
    public int queryAppliance(String accessInfo, String[] credentials, EnergyManagedResource emr) {
    	// The cast sits outside the try blocks, so an emr that is not a Gateway throws
    	// ClassCastException to the caller instead of returning 1.
    	Gateway linkHubGate = (Gateway) emr;

        LinkHubEClient hubClient = null;

        int connectionAttempts = 0;
        int numAttempts = 4;
        List<String> sensorIds = null;
        // After a failure, continue skips the break, so the loop ends on the first success or
        // after four failures.
        while (connectionAttempts < numAttempts)
        {
            try
            {
                logger.log(Level.FINEST, "ApplianceLinkHubEDiscoveryExt.queryAppliance getSensorIds attempt: " + (connectionAttempts + 1));
                hubClient = new LinkHubEClient(linkHubGate.getIPAddress());

                sensorIds = hubClient.getSensorIds();
            }
            catch (Exception e)
            {
                ++connectionAttempts;
                continue;
            }
            finally
            {
                if ( null != hubClient)
                {
                    hubClient.stop();
                }
            }

            break;
        }

        try
        {
            // If all four attempts failed, sensorIds is still null and this call throws; the outer
            // catch then returns 1, the same code as for an empty list.
            if ( sensorIds.isEmpty() )
            {
                return 1;
            }
            else
            {
                MeteringUnit addUnit = new MeteringUnit();
                // The name joins the fixed text and the gateway IP with a space, so units from
                // different hubs get distinct names; the IP is also stored as the model.
                addUnit.setName(LINKHUBE+" "+linkHubGate.getIPAddress());
                addUnit.setUniqueID(LINKHUBE);
                addUnit.setDescription(AemStringFetcher.getString("DESCRIPTION_LINKHUBE_NODE", Locale.getDefault(), new Object[]{0}));
                addUnit.setAccessURL(accessInfo);
                addUnit.setModel(linkHubGate.getIPAddress());
                addUnit.setAccessType(ACCESSTYPE);
                addUnit.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
                addUnit.setAccessState("Unlocked");

                ImageReference imageReference = new ImageReference();
                imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
                imageReference.setBundleID("com.ibm.aem.vendor");
                imageReference.setFilePath("/resources/sensors/linkhubelrg.jpg");

                addUnit.addImageReference(imageReference);

                // Maps each sensor id to its readings keyed by name, and only "Humidity" is read
                // here. Because it starts empty, if all four fetches fail the sensors are still
                // created, just without humidity entries.
                Hashtable<String, Hashtable<String, Double>> sensorTable = new Hashtable<String, Hashtable<String, Double>>();

                connectionAttempts = 0;
                while (connectionAttempts < numAttempts)
                {
                    try
                    {
                        logger.log(Level.FINEST, "ApplianceLinkHubEDiscoveryExt.queryAppliance getTempAndHumidity attempt: " + (connectionAttempts + 1));
                        hubClient = new LinkHubEClient(linkHubGate.getIPAddress());

                        // The table is fetched while sensorIds is still whole, since the loop
                        // below empties that same list with remove(0). That call also requires the
                        // list to be modifiable.
                        sensorTable = hubClient.getTempAndHumidity(sensorIds);
                    }
                    catch (Exception e)
                    {
                        ++connectionAttempts;
                        continue;
                    }
                    finally
                    {
                        if ( null != hubClient)
                        {
                            hubClient.stop();
                        }
                    }

                    break;
                }

                while (!sensorIds.isEmpty()) {
                    String child = sensorIds.remove(0);
                    // Ids with other endings are dropped; "28" gives a temperature sensor, and
                    // "26" gives a temperature sensor plus a humidity sensor when the table has a
                    // usable reading.
                    if ((child.endsWith("28")) || (child.endsWith("26")))
                    {
                        PhysicalSensor sensor = new PhysicalSensor();
                        sensor.setName(child);
                        sensor.setSerial(child);
                        // Sensors share the unique id LinkHubE, with the Humidity suffix for
                        // humidity ones, and are told apart by their serial, the device id.
                        sensor.setUniqueID(LINKHUBE);
                        sensor.setDescription("LinkHubE - "+child);

                        if (child.endsWith("28"))
                        {
                            sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
                            addUnit.addSensor(sensor);
                        }
                        else if (child.endsWith("26"))
                        {
                            sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
                            addUnit.addSensor(sensor);

                            //find the temp sensor's humidity value.
                            Hashtable<String, Double> sensorAtts = sensorTable.get(child);
                            // A missing entry for the id, or a missing Humidity value, skips only
                            // the humidity sensor; the temperature sensor has already been added.
                            if ((sensorAtts == null) || (sensorAtts.get(HUMIDITY) == null))
                                continue;

                            double humd = sensorAtts.get(HUMIDITY).doubleValue();
                            // The bounds here are strict: a reading of 0 or 100 is skipped, while
                            // 45.5 creates the humidity sensor. The reading is not stored on it.
                            if (!((humd > 0) && (humd < 100)))
                                continue;


                            PhysicalSensor sensorTwo = new PhysicalSensor();

                            sensorTwo.setName(child);

                            sensorTwo.setSerial(child);
                            sensorTwo.setUniqueID(LINKHUBE+HUMIDITY);
                            sensorTwo.setDescription("LinkHubE - "+child);
                            sensorTwo.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
                            addUnit.addSensor(sensorTwo);
                        }
                    }
                }

                ResourceCapabilities  capabilities = new ResourceCapabilities(addUnit.getMoid());
                capabilities.setPowerMeteringCapable(true);
                capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
                addUnit.setResourceCapabilities(capabilities);

                // The unit is attached only on success, and 0 follows. 1 is returned for an empty
                // or missing id list, or for any exception inside this block.
                if (emr instanceof Gateway) {
                    ((Gateway) emr).addResource(addUnit);
                }
            }
        }
        catch (Exception e) {
            return 1;
        }

		return 0;
    }

}
