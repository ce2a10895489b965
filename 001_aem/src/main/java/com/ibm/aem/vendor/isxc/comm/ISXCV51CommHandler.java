package com.ibm.aem.vendor.isxc.comm;

import com.apc.www.stdws.wsdl.isxcentralalarms_v1.AlarmServiceFault;
import com.apc.www.stdws.wsdl.isxcentralalarms_v1.ISXCentralAlarmsService_v1_0Stub;
import com.apc.www.stdws.wsdl.isxcentraldevices_v1.DeviceServiceFault;
import com.apc.www.stdws.wsdl.isxcentraldevices_v1.ISXCentralDeviceService_v1_0Stub;
import com.apc.www.stdws.wsdl.isxcentralsensors_v1.ISXCentralSensorService_v1_0Stub;
import com.apc.www.stdws.wsdl.isxcentralsensors_v1.SensorServiceFault;
import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerData;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.polling.PowerData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CoolingUnit;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.aem.vendor.isxc.devicediscovery.ApplianceISXCDiscoveryExt;
import com.ibm.sysmgmt.utils.Copyright;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;
import org.apache.axis2.transport.http.HttpTransportProperties;

/**
 * This class is used to poll a managed InfraStruXure Central (ISX Central) appliance and to create EnergyManagedResources
 * under an ISX Central-discovered device based on the response data.  General resource-specific (non-polling) methods are also contained in this
 * class, such as isSupported(String address) and areCredentialsValid(String accessInfo, String[] credentials) which are declared by the ISXCCommHandlerI
 * interface.
 *
 */
@Copyright
(
	"\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n"
)
public class ISXCV51CommHandler implements ISXCCommHandlerI
{
	private static final String CLASSNAME = ISXCV51CommHandler.class.getName();
	private static Logger logger = Logger.getLogger ("com.ibm.aem.vendor.isxcentral");
	
	private static final String ISXC_URL_PUBLIC_WSDL_PATH = "wsdls/integration/services/ISXCentralDeviceService_v1_0.wsdl";
	private static final String ISXC_DEVICE_WSDL_FILE_IDENTIFIER = "http://www.apc.com/stdws/wsdl/ISXCentralDevices-v1";
	
	private static final String ISXC_DEVICE_WSDL_ENDPOINT_URL = "/integration/services/ISXCentralDeviceService_v1_0";
	private static final String ISXC_SENSOR_WSDL_ENDPOINT_URL = "/integration/services/ISXCentralSensorService_v1_0";
	private static final String ISXC_ALARMS_WSDL_ENDPOINT_URL = "/integration/services/ISXCentralAlarmsService_v1_0"; 
	
	private static final String ISXC_CRAC_ARU_DESCRIPTION = "APC Cooling Device";
	private static final String ISXC_PDU_DESCRIPTION = "APC PDU";
	private static final String ISXC_RACK_PDU_DESCRIPTION = "APC Rack PDU";
	private static final String ISXC_UPS_DESCRIPTION = "APC UPS";
	private static final String ISXC_RACK_MANAGER_DESCRIPTION = "APC Rack Manager";
	private static final String ISXC_EMU_DESCRIPTION = "APC Environmental Monitor";
	private static final String ISXC_SENSOR_POD_DESCRIPTION = "APC NetBotz Sensor Pod";
	private static final String ISXC_ATS_DESCRIPTION = "APC Transfer Switch";
	
	private static final String LOCALE_US_ENGLISH = "en_US";
	
	// -1 marks a power sum or timestamp that has not been set yet.
	private static final float UNINITIALIZED_FLOAT_VALUE = -1.0f;
	private static final int UNINITIALIZED_INT_VALUE = -1;
	// Sentinel returned by parseISXCSensorValue for any reading that cannot be parsed.
	private static final float ISXC_INVALID_SENSOR_VALUE = -999.0f;
	
	/* Hashtables of SOAP stubs per managed server so we don't have to pass credentials around */
	private static Hashtable<String, ISXCentralDeviceService_v1_0Stub> isxcDeviceSOAPStubHashtable_m = new Hashtable<String, ISXCentralDeviceService_v1_0Stub>();
	
	private static Hashtable<String, ISXCentralSensorService_v1_0Stub> isxcSensorSOAPStubHashtable_m = new Hashtable<String, ISXCentralSensorService_v1_0Stub>();
	
	private static Hashtable<String, ISXCentralAlarmsService_v1_0Stub> isxcAlarmsSOAPStubHashtable_m = new Hashtable<String, ISXCentralAlarmsService_v1_0Stub>();
	
	private static Hashtable<String, ISXCentralDeviceService_v1_0Stub.ISXCDevice> isxcServerHashtable_m = new Hashtable<String, ISXCentralDeviceService_v1_0Stub.ISXCDevice>();
	
	private static Hashtable<String, Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType>> isxcDataValueSensorMap_m = new Hashtable<String, Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType>>();
	
	// Maps alarm severities. Error and failure are raised to CRITICAL.
	private static Hashtable<ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity, EventData.Severity> isxcAlarmToAEMEventSeverityMap_m = new Hashtable<ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity, EventData.Severity>();
	
    // Maps ISX Central sensor types to AEM physical sensor types. Only types listed here become
    // physical sensors.
    private static Hashtable<ISXCentralSensorService_v1_0Stub.ISXCSensorType, PhysicalSensor.SensorType> physicalSensorTypeMap_m = new Hashtable<ISXCentralSensorService_v1_0Stub.ISXCSensorType, PhysicalSensor.SensorType>();
    
	// Sensor types whose readings feed device-level polling, such as power, battery and air
	// readings.
	public static List<ISXCentralSensorService_v1_0Stub.ISXCSensorType> dataValueSensorTypeList_m = new ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorType>();
    
/*----------- SINGLETON CONSTRUCTION -----------*/
	
	private static ISXCV51CommHandler instance_m = null;
	
	public ISXCV51CommHandler ()
	{
		// The static tables are filled only once. The isEmpty checks stop later instances from
		// adding entries again.
		if (physicalSensorTypeMap_m.isEmpty())
		{
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.AMMETER, PhysicalSensor.SensorType.TYPE_CURRENT);
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.DEW_POINT, PhysicalSensor.SensorType.TYPE_DEW_POINT);
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.EXTERNAL_HUMIDITY, PhysicalSensor.SensorType.TYPE_HUMIDITY);
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.EXTERNAL_TEMPERATURE, PhysicalSensor.SensorType.TYPE_TEMPERATURE);
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.INTEGRATED_HUMIDITY, PhysicalSensor.SensorType.TYPE_HUMIDITY);
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.INTEGRATED_TEMPERATURE, PhysicalSensor.SensorType.TYPE_TEMPERATURE);
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.NEUTRAL_CURRENT, PhysicalSensor.SensorType.TYPE_CURRENT);
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTLET_CURRENT, PhysicalSensor.SensorType.TYPE_CURRENT);
			physicalSensorTypeMap_m.put(ISXCentralSensorService_v1_0Stub.ISXCSensorType.REMOTE_TEMPERATURE, PhysicalSensor.SensorType.TYPE_TEMPERATURE);
		}
		
        if (dataValueSensorTypeList_m.isEmpty())
        {
        	dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.BATTERY_CAPACITY);
        	dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.BATTERY_TEMPERATURE);
        	dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.LOWER_INLET_TEMPERATURE);
        	dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.MIDDLE_INLET_TEMPERATURE);
        	dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.UPPER_INLET_TEMPERATURE);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_BREAKER_CURRENT);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_BREAKER_POWER);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_OUTPUT_POWER);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_CURRENT);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_LOAD_WATTS);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_FACTOR);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_TOTAL_WATTS);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_WATTS);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.RETURN_AIR_HUMIDITY);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.RETURN_AIR_TEMPERATURE);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.RUN_TIME_REMAINING);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.SUPPLY_AIR_TEMPERATURE);
            dataValueSensorTypeList_m.add(ISXCentralSensorService_v1_0Stub.ISXCSensorType.SYSTEM_OUTPUT_POWER_TOTAL);
        }
        
        if (isxcAlarmToAEMEventSeverityMap_m.isEmpty())
        {
        	isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.CRITICAL, EventData.Severity.CRITICAL);
        	isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.ERROR, EventData.Severity.CRITICAL);
        	isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.FAILURE, EventData.Severity.CRITICAL);
        	isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.INFORMATIONAL, EventData.Severity.HARMLESS);
        	isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.WARNING, EventData.Severity.WARNING);
        }
	}
	
	public static ISXCV51CommHandler getInstance ()
	{
		// Lazy creation of the shared instance. The constructor is also public, and every instance
		// shares the same static tables.
		if (instance_m == null)
		{
			instance_m = new ISXCV51CommHandler();
		}
		
		return instance_m;
	}

/*----------- MANAGED SERVER DISCOVERY -----------*/
	/**
	 * This method is used internally to discover whether or not an
	 * InfraStruXure Central server could exist at the specified IP address
	 * 
	 * An ISX Central server is only recognized if the server's 
	 * device WSDL can be read from the given address
	 * 
	 * @param address - IP address or host name to check for ISX Central
	 *                  existence
	 * @return whether or not an ISX Central-based appliance is present
	 *         at the given address/hostname
	 */
	public boolean isSupported(String address)
	{
	    boolean rc = false;
	    logger.log (Level.FINEST, "In ISXCV51CommHandler.isSupported(...) for IP address/hostname: " + address + ".");
	    if (address != null)
	    {
	        String isxcURL = ApplianceISXCDiscoveryExt.constructAccessInfoForAddress(address) + ISXC_URL_PUBLIC_WSDL_PATH;    	
    	    try 
    	    {
                logger.log (Level.FINEST, "In ISXCV51CommHandlerDiscoveryExt.isSupported(...); creating ISXC URL: " + isxcURL + ".");
                URL url = new URL(isxcURL);
                URLConnection urlConn = url.openConnection();
                // The connection attempt, and each read, gives up after 30 seconds.
                urlConn.setConnectTimeout(30000);
                urlConn.setReadTimeout(30000);
                BufferedReader wsdl = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                // The first WSDL line is discarded. The service identifier is expected on the
                // second line.
                wsdl.readLine();
                String wsdlLine2 = wsdl.readLine();
                logger.log(Level.FINE, "Reading ISXC WSDL during discovery.");
                // A WSDL of only one line, or one without the identifier on line two, means the
                // address is not reported as supported.
                if(wsdlLine2 != null && (wsdlLine2.indexOf(ISXC_DEVICE_WSDL_FILE_IDENTIFIER) != -1))
                {
                    rc = true;
                }
            }
            catch(MalformedURLException muex)
            {
                logger.log(Level.SEVERE, "MalformedURLException caught while trying to locate ISXC WSDL during discovery: " + muex.toString());
            }
            catch (IOException ioex)
            {
                logger.log(Level.FINE, "IOException caught while trying to read ISXC WSDL during discovery: " + ioex.toString());
            }
	    }

		return rc;
	}
	
    /**
     * Determine whether the user-specified username and
     * password are valid for the specified ISX Central server.
     * 
     * @param accessInfo - URL of the managed ISX Central server
     * @param credentials - credentials for use with the
     *                      Central server
     * @return whether or not the specified credentials are valid
     */
	public boolean areCredentialsValid(String accessInfo, String[] credentials)
	{
	    boolean rc = false;
	    logger.log (Level.FINEST, "In ISXCV51CommHandlerDiscoveryExt.areCredentialsRequired(...) for access info: " + accessInfo + " and credentials: " + credentials + ".");
	    if (accessInfo != null && credentials != null)
	    {
    	    /* Check the credentials by trying to obtain the root
    	     * device of the ISX Central server (asked anew, not from the cache) */
    	    isxcServerHashtable_m.remove(accessInfo);
    	    ISXCentralDeviceService_v1_0Stub.ISXCDevice isxcServer = getISXCDevice(accessInfo, credentials);
    	    // Credentials count as valid only when the root device can be fetched.
    	    if (isxcServer != null)
    	    {
    	        rc = true;
    	    }
	    }
	    
		return rc;
	}
    
    /**
     * Performs a lite-query on an ISX Central-managed appliance,
     * retrieving inventory details.
     * 
     * @param accessInfo The Access URL of the client handler's access point.
	 * @param credentials The credentials information relating to the client handler's access point.
     * @param emr The gateway EMR representing the ISX Central server.
     * @return 0 on success, 1 if the device type of the server is incorrect
     */
	public int queryAppliance(String accessInfo, String[] credentials, EnergyManagedResource emr)
	{
	    int rc = 0;

        // The caller must pass a Gateway, otherwise the cast throws ClassCastException.
        Gateway isxcServerEMR = (Gateway)emr;
        
	    try
	    {
            /* Obtain Device SOAP stub and top-level server element */
            ISXCentralDeviceService_v1_0Stub.ISXCDevice isxcServer = getISXCDevice(accessInfo, credentials);
            ISXCentralDeviceService_v1_0Stub isxcDeviceSOAPStub = getISXCDeviceSOAPStub(accessInfo, credentials);
            
            if (isxcServer == null)
            {
                logger.log(Level.SEVERE, "Could not obtain root ISXC server during lite-query for access info: " + accessInfo + ".");
                return rc;
            }
            
            /* Verify the device type is correct */
            ISXCentralDeviceService_v1_0Stub.ISXCDeviceType serverDeviceType = isxcServer.getISXCDeviceType();
            
            // Only a root of type INFRASTRUXURE is accepted. Any other type returns 1 and creates
            // no children.
            if (serverDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.INFRASTRUXURE)
            {
                /* Set serial and model numbers from root ISXC element */
                isxcServerEMR.setSerial(isxcServer.getSerialNumber());
                isxcServerEMR.setModel(isxcServer.getModelNumber());
                
                /* Create a Hashtable that maps ISXC IDs for child devices to
                 * child-associated sensors */
                Hashtable<String, List<ISXCentralSensorService_v1_0Stub.ISXCSensor>> isxcDeviceToSensorHashtable =
                    new Hashtable<String, List<ISXCentralSensorService_v1_0Stub.ISXCSensor>>();
                
                /* Obtain ID of root ISXC element and use the ID to obtain
                 * children devices */
                ISXCentralDeviceService_v1_0Stub.ISXCElement isxcServerE = isxcServer.getISXCNamedElement().getISXCElement();
                ISXCentralDeviceService_v1_0Stub.ISXCDevice[] isxcChildArr = getISXCChildDevices(isxcServerE.getId(), isxcDeviceSOAPStub,
                    isxcServerEMR.getName());
                
                if (isxcChildArr != null && isxcChildArr.length > 0)
                {
                    logger.log(Level.FINEST, "Obtained children of ISXC with access info: " + isxcServerEMR.getAccessURL() + " during lite-query.");
                    
                    /* Retrieve sensors for children and populate map */
                    ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub = getISXCSensorSOAPStub(accessInfo, credentials);
                    
                    ISXCentralSensorService_v1_0Stub.GetSensorsByTypeRequestE sensorOuterRequest =
                        new ISXCentralSensorService_v1_0Stub.GetSensorsByTypeRequestE();
                    ISXCentralSensorService_v1_0Stub.GetSensorsByTypeRequest sensorInnerRequest =
                        new ISXCentralSensorService_v1_0Stub.GetSensorsByTypeRequest();
                    
                    /* Iterate through the valid sensor types and retrieve the sensors by type
                     * so they can be associated with their child devices. */
                    Object[] isxcSensorTypeArr = physicalSensorTypeMap_m.keySet().toArray();
                    int numISXCSensorTypes = isxcSensorTypeArr.length;
                    for (int i=0; i<numISXCSensorTypes; i++)
                    {
                        // The same request objects are reused for each type, and only the type and
                        // locale change between calls.
                        sensorOuterRequest.setGetSensorsByTypeRequest(sensorInnerRequest);
                        sensorInnerRequest.setISXCSensorType((ISXCentralSensorService_v1_0Stub.ISXCSensorType)isxcSensorTypeArr[i]);
                        sensorInnerRequest.setLocale(Locale.getDefault().toString());
                        ISXCentralSensorService_v1_0Stub.GetSensorsByTypeResponseE sensorOuterResponse =
                            isxcSensorSOAPStub.getSensorsByType(sensorOuterRequest);
                        ISXCentralSensorService_v1_0Stub.ArrayOfISXCSensor sensorArrObj = sensorOuterResponse.getGetSensorsByTypeResponse().getArrayOfISXCSensor();
                        ISXCentralSensorService_v1_0Stub.ISXCSensor[] isxcSensorArr = sensorArrObj.getISXCSensor();
                        if (isxcSensorArr != null && isxcSensorArr.length > 0)
                        {
                            logger.log(Level.FINEST, "Obtained sensors for children of ISXC with access info: " + isxcServerEMR.getAccessURL() + " during lite-query.");
                            
                            /* Insert the sensors into the map */
                            for (int j=0; j<isxcSensorArr.length; j++)
                            {
                                ISXCentralSensorService_v1_0Stub.ISXCSensor isxcSensor = isxcSensorArr[j];
                                String isxcParentID = isxcSensor.getParentID();
                                // Sensors are grouped by parent device ID so each child EMR
                                // receives only its own sensors.
                                List<ISXCentralSensorService_v1_0Stub.ISXCSensor> isxcSensorList = isxcDeviceToSensorHashtable.get(isxcParentID);
                                boolean newISXCChild = false;
                                if (isxcSensorList == null)
                                {
                                    isxcSensorList = new ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensor>();
                                    newISXCChild = true;
                                }
                                isxcSensorList.add(isxcSensor);
                                if (newISXCChild)
                                {
                                    isxcDeviceToSensorHashtable.put(isxcParentID, isxcSensorList);
                                }
                            }
                        }
                    }
                    
                    /************************************************************************************************************************/
                    /* Special processing for NetBotz sensor pods: any device directly under the root ISXC container that is a
                     * NetBotz-type device is drilled down one level in the hierarchy to find sensor pod children.  Those are
                     * treated as "normal" sensor pods and added to the list of children; the NetBotz container itself is not
                     * added to that list.
                     */
                    boolean containsNetBotz = false;
                    
                    ArrayList<ISXCentralDeviceService_v1_0Stub.ISXCDevice> isxcChildList = new ArrayList<ISXCentralDeviceService_v1_0Stub.ISXCDevice>();
                    
                    for (int i=0; i<isxcChildArr.length; i++)
                    {
                        /* Obtain child Device object and IDs */
                        ISXCentralDeviceService_v1_0Stub.ISXCDevice isxcChild = isxcChildArr[i];
                        ISXCentralDeviceService_v1_0Stub.ISXCDeviceType isxcChildDeviceType = isxcChild.getISXCDeviceType();
                        ISXCentralDeviceService_v1_0Stub.ISXCNamedElement isxcChildNE = isxcChild.getISXCNamedElement();
                        String isxcChildID = isxcChildNE.getISXCElement().getId();
                        
                        // NetBotz container types never become EMRs themselves. Their sensor-pod
                        // children are collected in their place.
                        if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.NETBOTZ_WALL ||
                            isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.NETBOTZ_RACK ||
                            isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.NETBOTZ_ENCLOSURE)
                        {
                            /* This given device is a reserved NetBotz type.  Drill down to find any sensor pods beneath it. */
                            ISXCentralDeviceService_v1_0Stub.ISXCDevice[] isxcNetBotzChildArr = getISXCChildDevices(isxcChildID, isxcDeviceSOAPStub,
                                isxcChildNE.getName());
                            if (isxcNetBotzChildArr != null && isxcNetBotzChildArr.length > 0)
                            {
                                logger.log(Level.FINEST, "Obtained Netbotz crawled (child) devices beneath ISXC with access info: " +
                                    isxcServerEMR.getAccessURL() + " during lite-query.");
                                
                                /* Iterate through the netbotz-based device children.  For each child, determine what type of device it is.
                                 * If the device is a sensor pod child, it'll be added to the main ISXC child list.  If there's at least
                                 * one sensor pod child beneath the "netbotz container", then the complete list of child devices returned
                                 * by the root ID crawl operation will be overwritten by the "special" list that includes all of the 
                                 * found sensor pods that exist beneath the "netbotz container" */
                                for (int j=0; j<isxcNetBotzChildArr.length; j++)
                                {
                                    ISXCentralDeviceService_v1_0Stub.ISXCDevice isxcNetBotzChild = isxcNetBotzChildArr[j];
                                    ISXCentralDeviceService_v1_0Stub.ISXCDeviceType isxcNetBotzChildDeviceType = isxcNetBotzChild.getISXCDeviceType();
                                    
                                    // Only sensor pods are taken from under a NetBotz container.
                                    // Other device types there are dropped.
                                    if (isxcNetBotzChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.SENSOR_POD)
                                    {
                                        isxcChildList.add(isxcNetBotzChild);
                                        containsNetBotz = true;
                                    }
                                }
                            }
                        }
                        else
                        {
                            /* Put the child device into the list that will hold all children which will be iterated over and discovered as EMRs. */
                            isxcChildList.add(isxcChild);
                        }
                    }
                    
                    /* Overwrite the root ISXC list of children if needed */
                    if (containsNetBotz)
                    {
                        isxcChildArr = isxcChildList.toArray(new ISXCentralDeviceService_v1_0Stub.ISXCDevice[isxcChildList.size()]);
                    }
                    
                    /* Iterate through devices and construct physical sensors a priori.  These will have just the bare minimum
                     * attributes set */
                    for (int i=0; i<isxcChildArr.length; i++)
                    {
                        ISXCentralDeviceService_v1_0Stub.ISXCDevice isxcChild = isxcChildArr[i];
                        
                        /* Obtain child Device object and IDs */
                        ISXCentralDeviceService_v1_0Stub.ISXCDeviceType isxcChildDeviceType = isxcChild.getISXCDeviceType();
                        ISXCentralDeviceService_v1_0Stub.ISXCNamedElement isxcChildNE = isxcChild.getISXCNamedElement();
                        String isxcChildID = isxcChildNE.getISXCElement().getId();
                        
                        AccessPoint point = null;
                        String isxcChildImageFileName = null;
                        String isxcChildDescription = null;
                        
                        // Children without sensors get null here, and createPhysicalSensors does
                        // nothing with null.
                        List<ISXCentralSensorService_v1_0Stub.ISXCSensor> isxcSensorList = isxcDeviceToSensorHashtable.get(isxcChildID);
                        
                        /**********************************************************************************************************************************
                         * Create the appropriate EMR based on the device type of the crawled child device.  At this point, only the minimal
                         * amount of inventory information is set.
                         **********************************************************************************************************************************/
                        if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.AC)
                        {
                            logger.log(Level.FINEST, "Creating child CoolingUnit EMR with name: " + isxcChildNE.getName() +
                                " beneath ISXC with access info: " + isxcServerEMR.getAccessURL() + " during lite-query.");
                            point = new CoolingUnit();
                            isxcChildDescription = ISXC_CRAC_ARU_DESCRIPTION;
                            isxcChildImageFileName = "apc_crac.jpg";
                        }
                        else if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.POWER_DISTRIBUTION ||
                                 isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.RACK_POWER_DISTRIBUTION)
                        {
                            logger.log(Level.FINEST, "Creating child IPDU EMR with name: " + isxcChildNE.getName() +
                                " beneath ISXC with access info: " + isxcServerEMR.getAccessURL() + " during lite-query.");
                            point = new IPDU();
                            if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.POWER_DISTRIBUTION)
                            {
                                isxcChildDescription = ISXC_PDU_DESCRIPTION;
                                isxcChildImageFileName = "apc_pdu.jpg";
                            }
                            else
                            {
                                isxcChildDescription = ISXC_RACK_PDU_DESCRIPTION;
                                isxcChildImageFileName = "apc_rack_pdu.jpg";
                            }
                        }
                        else if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.UPS ||
                                 isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.RACK_MANAGER)
                        {
                            logger.log(Level.FINEST, "Creating child UPS EMR with name: " + isxcChildNE.getName() +
                                " beneath ISXC with access info: " + isxcServerEMR.getAccessURL() + " during lite-query.");
                            point = new UPS();
                            if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.UPS)
                            {
                                isxcChildDescription = ISXC_UPS_DESCRIPTION;
                                isxcChildImageFileName = "apc_ups.jpg";
                            }
                            else
                            {
                                isxcChildDescription = ISXC_RACK_MANAGER_DESCRIPTION;
                                isxcChildImageFileName = "apc_rack_manager.jpg";
                            }
                        }
                        else if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.ENVIRONMENT ||
                                 isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.SENSOR_POD ||
                                 isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.TRANSFER_SWITCH)
                        {
                            logger.log(Level.FINEST, "Creating child MeteringUnit EMR with name: " + isxcChildNE.getName() +
                                " beneath ISXC with access info: " + isxcServerEMR.getAccessURL() + " during lite-query.");
                            MeteringUnit isxcEnvDev = new MeteringUnit();
                            if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.ENVIRONMENT)
                            {
                                isxcChildDescription = ISXC_EMU_DESCRIPTION;
                                isxcChildImageFileName = "apc_emu.jpg";
                            }
                            else if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.SENSOR_POD)
                            {
                                isxcChildDescription = ISXC_SENSOR_POD_DESCRIPTION;
                                isxcChildImageFileName = "apc_netbotz.jpg";
                            }
                            else if (isxcChildDeviceType == ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.TRANSFER_SWITCH)
                            {
                                isxcChildDescription = ISXC_ATS_DESCRIPTION;
                                isxcChildImageFileName = "apc_ats.jpg";
                            }
                            // Only metering units are marked to display polling data.
                            isxcEnvDev.setDisplayPollingData(true);
                            point = isxcEnvDev;
                        }
                        
                        /* Populate both small and light-weight inventory data */
                        if (point != null)
                        {
                            /* Create physical sensors that need to be associated with the day-to-day power EMR. */
                            createPhysicalSensors((SensorNode)point, isxcSensorList);
                            
                            ((SensorNode)point).setName (isxcChildNE.getName());
                            ((SensorNode)point).setDescription (isxcChildDescription);
                            ((SensorNode)point).setUniqueID (isxcChildID);
                            (((SensorNode)point)).setModel(isxcChild.getModelName());
                            (((SensorNode)point)).setSerial(isxcChild.getSerialNumber());
                            ((SensorNode)point).setAccessURL (isxcServerEMR.getAccessURL());
                            ((SensorNode)point).setAccessState(isxcServerEMR.getAccessState());
                            ((SensorNode)point).setAccessType(isxcServerEMR.getAccessType());
                            (((SensorNode)point)).setCommunicationState(isxcServerEMR.getCommunicationState());
                            ((SensorNode)point).setMachineType("APC");
                            
                            /* Constructing resource capabilities */
                            ResourceCapabilities capabilities = new ResourceCapabilities(((SensorNode)point).getMoid());
                            //Mark as supported
                            capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
                            capabilities.setPowerMeteringCapable(true);
                            ((SensorNode)point).setResourceCapabilities(capabilities);
                            // Set the APC images
                            ImageReference imageReference = new ImageReference();
                            imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
                            imageReference.setBundleID("com.ibm.aem.vendor");
                            imageReference.setFilePath("/resources/isxc/" + isxcChildImageFileName);
                            ((SensorNode)point).addImageReference(imageReference);
                            
                            isxcServerEMR.addResource(point);
                        }
                    }
                }
            }
            else
            {
                logger.log(Level.SEVERE, "Device type incorrect for ISXC server.");
                rc = 1;
            }
	    }
        catch (SensorServiceFault ssf)
        {
            logger.log(Level.SEVERE, "SensorServiceFault caught during lite-query while trying to gather ISXC child devices: " + ssf.toString());
        }
        catch (RemoteException rex)
        {
            logger.log(Level.SEVERE, "RemoteException caught during lite-query while trying to gather ISXC child devices: " + rex.toString());
        }
	    
		return rc;
	}
    

/*------- ISXC EMR POLLING METHODS -------*/
    /**********************************************************************************************
     * Polls an ISX Central child device and its physical sensors.
     * 
     * @param emrToPoll - EMR of the ISX Central child device to poll
     * @param aemDataPointTimestampSeconds - AEM timestamp of the data point
     * @return list of polling data, or null if the EMR has no access info or credentials
     ***********************************************************************************************/
    public List<AbstractDataCollection> pollISXCDevice (AccessPoint emrToPoll, int aemDataPointTimestampSeconds)
    {
        List<AbstractDataCollection> rc = null;
        logger.log(Level.FINEST, "Processing polling for EMR with name: " + emrToPoll.getName() + ".");
        
        /* The access URL of the EMR identifies the managed ISX Central server
         * and is used to look up its credentials. */
        String accessInfo = emrToPoll.getAccessURL();
        if (accessInfo == null)
        {
            logger.log(Level.SEVERE, "Could not perform polling of ISXC child device; EMR: " + emrToPoll.getName() + 
                " has null acccess info.");
            return rc;
        }
        // With no stored credentials the poll returns null instead of an empty list.
        String[] credentials = ApplianceCredentialUtils.retrieveCredentials(accessInfo);
        if (credentials == null)
        {
            logger.log(Level.SEVERE, "Could not perform polling of ISXC child device; could not retrieve credentials for EMR: + " +
                emrToPoll.getName() + " with acccess info: " + accessInfo + ".");
            return rc;
        }
        
        rc = new ArrayList<AbstractDataCollection>();
        
        /* Build a Hashtable with the ISXC sensor ID (UID) as the key and the AEM PhysicalSensor object as the value
         * for quick reference during processing */
        Hashtable<String, PhysicalSensor> isxcSensorIDToEMRHashtable = new Hashtable<String, PhysicalSensor>();
        
        logger.log(Level.FINEST, "Hashing ISXC and AEM sensors for EMR with name: " + emrToPoll.getName() + ".");
        
        SensorNode isxcSensorNode = (SensorNode)emrToPoll;
        PhysicalSensor[] sensorArr = isxcSensorNode.getSensors();
        
        // The table maps each ISX Central sensor ID to its AEM sensor, using the IDs stored during
        // the lite-query.
        if (sensorArr != null && sensorArr.length > 0)
        {
            /* Populate the "reference" Hashtable using the AEM sensor object's prestored ISXC ID */
            for (int i=0; i<sensorArr.length; i++)
            {
                PhysicalSensor sensor = sensorArr[i];
                isxcSensorIDToEMRHashtable.put(sensor.getUniqueID(), sensor);
            }
        }
        
        /* Get sensor data for all of the EMR's sensors */
        ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub = getISXCSensorSOAPStub(accessInfo, credentials);
        ISXCentralAlarmsService_v1_0Stub isxcAlarmsSOAPStub = getISXCAlarmsSOAPStub(accessInfo, credentials);
        // Device data is added before the physical-sensor data in the returned list.
        pollDevice(emrToPoll, rc, isxcSensorSOAPStub, isxcAlarmsSOAPStub, aemDataPointTimestampSeconds);
        pollPhysicalSensors(emrToPoll, rc, isxcSensorSOAPStub, isxcAlarmsSOAPStub, isxcSensorIDToEMRHashtable, aemDataPointTimestampSeconds);
        
        return rc;
    }   

/*---------- ENERGY MANAGED RESOURCE CREATION ----------*/

    /**
     * Builds a list of ISX Central child devices given the parent ISX Central element's
     * unique identifier and the Device SOAP stub
     * 
     * @param isxcID - ID of the parent ISX Central element
     * @param isxcDeviceSOAPStub - stub to be used for the web service request
     * @param emrName - name of the EMR, used in log messages
     * @return array of child devices, or null on failure
     */
    private static ISXCentralDeviceService_v1_0Stub.ISXCDevice[]
            getISXCChildDevices (String isxcID, ISXCentralDeviceService_v1_0Stub isxcDeviceSOAPStub, String emrName)
    {
        ISXCentralDeviceService_v1_0Stub.ISXCDevice[] rc = null;
        
        logger.log(Level.FINEST, "Obtaining ISXC child devices for ISXC with EMR name: " + emrName + ".");
        
        if (isxcDeviceSOAPStub != null && isxcID != null)
        {
            try
            {
                /* Call the ISXC web service to retrieve a list of child Devices  */
                ISXCentralDeviceService_v1_0Stub.GetChildDevicesRequestE childOuterRequest =
                    new ISXCentralDeviceService_v1_0Stub.GetChildDevicesRequestE();
                ISXCentralDeviceService_v1_0Stub.GetChildDevicesRequest childInnerRequest =
                    new ISXCentralDeviceService_v1_0Stub.GetChildDevicesRequest();
                childInnerRequest.setISXCElementID(isxcID);
                childInnerRequest.setLocale(Locale.getDefault().toString());
                childOuterRequest.setGetChildDevicesRequest(childInnerRequest);
                ISXCentralDeviceService_v1_0Stub.GetChildDevicesResponseE childOuterResponse =
                    isxcDeviceSOAPStub.getChildDevices(childOuterRequest);
               
                /* Put response results into an array */
                ISXCentralDeviceService_v1_0Stub.ArrayOfISXCDevice childArrObj = childOuterResponse.getGetChildDevicesResponse().getArrayOfISXCDevice();
                rc = childArrObj.getISXCDevice();
            }
            catch (DeviceServiceFault dsf)
            {
                logger.log(Level.SEVERE, "DeviceServiceFault caught while trying to retrieve ISXC child devices for EMR: " + emrName +
                    ": " + dsf.toString());
            }
            catch (RemoteException rex)
            {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve ISXC child devices for EMR: " + emrName +
                    ": " + rex.toString());
            }
            
        }
        
        return rc;
    }
    
    private ISXCentralDeviceService_v1_0Stub.ISXCDevice getISXCDevice (String accessInfo, String[] credentials)
    {
        logger.log(Level.FINEST, "Obtaining ISXC Device from Hashtable for ISXC with access info: " + accessInfo + ".");
        
        // The root device is cached by access URL. Only a successful lookup that returns exactly
        // one root is stored, so failures are retried on the next call.
        ISXCentralDeviceService_v1_0Stub.ISXCDevice rc = isxcServerHashtable_m.get(accessInfo);
        if (rc == null)
        {
            logger.log(Level.FINEST, "ISXC Device was not Hashtable for ISXC with access info: " + accessInfo + 
                "; making web service call to obtain a new one.");
            ISXCentralDeviceService_v1_0Stub isxcDeviceSOAPStub = getISXCDeviceSOAPStub(accessInfo, credentials);
    	    try 
    	    {
    	        ISXCentralDeviceService_v1_0Stub.GetDevicesByTypeRequestE outerRequest =
    	            new ISXCentralDeviceService_v1_0Stub.GetDevicesByTypeRequestE();
    	        ISXCentralDeviceService_v1_0Stub.GetDevicesByTypeRequest innerRequest =
    	            new ISXCentralDeviceService_v1_0Stub.GetDevicesByTypeRequest();
                
                /* Set the locale and device type (requesting root ISXC server) and
                 * make the SOAP call */
                innerRequest.setISXCDeviceType(ISXCentralDeviceService_v1_0Stub.ISXCDeviceType.INFRASTRUXURE);
                innerRequest.setLocale(Locale.getDefault().toString());
                outerRequest.setGetDevicesByTypeRequest(innerRequest);
                ISXCentralDeviceService_v1_0Stub.GetDevicesByTypeResponseE outerResponse =
                    isxcDeviceSOAPStub.getDevicesByType(outerRequest);
        
                /* We dig down the the response object to get the array of server devices (root ISXC server) */
                ISXCentralDeviceService_v1_0Stub.ArrayOfISXCDevice arrObj = outerResponse.getGetDevicesByTypeResponse().getArrayOfISXCDevice();
                ISXCentralDeviceService_v1_0Stub.ISXCDevice[] allDeviceArr = arrObj.getISXCDevice();
                if (allDeviceArr != null)
                {
                    /* Only a single root server is accepted */
                    if (allDeviceArr.length == 1)
                    {
                        rc = allDeviceArr[0];
                        isxcServerHashtable_m.put(accessInfo, rc);
                    }
                }
    	    }
            catch (DeviceServiceFault dsf)
            {
                logger.log(Level.SEVERE, "DeviceServiceFault caught while trying to retrieve root ISXC server: " + dsf.toString());
            }
            catch (RemoteException rex)
            {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve root ISXC server: " + rex.toString());
            }
        }
        
        return rc;
    }
    
    private void createPhysicalSensors (SensorNode sensorNode, List<ISXCentralSensorService_v1_0Stub.ISXCSensor> isxcSensorList)
    {
        if (isxcSensorList != null && isxcSensorList.size() > 0)
        {
            logger.log(Level.FINEST, "Creating physical sensors underneath EMR with name: " + sensorNode.getName() + ".");
            for (int j=0; j<isxcSensorList.size(); j++)
            {
                ISXCentralSensorService_v1_0Stub.ISXCSensor isxcSensor = (ISXCentralSensorService_v1_0Stub.ISXCSensor)isxcSensorList.get(j);
                
                /* If AEM has no corresponding sensor type for the ISX Central sensor type, then don't
                 * bother instantiating it since it can't be displayed or used anyway */
                ISXCentralSensorService_v1_0Stub.ISXCSensorType isxcSensorType = isxcSensor.getISXCSensorType();
                PhysicalSensor.SensorType aemSensorType = physicalSensorTypeMap_m.get(isxcSensorType);
                // ISX Central types with no AEM equivalent get no physical sensor.
                if (aemSensorType != null)
                {
                    /* Get ISXC sensor ID and create/retrieve AEM sensor object */
                    String isxcSensorID = isxcSensor.getISXCNamedElement().getISXCElement().getId();
                    String isxcSensorName = isxcSensor.getISXCNamedElement().getName();
                    PhysicalSensor matchingSensor = null;
                    
                    /* See if a sensor ID is already associated with one of the
                     * current EMR's physical sensors */
                    PhysicalSensor[] sensorArr = sensorNode.getSensors();
                    if (sensorArr != null && sensorArr.length > 0)
                    {
                        // The loop stops at the first sensor with a matching unique ID.
                        for (int k=0; matchingSensor == null && k<sensorArr.length; k++)
                        {
                            PhysicalSensor sensor = sensorArr[k];
                            if (sensor.getUniqueID().equals(isxcSensorID) == true)
                            {
                                matchingSensor = sensor;
                            }
                        }
                    }
                    if (matchingSensor == null)
                    {
                        /* Create a new sensor object to be associated with the EMR. */
                        matchingSensor = new PhysicalSensor();
                        matchingSensor.setUniqueID(isxcSensorID);
                        matchingSensor.setName(isxcSensorName);
                        matchingSensor.setSensorType(aemSensorType);
                        // The description text is built from the ISX Central sensor type value.
                        String sensorDescription = AemStringFetcher.getString("ISXC_SENSOR_DESCRIPTION",
                            Locale.getDefault(), new Object[]{isxcSensorType.getValue()});
                        matchingSensor.setDescription(sensorDescription);
                    }
                    // The sensor is removed and added again, so an existing sensor is put back
                    // under the node instead of being added twice.
                    sensorNode.removeSensor(matchingSensor);
                    sensorNode.addSensor(matchingSensor);
                }
            }
        }
    }
    
/*--------- ENERGY MANAGED RESOURCE POLLING METHODS ---------*/
    /**
     * Crafts the AbstractDataCollection for the polled device, which contains
     * the power/environmental/alarm data regarding the managed Device, and adds it
     * (together with any back-filled skipped data) to the supplied list.
     * 
     * Note: some Devices do NOT contain all expected information.  Therefore,
     * any calculations performed in this class must be sharply inspected
     * for proper treatment if some of the values needed in the calculations are missing.
     * 
     * @param emrToPoll - energy managed resource that represents the ISX Central-based Device
     * @param pollingDataList - list containing abstract data objects that represent
     *                          the sum total of all of the collected information;
     *                          note that this method adds all of the necessary metrics to the
     *                          aggregate list of data
     * @param isxcSensorSOAPStub - stub used for sensor requests
     * @param isxcAlarmsSOAPStub - stub used for alarm requests
     * @param aemDataPointTimestampSeconds - AEM timestamp of the data point
     */
    private void pollDevice (AccessPoint emrToPoll, List<AbstractDataCollection> pollingDataList, ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub,
            ISXCentralAlarmsService_v1_0Stub isxcAlarmsSOAPStub, int aemDataPointTimestampSeconds)
    {
        /* Construct the reference to which all polling data objects will be associated */
        AbstractDataCollection pollingData = new AbstractDataCollection();
        pollingData.setTimeStart(aemDataPointTimestampSeconds);
        pollingData.setTimeStop(aemDataPointTimestampSeconds);
        pollingData.setMoid((emrToPoll).getMoid());
        
        /* Construct and populate a Hashtable with ISXC sensor IDs as keys and ISXC sensor types as values */
        String emrAccessURL = emrToPoll.getAccessURL();
        // The cache key joins the access URL and the device's unique ID. Devices on different ISX
        // Central servers therefore never share a cached sensor map, even if their IDs are the
        // same.
        String isxcDataValueSensorMapKey = emrAccessURL + emrToPoll.getUniqueID();
        Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> isxcSensorIDToTypeMap = isxcDataValueSensorMap_m.get(isxcDataValueSensorMapKey); 
        if (isxcSensorIDToTypeMap == null)
        {
            logger.log(Level.FINE, "Cached sensor ID map empty for EMR: " + emrToPoll.getName() + " during polling; regenerating.");
            isxcSensorIDToTypeMap = new Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType>();
            ISXCentralSensorService_v1_0Stub.ISXCSensor[] isxcSensorArr = getISXCSensorsForEMR(isxcSensorSOAPStub, emrToPoll);
            if (isxcSensorArr != null && isxcSensorArr.length > 0)
            {
                // The map is cached before it is filled and is filled in place. A device that
                // reports no sensors is not cached, so its sensors are requested again on the next
                // poll.
                isxcDataValueSensorMap_m.put(isxcDataValueSensorMapKey, isxcSensorIDToTypeMap);
                
                for (int i=0; i<isxcSensorArr.length; i++)
                {
                    ISXCentralSensorService_v1_0Stub.ISXCSensor isxcSensor = isxcSensorArr[i];
                    ISXCentralSensorService_v1_0Stub.ISXCSensorType isxcSensorType = isxcSensor.getISXCSensorType();
                    // Only sensor types in dataValueSensorTypeList_m are kept. All other sensors
                    // of the device are ignored for device-level data.
                    if (dataValueSensorTypeList_m.contains(isxcSensorType))
                    {
                        String isxcSensorID = isxcSensor.getISXCNamedElement().getISXCElement().getId();
                        isxcSensorIDToTypeMap.put(isxcSensorID, isxcSensorType);
                    }
                }
            }
        }

        /* Use keys of map to retrieve all of the sensors that return data to this polling operation */
        Object[] isxcSensorIDArr = isxcSensorIDToTypeMap.keySet().toArray();
        // With no matching sensors, no sensor request is made and the device's refresh and poll
        // times are left unchanged. Alarms are still collected below.
        if (isxcSensorIDArr.length > 0)
        {
            /* Get sensor data */
            ISXCentralSensorService_v1_0Stub.ArrayOfString sensorIDArrayObj = new ISXCentralSensorService_v1_0Stub.ArrayOfString();
            for (int i=0; i<isxcSensorIDArr.length; i++)
            {
                sensorIDArrayObj.addString((String)isxcSensorIDArr[i]);
            }
            ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] sensorDataSetArr = getISXCSensorData(sensorIDArrayObj, isxcSensorSOAPStub, emrToPoll);
            if (sensorDataSetArr != null && sensorDataSetArr.length > 0)
            {
                logger.log(Level.FINEST, "Retrieved sensor data for sensors of EMR with name: " + emrToPoll.getName() + ".");
                
                /* Process any datapoints that were skipped due to unavailability of ISXC */
                processSkippedEMRPollingData(emrToPoll, sensorDataSetArr, aemDataPointTimestampSeconds,
                    isxcSensorIDToTypeMap, isxcSensorSOAPStub, pollingDataList);
            
                /* Process all EMR polling data */
                processEMRPollingData(emrToPoll, sensorDataSetArr, isxcSensorIDToTypeMap, isxcSensorSOAPStub, pollingData);
                
                /* Process all field data */
                processUPSFieldData(emrToPoll, sensorDataSetArr, isxcSensorIDToTypeMap);
                
                /* Parse the ISXC timestamps for each sensor data point and store the maximum
                 * value into the EMR's last refresh timestamp */
                int latestISXCTimestampSeconds = UNINITIALIZED_INT_VALUE;
                // The EMR's refresh time becomes the newest ISX Central timestamp among all
                // returned data sets, not the time of the first one.
                for (int i=0; i<sensorDataSetArr.length; i++)
                {
                    ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet sensorDataSet = sensorDataSetArr[i];
                    // Milliseconds are cut down to whole seconds. For example, 1299999 ms becomes
                    // 1299 s.
                    int isxcTimestampSeconds = (int)(sensorDataSet.getISXCSensorData().getTimeStamp().getTimeInMillis() / 1000);
                    if (latestISXCTimestampSeconds == UNINITIALIZED_INT_VALUE || isxcTimestampSeconds > latestISXCTimestampSeconds)
                    {
                        latestISXCTimestampSeconds = isxcTimestampSeconds;
                    }
                }
                
                // These two times form the base for the next poll's backfill window and its clock
                // offset.
                emrToPoll.setTimeLastRefreshed(latestISXCTimestampSeconds);
                emrToPoll.setTimeLastPolled(aemDataPointTimestampSeconds);
            }
        }
    
        /* Get alarm information */
        addISXCAlarmEventsToPollingData(emrToPoll, pollingData, isxcAlarmsSOAPStub);
        
        // The device collection is added last, after any backfilled collections for this device.
        pollingDataList.add(pollingData);
    }
    
    /**
     * Invoked to gather all of the information associated with the physical sensors
     * of a device, including any skipped historical data points and sensor state events.
     * 
     * @param emrToPoll
     * @param aemDataPointTimestampSeconds
     */
    private void pollPhysicalSensors (AccessPoint emrToPoll, List<AbstractDataCollection> pollingDataList,
            ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub, ISXCentralAlarmsService_v1_0Stub isxcAlarmsSOAPStub, 
            Hashtable<String, PhysicalSensor> isxcSensorIDToEMRHashtable, int aemDataPointTimestampSeconds)
    {
        /* Call web service to retrieve sensor value */
        ISXCentralSensorService_v1_0Stub.ArrayOfString sensorIDArrayObj = new ISXCentralSensorService_v1_0Stub.ArrayOfString();
        Enumeration<String> isxcSensorIDEnum = isxcSensorIDToEMRHashtable.keys();
        while (isxcSensorIDEnum.hasMoreElements())
        {
            String isxcSensorID = (String)isxcSensorIDEnum.nextElement();
            sensorIDArrayObj.addString(isxcSensorID);
        }
        
        String[] sensorIDArray = sensorIDArrayObj.getString();
        if (sensorIDArray != null && sensorIDArray.length > 0)
        {
            /* Process all sensor polling data */
            ISXCentralSensorService_v1_0Stub.ISXCSensor[] isxcSensorArr = getISXCSensorsWithIDs(sensorIDArrayObj, isxcSensorSOAPStub, emrToPoll);
            // Both the sensor descriptions and their data are needed. If either call fails or
            // returns nothing, this poll processes no sensor data.
            ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcSensorDataSetArr =
                getISXCSensorData(sensorIDArrayObj, isxcSensorSOAPStub, emrToPoll);
            if (isxcSensorDataSetArr != null && isxcSensorDataSetArr.length > 0 &&
                isxcSensorArr != null && isxcSensorArr.length > 0)
            {
                logger.log(Level.FINEST, "Retrieved sensor data for sensors of EMR with name: " + emrToPoll.getName() + ".");
                for (int i=0; i<isxcSensorDataSetArr.length; i++)
                {
                    ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet sensorDataSet = isxcSensorDataSetArr[i];
                    
                    /* Retrieve ISXC sensor ID from data set and sensor data from UN bean */
                    String isxcSensorID = sensorDataSet.getISXCElementID();
                    // Data sets for IDs that are not in this EMR's sensor table are ignored.
                    PhysicalSensor sensorEMR = isxcSensorIDToEMRHashtable.get(isxcSensorID);
                    if (sensorEMR != null)
                    {
                        ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData = sensorDataSet.getISXCSensorData();
                        float isxcSensorValue = parseISXCSensorValue(isxcSensorData, sensorEMR);
                        // An exact comparison with the -999 sentinel works because
                        // parseISXCSensorValue returns that constant unchanged on failure.
                        if (isxcSensorValue == ISXC_INVALID_SENSOR_VALUE)
                        {
                            logger.log(Level.SEVERE, "Received invalid data point for physical sensor: " +
                                sensorEMR.getName() + " on EMR: " + emrToPoll.getName() + ".");
                        }
                        else
                        {
                            int isxcDataPointTimestampSeconds = getISXCTimestampForData(isxcSensorData);
                            
                            /* Iterate through the array of ISXC sensors to find a sensor with the ID of our DataSet */
                            ISXCentralSensorService_v1_0Stub.ISXCSensor isxcSensor = null;
                            // Linear search, which stops at the first sensor whose ID matches the
                            // data set.
                            for (int j=0; isxcSensor == null && j<isxcSensorArr.length; j++)
                            {
                                ISXCentralSensorService_v1_0Stub.ISXCSensor isxcSnsr = isxcSensorArr[j];
                                String isxcSnsrID = isxcSnsr.getISXCNamedElement().getISXCElement().getId();
                                if (isxcSnsrID.equals(isxcSensorID))
                                {
                                    isxcSensor = isxcSnsr;
                                }
                            }
                            
                            AbstractDataCollection pollingData = new AbstractDataCollection();
                            pollingData.setTimeStart(aemDataPointTimestampSeconds);
                            pollingData.setTimeStop(aemDataPointTimestampSeconds);
                            pollingData.setMoid(emrToPoll.getMoid());
                            
                            /* Process any skipped data points */
                            processSkippedSensorPollingData(emrToPoll, isxcSensorID, isxcSensorData.getUnits(), sensorEMR, aemDataPointTimestampSeconds,
                                isxcDataPointTimestampSeconds, isxcSensorSOAPStub, pollingDataList);
                            
                            /* Process the data point */
                            processDataPoint(emrToPoll, isxcSensorValue, sensorEMR.getSensorType(), isxcSensorData.getUnits(),
                                isxcDataPointTimestampSeconds, aemDataPointTimestampSeconds, sensorEMR, pollingDataList);
                            
                            /* Add sensor alarm events for EMR with which the Sensor is associated */
                            addISXCSensorEventsToPollingData(emrToPoll, pollingData, isxcSensor.getISXCSensorState(), sensorEMR);
                            pollingDataList.add(pollingData);
                        }
                    }
                }
            }
        }
    }
    
    /*------- UPS FIELD METHODS --------*/
    /**
     * This method parses UPS sensor data for static UPS fields, namely
     * battery capacity, battery temperature and remaining run time.
     * 
     * @param emrToPoll
     * @param sensorDataSetArr
     * @param isxcSensorIDToTypeMap
     */
    private void processUPSFieldData (AccessPoint emrToPoll, ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] sensorDataSetArr,
        Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> isxcSensorIDToTypeMap)
    {
        // Rack managers are also created as UPS resources during the lite-query, so they pass this
        // check as well.
        if (emrToPoll.getType() == EnergyManagedResource.ResourceType.UPS)
        {
            UPS isxcUPSOrRackManager = (UPS)emrToPoll;
            logger.log(Level.FINEST, "Processing field data for UPS EMR with name: " + isxcUPSOrRackManager.getName() + ".");
            
            for (int i=0; i<sensorDataSetArr.length; i++)
            {
                ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet sensorDataSet = sensorDataSetArr[i];
                
                /* Retrieve ISXC sensor ID from data set and sensor data from UN bean */
                ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData = sensorDataSet.getISXCSensorData();

                String isxcSensorID = sensorDataSet.getISXCElementID();
                ISXCentralSensorService_v1_0Stub.ISXCSensorType isxcSensorType = (ISXCentralSensorService_v1_0Stub.ISXCSensorType)
                    isxcSensorIDToTypeMap.get(isxcSensorID);
                
                /* Ignore any sensor types we don't care about */
                if (isxcSensorType != null)
                {
                    float isxcSensorValue = parseISXCSensorValue(isxcSensorData, isxcUPSOrRackManager);
                    if (isxcSensorValue == ISXC_INVALID_SENSOR_VALUE)
                    {
                        logger.log(Level.SEVERE, "Received invalid data point for UPS or rack manager with name: " + isxcUPSOrRackManager.getName() +
                            ".");
                    }
                    else    
                    {
                        /* Gather UPS battery data when available */
                        if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.BATTERY_CAPACITY)
                        {
    /* isxcSensorValue in % */
                            isxcUPSOrRackManager.setBatteryLifePercent(isxcSensorValue);
                        }
                        else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.BATTERY_TEMPERATURE)
                        {
    /* isxcSensorValue temperature is converted to Celsius if need be -> setBatteryTemp() */
                            String temperatureUnits = isxcSensorData.getUnits();
                            if (temperatureUnits != null && !temperatureUnits.equalsIgnoreCase("Celsius") )
                            {
                                // Any unit text other than "Celsius" is treated as Fahrenheit. For
                                // example, 95 F becomes (95 - 32) * 5 / 9 = 35 C.
                                isxcSensorValue = (float) ((isxcSensorValue - 32.0) * 5.0 / 9.0);  // convert to Celsius
                            }
                            // The cast to int cuts off the fraction. For example, 35.6 C is stored
                            // as 35.
                            isxcUPSOrRackManager.setBatteryTemp((int)isxcSensorValue);
                        }
                        else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.RUN_TIME_REMAINING)
                        {
    /* isxcSensorValue -> setBatteryTime(long batteryTime) */
                            isxcUPSOrRackManager.setBatteryTime((long)isxcSensorValue);
                        }
                    }
                }
            }
        }    
    }
    
    /*------- ALARMS METHODS --------*/
    /**
     * Retrieves and parses alarms for a single managed resource to include in the inter-collection datapoint
     * 
     * @param emrToPoll
     * @param pollingData
     */
    private void addISXCAlarmEventsToPollingData (AccessPoint emrToPoll, AbstractDataCollection pollingData, 
            ISXCentralAlarmsService_v1_0Stub isxcAlarmsSOAPStub)
    {
        /* Call web service to retrieve alarm information */
        if (isxcAlarmsSOAPStub != null)
        {
            ISXCentralAlarmsService_v1_0Stub.ISXCAlarm[] alarmArr = null;
            
            String isxcID = emrToPoll.getUniqueID();
            try
            {
                ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceRequestE deviceOuterRequest =
                    new ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceRequestE();
                ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceRequest deviceInnerRequest =
                    new ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceRequest();
                deviceInnerRequest.setLocale(Locale.getDefault().toString());
                deviceInnerRequest.setISXCElementID(isxcID);
                // Sensor alarms are requested together with device alarms.
                deviceInnerRequest.setExcludeSensorAlarms(false);
                deviceOuterRequest.setGetActiveAlarmsForDeviceRequest(deviceInnerRequest);
                
                logger.log(Level.FINEST, "Retrieving alarms for EMR with name: " + emrToPoll.getName() + ".");
                ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceResponseE deviceOuterResponse =
                    isxcAlarmsSOAPStub.getActiveAlarmsForDevice(deviceOuterRequest); 
            
                /* Dig down the response object */
                ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceResponse deviceInnerResponse =
                    deviceOuterResponse.getGetActiveAlarmsForDeviceResponse();
                ISXCentralAlarmsService_v1_0Stub.ArrayOfISXCAlarm alarmArrayObj = deviceInnerResponse.getArrayOfISXCAlarm();
                
                /* Put response results into an array */
                alarmArr = alarmArrayObj.getISXCAlarm();
                
            }
            catch (AlarmServiceFault asf)
            {
                logger.log(Level.SEVERE, "AlarmServiceFault caught while trying to retrieve alarms data for EMR with name: " + emrToPoll.getName() +
                    " with ISXC ID: " + isxcID + ": " + asf.toString());
            }
            catch (RemoteException rex)
            {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve alarms data for EMR with name: " + emrToPoll.getName() +
                    " with ISXC ID: " + isxcID + ": " + rex.toString());
            }
                
            // A failed alarm request leaves the array null, and then no environment object is
            // added just for alarms.
            if (alarmArr != null)
            {
                /* If an environment data object already exists in the polling data collection,
                 * return it.  Otherwise, instantiate one and store it into the collection */
                EnvironmentData envData = (EnvironmentData)pollingData.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                if (envData == null)
                {
                    envData = new EnvironmentData();
                    pollingData.addData(envData);
                }
                
                logger.log(Level.FINEST, "Retrieved alarms for EMR with name: " + emrToPoll.getName() + ".");
                for (int i=0; i<alarmArr.length; i++)
                {
                    ISXCentralAlarmsService_v1_0Stub.ISXCAlarm isxcAlarm = alarmArr[i];
                    ISXCentralAlarmsService_v1_0Stub.ISXCAlarmState isxcAlarmState = isxcAlarm.getISXCAlarmState();
                    
                    /* Construct event data object */
                    String alarmText = isxcAlarm.getDescription();
                    // Resolved alarms become RESOLUTION events. Every other alarm state becomes an
                    // ALERT.
                    EventData.Category alarmState = isxcAlarmState == ISXCentralAlarmsService_v1_0Stub.ISXCAlarmState.RESOLVED ?
                        EventData.Category.RESOLUTION : EventData.Category.ALERT;
                    // Severities that are not in the map give a null severity in the event.
                    EventData.Severity alarmSeverity = isxcAlarmToAEMEventSeverityMap_m.get(isxcAlarm.getISXCAlarmSeverity()); 
                    EventData alarmEvent = new EventData (null, alarmState, alarmSeverity, true, envData.getAbstractDataType());
                    alarmEvent.setEventText(alarmText);
                    alarmEvent.setMoid(emrToPoll.getMoid());
                    envData.addEvent(alarmEvent);
                }
            }
        }
    }

    /*------- SENSOR METHODS --------*/
    /**
     * Retrieves all of the skipped polling data for a device's sensor and processes
     * each skipped data point
     * 
     * @param emrToPoll
     * @param isxcSensorID
     * @param sensorEMR
     * @param aemDataPointTimestampSeconds
     * @param isxcSensorSOAPStub
     * @param pollingDataList
     */
    private void processSkippedSensorPollingData (AccessPoint emrToPoll, String isxcSensorID, String isxcUnitsString, PhysicalSensor sensorEMR, 
        int aemDataPointTimestampSeconds, int isxcDataPointTimestampSeconds, ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub,
        List<AbstractDataCollection> pollingDataList)
    {
        /* Skipped data markers */
        int lastISXCDataPointTimestampSeconds = sensorEMR.getTimeLastRefreshed();
        int lastAEMDataPointTimestampSeconds = sensorEMR.getTimeLastPolled();
        
         /* Obtain and process any skipped data points */
        ISXCentralSensorService_v1_0Stub.ISXCSensorData[] isxcHistoricalSensorDataArr = 
            retrieveHistoricalData(emrToPoll, sensorEMR, isxcSensorID, isxcDataPointTimestampSeconds, isxcSensorSOAPStub);
        isxcHistoricalSensorDataArr = sortISXCHistoricalData(emrToPoll, isxcHistoricalSensorDataArr);
        
        if (isxcHistoricalSensorDataArr != null && isxcHistoricalSensorDataArr.length > 0)
        {
            logger.log(Level.FINEST, "Retrieved historical data for sensor with name: " + sensorEMR.getName() + " on EMR with name: " +
                emrToPoll.getName() + ".");     
            
            /* Process each skipped data point individually */
            int numHistoricalPoints = isxcHistoricalSensorDataArr.length;
            for (int j=0; j<numHistoricalPoints; j++)
            {
                ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcHistoricalSensorData = isxcHistoricalSensorDataArr[j];
                int isxcHistoricalSensorDataPointTimestampSeconds = getISXCTimestampForData(isxcHistoricalSensorData);
                // The bounds are strict on both sides. The current data point itself is handled
                // later by processDataPoint, so it must not be processed here as well.
                if (isxcHistoricalSensorDataPointTimestampSeconds > lastISXCDataPointTimestampSeconds &&
                    isxcHistoricalSensorDataPointTimestampSeconds < isxcDataPointTimestampSeconds)
                {
                    // Uses the same offset mapping as the EMR backfill. For example, last ISX
                    // Central 1000 s, last AEM 5000 s and a historical point at 1060 s give an AEM
                    // time of 5060 s.
                    int aemHistoricalDataPointTimestamp = isxcHistoricalSensorDataPointTimestampSeconds - lastISXCDataPointTimestampSeconds +
                        lastAEMDataPointTimestampSeconds;
                    float isxcSensorValue = parseISXCSensorValue(isxcHistoricalSensorData, sensorEMR);
                    if (isxcSensorValue == ISXC_INVALID_SENSOR_VALUE)
                    {
                        logger.log(Level.SEVERE, "Received invalid historical data point for sensor with name: " +
                            sensorEMR.getName() + " on EMR with name: " + emrToPoll.getName() + ".");
                    }
                    else
                    {           
                        processDataPoint(emrToPoll, isxcSensorValue, sensorEMR.getSensorType(), isxcUnitsString, 
                            isxcDataPointTimestampSeconds, aemHistoricalDataPointTimestamp, sensorEMR, pollingDataList);
                    }
                }
            }
        }
    }
    
    
/*------- SHARED DATA POINT PROCESSING METHODS --------*/
    /**
     * Invoked during processing of sensor polling data
     * 
     * @param emrToPoll 
     * @param dataValue
     * @param aemSensorType
     * @param isxcDataPointTimestampSeconds
     * @param aemDataPointTimestampSeconds
     * @param dataPointEMR
     * @param pollingDataList
     */
    private void processDataPoint (AccessPoint emrToPoll, float dataValue, PhysicalSensor.SensorType aemSensorType, String isxcUnitsString,
        int isxcDataPointTimestampSeconds, int aemDataPointTimestampSeconds, EnergyManagedResource dataPointEMR,
        List<AbstractDataCollection> pollingDataList)
    {
        logger.log(Level.FINEST, "Processing data point with type: " + aemSensorType + " and value: " + dataValue + 
            " for EMR with name: " + dataPointEMR.getName() + ".");
        
        AbstractDataCollection pollingData = new AbstractDataCollection();
        pollingData.setTimeStart(aemDataPointTimestampSeconds);
        pollingData.setTimeStop(aemDataPointTimestampSeconds);
        
        if (aemSensorType == PhysicalSensor.SensorType.TYPE_CURRENT)
        {
            logger.log(Level.FINEST, "Converting current sensor value to power for EMR with name: " + dataPointEMR.getName() + ".");
            
            /* Obtain voltage and power factor values from sensor */
            PhysicalSensor sensor = (PhysicalSensor)dataPointEMR;
            double voltage = sensor.getVoltage();
            double powerFactor = sensor.getPowerFactor();
            
            /* Convert incoming current sensor value to power */  
            double convertedWatts = dataValue * voltage * powerFactor;
            
            /* Build data object to store data */
            AbstractData data = new ACPowerDataOut();
            // Metering units report current-derived power as consumed power (ACPowerData). All
            // other device types report it as output power (ACPowerDataOut).
            if(emrToPoll.getType() == EnergyManagedResource.ResourceType.METERING_UNIT)
            {
                data = (AbstractData)new ACPowerData();
            }
            
            ((PowerData)data).setAvgPower((float)convertedWatts);
            pollingData.addData(data);
        }
        else if (aemSensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY)
        {
            EnvironmentData envData = new EnvironmentData();
            envData.setHumidityPercentage(dataValue);
            pollingData.addData(envData);
        }
        else if (aemSensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE)
        {
            EnvironmentData envData = new EnvironmentData();
            // Same conversion rule as elsewhere: a non-null unit other than "Celsius" is treated
            // as Fahrenheit. For example, 68 F becomes 20 C.
            if( isxcUnitsString != null && !isxcUnitsString.equalsIgnoreCase("Celsius") )
            {
                // convert to Celsius from F
            	dataValue = (float)((dataValue - 32.0) * 5.0 / 9.0);  
            }
          
                envData.setAmbientTemp(dataValue);
            pollingData.addData(envData);
        }
        else if (aemSensorType == PhysicalSensor.SensorType.TYPE_DEW_POINT)
        {
            EnvironmentData envData = new EnvironmentData();
            envData.setDewPoint(dataValue);
            pollingData.addData(envData);
        }
        else if (aemSensorType == PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION)
        {
            ACPowerData powerData = new ACPowerData();
            powerData.setAvgPower (dataValue);
            pollingData.addData(powerData);
        }
        else if (aemSensorType == PhysicalSensor.SensorType.TYPE_POWER_PRODUCTION)
        {
            ACPowerDataOut powerData = new ACPowerDataOut();
            powerData.setAvgPower (dataValue);
            pollingData.addData(powerData);
        }
           
        /* Special processing for physical sensors only: update the last value on the sensor */
        if (dataPointEMR.getType() == EnergyManagedResource.ResourceType.SENSOR)
        {
               PhysicalSensor sensor = (PhysicalSensor)dataPointEMR;            
               sensor.setLastValue(dataValue);
        }
        // These times become the next window base for this sensor's historical lookup.
        dataPointEMR.setTimeLastPolled(aemDataPointTimestampSeconds);
        dataPointEMR.setTimeLastRefreshed(isxcDataPointTimestampSeconds);
        
        // The collection is tagged with the moid of the resource the point belongs to, which may
        // be a sensor rather than the polled device.
        pollingData.setMoid(dataPointEMR.getMoid());
        pollingDataList.add(pollingData);
    }
    
    /*------- SHARED ALARM PROCESSING METHODS --------*/
    private void addISXCSensorEventsToPollingData (AccessPoint emrToPoll, AbstractDataCollection pollingData, 
        ISXCentralSensorService_v1_0Stub.ISXCSensorState isxcSensorState, PhysicalSensor sensorEMR)
    {
        // The two substitution values are the sensor name followed by the device name, in that
        // order, as the event texts expect.
        String[] eventSubstitutionText = new String[2];
        eventSubstitutionText[0] = sensorEMR.getName();
        eventSubstitutionText[1] = emrToPoll.getName();
        // Only warning, error, critical, unknown and the two disconnected states raise an event.
        // Any other state adds nothing to the collection.
        if (isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.WARNING)
        {
            EventData sensorWarningEvent = EventDataDefaults.getEventData("ISXC_SENSOR_WARNING_STATE");
            sensorWarningEvent.setMoid(sensorEMR.getMoid());
            sensorWarningEvent.setTextSubstitutionVariables(eventSubstitutionText);
            ACPowerData eventData = new ACPowerData();
            eventData.addEvent(sensorWarningEvent);
            pollingData.addData(eventData);
        }
        else if (isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.ERROR ||
                 isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.CRITICAL)
        {
            EventData sensorWarningEvent = EventDataDefaults.getEventData("ISXC_SENSOR_ERROR_STATE");
            sensorWarningEvent.setMoid(sensorEMR.getMoid());
            sensorWarningEvent.setTextSubstitutionVariables(eventSubstitutionText);
            ACPowerData eventData = new ACPowerData();
            eventData.addEvent(sensorWarningEvent);
            pollingData.addData(eventData);
        }
        else if (isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.UNKNOWN)
        {
            EventData sensorWarningEvent = EventDataDefaults.getEventData("ISXC_SENSOR_UNKNOWN_STATE");
            sensorWarningEvent.setMoid(sensorEMR.getMoid());
            sensorWarningEvent.setTextSubstitutionVariables(eventSubstitutionText);
            ACPowerData eventData = new ACPowerData();
            eventData.addEvent(sensorWarningEvent);
            pollingData.addData(eventData);
        }
        else if (isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.DISCONNECTED_FAILURE ||
                 isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.DISCONNECTED_OK)
        {
            EventData sensorWarningEvent = EventDataDefaults.getEventData("ISXC_SENSOR_DISCONNECTED_STATE");
            sensorWarningEvent.setMoid(sensorEMR.getMoid());
            sensorWarningEvent.setTextSubstitutionVariables(eventSubstitutionText);
            ACPowerData eventData = new ACPowerData();
            eventData.addEvent(sensorWarningEvent);
            pollingData.addData(eventData);     
        }
    }
    
    /*------- SHARED COLLECTION DATAPOINT PROCESSING METHODS --------*/
    private void processEMRPollingData (AccessPoint emrToPoll, ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcSensorDataSetArr,
        Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> isxcSensorIDToTypeMap, ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub,
        AbstractDataCollection pollingData)
    {
        // These flags apply to one batch of data sets. Historical batches get their own flags
        // because each call starts over.
        boolean storedTotalPower = false;
        boolean storedAmbientTemp = false;
       
        for (int i=0; i<isxcSensorDataSetArr.length; i++)
        {
            /* Obtain sensor data */
            ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet isxcSensorDataSet = isxcSensorDataSetArr[i];
            ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData = isxcSensorDataSet.getISXCSensorData();
            
            /* Retrieve ISXC sensor ID from data set and sensor data from UN bean */
            String isxcSensorID = isxcSensorDataSet.getISXCElementID();
            ISXCentralSensorService_v1_0Stub.ISXCSensorType isxcSensorType = isxcSensorIDToTypeMap.get(isxcSensorID);
            
            /* Loop through datasets and look for sensor readings used to generate datapoints;
             * make the appropriate data object additions along the way */
            float isxcSensorValue = parseISXCSensorValue(isxcSensorData, emrToPoll);
            if (isxcSensorValue == ISXC_INVALID_SENSOR_VALUE)
            {
                logger.log(Level.SEVERE, "Received invalid data point for EMR with name: " + emrToPoll.getName() + ".");
            }
            else
            {
                /* Log total power consumption if it is available.  Otherwise,
                     * compute consumption as sum of output power sensors. */
                    if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_TOTAL_WATTS ||
                        isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.SYSTEM_OUTPUT_POWER_TOTAL)
                    {
    /* isxcSensorValue in Watt */
                        ACPowerDataOut powerData = new ACPowerDataOut();
                        powerData.setAvgPower(isxcSensorValue);
                        pollingData.addData(powerData);
                        storedTotalPower = true;
                    }
                    else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.RETURN_AIR_HUMIDITY)
                    {
    /* isxcSensorValue in % humidity */
                        EnvironmentData envData = 
                            (EnvironmentData)pollingData.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                        if (envData == null)
                        {
                            envData = new EnvironmentData();
                            pollingData.addData(envData);
                        }
                        // A humidity reading is stored only if it is higher than the current
                        // value, or higher than 0 when none is set. Across several return-air
                        // sensors the highest reading wins, and readings of 0 or less are never
                        // stored.
                        float existingSensorValue = 0.0f;
                        Float existingHumidity = envData.getHumidityPercentage();
                        if (existingHumidity != null)
                        {
                            existingSensorValue = existingHumidity.floatValue();
                        }
                        if (isxcSensorValue > existingSensorValue)
                        {
                            envData.setHumidityPercentage(isxcSensorValue);
                        }
                    }
                    else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.SUPPLY_AIR_TEMPERATURE)
                    {
    /* isxcSensorValue temperature is converted if need be -> setExhaustTemp() */
                        EnvironmentData envData = 
                            (EnvironmentData)pollingData.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                        if (envData == null)
                        {
                            envData = new EnvironmentData();
                            pollingData.addData(envData);
                        }
                        
                        /* Attempt to convert temperature if present */
                        String temperatureUnits = isxcSensorData.getUnits();
                        // Any unit text other than "Celsius", in any letter case, is treated as
                        // Fahrenheit. A null unit leaves the value unchanged. For example, 77 F
                        // becomes (77 - 32) * 5 / 9 = 25 C.
                        if (temperatureUnits != null && !temperatureUnits.equalsIgnoreCase("Celsius") )
                        {
                            // convert to Celsius from F
                            isxcSensorValue = (float)((isxcSensorValue - 32.0) * 5.0 / 9.0);  
                        }
                        // The exhaust temperature is compared after conversion to Celsius, so a
                        // Fahrenheit reading competes in Celsius against values already stored.
                        float existingSensorValue = 0.0f;
                        Float existingExhaustTemp = envData.getExhaustTemp();
                        if (existingExhaustTemp != null)
                        {
                            existingSensorValue = existingExhaustTemp.floatValue();
                        }
                        if (isxcSensorValue > existingSensorValue)
                        {
                            envData.setExhaustTemp(isxcSensorValue);
                        }
                    }
                    else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.RETURN_AIR_TEMPERATURE || 
                             isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.LOWER_INLET_TEMPERATURE ||
                             isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.MIDDLE_INLET_TEMPERATURE ||
                             isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.UPPER_INLET_TEMPERATURE)
                    {
                        /* Once a return air temperature has been stored, no further ambient
                         * temperatures are stored; until then, inlet temperature values are stored. */                
                        if (storedAmbientTemp == false)
                        {
                            EnvironmentData envData = 
                                (EnvironmentData)pollingData.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                            if (envData == null)
                            {
                                envData = new EnvironmentData();
                                pollingData.addData(envData);
                            }
                            
                            /* Attempt to convert temperature if present */
                            String temperatureUnits = isxcSensorData.getUnits();
                            if (temperatureUnits != null && !temperatureUnits.equalsIgnoreCase("Celsius") )
                            {
                                // convert to Celsius from F
                                isxcSensorValue = (float)((isxcSensorValue - 32.0) * 5.0 / 9.0);  
                            }
                            float existingSensorValue = 0.0f;
                            Float existingAmbientTemp = envData.getAmbientTemp();
                            if (existingAmbientTemp != null)
                            {
                                existingSensorValue = existingAmbientTemp.floatValue();
                            }
                            if (isxcSensorValue > existingSensorValue)
                            {
                                envData.setAmbientTemp(isxcSensorValue);
                            }
                            
                            /* If we're reading a return air temperature, no need to read any more
                             * ambient temperatures */
                            if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.RETURN_AIR_TEMPERATURE)
                            {
                                storedAmbientTemp = true;
                            }
                        }
                        else
                        {
                            logger.log(Level.FINEST, "Skipping ISXC ambient temperature sensor for EMR" +  
                                " with name: " + emrToPoll.getName() + " because an ambient temperature value has already been stored.");
                        }
                    }
            }
        }
        
        // Total power is calculated from the individual sensors only when no total-power sensor
        // gave a usable value in this batch.
        if (!storedTotalPower)
        {
            logger.log(Level.FINEST, "Aggregating total power for EMR with name: " + emrToPoll.getName() + ".");
            
            /* Total output power was not obtained; we'll try to compute it from the
             * other power sensors */
            float calculatedPower = calculateAggregatedPower(emrToPoll, isxcSensorDataSetArr, isxcSensorIDToTypeMap);
            // -1 means none of the four power types had a valid reading, and in that case no power
            // data is added.
            if (calculatedPower != UNINITIALIZED_FLOAT_VALUE)
            {
                ACPowerDataOut powerData = new ACPowerDataOut();
                powerData.setAvgPower(calculatedPower);
                pollingData.addData(powerData);
            }
        }
    }
    
    private void processSkippedEMRPollingData (AccessPoint emrToPoll, ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcSensorDataSetArr,
        int aemDataPointTimestampSeconds, Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> isxcSensorIDToTypeMap,
        ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub, List<AbstractDataCollection> pollingDataList)
    {
        int aemPollingIntervalMins = emrToPoll.getPollingInterval();
        int lastISXCDataPointTimestampSeconds = emrToPoll.getTimeLastRefreshed();
        int lastAEMDataPointTimestampSeconds = emrToPoll.getTimeLastPolled();
        
        // On the first poll the last refresh time is still -1 and no backfill is attempted. Only
        // polls after a successful one can fill gaps.
        if (lastISXCDataPointTimestampSeconds != UNINITIALIZED_INT_VALUE)
        {
            /* Based on the last successful data point arrival time and the polling
             * interval, we do a history lookup on every sensor of the managed EMR
             * for data in the gap and "back fill" it into AEM accordingly. */
            logger.log(Level.FINEST, "Retrieving skipped polling data for EMR with name: " + emrToPoll.getName() + ".");
            // The backfill window ends one second short of a full polling interval after the last
            // ISX Central data point. For example, a last point at 1000 s with a 5-minute interval
            // gives 1000 + 5*60 - 1 = 1299 s.
            int isxcDataPointTimestampSeconds = lastISXCDataPointTimestampSeconds + aemPollingIntervalMins * 60 - 1;
            
            /* Construct Hashtables that, for all skipped data points, map 
             * ISXC timestamp->AEM timestamp and ISXC timestamp->list of ISX Central sensor data objects */
            Hashtable<String, ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>> isxcTimestampToSensorDataArrMap =
                new Hashtable<String, ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>>();
            
            Hashtable<String, String> isxcTimestampToAEMTimestampMap =
                new Hashtable<String, String>();
            
            Hashtable<ISXCentralSensorService_v1_0Stub.ISXCSensorData, String> isxcSensorDataToIDMap =
                new Hashtable<ISXCentralSensorService_v1_0Stub.ISXCSensorData, String>();
   
            /* For each device sensor, obtain the historical records since the last refresh */
            for (int i=0; i<isxcSensorDataSetArr.length; i++)
            {
                ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet isxcSensorDataSet = isxcSensorDataSetArr[i];
                String isxcSensorID = isxcSensorDataSet.getISXCElementID();
                ISXCentralSensorService_v1_0Stub.ISXCSensorData[] isxcHistoricalSensorDataArr = 
                    retrieveHistoricalData(emrToPoll, emrToPoll, isxcSensorID, isxcDataPointTimestampSeconds, isxcSensorSOAPStub);
                
                /* Do some timestamp obtaining and translation from ISX Central to AEM */
                int numHistoricalPoints = isxcHistoricalSensorDataArr != null ? isxcHistoricalSensorDataArr.length : 0;
                if (numHistoricalPoints > 0)
                {
                    logger.log(Level.FINEST, "Retrieved historical data for EMR with name: " + emrToPoll.getName() + ".");
                    for (int j=0; j<numHistoricalPoints; j++)
                    {
                        ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcHistoricalSensorData = isxcHistoricalSensorDataArr[j];
                        // This records which sensor each historical record came from. The records
                        // are grouped by timestamp below and would otherwise lose their sensor ID,
                        // which processEMRPollingData needs to find the sensor type.
                        isxcSensorDataToIDMap.put(isxcHistoricalSensorData, isxcSensorID);
                        int isxcHistoricalDataPointTimestampSeconds = getISXCTimestampForData(isxcHistoricalSensorData);
                        // Keys are decimal strings of epoch seconds. The same text form is used in
                        // both timestamp maps so that lookups by key match.
                        String isxcTimestampKey = isxcHistoricalDataPointTimestampSeconds + "";
                        
                        // Only points strictly between the last refreshed point and the window end
                        // are backfilled. Points on either boundary are left out, so the point
                        // already stored and the current one are never duplicated.
                        if (isxcHistoricalDataPointTimestampSeconds > lastISXCDataPointTimestampSeconds &&
                            isxcHistoricalDataPointTimestampSeconds < isxcDataPointTimestampSeconds)
                        {
                            // A historical ISX Central time is moved onto the AEM clock by keeping
                            // its offset from the last refreshed point. For example, last ISX
                            // Central 1000 s, last AEM 5000 s and historical 1120 s give 1120 -
                            // 1000 + 5000 = 5120 s.
                            int aemHistoricalDataPointTimestamp = isxcHistoricalDataPointTimestampSeconds - lastISXCDataPointTimestampSeconds +
                                lastAEMDataPointTimestampSeconds;
                            
                            /* Create the new mapping */
                            String aemTimestampStr = isxcTimestampToAEMTimestampMap.get(isxcTimestampKey);
                            // Several sensors may report the same ISX Central second. The largest
                            // AEM timestamp computed for that second is kept, so each second maps
                            // to exactly one AEM time.
                            if (aemTimestampStr == null || aemHistoricalDataPointTimestamp > Integer.parseInt(aemTimestampStr))
                            {
                                isxcTimestampToAEMTimestampMap.put(isxcTimestampKey, aemHistoricalDataPointTimestamp + "");
                            }
                            
                            /* Create the new multi-datapoint data value sensor data list */
                            ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData> isxcTimestampSensorList = 
                                (ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>)isxcTimestampToSensorDataArrMap.get(isxcTimestampKey);
                            if (isxcTimestampSensorList == null)
                            {
                                isxcTimestampSensorList = new ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>();
                                isxcTimestampToSensorDataArrMap.put(isxcTimestampKey, isxcTimestampSensorList);
                            }
                            isxcTimestampSensorList.add(isxcHistoricalSensorData);
                        }
                    }
                }
            }
            
            /* Loop through all of the mappings between ISXC timestamp->list of ISXCSensorDataSets 
             * and process the data points appropriately */
            logger.log(Level.FINEST, "Processing skipped polling data for EMR with name: " + emrToPoll.getName() + ".");
            // Hashtable iteration order is unspecified, so the backfilled collections are added to
            // the list in no particular time order. Each one carries its own AEM timestamp.
            Iterator<String> isxcHistoricalIterator = isxcTimestampToSensorDataArrMap.keySet().iterator();
            while (isxcHistoricalIterator.hasNext())
            {
                /* Obtain the list of historical sensor data and construct an
                 * AbstractDataCollection object into which data points will be
                 * injected */
                String isxcTimestampKey = (String)isxcHistoricalIterator.next();
                ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData> isxcHistoricalSensorDataList = 
                    (ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>)isxcTimestampToSensorDataArrMap.get(isxcTimestampKey);
                AbstractDataCollection pollingData = new AbstractDataCollection();
                
                /* Retrieve the AEM timestamp to be used for the constructed
                 * AbstractData objects */
                String aemTimestampStr = isxcTimestampToAEMTimestampMap.get(isxcTimestampKey);
                // Every key in the data map was also put into the AEM timestamp map in the same
                // step, so the lookup finds a value.
                int aemTimestampSeconds = Integer.parseInt(aemTimestampStr);
                pollingData.setTimeStart(aemTimestampSeconds);
                pollingData.setTimeStop(aemTimestampSeconds);
                pollingData.setMoid(emrToPoll.getMoid());
                
                /* Parse through all of the ISXC sensor data objects, constructing at least one new AbstractData
                 * object to contain ISXC sensor values */
                if (isxcHistoricalSensorDataList != null)
                {
                    // Only timestamps with at least one record produce a collection. Empty lists
                    // add nothing to the polling list.
                    if (!isxcHistoricalSensorDataList.isEmpty())
                    {
                        /* Allocate and populate an array of ISXCSensorDataSet objects */
                        ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcHistoricalSensorDataSetArr =
                            new ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[isxcHistoricalSensorDataList.size()];
                        
                        /* For each ISXC sensor data object, populate a dataset object for processing */
                        for (int i=0; i<isxcHistoricalSensorDataList.size(); i++)
                        {
                            ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet isxcHistoricalSensorDataSet =
                                new ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet();
                            ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcHistoricalSensorData =
                                (ISXCentralSensorService_v1_0Stub.ISXCSensorData)isxcHistoricalSensorDataList.get(i);
                            isxcHistoricalSensorDataSet.setISXCSensorData(isxcHistoricalSensorData);
                            // The sensor ID is restored on each rebuilt data set because
                            // processEMRPollingData looks up the sensor type by that ID.
                            isxcHistoricalSensorDataSet.setISXCElementID(
                                (String)isxcSensorDataToIDMap.get(isxcHistoricalSensorData));
                            isxcHistoricalSensorDataSetArr[i] = isxcHistoricalSensorDataSet;
                        }
                        
                        /* Process the polling data */
                        processEMRPollingData(emrToPoll, isxcHistoricalSensorDataSetArr, isxcSensorIDToTypeMap, isxcSensorSOAPStub,
                            pollingData);
                        pollingDataList.add(pollingData);
                    }
                }
            }
        }
    }
    
    /**
     * Collects historical sensor data for the given sensor.
     * 
     * @param emrToPoll - ISXC EMR representing access point to ISXC managed server
     * @param dataPointEMR - EMR associated with the ID of the sensor to poll and the endtime of the request
     * @param isxcSensorID - ID of the ISXC sensor from which historical data will be obtained
     * @param isxcDataPointTimestampSeconds - endtime of the polling interval used to construct the request
     * @param isxcSensorSOAPStub - stub to be used for the web service request
     * @return array of historical sensor data entries for the given sensor
     */
    private ISXCentralSensorService_v1_0Stub.ISXCSensorData[] retrieveHistoricalData (AccessPoint emrToPoll, EnergyManagedResource dataPointEMR,
        String isxcSensorID, int isxcDataPointTimestampSeconds, ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub)
    {
        ISXCentralSensorService_v1_0Stub.ISXCSensorData[] rc = null;
        
        logger.log(Level.FINEST, "Retrieving historical data for EMR with name: " + dataPointEMR.getName() + ".");
        
        int lastISXCDataPointTimestampSeconds = dataPointEMR.getTimeLastRefreshed();
        // Without a previous refresh time there is no gap to fill, so null is returned and no
        // history request is made.
        if (lastISXCDataPointTimestampSeconds != UNINITIALIZED_INT_VALUE)
        {
            /* Create timestamps that mark the interval during which we'll lookup any historical
             * sensor data */
            long isxcBeginTimestampMillis = lastISXCDataPointTimestampSeconds * 1000l + 1;
            Calendar isxcBeginTimestamp = Calendar.getInstance(Locale.ENGLISH);
            isxcBeginTimestamp.setTimeInMillis(isxcBeginTimestampMillis);
            
            // The end bound is 1 ms before the current data point, which keeps the current point
            // out of the history. For example, 1299 s becomes 1298999 ms.
            long isxcEndTimestampMillis = isxcDataPointTimestampSeconds * 1000l - 1;
            Calendar isxcEndTimestamp = Calendar.getInstance(Locale.ENGLISH);
            isxcEndTimestamp.setTimeInMillis(isxcEndTimestampMillis);
            
            rc = getISXCHistoricalSensorData(isxcSensorID, isxcBeginTimestamp, isxcEndTimestamp, isxcSensorSOAPStub, dataPointEMR);
            rc = sortISXCHistoricalData(emrToPoll, rc);
        }
        
        return rc;
    }
   
/*------- SELF-CONTAINED DATA PROCESSING METHODS --------*/

    /**
     * Iterates through the array of ISXCentralSensorService.ISXCSensorDataSet objects and
     * calculates the aggregated power against the device for which one wants to return
     * power.  The "best" value will be returned: summed output power watts have the highest
     * precedence, followed by summed output load watts, then summed module breaker power
     * and finally summed module output power.
     * 
     * @param emrToPoll
     * @param isxcSensorDataSetArr
     * @param isxcSensorIDToTypeMap
     * @return the aggregated power, or UNINITIALIZED_FLOAT_VALUE if none could be computed
     */
    private float calculateAggregatedPower (AccessPoint emrToPoll, ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcSensorDataSetArr,
        Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> isxcSensorIDToTypeMap)
    {
        float rc = UNINITIALIZED_FLOAT_VALUE;
        
        float isxcOutputPowerWattsValue = UNINITIALIZED_FLOAT_VALUE;
        float isxcOutputLoadWattsValue = UNINITIALIZED_FLOAT_VALUE;
        float isxcModuleBreakerPowerWattsValue = UNINITIALIZED_FLOAT_VALUE;
        float isxcModuleOutputPowerWattsValue = UNINITIALIZED_FLOAT_VALUE;
        
        for (int i=0; i<isxcSensorDataSetArr.length; i++)
        {
            /* Retrieve the data and type bean for the given sensor */
            ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet isxcSensorDataSet = isxcSensorDataSetArr[i];
            ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData = isxcSensorDataSet.getISXCSensorData();
            String isxcSensorID = isxcSensorDataSet.getISXCElementID();
            
            ISXCentralSensorService_v1_0Stub.ISXCSensorType isxcSensorType = (ISXCentralSensorService_v1_0Stub.ISXCSensorType)
                isxcSensorIDToTypeMap.get(isxcSensorID);
            
            float isxcSensorValue = parseISXCSensorValue(isxcSensorData, emrToPoll);
            if (isxcSensorValue == ISXC_INVALID_SENSOR_VALUE)
            {
                logger.log(Level.FINER, "Trying to use invalid data point for aggregation calculation for EMR with name: " +
                    emrToPoll.getName() + ".");
            }
            else
            {
                /* If one of the special ISXC sensor types used in the step-wise calculation around actual power was found, then
                 * add its value to the matching sum */
                if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_WATTS)
                {
                    // The -1 sentinel marks a sum that has not started yet. The first reading
                    // replaces it, and later readings are added. For example, readings of 300 and
                    // 450 give 750.
                    isxcOutputPowerWattsValue = isxcOutputPowerWattsValue == UNINITIALIZED_FLOAT_VALUE ? isxcSensorValue : 
                        isxcOutputPowerWattsValue + isxcSensorValue;
                }
                else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_LOAD_WATTS)
                {
                    isxcOutputLoadWattsValue = isxcOutputLoadWattsValue == UNINITIALIZED_FLOAT_VALUE ?  isxcSensorValue : 
                        isxcOutputLoadWattsValue + isxcSensorValue;
                }
                else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_BREAKER_POWER)
                {
                    isxcModuleBreakerPowerWattsValue = isxcModuleBreakerPowerWattsValue == UNINITIALIZED_FLOAT_VALUE ?  isxcSensorValue : 
                        isxcModuleBreakerPowerWattsValue + isxcSensorValue;
                }
                else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_OUTPUT_POWER)
                {
                    isxcModuleOutputPowerWattsValue = isxcModuleOutputPowerWattsValue == UNINITIALIZED_FLOAT_VALUE ? isxcSensorValue :
                        isxcModuleOutputPowerWattsValue + isxcSensorValue;
                }
                else if (isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_BREAKER_CURRENT ||
                         isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_CURRENT ||
                         isxcSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_FACTOR)
                {
                    /* These types do not contribute to the aggregated power */
                }
            }
        }
        
        // Precedence order: output power watts, then output load watts, then module breaker power,
        // then module output power. Only the first non-empty sum is returned, and the sums are
        // never mixed.
        if (isxcOutputPowerWattsValue != UNINITIALIZED_FLOAT_VALUE)
        {
                rc = isxcOutputPowerWattsValue;
        }
        else if (isxcOutputLoadWattsValue != UNINITIALIZED_FLOAT_VALUE)
        {
                rc = isxcOutputLoadWattsValue;
        }
        else if (isxcModuleBreakerPowerWattsValue != UNINITIALIZED_FLOAT_VALUE)
        {
                rc = isxcModuleBreakerPowerWattsValue;
        }
        else if (isxcModuleOutputPowerWattsValue != UNINITIALIZED_FLOAT_VALUE)
        {
                rc = isxcModuleOutputPowerWattsValue;
        }
        
        return rc;
    }
    
    /**
     * This method makes the web service call passing the IDs of all the sensors and returns
     * an array of sensor IDs and sensor data objects
     * 
     * @param sensorIDArrayObj - array of ISXC sensor IDs
     * @param isxcSensorSOAPStub -  stub to be used for the web service request
     * @param dataPointEMR - EMR for which we are retrieving data
     * @return array of data objects including sensor value, units, etc.
     */
    private static ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] getISXCSensorData
            (ISXCentralSensorService_v1_0Stub.ArrayOfString sensorIDArrayObj, ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub,
            EnergyManagedResource dataPointEMR)
    {
        ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] rc = null;
        
        if (isxcSensorSOAPStub != null && sensorIDArrayObj != null)
        {
            /* Call web service to retrieve sensor value */
            try
            {
                ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataRequestE();
                ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataRequest sensorInnerRequest =
                    new ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataRequest();
                // Data requests always ask for US English, unlike the discovery requests, which
                // use the default locale.
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setArrayOfISXCElementID(sensorIDArrayObj);
                sensorOuterRequest.setGetMultipleSensorDataRequest(sensorInnerRequest);
                
                logger.log(Level.FINEST, "Retrieving sensor data for EMR with name: " + dataPointEMR.getName() + ".");
                ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getMultipleSensorData(sensorOuterRequest); 
                
                /* Parse out the data and headers by digging down the tree */
                ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataResponse sensorInnerResponse =
                    sensorOuterResponse.getGetMultipleSensorDataResponse();
                ISXCentralSensorService_v1_0Stub.ArrayOfISXCSensorDataSet sensorDataArrayObj = sensorInnerResponse.getArrayOfISXCSensorDataSet();
                
                rc = sensorDataArrayObj.getISXCSensorDataSet();
            }
            catch (SensorServiceFault ssf)
            {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve sensor data for EMR: " + dataPointEMR.getName() +
                    ": " + ssf.toString());
            }
            catch (RemoteException rex)
            {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensor data for EMR: " + dataPointEMR.getName() +
                    ": " + rex.toString());
            }
        }
        
        return rc;
    }
    
    /**
     * This method makes the web service call to retrieve a list of historical sensor
     * data for a given sensor over a specified period of time.
     * 
     * @param sensorID - ID of the sensor for which historical data will be retrieved
     * @param isxcStartTimestamp - start time of the period for which historical records
     *                             will be retrieved
     * @param isxcStopTimestamp - end time of the period for which historical records
     *                            will be retrieved
     * @param isxcSensorSOAPStub - stub to be used for the web service request
     * @param dataPointEMR - EMR associated with the sensor being polled
     * @return array of historical sensor data
     */
    private static ISXCentralSensorService_v1_0Stub.ISXCSensorData[] getISXCHistoricalSensorData
            (String sensorID, Calendar isxcStartTimestamp, Calendar isxcStopTimestamp, ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub, 
            EnergyManagedResource dataPointEMR)
    {
        ISXCentralSensorService_v1_0Stub.ISXCSensorData[] rc = null;
        
        if (isxcSensorSOAPStub != null && sensorID != null && isxcStartTimestamp != null && isxcStopTimestamp != null)
        {
            /* Call web service to retrieve sensor value */
            try
            {
                ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataRequestE();
                ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataRequest sensorInnerRequest =
                    new ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataRequest();
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setISXCElementID(sensorID);
                sensorInnerRequest.setStartDate(isxcStartTimestamp);
                sensorInnerRequest.setEndDate(isxcStopTimestamp);
                sensorOuterRequest.setGetHistoricalSensorDataRequest(sensorInnerRequest);
                
                logger.log(Level.FINEST, "Retrieving historical sensor data for EMR with name: " + dataPointEMR.getName() + ".");
                ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getHistoricalSensorData(sensorOuterRequest); 
                
                /* Parse out the data and headers by digging down the tree */
                ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataResponse sensorInnerResponse =
                    sensorOuterResponse.getGetHistoricalSensorDataResponse();
                ISXCentralSensorService_v1_0Stub.ArrayOfISXCSensorData sensorDataArrayObj = sensorInnerResponse.getArrayOfISXCSensorData();
                rc = sensorDataArrayObj.getISXCSensorData();
            }
            catch (SensorServiceFault ssf)
            {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve historical sensor data for EMR: " + dataPointEMR.getName() +
                    ": " + ssf.toString());
            }
            catch (RemoteException rex)
            {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve historical sensor data for EMR: " + dataPointEMR.getName() +
                    ": " + rex.toString());
            }
        }
        
        return rc;
    }
    
    /**
     * This method makes the web service call to retrieve ISXCentralSensorService.ISXCSensor objects
     * for the supplied list of sensor IDS.
     * 
     * @param accessPointEMR - EMR for which ISX Central sensors are to be polled;
     *                    will be inserted into error messages
     * @return array of ISXCentralSensorService.ISXCSensor objects
     */
    private static ISXCentralSensorService_v1_0Stub.ISXCSensor[] getISXCSensorsWithIDs (ISXCentralSensorService_v1_0Stub.ArrayOfString sensorIDArrayObj, 
        ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub, AccessPoint accessPointEMR)
    {
        ISXCentralSensorService_v1_0Stub.ISXCSensor[] rc = null;
        
        if (isxcSensorSOAPStub != null && sensorIDArrayObj != null)
        {
            /* Call web service to retrieve sensors */
            try
            {
                ISXCentralSensorService_v1_0Stub.GetSensorsByIDsRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v1_0Stub.GetSensorsByIDsRequestE();
                ISXCentralSensorService_v1_0Stub.GetSensorsByIDsRequest sensorInnerRequest =
                    new ISXCentralSensorService_v1_0Stub.GetSensorsByIDsRequest();
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setArrayOfISXCElementID(sensorIDArrayObj);
                sensorOuterRequest.setGetSensorsByIDsRequest(sensorInnerRequest);
                
                logger.log(Level.FINEST, "Retrieving sensors (by ID) for EMR with name: " + accessPointEMR.getName() + ".");
                ISXCentralSensorService_v1_0Stub.GetSensorsByIDsResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getSensorsByIDs(sensorOuterRequest); 
                
                /* Parse out the data and headers by digging down the tree */
                ISXCentralSensorService_v1_0Stub.GetSensorsByIDsResponse sensorInnerResponse =
                    sensorOuterResponse.getGetSensorsByIDsResponse();
                ISXCentralSensorService_v1_0Stub.ArrayOfISXCSensor sensorDataArrayObj = sensorInnerResponse.getArrayOfISXCSensor();
                rc = sensorDataArrayObj.getISXCSensor();
            }
            catch (SensorServiceFault ssf)
            {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve sensors (by ID) for EMR: " + accessPointEMR.getName() +
                    ": " + ssf.toString());
            }
            catch (RemoteException rex)
            {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensors (by ID) for EMR: " + accessPointEMR.getName() +
                    ": " + rex.toString());
            }
        }
        
        return rc;
    }
    
    /**
     * This method makes the web service call to retrieve ISXCentralSensorService.ISXCSensor objects
     * for an EMR by using its ISXC ID.
     * 
     * @param accessPointEMR - EMR for which ISX Central sensors are to be polled;
     *                    will be used to retrieve the unique ISXC identifier and will
     *                    be inserted into error messages
     * @return array of ISXCentralSensorService.ISXCSensor objects
     */
    private static ISXCentralSensorService_v1_0Stub.ISXCSensor[] getISXCSensorsForEMR (
        ISXCentralSensorService_v1_0Stub isxcSensorSOAPStub, AccessPoint accessPointEMR)
    {
        ISXCentralSensorService_v1_0Stub.ISXCSensor[] rc = null;
        
        if (isxcSensorSOAPStub != null)
        {
            /* Call web service to retrieve sensors */
            try
            {
                ISXCentralSensorService_v1_0Stub.GetSensorsForDeviceRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v1_0Stub.GetSensorsForDeviceRequestE();
                ISXCentralSensorService_v1_0Stub.GetSensorsForDeviceRequest sensorInnerRequest =
                    new ISXCentralSensorService_v1_0Stub.GetSensorsForDeviceRequest();
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setISXCElementID(accessPointEMR.getUniqueID());
                sensorOuterRequest.setGetSensorsForDeviceRequest(sensorInnerRequest);
                
                logger.log(Level.FINEST, "Retrieving sensors (for device) for EMR with name: " + accessPointEMR.getName() + ".");
                ISXCentralSensorService_v1_0Stub.GetSensorsForDeviceResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getSensorsForDevice(sensorOuterRequest); 
                
                /* Parse out the data and headers by digging down the tree */
                ISXCentralSensorService_v1_0Stub.GetSensorsForDeviceResponse sensorInnerResponse =
                    sensorOuterResponse.getGetSensorsForDeviceResponse();
                ISXCentralSensorService_v1_0Stub.ArrayOfISXCSensor sensorDataArrayObj = sensorInnerResponse.getArrayOfISXCSensor();
                rc = sensorDataArrayObj.getISXCSensor();
            }
            catch (SensorServiceFault ssf)
            {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve sensors (for device) for EMR: " + accessPointEMR.getName() +
                    ": " + ssf.toString());
            }
            catch (RemoteException rex)
            {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensors (for device) for EMR: " + accessPointEMR.getName() +
                    ": " + rex.toString());
            }
        }
        
        return rc;
    }
    
    /**
     * Retrieves the timestamp at which a sensor data object for a device was captured
     * and returns the epoch value in seconds
     * 
     * @param isxcSensorData
     * @return epoch seconds, or -1 if no data was supplied
     */
    private int getISXCTimestampForData (ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData)
    {
        // -1 stands for a missing data object. Callers compare it with real epoch seconds.
        int rc = -1;
        
        if (isxcSensorData != null)
        {
            Calendar isxcSensorDataCalendar = isxcSensorData.getTimeStamp();
            rc = (int)(isxcSensorDataCalendar.getTimeInMillis() / 1000);
        }
                
        return rc;
    }
    
    /**
     * Sorts an array of sensor data in ascending temporal order by using
     * a private comparator class
     * 
     * @param emrToPoll - EMR associated with the data
     * @param unsortedDataArr - data array to be ordered
     * @return sorted array where elements are ordered ascending by timestamp
     */
    private ISXCentralSensorService_v1_0Stub.ISXCSensorData[] sortISXCHistoricalData (AccessPoint emrToPoll,
            ISXCentralSensorService_v1_0Stub.ISXCSensorData[] unsortedDataArr)
    {
        ISXCentralSensorService_v1_0Stub.ISXCSensorData[] rc = null;
        
        // Null or empty input returns null rather than an empty array.
        if (unsortedDataArr != null && unsortedDataArr.length > 0)
        {
            logger.log(Level.FINEST, "Sorting historical ISXC sensor data for EMR with name: " + emrToPoll.getName() + ".");
            ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData> isxcSensorDataList =
                new ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>();
            for (int i=0; i<unsortedDataArr.length; i++)
            {
                isxcSensorDataList.add(unsortedDataArr[i]);
            }
            Collections.sort(isxcSensorDataList, new ISXCSensorDataComparator());
            // The list has the same length as the input array, so toArray fills that array in
            // sorted order and returns it.
            rc = isxcSensorDataList.toArray(unsortedDataArr);
        }
        
        return rc;
    }
    
    /**
     * Parses the "number" from an incoming data point for a given sensor, handling
     * any issues related to invalid data
     * 
     * @param isxcSensorData - sensor UN bean that contains the data point and its type
     * @param dataPointEMR - EMR for which the data is returned
     * @return either the parsable value from the sensor data object or
     *         the ISXC_INVALID_SENSOR_VALUE
     */
    private float parseISXCSensorValue (ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData, EnergyManagedResource dataPointEMR)
    {
        float rc = ISXC_INVALID_SENSOR_VALUE;
         
        ISXCentralSensorService_v1_0Stub.ISXCValueType isxcSensorDataType = isxcSensorData.getISXCValueType();
        // Only double, float and integer value types are parsed. Any other type gives the -999
        // sentinel.
        if (isxcSensorDataType == ISXCentralSensorService_v1_0Stub.ISXCValueType.DOUBLE ||
            isxcSensorDataType == ISXCentralSensorService_v1_0Stub.ISXCValueType.FLOAT ||
            isxcSensorDataType == ISXCentralSensorService_v1_0Stub.ISXCValueType.INTEGER)
        {
            try
            {
                // Parsing errors are caught and logged, and the -999 sentinel is returned instead.
                rc = Float.parseFloat(isxcSensorData.getValue());
            }
            catch (Exception ex)
            {
                logger.log(Level.SEVERE, "ISXC data point for EMR with name: " + dataPointEMR.getName() +
                        " contained invalid value: " + isxcSensorData.getValue() + ".");
            }
        }
        else
        {
            logger.log(Level.SEVERE, "ISXC data point for EMR with name: " + dataPointEMR.getName() +
                    " contained invalid (non-numeric) type: " + isxcSensorDataType + ".");
        }
                
        return rc;
    }
    
    /**
     * Retrieves (or creates) the correct SOAP stub used to make a web service
     * request to ISX Central device WSDL
     * 
     * @param accessInfo
     * @param credentials
     * @return the stub, or null if it could not be created
     */
    private static ISXCentralDeviceService_v1_0Stub getISXCDeviceSOAPStub (String accessInfo, String[] credentials)
    {
        logger.log(Level.FINEST, "Obtaining ISXC Device SOAP stub from Hashtable for ISXC with access info: " + accessInfo + ".");
        
        // Stubs are cached by access URL; each call sets its own credentials into the stub.
        ISXCentralDeviceService_v1_0Stub rc = isxcDeviceSOAPStubHashtable_m.get(accessInfo);
        if (rc == null)
        {
            logger.log(Level.FINEST, "ISXC Device SOAP stub was not Hashtable for ISXC with access info: " + accessInfo + "; creating new one.");
            String urlStr = accessInfo + ISXC_DEVICE_WSDL_ENDPOINT_URL;
            try
            {
                rc = new ISXCentralDeviceService_v1_0Stub (urlStr);
                isxcDeviceSOAPStubHashtable_m.put(accessInfo, rc);
            }
            catch (AxisFault af)
            {
                logger.log(Level.SEVERE, "AxisFault caught while trying to instantiate ISXC device SOAP stub: " + af.toString());
            }
        }
        if (rc != null)
        {
            /* Set this call's credentials into the stub */
            addAuthenticationToOptions(rc._getServiceClient().getOptions(), credentials);
        }
        
        return rc;
    }
    
    /**
     * Retrieves (or creates) the correct SOAP stub used to make a web service
     * request to ISX Central sensor WSDL
     * 
     * @param accessInfo
     * @param credentials
     * @return the stub, or null if it could not be created
     */
    private static ISXCentralSensorService_v1_0Stub getISXCSensorSOAPStub (String accessInfo, String[] credentials)
    {
        logger.log(Level.FINEST, "Obtaining ISXC Sensor SOAP stub from Hashtable for ISXC with access info: " + accessInfo + ".");
        
        // Cached and given the call's credentials as the device stub.
        ISXCentralSensorService_v1_0Stub rc = (ISXCentralSensorService_v1_0Stub)isxcSensorSOAPStubHashtable_m.get(accessInfo);
        if (rc == null)
        {
            logger.log(Level.FINEST, "ISXC Sensor SOAP stub was not Hashtable for ISXC with access info: " + accessInfo + "; creating new one.");
            String urlStr = accessInfo + ISXC_SENSOR_WSDL_ENDPOINT_URL;
            try
            {
                rc = new ISXCentralSensorService_v1_0Stub (urlStr);
                isxcSensorSOAPStubHashtable_m.put(accessInfo, rc);
            }
            catch (AxisFault af)
            {
                logger.log(Level.SEVERE, "AxisFault caught while trying to instantiate ISXC sensor SOAP stub: " + af.toString());
            }
        }
        if (rc != null)
        {
            /* Set this call's credentials into the stub */
            addAuthenticationToOptions(rc._getServiceClient().getOptions(), credentials);
        }
        
        return rc;
    }
    
    /**
     * Retrieves (or creates) the correct SOAP stub used to make a web service
     * request to ISX Central alarm WSDL
     * 
     * @param accessInfo
     * @param credentials
     * @return the stub, or null if it could not be created
     */
    private static ISXCentralAlarmsService_v1_0Stub getISXCAlarmsSOAPStub (String accessInfo, String[] credentials)
    {
        logger.log(Level.FINEST, "Obtaining ISXC Alarms SOAP stub from Hashtable for ISXC with access info: " + accessInfo + ".");
        
        // Cached and given the call's credentials as the device stub.
        ISXCentralAlarmsService_v1_0Stub rc = isxcAlarmsSOAPStubHashtable_m.get(accessInfo);
        if (rc == null)
        {
            logger.log(Level.FINEST, "ISXC Alarms SOAP stub was not Hashtable for ISXC with access info: " + accessInfo + "; creating new one.");
            String urlStr = accessInfo + ISXC_ALARMS_WSDL_ENDPOINT_URL;
            try
            {
                rc = new ISXCentralAlarmsService_v1_0Stub (urlStr);
                isxcAlarmsSOAPStubHashtable_m.put(accessInfo, rc);
            }
            catch (AxisFault af)
            {
                logger.log(Level.SEVERE, "AxisFault caught while trying to instantiate ISXC alarms SOAP stub: " + af.toString());
            }
        }
        if (rc != null)
        {
            /* Set this call's credentials into the stub */
            addAuthenticationToOptions(rc._getServiceClient().getOptions(), credentials);
        }
        
        return rc;
    }
    
    private static void addAuthenticationToOptions(Options serviceClientOptions, String[] credentials){
    	// Set basic authentication
        HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
        List<String> authList = new ArrayList<String>();
        // Only HTTP Basic authentication is offered to the server.
        authList.add("Basic");
        auth.setAuthSchemes(authList);
        // credentials must hold the username at index 0 and the password at index 1. A shorter
        // array throws ArrayIndexOutOfBoundsException.
        auth.setUsername(credentials[0]); // Set username
        auth.setPassword(credentials[1]);  // Set password
        // Axis2 reads the authenticator from this option key when it sends the request.
        serviceClientOptions.setProperty
          ("_NTLM_DIGEST_BASIC_AUTHENTICATION_", auth);
    }
    
    private class ISXCSensorDataComparator implements Comparator<ISXCentralSensorService_v1_0Stub.ISXCSensorData>
    {
        public int compare (ISXCentralSensorService_v1_0Stub.ISXCSensorData data1, ISXCentralSensorService_v1_0Stub.ISXCSensorData data2)
        {
            int rc = 0;
            
            // A null data object has the timestamp -1 and so sorts before all real points. Equal
            // timestamps compare as 0.
            int isxcData1TimestampSeconds = getISXCTimestampForData(data1);
            int isxcData2TimestampSeconds = getISXCTimestampForData(data2);
            
            if (isxcData1TimestampSeconds > isxcData2TimestampSeconds)
            {
                rc = 1;
            }
            else if (isxcData1TimestampSeconds < isxcData2TimestampSeconds)
            {
                rc = (-1);
            }
            
            return rc;
        }
    }
}
