package com.ibm.aem.vendor.isxc.comm;

import com.apc.www.stdws.wsdl.isxcentralalarms_v2.AlarmServiceFault;
import com.apc.www.stdws.wsdl.isxcentralalarms_v2.ISXCentralAlarmsService_v2_0Stub;
import com.apc.www.stdws.wsdl.isxcentraldevices_v2.DeviceServiceFault;
import com.apc.www.stdws.wsdl.isxcentraldevices_v2.ISXCentralDeviceService_v2_0Stub;
import com.apc.www.stdws.wsdl.isxcentralsensors_v2.ISXCentralSensorService_v2_0Stub;
import com.apc.www.stdws.wsdl.isxcentralsensors_v2.SensorServiceFault;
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
 * Class to handle the basic communication with an APC InfraStruXure
 * Central device running firmware version 6.0.
 *
 */
@Copyright("\n\n"+
        "Licensed Materials - Property of Example Vendor\n\n"+
        "(C) Copyright Example Vendor 2009, 2010 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with\n"+
        "Example Vendor.\n\n\n"
        )
public class ISXCV60CommHandler
    implements ISXCCommHandlerI {

    private static final String CLASSNAME =
        ISXCV60CommHandler.class.getName();

    private static Logger logger =
        Logger.getLogger( "com.ibm.aem.vendor.isxcentral" );
    
    // Broad constants
    
    /**
     * Path, relative to the ISXC access info, of the publicly available ISXC device WSDL.
     */
    private static final String ISXC_URL_PUBLIC_WSDL_PATH =
        "wsdls/integration/services/ISXCentralDeviceService_v2_0.wsdl";
    
    /**
     * String found on the second line of the ISXC device WSDL which identifies it as an ISXC WSDL.
     */
    private static final String ISXC_DEVICE_WSDL_FILE_IDENTIFIER =
        "http://www.apc.com/stdws/wsdl/ISXCentralDevices-v2";
    
    /**
     * String identifier for the context root (or "path" to the means of SOAP-based access
     * into an ISXC).
     */
    private static final String ISXC_DEVICE_WSDL_ENDPOINT_URL =
        "/integration/services/ISXCentralDeviceService_v2_0";
    
    /**
     * String identifier for the context root (or "path" to the means of SOAP-based access
     * into an ISXC).
     */
    private static final String ISXC_SENSOR_WSDL_ENDPOINT_URL =
        "/integration/services/ISXCentralSensorService_v2_0";
    
    /**
     * String identifier for the context root (or "path" to the means of SOAP-based access
     * into an ISXC).
     */
    private static final String ISXC_ALARMS_WSDL_ENDPOINT_URL =
        "/integration/services/ISXCentralAlarmsService_v2_0";
    
    /**
     * Static description for all child InfraStruXure CRAC-like ARUs, cooling units, rack ACs, etc.
     * There is no discrete way to differentiate sub-categories (like CRAC vs. ACRC ARU), so they are
     * all grouped under this one description.
     */
    private static final String ISXC_CRAC_ARU_DESCRIPTION =
        "APC Cooling Device";
    
    /**
     * Static description for all child InfraStruXure floor- and wall-mount, metered and switched PDUs.
     */
    private static final String ISXC_PDU_DESCRIPTION =
        "APC PDU";
    
    /**
     * Static description for all child InfraStruXure vertical, rack PDUs.
     */
    private static final String ISXC_RACK_PDU_DESCRIPTION =
        "APC Rack PDU";
    
    /**
     * Static description for all child InfraStruXure UPSs.
     */
    private static final String ISXC_UPS_DESCRIPTION =
        "APC UPS";
    
    /**
     * Static description for all child InfraStruXure Rack Managers.
     */
    private static final String ISXC_RACK_MANAGER_DESCRIPTION =
        "APC Rack Manager";
    
    /**
     * Static description for all child APC environmental monitors.
     */
    private static final String ISXC_EMU_DESCRIPTION =
        "APC Environmental Monitor";
    
    /**
     * Static description for all child APC sensor pods.
     */
    private static final String ISXC_SENSOR_POD_DESCRIPTION =
        "APC NetBotz Sensor Pod";
    
    /**
     * Static description for all child APC transfer switches.
     */
    private static final String ISXC_ATS_DESCRIPTION =
        "APC Transfer Switch";
    
    /**
     * Static description for all child APC power meters.
     */
    private static final String ISXC_POWER_METER_DESCRIPTION =
        "APC PowerLogic Power Meter";
    
    /** Locale to use for ISXC sensor request messages. */
    private static final String LOCALE_US_ENGLISH =
        "en_US";
    
    /** Constant to use to initialize float values. */
    private static final float UNINITIALIZED_FLOAT_VALUE = -1;
    
    /** Constant to use to initialize int values. */
    private static final int UNINITIALIZED_INT_VALUE = -1;
    
    /** Constant to use when an invalid sensor value is returned by ISXC. */
    private static final float ISXC_INVALID_SENSOR_VALUE = -999;
    
    /**
     * ENUM that encapsulates the types of time window base queries that are
     * made against ISXC for sensor data.
     */
    protected enum TimeWindowDataType {
        
        /** Specifies historical sensor data. */
        HISTORICAL,
        /** Specifies minimum and maximum sensor data. */
        MIN_MAX
    }
    
    /**
     * ENUM that encapsulates the types of data points returned for historical and min/max
     * calls (average, min or max).
     */
    protected enum DataValueType {
        
        /** The value is an average across the time window. */
        AVERAGE,
        /** The value is the lowest value across the time window. */
        MINIMUM,
        /** The value is the highest value across the time window. */
        MAXIMUM
    }
    
    // SOAP stubs and devices, cached by ISXC access info
    
    /** Objects to invoke ISXC device-related services. */
    private static Hashtable<String, ISXCentralDeviceService_v2_0Stub> isxcDeviceSOAPStubHashtable_m =
        new Hashtable<String, ISXCentralDeviceService_v2_0Stub>();
    
    /** Objects to invoke ISXC sensor-related services. */
    private static Hashtable<String, ISXCentralSensorService_v2_0Stub> isxcSensorSOAPStubHashtable_m =
        new Hashtable<String, ISXCentralSensorService_v2_0Stub>();
    
    /** Objects to invoke ISXC alarm-related services. */
    private static Hashtable<String, ISXCentralAlarmsService_v2_0Stub> isxcAlarmsSOAPStubHashtable_m =
        new Hashtable<String, ISXCentralAlarmsService_v2_0Stub>();
    
    /** Objects representing the top-level ISXC servers. */
    private static Hashtable<String, ISXCentralDeviceService_v2_0Stub.ISXCDevice> isxcServerHashtable_m =
        new Hashtable<String, ISXCentralDeviceService_v2_0Stub.ISXCDevice>();
    
    /**
     * Hashtable for caching ISXC sensor data value types to enable more efficient polling of devices.
     * This map has ISXC access point URL+device ID (concatenated) as the keys to a map that contains ISXC
     * sensor ID to sensor type entries.
     */
    private static Hashtable<String, Hashtable<String, ISXCentralSensorService_v2_0Stub.ISXCSensorType>> isxcDataValueSensorMap_m =
        new Hashtable<String, Hashtable<String, ISXCentralSensorService_v2_0Stub.ISXCSensorType>>();
    
    /** Map to quickly convert from one type enumeration to the other. */
    private static Hashtable<ISXCentralAlarmsService_v2_0Stub.ISXCAlarmSeverity, EventData.Severity> isxcAlarmToAEMEventSeverityMap_m =
        new Hashtable<ISXCentralAlarmsService_v2_0Stub.ISXCAlarmSeverity, EventData.Severity>();
    
    /** Map to quickly convert from the ISXC sensor type enumeration used by ISXC to the AEM sensor type
     * enumeration.
     */
    private static Hashtable<ISXCentralSensorService_v2_0Stub.ISXCSensorType, PhysicalSensor.SensorType> physicalSensorTypeMap_m =
        new Hashtable<ISXCentralSensorService_v2_0Stub.ISXCSensorType, PhysicalSensor.SensorType>();
    
    /** List containing information about all the sensor types that map to EMR data
     * values. This list identifies only sensors that have values that correspond to properties of ISXC devices. */
    public static List<ISXCentralSensorService_v2_0Stub.ISXCSensorType> dataValueSensorTypeList_m =
        new ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensorType>();
    
    /** The singleton instance of this class. */
    private static ISXCV60CommHandler instance_m = null;

    /**
     * Default constructor that initializes all the static maps and lists if they are still empty.
     */
    public ISXCV60CommHandler() {
        
        // initialize the sensor type map if it is empty
        if ( physicalSensorTypeMap_m.isEmpty() ) {
            
            // add all the ISXC sensor types to the map
            
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.AMMETER,
                PhysicalSensor.SensorType.TYPE_CURRENT
                );
            // Several ISXC types map to the same AEM type; the map's key set also controls which
            // types are requested during discovery.
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.DEW_POINT,
                PhysicalSensor.SensorType.TYPE_DEW_POINT
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.EXTERNAL_HUMIDITY,
                PhysicalSensor.SensorType.TYPE_HUMIDITY
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.EXTERNAL_TEMPERATURE,
                PhysicalSensor.SensorType.TYPE_TEMPERATURE
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.INTEGRATED_HUMIDITY,
                PhysicalSensor.SensorType.TYPE_HUMIDITY
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.INTEGRATED_TEMPERATURE,
                PhysicalSensor.SensorType.TYPE_TEMPERATURE
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.NEUTRAL_CURRENT,
                PhysicalSensor.SensorType.TYPE_CURRENT
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTLET_CURRENT,
                PhysicalSensor.SensorType.TYPE_CURRENT
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.POWER_TOTAL_KW,
                PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.RACK_INLET_TEMPERATURE,
                PhysicalSensor.SensorType.TYPE_TEMPERATURE
                );
            physicalSensorTypeMap_m.put(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.REMOTE_TEMPERATURE,
                PhysicalSensor.SensorType.TYPE_TEMPERATURE
                );
        }
        
        // initialize the data value sensors
        if ( dataValueSensorTypeList_m.isEmpty() ) {
            
            // This list also decides which device sensors are kept in the per-device poll cache.
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.BATTERY_CAPACITY
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.BATTERY_TEMPERATURE
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.LOWER_INLET_TEMPERATURE
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.MIDDLE_INLET_TEMPERATURE
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.UPPER_INLET_TEMPERATURE
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.MODULE_BREAKER_CURRENT
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.MODULE_BREAKER_POWER
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.MODULE_OUTPUT_POWER
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_CURRENT
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_LOAD_WATTS
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_POWER_FACTOR
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_POWER_TOTAL_WATTS
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_POWER_WATTS
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.POWER_TOTAL_KW
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.RETURN_AIR_HUMIDITY
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.RETURN_AIR_TEMPERATURE
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.RUN_TIME_REMAINING
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.SUPPLY_AIR_TEMPERATURE
                );
            dataValueSensorTypeList_m.add(
                ISXCentralSensorService_v2_0Stub.ISXCSensorType.SYSTEM_OUTPUT_POWER_TOTAL
                );
        }
        
        // initialize the ISXC alarm to AEM event severity
        if ( isxcAlarmToAEMEventSeverityMap_m.isEmpty() ) {
            
            // add all the ISXC severities to the map
            
            isxcAlarmToAEMEventSeverityMap_m.put(
                ISXCentralAlarmsService_v2_0Stub.ISXCAlarmSeverity.CRITICAL,
                EventData.Severity.CRITICAL
                ); // map critical to critical
            // ERROR and FAILURE are both reported as critical, the same as CRITICAL.
            isxcAlarmToAEMEventSeverityMap_m.put(
                ISXCentralAlarmsService_v2_0Stub.ISXCAlarmSeverity.ERROR,
                EventData.Severity.CRITICAL
                ); // map error to critical, too
            isxcAlarmToAEMEventSeverityMap_m.put(
                ISXCentralAlarmsService_v2_0Stub.ISXCAlarmSeverity.FAILURE,
                EventData.Severity.CRITICAL
                ); // map failure to critical
            isxcAlarmToAEMEventSeverityMap_m.put(
                ISXCentralAlarmsService_v2_0Stub.ISXCAlarmSeverity.INFORMATIONAL,
                EventData.Severity.HARMLESS
                ); // map info events to harmless
            isxcAlarmToAEMEventSeverityMap_m.put(
                ISXCentralAlarmsService_v2_0Stub.ISXCAlarmSeverity.WARNING,
                EventData.Severity.WARNING
                ); // map warning events to warning
        }
    }
    
    /**
     * Method to obtain the instance of this singleton class.
     * 
     * @return The singleton instance.
     */
    public static ISXCV60CommHandler getInstance() {
        
        // This lazy creation is unsynchronized. The constructor refills the shared static maps
        // only when they are empty, so a second instance does not add duplicates.
        if ( instance_m == null ) {
            instance_m = new ISXCV60CommHandler();
        }
        return instance_m;
    }
    
    /**
     * A check to see if the given IP address/host is associated to an APC InfraStruXure Central.
     * The check verifies this by reading the well-known path to the ISXC device WSDL.
     * 
     * @param  address The address (IP address or host name) of the ISXC.
     * 
     * @return True if the IP address point to an ISXC.
     */
    public boolean isSupported( String address ) {
        boolean rc = false;
        logger.log(Level.FINEST, "In ISXCV60CommHandler.isSupported(...) for IP address/hostname: "+address+".");
        
        // get the address and try to access the WSDL necessary to talk to ISXC
        if ( address != null ) {
            String isxcURL = ApplianceISXCDiscoveryExt.constructAccessInfoForAddress( address ) +
            	ISXC_URL_PUBLIC_WSDL_PATH;
            try {
                logger.log(Level.FINEST, "In ISXCV60CommHandlerDiscoveryExt.isSupported(...); creating ISXC URL: "+isxcURL+".");
                
                // first try to get the second line of the WSDL; in ISXC WSDLs, the second line contains the
                // string that we'll be using as an identifier to distinguish ISXC WSDLs from others
                URL url = new URL( isxcURL );
                URLConnection urlConn = url.openConnection();
                // The 30 s limit applies to connecting and to each read of the WSDL.
                urlConn.setConnectTimeout(30000);
                urlConn.setReadTimeout(30000);
                BufferedReader wsdl = new BufferedReader(
                    new InputStreamReader( urlConn.getInputStream() )
                    );
                wsdl.readLine(); // the XML declaration line
                // The identifier must appear on the second line; the first line is assumed to be
                // the XML declaration.
                String wsdlLine2 = wsdl.readLine();
                wsdl.close();
                logger.log(Level.FINE, "Reading ISXC WSDL during discovery.");
                if (
                    wsdlLine2 != null
                    && wsdlLine2.indexOf(ISXC_DEVICE_WSDL_FILE_IDENTIFIER) != -1
                    ) {
                    rc = true;
                }
            } catch (MalformedURLException muex ) {
                logger.log(Level.SEVERE, "MalformedURLException caught while trying to locate ISXC WSDL during discovery: "+muex.toString());
            } catch (IOException ioex) {
                // Logged at FINE because a failed read during discovery usually just means this
                // host is not an ISXC.
                logger.log(Level.FINE, "IOException caught while trying to read ISXC WSDL during discovery: "+ioex.toString());
            }
        }
        return rc;
    }
    
    /**
     * Validates the credentials passed by trying to retrieve the root ISXC device with them.
     * 
     * @param accessInfo The access info for the appliance.
     * @param credentials The username and password, in this order.
     * 
     * @return true, if the credentials are valid for this appliance; else, false.
     */
    public boolean areCredentialsValid(
        String accessInfo,
        String[] credentials
        ) {
        boolean rc = false;
        logger.log(Level.FINEST, "In ISXCV60CommHandlerDiscoveryExt.areCredentialsRequired(...) for access info: "+accessInfo+" and credentials: "+credentials+".");
        
        // if we can successfully get the root ISXC device, then the credentials are valid;
        // the server is asked anew, not the cache
        if ( accessInfo != null ) {
            isxcServerHashtable_m.remove( accessInfo );
        }
        if (
            accessInfo != null &&
            credentials != null &&
            getISXCDevice( accessInfo, credentials ) != null
            ) {
            rc = true;
        }
        return rc;
    }
    
    /**
     * Queries the appliance for the most up-to-date information for the given appliance
     * and creates resources for its child devices.
     * 
     * @param accessInfo The access URL for the appliance.
     * @param credentials The username and password, in this order.
     * @param emr The EnergyManagedResource object to populate with
     *        the appliance properties for the given appliance.
     * 
     * @return 0 on success; 1 if the root device is not an ISXC server.
     */
    public int queryAppliance(
        String accessInfo,
        String[] credentials,
        EnergyManagedResource emr
        ) {
        
        int rc = 0;
        // The caller must pass a Gateway; any other type throws ClassCastException here.
        Gateway isxcServerEMR = (Gateway) emr;
        try {
            
            // get the ISXC device and its children
            ISXCentralDeviceService_v2_0Stub.ISXCDevice isxcServer =
                getISXCDevice( accessInfo, credentials );
            ISXCentralDeviceService_v2_0Stub isxcDeviceSOAPStub =
                getISXCDeviceSOAPStub( accessInfo, credentials );
            
            // verify the type of device that this is and set the model/serial
            ISXCentralDeviceService_v2_0Stub.ISXCDeviceType serverDeviceType =
                ( isxcServer != null ) ? isxcServer.getISXCDeviceType() : null;
            // Any root other than an InfraStruXure device aborts with 1 before any child is
            // created.
            if ( serverDeviceType != ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.INFRASTRUXURE ) {
                logger.log(Level.SEVERE, "Device type incorrect for ISXC server.");
                return 1;
            }
            isxcServerEMR.setSerial( isxcServer.getSerialNumber() );
            isxcServerEMR.setModel( isxcServer.getModelNumber() );
            
            // cache the sensor data for all the devices
            Hashtable<String, List<ISXCentralSensorService_v2_0Stub.ISXCSensor>> isxcDeviceToSensorHashtable =
                new Hashtable<String, List<ISXCentralSensorService_v2_0Stub.ISXCSensor>>();
            
            // walk the ISXC component tree, creating a resource within AEM to match each of the devices
            // that are below the top-level ISXC
            ISXCentralDeviceService_v2_0Stub.ISXCElement isxcServerE = isxcServer.getISXCNamedElement().getISXCElement();
            ISXCentralDeviceService_v2_0Stub.ISXCDevice[]  isxcChildArr =
                getISXCChildDevices( isxcServerE.getId(), isxcDeviceSOAPStub, isxcServerEMR.getName() );
            if ( isxcChildArr != null && isxcChildArr.length > 0 ) {
                
                logger.log(Level.FINEST, "Obtained children of ISXC with access info: "+isxcServerEMR.getAccessURL()+" during lite-query.");
                
                // retrieve all the sensors for this ISXC
                
                // obtain the SOAP stub for the sensors
                ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub =
                    getISXCSensorSOAPStub( accessInfo, credentials );

                // call web service to retrieve the sensors of each supported type from ISXC
                ISXCentralSensorService_v2_0Stub.GetSensorsByTypeRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v2_0Stub.GetSensorsByTypeRequestE();
                ISXCentralSensorService_v2_0Stub.GetSensorsByTypeRequest sensorInnerRequest =
                    new ISXCentralSensorService_v2_0Stub.GetSensorsByTypeRequest();
                Object[] isxcSensorTypeArr =
                    physicalSensorTypeMap_m.keySet().toArray();
                int numISXCSensorTypes = isxcSensorTypeArr.length;
                // The same request objects are reused for each type; only the type field changes
                // between calls.
                for ( int i=0; i<numISXCSensorTypes; i++ ) {
                    sensorOuterRequest.setGetSensorsByTypeRequest(
                        sensorInnerRequest
                        );
                    sensorInnerRequest.setISXCSensorType(
                        ( ( ISXCentralSensorService_v2_0Stub.ISXCSensorType )  isxcSensorTypeArr[i] ).toString()
                        );
                    // Discovery uses the JVM default locale, while polling requests use en_US.
                    sensorInnerRequest.setLocale(Locale.getDefault().toString());
                    ISXCentralSensorService_v2_0Stub.GetSensorsByTypeResponseE sensorOuterResponse =
                        isxcSensorSOAPStub.getSensorsByType( sensorOuterRequest );
                    ISXCentralSensorService_v2_0Stub.ArrayOfISXCSensor sensorArrObj =
                        sensorOuterResponse.getGetSensorsByTypeResponse().getArrayOfISXCSensor();
                    ISXCentralSensorService_v2_0Stub.ISXCSensor[] isxcSensorArr =
                        sensorArrObj.getISXCSensor();
                    if ( isxcSensorArr != null && isxcSensorArr.length > 0 ) {
                        
                        logger.log(Level.FINEST, "Obtained sensors for children of ISXC with access info: "+isxcServerEMR.getAccessURL()+" during lite-query.");
                        
                        // now cache all of the sensors based on the parent of the sensor
                        for ( int j=0; j<isxcSensorArr.length; j++ ) {
                            ISXCentralSensorService_v2_0Stub.ISXCSensor isxcSensor =
                                isxcSensorArr[j];
                            String isxcParentID =
                                isxcSensor.getParentID();
                            List<ISXCentralSensorService_v2_0Stub.ISXCSensor> isxcSensorList =
                                isxcDeviceToSensorHashtable.get(isxcParentID);
                            boolean newISXCChild = false;
                            // Sensors are grouped by parent ID so that each child device gets its
                            // own list below.
                            if ( isxcSensorList == null ) {
                                isxcSensorList =
                                    new ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensor>();
                                newISXCChild = true;
                            }
                            isxcSensorList.add(
                                isxcSensor
                                );
                            if ( newISXCChild ) {
                                isxcDeviceToSensorHashtable.put(
                                    isxcParentID,
                                    isxcSensorList
                                    );
                            }
                        }
                            
                    }
                }
                
                // replace any NetBotz devices by their sensor pod children; the list below will contain
                // the devices that will be tracked in AEM
                boolean containsNetBotz = false;
                ArrayList<ISXCentralDeviceService_v2_0Stub.ISXCDevice> isxcChildList =
                    new ArrayList<ISXCentralDeviceService_v2_0Stub.ISXCDevice>();
                for ( int i=0; i<isxcChildArr.length; i++ ) {
                    
                    ISXCentralDeviceService_v2_0Stub.ISXCDevice isxcChild =
                        isxcChildArr[i];
                    ISXCentralDeviceService_v2_0Stub.ISXCDeviceType isxcChildDeviceType =
                        isxcChild.getISXCDeviceType();
                    ISXCentralDeviceService_v2_0Stub.ISXCNamedElement isxcChildNE =
                        isxcChild.getISXCNamedElement();
                    String isxcChildID =
                        isxcChildNE.getISXCElement().getId();
                    // NetBotz appliances are not tracked themselves; only their sensor pods are
                    // added in their place.
                    if (
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.NETBOTZ_WALL ||
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.NETBOTZ_RACK ||
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.NETBOTZ_ENCLOSURE
                        ) {
                        ISXCentralDeviceService_v2_0Stub.ISXCDevice[] isxcNetBotzChildArr =
                            getISXCChildDevices( isxcChildID, isxcDeviceSOAPStub, isxcChildNE.getName() );
                        if ( isxcNetBotzChildArr != null && isxcNetBotzChildArr.length > 0 ) {
                            
                            logger.log(Level.FINEST, "Obtained Netbotz crawled (child) devices beneath ISXC with access info: "+isxcServerEMR.getAccessURL()+" during lite-query.");
                            
                            // determine if any of these Netbotz devices are sensor pods that should be treated
                            // like a child device of the ISXC in AEM
                            for ( int j=0; j<isxcNetBotzChildArr.length; j++ ) {
                                ISXCentralDeviceService_v2_0Stub.ISXCDevice isxcNetBotzChild =
                                    isxcNetBotzChildArr[j];
                                ISXCentralDeviceService_v2_0Stub.ISXCDeviceType isxcNetBotzChildDeviceType =
                                    isxcNetBotzChild.getISXCDeviceType();
                                if ( isxcNetBotzChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.SENSOR_POD ) {
                                    isxcChildList.add( isxcNetBotzChild );
                                    containsNetBotz = true;
                                }
                            }
                        }
                    }
                    else {
                        isxcChildList.add(isxcChild);
                    }
                }
                
                // redefine the list of child devices if we found any Netbotz devices
                if ( containsNetBotz ) {
                    isxcChildArr = isxcChildList.toArray(
                        new ISXCentralDeviceService_v2_0Stub.ISXCDevice[isxcChildList.size()]
                        );
                }
                
                // now that we've got the children and the NetBotz children, process the list of non-sensor devices
                // and their child sensors
                for ( int i=0; i<isxcChildArr.length; i++ ) {
                    
                    ISXCentralDeviceService_v2_0Stub.ISXCDevice isxcChild =
                        isxcChildArr[i];
                    ISXCentralDeviceService_v2_0Stub.ISXCDeviceType isxcChildDeviceType =
                        isxcChild.getISXCDeviceType();
                    ISXCentralDeviceService_v2_0Stub.ISXCNamedElement isxcChildNE =
                        isxcChild.getISXCNamedElement();
                    String isxcChildID =
                        isxcChildNE.getISXCElement().getId();
                    AccessPoint point = null;
                    String isxcChildImageFileName = null;
                    String isxcChildDescription = null;
                    List<ISXCentralSensorService_v2_0Stub.ISXCSensor> isxcSensorList =
                        isxcDeviceToSensorHashtable.get(isxcChildID);
                    if ( isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.AC ) {

                        logger.log(Level.FINEST, "Creating child CoolingUnit EMR with name: "+isxcChildNE.getName()+ " beneath ISXC with access info: "+isxcServerEMR.getAccessURL()+" during lite-query.");
                        
                        point = new CoolingUnit();
                        isxcChildDescription = ISXC_CRAC_ARU_DESCRIPTION;
                        isxcChildImageFileName = "apc_crac.jpg";
                    }
                    else if (
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.POWER_DISTRIBUTION ||
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.RACK_POWER_DISTRIBUTION
                        ) {
                        
                        logger.log(Level.FINEST, "Creating child IPDU EMR with name: "+isxcChildNE.getName()+" beneath ISXC with access info: "+isxcServerEMR.getAccessURL()+" during lite-query.");
                        
                        point = new IPDU();
                        if ( isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.POWER_DISTRIBUTION ) {
                            isxcChildDescription = ISXC_PDU_DESCRIPTION;
                            isxcChildImageFileName = "apc_pdu.jpg";
                        }
                        else {
                            isxcChildDescription = ISXC_RACK_PDU_DESCRIPTION;
                            isxcChildImageFileName = "apc_rack_pdu.jpg";
                        }
                    }
                    else if (
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.UPS ||
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.RACK_MANAGER
                        ) {
                        
                        logger.log(Level.FINEST, "Creating child UPS EMR with name: "+isxcChildNE.getName()+" beneath ISXC with access info: "+isxcServerEMR.getAccessURL()+" during lite-query.");
                        
                        point = new UPS();
                        if ( isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.UPS ) {
                            isxcChildDescription = ISXC_UPS_DESCRIPTION;
                            isxcChildImageFileName = "apc_ups.jpg";
                        }
                        else {
                            isxcChildDescription = ISXC_RACK_MANAGER_DESCRIPTION;
                            isxcChildImageFileName = "apc_rack_manager.jpg";
                        }
                    }
                    else if (
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.ENVIRONMENT ||
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.SENSOR_POD ||
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.TRANSFER_SWITCH ||
                        isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.POWER_METER
                        ) {
                     
                        logger.log(Level.FINEST, "Creating child MeteringUnit EMR with name: "+isxcChildNE.getName()+ " beneath ISXC with access info: "+isxcServerEMR.getAccessURL()+" during lite-query.");
                        
                        MeteringUnit isxcEnvDev = new MeteringUnit();
                        if ( isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.ENVIRONMENT ) {
                            isxcChildDescription = ISXC_EMU_DESCRIPTION;
                            isxcChildImageFileName = "apc_emu.jpg";
                        }
                        else if ( isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.SENSOR_POD ) {
                            isxcChildDescription = ISXC_SENSOR_POD_DESCRIPTION;
                            isxcChildImageFileName = "apc_netbotz.jpg";
                        }
                        else if ( isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.TRANSFER_SWITCH ) {
                            isxcChildDescription = ISXC_ATS_DESCRIPTION;
                            isxcChildImageFileName = "apc_ats.jpg";
                        }
                        else if ( isxcChildDeviceType == ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.POWER_METER ) {
                            isxcChildDescription = ISXC_POWER_METER_DESCRIPTION;
                            
                            // differentiate the power meters based on model
                            String isxcChildModelName =
                                isxcChild.getModelName();
                            if ( isxcChildModelName != null ) {
                                // Model matching is by substring and the checks run in order, so a
                                // name containing both "7550" and "710" gets the first image.
                                // Models that match nothing leave a null file name in the image
                                // path.
                                if (
                                    isxcChildModelName.indexOf("7550") != -1 ||
                                    isxcChildModelName.indexOf("7650") != -1
                                    ) {
                                    isxcChildImageFileName = "powerlogic_ion_7550_7650.jpg";
                                }
                                else if ( isxcChildModelName.indexOf("6200") != -1 ) {
                                    isxcChildImageFileName = "powerlogic_ion_6200.jpg";
                                }
                                else if ( isxcChildModelName.indexOf("4000") != -1 ) {
                                    isxcChildImageFileName = "powerlogic_cm_4000.jpg";
                                }
                                else if (
                                    isxcChildModelName.indexOf("710") != -1 ||
                                    isxcChildModelName.indexOf("750") != -1
                                    ) {
                                    isxcChildImageFileName = "powerlogic_pm_710_750.jpg";
                                }
                            } 
                        }
                        
                        // display the polling data of all the metered child devices
                        isxcEnvDev.setDisplayPollingData(true);
                        
                        point = isxcEnvDev;
                    }
                    // Device types not handled above get no resource.
                    if ( point != null ) {
                        
                        // add physical sensors to EMR
                        createPhysicalSensors( (SensorNode) point, isxcSensorList );
                        
                        // set the properties on the EMR object itself
                        ( (SensorNode) point ).setName( isxcChildNE.getName() );
                        ( (SensorNode) point ).setDescription( isxcChildDescription );
                        ( (SensorNode) point ).setUniqueID( isxcChildID );
                        ( (SensorNode) point ).setModel( isxcChild.getModelName() );
                        ( (SensorNode) point ).setSerial( isxcChild.getSerialNumber() );
                        ( (SensorNode) point ).setAccessURL(
                            isxcServerEMR.getAccessURL()
                            );
                        ( (SensorNode) point ).setAccessState( isxcServerEMR.getAccessState() );
                        ( (SensorNode) point ).setAccessType( isxcServerEMR.getAccessType() );
                        ( (SensorNode) point ).setCommunicationState( isxcServerEMR.getCommunicationState() );
                        ( (SensorNode) point ).setMachineType( "APC" );
                        
                        // create resource capabilities; ISXC child devices are supported and capable
                        // of power metering
                        ResourceCapabilities capabilities = new ResourceCapabilities(
                            ( (SensorNode) point ).getMoid()
                            );
                        capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
                        capabilities.setPowerMeteringCapable(true);
                        ( (SensorNode) point ).setResourceCapabilities( capabilities );
                        
                        // add any image files associated to the EMR object
                        ImageReference imageReference =
                            new ImageReference();
                        imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
                        imageReference.setBundleID("com.ibm.aem.vendor");
                        imageReference.setFilePath("/resources/isxc/"+isxcChildImageFileName);
                        ( (SensorNode) point ).addImageReference( imageReference );
                        
                        // attach the new devices to the parent ISXC
                        isxcServerEMR.addResource(point);
                    }
                }
            }
        } catch (SensorServiceFault ssf) {
            logger.log(Level.SEVERE, "SensorServiceFault caught during lite-query while trying to gather ISXC child devices: "+ssf.toString());
        } catch (RemoteException rex) {
            logger.log(Level.SEVERE, "RemoteException caught during lite-query while trying to gather ISXC child devices: "+rex.toString());
        }
        return rc;
    }

    /**
     * Causes an ISXC device (at least think in terms of the unique device identifier) to
     * be queried.
     * 
     * NOTE: this method will also include any alarms of the device into the
     * appropriate polling events data piece.
     * 
     * @param emrToPoll The access point representing the ISXC device to poll.
     * @param aemDataPointTimestampSeconds The current time window timestamp for the poll
     *        request.
     * 
     * @return A list of polling objects that contain the data that was returned after performing
     *         the poll of the target ISXC device (and its sensors). May be null.
     */
    public List<AbstractDataCollection> pollISXCDevice(
        AccessPoint emrToPoll,
        int aemDataPointTimestampSeconds
        ) {
        List<AbstractDataCollection> rc = null;
        logger.log(Level.FINEST, "Processing polling for EMR with name: "+emrToPoll.getName()+".");
        
        // get the access properties for the ISXC
        String accessInfo = emrToPoll.getAccessURL();
        // Polling needs both access info and stored credentials; without them null is returned,
        // not an empty list.
        if ( accessInfo == null ) {
            logger.log(Level.SEVERE, "Could not perform polling of ISXC child device; EMR: "+emrToPoll.getName()+" has null acccess info.");
            return rc;
        }
        String[] credentials =
            ApplianceCredentialUtils.retrieveCredentials( accessInfo );
        if ( credentials == null ) {
            logger.log(Level.SEVERE, "Could not perform polling of ISXC child device; could not retrieve credentials for EMR: + "+emrToPoll.getName()+" with acccess info: "+accessInfo+".");
            return rc;
        }
        
        // define the list to return
        rc = new ArrayList<AbstractDataCollection>();
        
        // collect a map of ISXC sensor IDs to EMR sensor objects
        Hashtable<String, PhysicalSensor> isxcSensorIDToEMRHashtable =
            new Hashtable<String, PhysicalSensor>();
        logger.log(Level.FINEST, "Hashing ISXC and AEM sensors for EMR with name: "+emrToPoll.getName()+".");
        SensorNode isxcSensorNode =
            (SensorNode) emrToPoll;
        PhysicalSensor[] sensorArr =
            isxcSensorNode.getSensors();
        if ( sensorArr != null && sensorArr.length > 0 ) {
            for ( int i=0; i<sensorArr.length; i++ ) {
                PhysicalSensor sensor =
                    sensorArr[i];
                isxcSensorIDToEMRHashtable.put(
                    sensor.getUniqueID(),
                    sensor
                    );
            }
        }
        
        // get the sensor and alarm SOAP stubs to collect all of the sensor data
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub = 
            getISXCSensorSOAPStub( accessInfo, credentials );
        ISXCentralAlarmsService_v2_0Stub isxcAlarmsSOAPStub =
            getISXCAlarmsSOAPStub( accessInfo, credentials );
        
        // poll the device and all the sensors it has
        pollDevice(
            emrToPoll,
            rc,
            isxcSensorSOAPStub,
            isxcAlarmsSOAPStub,
            aemDataPointTimestampSeconds
            );
        // The device-level poll runs first. pollPhysicalSensors reads per-sensor timestamps and
        // does not depend on the device timestamps set above.
        pollPhysicalSensors(
            emrToPoll,
            rc,
            isxcSensorSOAPStub,
            isxcAlarmsSOAPStub,
            isxcSensorIDToEMRHashtable,
            aemDataPointTimestampSeconds
            );
        
        return rc;
    }
    
    /**
     * Helper method that takes care of retrieving a list of children of a specific
     * ISXC device.
     * 
     * @param isxcID The ISXCentral ID of the device to get the children for.
     * @param isxcDeviceSOAPStub The stub handling making requests to the ISXCDeviceService.
     * @param emrName The name of the EMR that we are creating the child devices
     *        for. This is known and used only for debug purposes.
     * 
     * @return An array of potential child devices; null if there were problems retrieving them.
     */
    private static ISXCentralDeviceService_v2_0Stub.ISXCDevice[] getISXCChildDevices(
        String isxcID,
        ISXCentralDeviceService_v2_0Stub isxcDeviceSOAPStub,
        String emrName
        ) {
        ISXCentralDeviceService_v2_0Stub.ISXCDevice[] rc = null;
        logger.log(Level.FINEST, "Obtaining ISXC child devices for ISXC with EMR name: "+emrName+".");
        if ( isxcDeviceSOAPStub != null && isxcID != null ) {
            try {

                // request all the children for the given ISXC device
                ISXCentralDeviceService_v2_0Stub.GetChildDevicesRequestE childOuterRequest =
                    new ISXCentralDeviceService_v2_0Stub.GetChildDevicesRequestE();
                ISXCentralDeviceService_v2_0Stub.GetChildDevicesRequest childInnerRequest =
                    new ISXCentralDeviceService_v2_0Stub.GetChildDevicesRequest();
                childInnerRequest.setISXCElementID(
                    isxcID
                    );
                childInnerRequest.setLocale(Locale.getDefault().toString());
                childOuterRequest.setGetChildDevicesRequest(childInnerRequest);
                ISXCentralDeviceService_v2_0Stub.GetChildDevicesResponseE childOuterResponse =
                    isxcDeviceSOAPStub.getChildDevices( childOuterRequest );
                ISXCentralDeviceService_v2_0Stub.ArrayOfISXCDevice childArrObj =
                    childOuterResponse.getGetChildDevicesResponse().getArrayOfISXCDevice();
                rc = childArrObj.getISXCDevice();
            }
            catch (DeviceServiceFault dsf) {
                logger.log(Level.SEVERE, "DeviceServiceFault caught while trying to retrieve ISXC child devices for EMR: "+emrName+": "+dsf.toString());
            }
            catch (RemoteException rex) {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve ISXC child devices for EMR: "+emrName+": "+rex.toString());
            }
        }
        return rc;
    }
    
    /**
     * Helper method that looks for the root ISXC device for the given access info in our
     * saved ISXC Hashtable. If none is found, this method calls the ISXC to get the
     * root device and caches it.
     * 
     * @param accessInfo Access URL for the ISXC.
     * @param credentials The username and password used to access the ISXC.
     * 
     * @return The root ISXC device; null if it could not be retrieved.
     */
    private ISXCentralDeviceService_v2_0Stub.ISXCDevice getISXCDevice(
        String accessInfo,
        String[] credentials
        ) {
        logger.log(Level.FINEST, "Obtaining ISXC Device from Hashtable for ISXC with access info: "+accessInfo+".");
        ISXCentralDeviceService_v2_0Stub.ISXCDevice rc =
            isxcServerHashtable_m.get(accessInfo);
        // The root device is cached by access URL; areCredentialsValid drops the entry to ask
        // the server.
        if ( rc == null ) {
            logger.log(Level.FINEST, "ISXC Device was not Hashtable for ISXC with access info: "+accessInfo+"; making web service call to obtain a new one.");
            ISXCentralDeviceService_v2_0Stub isxcDeviceSOAPStub =
                getISXCDeviceSOAPStub( accessInfo, credentials );
            try {

                // call ISXC to retrieve all the devices of the root type
                ISXCentralDeviceService_v2_0Stub.GetDevicesByTypeRequestE outerRequest =
                    new ISXCentralDeviceService_v2_0Stub.GetDevicesByTypeRequestE();
                ISXCentralDeviceService_v2_0Stub.GetDevicesByTypeRequest innerRequest =
                    new ISXCentralDeviceService_v2_0Stub.GetDevicesByTypeRequest();
                innerRequest.setISXCDeviceType(
                    ISXCentralDeviceService_v2_0Stub.ISXCDeviceType.INFRASTRUXURE
                    );
                innerRequest.setLocale(Locale.getDefault().toString());
                outerRequest.setGetDevicesByTypeRequest(innerRequest);
                ISXCentralDeviceService_v2_0Stub.GetDevicesByTypeResponseE outerResponse =
                    isxcDeviceSOAPStub.getDevicesByType(outerRequest);
                ISXCentralDeviceService_v2_0Stub.ArrayOfISXCDevice arrObj =
                    outerResponse.getGetDevicesByTypeResponse().getArrayOfISXCDevice();
                ISXCentralDeviceService_v2_0Stub.ISXCDevice[] allDeviceArr =
                    arrObj.getISXCDevice();
                if (
                    allDeviceArr != null &&
                    allDeviceArr.length > 0
                    ) {
                    
                    // if only one device is returned, it is the root device
                    if ( allDeviceArr.length == 1 ) {
                        rc =
                            allDeviceArr[0];
                        isxcServerHashtable_m.put(
                            accessInfo,
                            rc
                        );
                    }
                    
                    // we have multiple devices to pick from to find the ISXC hub; we'll identify the one without
                    // a parent, and declare that to be the top level ISXCentral
                    else {
                        for ( int i=0; i<allDeviceArr.length; i++ ) {
                            ISXCentralDeviceService_v2_0Stub.ISXCDevice isxcServer =
                                allDeviceArr[i];
                            // If several roots have no parent, the last one in the array is
                            // cached.
                            if ( isxcServer.getParentID() == null || isxcServer.getParentID().equals("") ) {
                                rc = isxcServer;
                                isxcServerHashtable_m.put(
                                    accessInfo,
                                    isxcServer
                                );
                            }
                        }
                    }
                }
            }
            catch (DeviceServiceFault dsf) {
                logger.log(Level.SEVERE, "DeviceServiceFault caught while trying to retrieve root ISXC server: "+dsf.toString());
            }
            catch (RemoteException rex) {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve root ISXC server: "+rex.toString());
            }
        }
        return rc;
    }
    
    /**
     * Helper method that creates all neccessary physical sensors on a sensor node based on the list
     * of ISXC sensors that have been found for a corresponding ISXC device.
     * 
     * @param sensorNode The sensor node to add the sensors to.
     * @param isxcSensorList List of ISXC sensors to add to the sensor node; may be null.
     */
    private void createPhysicalSensors(
        SensorNode sensorNode,
        List<ISXCentralSensorService_v2_0Stub.ISXCSensor> isxcSensorList
        ) {
        if ( ( isxcSensorList != null ) && ( isxcSensorList.size() > 0 ) ) {
            
            // create physical sensors based on the supported ISXCentral sensor
            logger.log(Level.FINEST, "Creating physical sensors underneath EMR with name: "+sensorNode.getName()+".");
            for ( int j=0; j<isxcSensorList.size(); j++ ) {
                ISXCentralSensorService_v2_0Stub.ISXCSensor isxcSensor =
                    isxcSensorList.get(j);
                
                // filter out the ISXC sensors that are not represented by physical sensors
                ISXCentralSensorService_v2_0Stub.ISXCSensorType isxcSensorType =
                    isxcSensor.getISXCSensorType();
                PhysicalSensor.SensorType aemSensorType =
                    physicalSensorTypeMap_m.get(isxcSensorType);
                // Only types in physicalSensorTypeMap_m become physical sensors; data-value types
                // stay device-level values.
                if ( aemSensorType != null ) {
                    
                    // see if we can find the sensor in the existing sensors already; we do not want to create
                    // a new EMR if an EMR for this ISXC ID already exists
                    String isxcSensorID =
                        isxcSensor.getISXCNamedElement().getISXCElement().getId();
                    String isxcSensorName =
                        isxcSensor.getISXCNamedElement().getName();
                    PhysicalSensor matchingSensor = null;
                    PhysicalSensor[] sensorArr =
                        sensorNode.getSensors();
                    if ( sensorArr != null && sensorArr.length > 0 ) {
                        // The loop stops at the first match, and existing sensors are kept so that
                        // their state and timestamps survive a re-query.
                        for ( int k=0; matchingSensor == null && k<sensorArr.length; k++ ) {
                            PhysicalSensor sensor =
                                sensorArr[k];
                            if ( sensor.getUniqueID().equals(isxcSensorID) ) {
                                matchingSensor = sensor;
                            }
                        }
                    }
                    
                    if ( matchingSensor == null ) {
                        matchingSensor = new PhysicalSensor();
                        matchingSensor.setUniqueID(
                            isxcSensorID
                        );
                        matchingSensor.setName(
                            isxcSensorName
                            );
                        matchingSensor.setSensorType(
                            aemSensorType
                            );
                        
                        // initialize the sensor's description with the ISXC sensor type
                        String sensorDescription =
                            AemStringFetcher.getString(
                                "ISXC_SENSOR_DESCRIPTION",
                                Locale.getDefault(),
                                new Object[] { isxcSensorType.getValue() }
                            );
                        matchingSensor.setDescription( sensorDescription );
                    }
                    
                    // add the sensor to the EMR
                    sensorNode.removeSensor(matchingSensor);
                    sensorNode.addSensor(
                        matchingSensor
                        );
                }
            }
        }
    }
    
    /**
     * Helper method to process a polling request for an ISXC. Polling produces the following effects:
     * <ul>
     * <li>Historical and min/max sensor data returned from ISXC is processed into polling data objects and
     *     added to the incoming list.</li>
     * <li>The latest sensor data for the device's data value sensors is processed
     *     into a polling data object.</li>
     * <li>Any alarms of the device are processed into events of that polling data object.</li>
     * <li>The latest values for sensors of a UPS are used to update the UPS fields that
     *     such data is capable of representing.</li>
     * </ul>
     * 
     * @param emrToPoll The access point representing the ISXC device to poll.
     * @param pollingDataList The list of polling data to add to.
     * @param isxcSensorSOAPStub Object on which web service calls can now be made; this stub
     *        is used to retrieve historical, latest and min/max values.
     * @param isxcAlarmsSOAPStub Object on which web service calls can now be made; this stub
     *        is used to retrieve alarms relating to this ISXC device and its sensors.
     * @param aemDataPointTimestampSeconds The current time window timestamp for the poll
     *        request.
     */
    private void pollDevice(
        AccessPoint emrToPoll,
        List<AbstractDataCollection> pollingDataList,
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        ISXCentralAlarmsService_v2_0Stub isxcAlarmsSOAPStub,
        int aemDataPointTimestampSeconds
        ) {
        
        // define the complete data structure that will hold all of the polling data returned
        AbstractDataCollection pollingData =
            getAbstractDataCollection();
        // Start and stop share the poll instant, so this collection represents a single point in
        // time.
        pollingData.setTimeStart(aemDataPointTimestampSeconds);
        pollingData.setTimeStop(aemDataPointTimestampSeconds);
        pollingData.setMoid(emrToPoll.getMoid());
        
        // retrieve all the sensors for this ISXC
        String accessInfo = emrToPoll.getAccessURL();
        // The key joins access URL and device ID with no separator, so every caller must form it
        // the same way.
        String isxcDataValueSensorMapKey =
            accessInfo+emrToPoll.getUniqueID();
        Hashtable<String, ISXCentralSensorService_v2_0Stub.ISXCSensorType> isxcSensorIDToTypeMap =
            isxcDataValueSensorMap_m.get(isxcDataValueSensorMapKey);
        if ( isxcSensorIDToTypeMap == null ) {
            logger.log(Level.FINE, "Cached sensor ID map empty for EMR: "+emrToPoll.getName()+" during polling; regenerating.");
            
            // miss in the cache; get a list of the sensors of interest for this ISXC so that we can remember
            // this information (the map is only cached if the device has any sensors)
            isxcSensorIDToTypeMap =
                new Hashtable<String, ISXCentralSensorService_v2_0Stub.ISXCSensorType>();
            ISXCentralSensorService_v2_0Stub.ISXCSensor[] isxcSensorArr =
                getISXCSensorsForEMR( isxcSensorSOAPStub, emrToPoll);
            // The cache entry is stored only when the device returned sensors. A failed or empty
            // lookup is retried on every poll. The map is cached before it is filled, which works
            // because the same Hashtable instance is then populated.
            if ( isxcSensorArr != null && isxcSensorArr.length > 0 ) {
                isxcDataValueSensorMap_m.put(
                    isxcDataValueSensorMapKey,
                    isxcSensorIDToTypeMap
                );
                for ( int i=0; i<isxcSensorArr.length; i++ ) {
                    ISXCentralSensorService_v2_0Stub.ISXCSensor isxcSensor =
                        isxcSensorArr[i];
                    ISXCentralSensorService_v2_0Stub.ISXCSensorType isxcSensorType =
                        isxcSensor.getISXCSensorType();
                    // Only types in dataValueSensorTypeList_m are kept. Physical sensors such as
                    // ambient temperature are polled separately through pollPhysicalSensors.
                    if ( dataValueSensorTypeList_m.contains(isxcSensorType) ) {
                        
                        // add a mapping for this sensor type, which is a data value type for
                        // the ISXC-level EMR like UPS battery percentage
                        String isxcSensorID =
                            isxcSensor.getISXCNamedElement().getISXCElement().getId();
                        isxcSensorIDToTypeMap.put(
                            isxcSensorID,
                            isxcSensorType
                        );
                    }
                }
            }
        }

        // continue on performing the poll only if there are sensors on which to perform the poll
        Object[] isxcSensorIDArr =
            isxcSensorIDToTypeMap.keySet().toArray();
        // A device with no data-value sensors skips straight to the alarm lookup, and its
        // last-refreshed and last-polled times are left unchanged.
        if ( isxcSensorIDArr.length > 0 ) {
            ISXCentralSensorService_v2_0Stub.ArrayOfString sensorIDArrayObj =
                new ISXCentralSensorService_v2_0Stub.ArrayOfString();
            for ( int i=0; i<isxcSensorIDArr.length; i++ ) {
                sensorIDArrayObj.addString(
                    (String)isxcSensorIDArr[i]
                );
            }
            
            // retrieve all the sensor data
            ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] sensorDataSetArr =
                getISXCSensorData(
                    sensorIDArrayObj,
                    isxcSensorSOAPStub,
                    emrToPoll
                );
            if ( sensorDataSetArr != null && sensorDataSetArr.length > 0 ) {
                
                logger.log(Level.FINEST, "Retrieved sensor data for sensors of EMR with name: "+emrToPoll.getName()+".");
                
                // first process the historical and min/max data since the last poll
                processTimeWindowBasedPollingData(
                    emrToPoll,
                    sensorDataSetArr,
                    aemDataPointTimestampSeconds,
                    isxcSensorIDToTypeMap,
                    isxcSensorSOAPStub,
                    pollingDataList,
                    TimeWindowDataType.HISTORICAL
                    );
                processTimeWindowBasedPollingData(
                    emrToPoll,
                    sensorDataSetArr,
                    aemDataPointTimestampSeconds,
                    isxcSensorIDToTypeMap,
                    isxcSensorSOAPStub,
                    pollingDataList,
                    TimeWindowDataType.MIN_MAX
                    );
                
                // process the most recent sensor data points for one-time data values, like average
                // watts used
                processEMRPollingData(
                    emrToPoll,
                    sensorDataSetArr,
                    isxcSensorIDToTypeMap,
                    isxcSensorSOAPStub,
                    pollingData,
                    new Hashtable<ISXCentralSensorService_v2_0Stub.ISXCSensorData, DataValueType>()
                    );
                
                // set the UPS fields from the sensor data; the polled UPS is either AEM's representation
                // of an actual ISXC UPS or of an ISXC rack manager
                processUPSFieldData(
                    emrToPoll,
                    sensorDataSetArr,
                    isxcSensorIDToTypeMap
                    );
                
                // loop over the data sets to grab out the latest timestamp in order to store
                // into the timestamp for latest refresh of the EMR data
                int latestISXCTimestampSeconds = UNINITIALIZED_INT_VALUE;
                // The newest ISXC timestamp across all data sets becomes the device's
                // last-refreshed time. Later window queries start from it, so one stale sensor
                // cannot pull the window backwards.
                for ( int i=0; i<sensorDataSetArr.length; i++ ) {
                    ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet sensorDataSet =
                        sensorDataSetArr[i];
                    int isxcTimestampSeconds =
                        (int) ( sensorDataSet.getISXCSensorData().getTimeStamp().getTimeInMillis() / 1000 );
                    if ( 
                        latestISXCTimestampSeconds == UNINITIALIZED_INT_VALUE ||
                        isxcTimestampSeconds > latestISXCTimestampSeconds
                        ) {
                        latestISXCTimestampSeconds = isxcTimestampSeconds;
                    }
                }
                emrToPoll.setTimeLastRefreshed(latestISXCTimestampSeconds);
                emrToPoll.setTimeLastPolled(aemDataPointTimestampSeconds);
            }
        }
        
        // retrieve all the alarm data for this ISXC device
        addISXCAlarmEventsToPollingData(
            emrToPoll,
            pollingData,
            isxcAlarmsSOAPStub
            );
        
        // only save the data if there is something to attach it to!
        AbstractData[] containedAbstractDataObjArr =
            pollingData.getAllData();
        // The collection always holds at least the ACPowerDataOut added by processEMRPollingData
        // once data was processed, so it is dropped only when neither data nor alarms were added.
        if ( containedAbstractDataObjArr != null && containedAbstractDataObjArr.length > 0 ) {
            pollingDataList.add(pollingData);
        }
    }
    
    /**
     * Helper method to poll the physical sensors of an ISXC device. The updated sensor data
     * for the sensors is added to the incoming polling data list.
     * 
     * @param emrToPoll The access point representing the ISXC device to poll.
     * @param pollingDataList The list of polling data objects to which new data representing
     *        the polled data should be added.
     * @param isxcSensorSOAPStub Object on which web service calls can now be made; this stub
     *        is used to retrieve historical and latest values.
     * @param isxcAlarmsSOAPStub Object on which web service calls can now be made for alarms.
     * @param isxcSensorIDToEMRHashtable A map of ISXC sensors (by ISXC element ID) to the AEM EMR
     *        sensor object representing the respective ISXC sensor. The map must contain all the
     *        sensors for which a poll should be performed.
     * @param aemDataPointTimestampSeconds The current time window timestamp for the poll
     *        request.
     */
    private void pollPhysicalSensors(
        AccessPoint emrToPoll,
        List<AbstractDataCollection> pollingDataList,
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        ISXCentralAlarmsService_v2_0Stub isxcAlarmsSOAPStub,
        Hashtable<String, PhysicalSensor> isxcSensorIDToEMRHashtable,
        int aemDataPointTimestampSeconds
        ) {
        
        // first build up the ISXC sensor ID array against which all the other calls
        // will be performed (if any)
        ISXCentralSensorService_v2_0Stub.ArrayOfString sensorIDArrayObj =
            new ISXCentralSensorService_v2_0Stub.ArrayOfString();
        Enumeration<String> isxcSensorIDEnum =
            isxcSensorIDToEMRHashtable.keys();
        while ( isxcSensorIDEnum.hasMoreElements() ) {
            String isxcSensorID =
                isxcSensorIDEnum.nextElement();
            sensorIDArrayObj.addString(
                isxcSensorID
            );
        }
        String[] sensorIDArray =
            sensorIDArrayObj.getString();
        if (
            sensorIDArray != null &&
            sensorIDArray.length > 0
            ) {
            
            // get all the sensors that need to be looked at by this poll; they are needed
            // to get the state of each sensor
            ISXCentralSensorService_v2_0Stub.ISXCSensor[] isxcSensorArr =
                getISXCSensorsWithIDs(
                    sensorIDArrayObj,
                    isxcSensorSOAPStub,
                    emrToPoll
                );

            // attempt to retrieve all the sensor data
            ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] isxcSensorDataSetArr =
                getISXCSensorData(
                    sensorIDArrayObj,
                    isxcSensorSOAPStub,
                    emrToPoll
                );
            
            // Both the sensors and their data must be present; if either call fails, no physical
            // sensor is polled this cycle.
            if (
                isxcSensorDataSetArr != null &&
                isxcSensorDataSetArr.length > 0 &&
                isxcSensorArr != null &&
                isxcSensorArr.length > 0
                ) {
                
                logger.log(Level.FINEST, "Retrieved sensor data for sensors of EMR with name: "+emrToPoll.getName()+".");
                
                // process each sensor in the data set
                for ( int i=0; i<isxcSensorDataSetArr.length; i++ ) {
                    ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet sensorDataSet =
                        isxcSensorDataSetArr[i];
                    String isxcSensorID =
                        sensorDataSet.getISXCElementID();
                    PhysicalSensor sensorEMR =
                        isxcSensorIDToEMRHashtable.get(isxcSensorID);
                    if ( sensorEMR != null ) {
                        ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData =
                            sensorDataSet.getISXCSensorData();
                        float isxcSensorValue =
                            parseISXCSensorValue(
                                isxcSensorData,
                                sensorEMR
                                );
                        // Invalid points are skipped entirely, including the sensor-state events
                        // below, so an unplugged sensor raises no state event.
                        if ( isxcSensorValue == ISXC_INVALID_SENSOR_VALUE ) {

                            // log that we've received an invalid data point (something went wrong with the
                            // receipt of the data)
                            logger.log(Level.SEVERE, "Received invalid data point for physical sensor: "+sensorEMR.getName()+" on EMR: "+emrToPoll.getName()+".");
                        }
                        else {
                            int isxcDataPointTimestampSeconds =
                                getISXCTimestampForData(isxcSensorData);

                            // locate the matching ISXC sensor for the current sensor; we will need
                            // this to process the state of the sensor
                            ISXCentralSensorService_v2_0Stub.ISXCSensor isxcSensor =
                                null;
                            // State comes from the by-ID lookup and is matched by element ID. If a
                            // data set has no matching sensor, isxcSensor stays null.
                            for ( int j=0; isxcSensor == null && j<isxcSensorArr.length; j++ ) {
                                ISXCentralSensorService_v2_0Stub.ISXCSensor isxcSnsr =
                                    isxcSensorArr[j];
                                String isxcSnsrID =
                                    isxcSnsr.getISXCNamedElement().getISXCElement().getId();
                                if ( isxcSnsrID.equals(isxcSensorID) ) {
                                    isxcSensor = isxcSnsr;
                                }
                            }
                            
                            // define the container data object to use to store the sensor events
                            AbstractDataCollection pollingData =
                                getAbstractDataCollection();
                            pollingData.setTimeStart(aemDataPointTimestampSeconds);
                            pollingData.setTimeStop(aemDataPointTimestampSeconds);
                            pollingData.setMoid(emrToPoll.getMoid());

                            // looks first to see if we have skipped any collection cycles and
                            // will then need to process "backfilled" historical data
                            processSkippedSensorPollingData(
                                emrToPoll,
                                isxcSensorID,
                                isxcSensorData.getUnits(),
                                sensorEMR,
                                aemDataPointTimestampSeconds,
                                isxcDataPointTimestampSeconds,
                                isxcSensorSOAPStub,
                                pollingDataList
                                );
                            
                            // process latest data points for physical sensors
                            processDataPoint(
                                emrToPoll,
                                isxcSensorValue,
                                sensorEMR.getSensorType(),
                                isxcSensorData.getUnits(),
                                isxcDataPointTimestampSeconds,
                                aemDataPointTimestampSeconds,
                                sensorEMR,
                                pollingDataList
                                );
                            
                            // now add any events that might be present as a state on the sensor
                            addISXCSensorEventsToPollingData(
                                emrToPoll,
                                pollingData,
                                isxcSensor.getISXCSensorState(),
                                sensorEMR
                                );
                            pollingDataList.add(pollingData);
                        }
                    }
                } // END OF: loop over the list of returned sensor data values
            }
        }
    }
    
    /**
     * Looks at individual sensors on an EMR representing a UPS to determine
     * if the individual values contain field-type data for the UPS EMR.
     * 
     * @param emrToPoll The access point representing the ISXC device being polled.
     * @param sensorDataSetArr The list of individual sensor data values for the
     *        ISXC UPS or rack manager. Should not be null.
     * @param isxcSensorIDToTypeMap A map of ISXC sensor IDs to the sensor type for all the
     *        sensor IDs in the sensor data set array. These sensors are the ones being monitored
     *        by ISXC.
     */
    private void processUPSFieldData(
        AccessPoint emrToPoll,
        ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] sensorDataSetArr,
        Hashtable<String, ISXCentralSensorService_v2_0Stub.ISXCSensorType> isxcSensorIDToTypeMap
        ) {
        
        // we're only going to change the UPS field values if we really have a UPS
        if ( emrToPoll.getType() == EnergyManagedResource.ResourceType.UPS ) {
            UPS isxcUPSOrRackManager = (UPS) emrToPoll;
            logger.log(Level.FINEST, "Processing field data for UPS EMR with name: "+isxcUPSOrRackManager.getName()+".");
            for ( int i=0; i<sensorDataSetArr.length; i++ ) {
                
                // get the sensor value for the given ISXCSensor...first try to
                // parse it to a value we can use in our model
                ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet sensorDataSet =
                    sensorDataSetArr[i];
                ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData =
                    sensorDataSet.getISXCSensorData();
                
                // find the corresponding ISXC sensor
                String isxcSensorID =
                    sensorDataSet.getISXCElementID();
                ISXCentralSensorService_v2_0Stub.ISXCSensorType isxcSensorType =
                    isxcSensorIDToTypeMap.get(isxcSensorID);
                if ( isxcSensorType != null ) {
                    
                    // see if the current data point represents a value that is storable
                    float isxcSensorValue =
                        parseISXCSensorValue(
                            isxcSensorData,
                            isxcUPSOrRackManager
                            );
                    if ( isxcSensorValue == ISXC_INVALID_SENSOR_VALUE ) {
                        
                        // log that we've received an invalid data point (something went wrong with the
                        // receipt of the data)
                        logger.log(Level.SEVERE, "Received invalid data point for UPS or rack manager with name: "+isxcUPSOrRackManager.getName()+".");
                    }
                    else if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.BATTERY_CAPACITY ) {
                        
                        // set the percentage of battery life left
                        isxcUPSOrRackManager.setBatteryLifePercent(isxcSensorValue);
                    }
                    else if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.BATTERY_TEMPERATURE ) {
                        
                        // convert to celsius if the temperature is not reported in celsius
                        String temperatureUnits =
                            isxcSensorData.getUnits();
                        if (
                            temperatureUnits != null
                            && !temperatureUnits.equalsIgnoreCase("Celsius")
                            ) {
                            
                            // assume the units are fahrenheit, and then do the conversion
                            isxcSensorValue =
                                (float) ( ( ( isxcSensorValue - 32.0 ) * 5.0 ) / 9.0 );
                        }
                        
                        // set the temperature of the battery
                        isxcUPSOrRackManager.setBatteryTemp(
                            (int) isxcSensorValue
                            );
                    }
                    else if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.RUN_TIME_REMAINING ) {
                        
                        // set the remaining battery time
                        isxcUPSOrRackManager.setBatteryTime(
                            (long) isxcSensorValue
                            );
                    }
                }
            }
        }
    }
    
    /**
     * Helper method to retrieve a list of alarms on the device and add them as events to the polling data
     * object.
     * 
     * @param emrToPoll The EMR for the ISXC being polled.
     * @param pollingData The data object representing the polling activity.
     * @param isxcAlarmsSOAPStub The stub for the ISXC alarm web services.
     */
    private void addISXCAlarmEventsToPollingData(
        AccessPoint emrToPoll,
        AbstractDataCollection pollingData,
        ISXCentralAlarmsService_v2_0Stub isxcAlarmsSOAPStub
        ) {
        if ( isxcAlarmsSOAPStub != null ) {
            
            // first retrieve the alarms for the ISXC device itself
            ISXCentralAlarmsService_v2_0Stub.ISXCAlarm[] alarmArr =
                null;
            String isxcID = emrToPoll.getUniqueID();
            try {
                
                // attempt to retrieve the alarms for this ISXC device
                ISXCentralAlarmsService_v2_0Stub.GetActiveAlarmsForDeviceRequestE deviceOuterRequest =
                    new ISXCentralAlarmsService_v2_0Stub.GetActiveAlarmsForDeviceRequestE();
                ISXCentralAlarmsService_v2_0Stub.GetActiveAlarmsForDeviceRequest deviceInnerRequest =
                    new ISXCentralAlarmsService_v2_0Stub.GetActiveAlarmsForDeviceRequest();
                deviceInnerRequest.setLocale(Locale.getDefault().toString());
                deviceInnerRequest.setISXCElementID(isxcID);
                // Sensor alarms are included here, so device alarms and the sensor state events
                // from pollPhysicalSensors can report the same condition.
                deviceInnerRequest.setExcludeSensorAlarms(false); // get alarms for sensors, too
                deviceOuterRequest.setGetActiveAlarmsForDeviceRequest(deviceInnerRequest);
                logger.log(Level.FINEST, "Retrieving alarms for EMR with name: "+emrToPoll.getName()+".");
                ISXCentralAlarmsService_v2_0Stub.GetActiveAlarmsForDeviceResponseE deviceOuterResponse =
                    isxcAlarmsSOAPStub.getActiveAlarmsForDevice(deviceOuterRequest);
                ISXCentralAlarmsService_v2_0Stub.GetActiveAlarmsForDeviceResponse deviceInnerResponse =
                    deviceOuterResponse.getGetActiveAlarmsForDeviceResponse();
                ISXCentralAlarmsService_v2_0Stub.ArrayOfISXCAlarm alarmArrayObj =
                    deviceInnerResponse.getArrayOfISXCAlarm();
                alarmArr = alarmArrayObj.getISXCAlarm();
            }
            catch (AlarmServiceFault asf) {
                logger.log(Level.SEVERE, "AlarmServiceFault caught while trying to retrieve alarms data for EMR with name: "+emrToPoll.getName()+" with ISXC ID: "+isxcID+": "+asf.toString());
            }
            catch (RemoteException rex) {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve alarms data for EMR with name: "+emrToPoll.getName()+" with ISXC ID: "+isxcID+": "+rex.toString());
            }
            
            // convert each alarm to an event and add it to the polling data set
            if ( alarmArr != null ) {
                
                // the alarm events are attached to the environment data object, which may
                // already have been defined
                EnvironmentData envData =
                    (EnvironmentData) pollingData.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                if ( envData == null ) {
                    envData = new EnvironmentData();
                    pollingData.addData(envData);
                }
                
                // convert each of the alarms to AEM and store them in the polling data object
                logger.log(Level.FINEST, "Retrieved alarms for EMR with name: "+emrToPoll.getName()+".");
                for ( int i=0; i<alarmArr.length; i++ ) {
                    ISXCentralAlarmsService_v2_0Stub.ISXCAlarm isxcAlarm =
                        alarmArr[i];
                    ISXCentralAlarmsService_v2_0Stub.ISXCAlarmState isxcAlarmState =
                        isxcAlarm.getISXCAlarmState();
                    String alarmText =
                        isxcAlarm.getDescription();
                    // Only RESOLVED maps to a resolution event; every other state is reported as
                    // an alert.
                    EventData.Category alarmState =
                        ( isxcAlarmState == ISXCentralAlarmsService_v2_0Stub.ISXCAlarmState.RESOLVED ) ?
                        EventData.Category.RESOLUTION :
                        EventData.Category.ALERT;
                    // Severities missing from the map yield a null event severity.
                    EventData.Severity alarmSeverity =
                        isxcAlarmToAEMEventSeverityMap_m.get(
                            isxcAlarm.getISXCAlarmSeverity()
                            );
                    EventData alarmEvent =
                        new EventData(
                            null,
                            alarmState,
                            alarmSeverity,
                            true,
                            envData.getAbstractDataType()
                            );
                    alarmEvent.setEventText(alarmText);
                    alarmEvent.setMoid(emrToPoll.getMoid());
                    envData.addEvent(alarmEvent);
                }
            }
        }
    }

    /**
     * Looks first to see if we have skipped any collection cycles and will then need to process
     * "backfilled" historical data. Gets the historical data between the last time we received a
     * valid collection and the current collection cycle.
     * 
     * @param emrToPoll The EMR being polled.
     * @param isxcSensorID ID of the ISXC sensor corresponding to the physical
     *        sensor EMR.
     * @param isxcUnitsString Units corresponding to the current sensor data point
     *        value.
     * @param sensorEMR The EMR representing the physical sensor for which the
     *        data should be ingested.
     * @param aemDataPointTimestampSeconds The AEM timestamp of the current collection cycle.
     * @param isxcDataPointTimestampSeconds The ISXC timestamp for the new data point
     *        for sensorEMR being processed; history is pulled up to this time.
     * @param isxcSensorSOAPStub The SOAP stub to use to pull any historical
     *        data values from ISXC.
     * @param pollingDataList The list to add any polling data to that is created as a result
     *        of processing the historical data.
     */
    private void processSkippedSensorPollingData(
        AccessPoint emrToPoll,
        String isxcSensorID,
        String isxcUnitsString,
        PhysicalSensor sensorEMR,
        int aemDataPointTimestampSeconds,
        int isxcDataPointTimestampSeconds,
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        List<AbstractDataCollection> pollingDataList
        ) {
        
        // make the call to the ISXC for the historical data collected between the last
        // data point and the current one
        int lastISXCDataPointTimestampSeconds =
            sensorEMR.getTimeLastRefreshed();
        // These values must be read before any processDataPoint call, because processDataPoint
        // overwrites both timestamps on the sensor.
        int lastAEMDataPointTimestampSeconds =
            sensorEMR.getTimeLastPolled();
        ISXCentralSensorService_v2_0Stub.ISXCSensorData[] isxcHistoricalSensorDataArr =
            retrieveTimeWindowBasedData(
                emrToPoll,
                sensorEMR,
                isxcSensorID,
                isxcDataPointTimestampSeconds,
                isxcSensorSOAPStub,
                TimeWindowDataType.HISTORICAL
            );
        
        // sort the polling data in ascending order so it gets processed from oldest
        // to newest
        isxcHistoricalSensorDataArr =
            sortISXCTimeWindowData(
                emrToPoll,
                isxcHistoricalSensorDataArr
                );
        
        // now start going through all of the historical data
        if (
            isxcHistoricalSensorDataArr != null &&
            isxcHistoricalSensorDataArr.length > 0
            ) {
            logger.log(Level.FINEST, "Retrieved historical data for sensor with name: "+sensorEMR.getName()+" on EMR with name: "+emrToPoll.getName()+".");
            int numHistoricalPoints =
                isxcHistoricalSensorDataArr.length;
            for ( int j=0; j<numHistoricalPoints; j++ ) {
                ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcHistoricalSensorData =
                    isxcHistoricalSensorDataArr[j];
                int isxcHistoricalSensorDataPointTimestampSeconds =
                    getISXCTimestampForData(isxcHistoricalSensorData);
                
                // verify that the timestamp is one that would correspond to a poll
                if (
                    isxcHistoricalSensorDataPointTimestampSeconds > lastISXCDataPointTimestampSeconds &&
                    isxcHistoricalSensorDataPointTimestampSeconds < isxcDataPointTimestampSeconds
                    ) {
                    
                    // NOTE: we need to map the ISXC timestamp to the AEM timestamp, to do that,
                    // subtract the last ISXC timestamp from it and then add the result back to the last
                    // AEM timestamp
                    int aemHistoricalDataPointTimestamp =
                        ( isxcHistoricalSensorDataPointTimestampSeconds - lastISXCDataPointTimestampSeconds ) +
                        lastAEMDataPointTimestampSeconds;
                    
                    // handle the data in the same way that we deal with any other data point gathered
                    // by AEM
                    float isxcSensorValue =
                        parseISXCSensorValue(
                            isxcHistoricalSensorData,
                            sensorEMR
                            );
                    if ( isxcSensorValue == ISXC_INVALID_SENSOR_VALUE ) {
                        
                        // log that we've received an invalid data point (something went wrong with the
                        // receipt of the data)
                        logger.log(Level.SEVERE, "Received invalid historical data point for sensor with name: "+sensorEMR.getName()+" on EMR with name: "+emrToPoll.getName()+".");
                    }
                    else {
                        // Passing the current ISXC timestamp here means each backfilled point
                        // stamps the sensor's last-refreshed time as the newest one, not the
                        // historical one.
                        processDataPoint(
                            emrToPoll,
                            isxcSensorValue,
                            sensorEMR.getSensorType(),
                            isxcUnitsString,
                            isxcDataPointTimestampSeconds,
                            aemHistoricalDataPointTimestamp,
                            sensorEMR,
                            pollingDataList
                            );
                    }
                }
            }
        }
    }

    /**
     * Takes the data point from ISXC and puts into a AbstractDataCollection...some units normalization
     * is required for this specific AEM representation. Effects the following operations as necessary:
     * <ul>
     * <li>stores the value to an appropriate instance of AbstractData as one of its fields, the
     *      representation of which is determined by the incoming sensor type</li>
     * <li>for sensors, stores the new value to the last value field of the sensor's resource</li>
     * <li>converts current to power using the sensor's power factor and voltage values</li>
     * <li>stores the new last refreshed point in ISXC time to the EMR object</li>
     * <li>stores the new last polled point in AEM time to the EMR object</li>
     * </ul>
     * 
     * @param emrToPoll The EMR being polled; used to determine the type of AbstractData to use for containment
     *        of a current-based data point.
     * @param dataValue The incoming value to use.
     * @param aemSensorType The AEM sensor type of the sensor to which the incoming value is
     *        associated. This determines the units the incoming value represents.
     * @param isxcUnitsString The temperature units of the incoming data value. If null, the given
     *        dataValue is assumed to already be in the correct units.
     * @param isxcDataPointTimestampSeconds The ISXC timestamp to store as the "last refreshed" time
     *        of the EMR.
     * @param aemDataPointTimestampSeconds The AEM timestamp to use for the data point being
     *        ingested, stored as the "last polled" time of the EMR.
     * @param dataPointEMR The EMR for which the incoming dataValue was recorded.
     * @param pollingDataList The list of polling data to which the new data point is added.
     */
    private void processDataPoint(
        AccessPoint emrToPoll,
        float dataValue,
        PhysicalSensor.SensorType aemSensorType,
        String isxcUnitsString,
        int isxcDataPointTimestampSeconds,
        int aemDataPointTimestampSeconds,
        EnergyManagedResource dataPointEMR,
        List<AbstractDataCollection> pollingDataList
        ) {
        
        logger.log(
            Level.FINEST,
            "Processing data point with type: "+aemSensorType+" and value: "+dataValue+" for EMR with name: "+dataPointEMR.getName()+"."
            );
        
        // first define the data object that will be used to store value at this point
        // in time to correspond with this particular data point; one polling data
        // object is created per data point
        AbstractDataCollection pollingData =
            getAbstractDataCollection();
        // Start and stop are both the AEM time of the data point, so each point is stored as its
        // own one-point collection.
        pollingData.setTimeStart(aemDataPointTimestampSeconds);
        pollingData.setTimeStop(aemDataPointTimestampSeconds);

        // handle all the different possible field types, normalizing the value to the
        // units used by the AEM model
        
        // current
        if ( aemSensorType == PhysicalSensor.SensorType.TYPE_CURRENT ) {
            
            logger.log(
                Level.FINEST,
                "Converting current sensor value to power for EMR with name: "+dataPointEMR.getName()+"."
                );
            
            // get the voltage and power factor to use to calculate power from current
            PhysicalSensor sensor =
                (PhysicalSensor)dataPointEMR;
            double voltage =
                sensor.getVoltage();
            double powerFactor =
                sensor.getPowerFactor();

            // calculate power using watts
            double convertedWatts =
                dataValue * voltage * powerFactor;
            AbstractData data = new ACPowerDataOut();
            if(emrToPoll.getType() == EnergyManagedResource.ResourceType.METERING_UNIT) {
                data = new ACPowerData();
            }
            ((PowerData)(Object)data).setAvgPower((float)convertedWatts);
            
            pollingData.addData(data);
        }
        
        // humidity
        else if ( aemSensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY ) {
            EnvironmentData envData = new EnvironmentData();
            envData.setHumidityPercentage( dataValue );
            pollingData.addData(envData);
        }
        
        // temperature
        else if ( aemSensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE ) {
            EnvironmentData envData = new EnvironmentData();
            
            // convert to celsius if the temperature is not reported in celsius
            if (
                isxcUnitsString != null
                && !isxcUnitsString.equalsIgnoreCase("Celsius")
                ) {
                
                // assume the units are fahrenheit, and then do the conversion
                dataValue =
                    (float) ( ( ( dataValue - 32.0 ) * 5.0 ) / 9.0 );
            }
            
            envData.setAmbientTemp(
                dataValue
            );
            pollingData.addData(envData);
        }
        
        // dew point
        else if ( aemSensorType == PhysicalSensor.SensorType.TYPE_DEW_POINT ) {
            EnvironmentData envData = new EnvironmentData();
            envData.setDewPoint(dataValue);
            pollingData.addData(envData);
        }
        
        // power (kW)
        else if ( aemSensorType == PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION ) {
            ACPowerData powerData = new ACPowerData();
            // kW is converted to W, e.g. 1.2 becomes 1200. Because the scaled value is assigned
            // back, the sensor's last value below is also stored in watts.
            dataValue *= 1000;
            powerData.setAvgPower(dataValue);
            pollingData.addData(powerData);
        }
        
        // power production
        else if ( aemSensorType == PhysicalSensor.SensorType.TYPE_POWER_PRODUCTION ) {
            ACPowerDataOut powerData = new ACPowerDataOut();
            powerData.setAvgPower(dataValue);
            pollingData.addData(powerData);
        }
        
        // set the polled value on sensor EMRs
        if ( dataPointEMR.getType() == EnergyManagedResource.ResourceType.SENSOR ) {
            PhysicalSensor sensor =
                (PhysicalSensor)dataPointEMR;
            sensor.setLastValue(dataValue);
        }
        
        // set the AEM and ISXC timestamps for time by which this data value was created
        dataPointEMR.setTimeLastPolled(aemDataPointTimestampSeconds);
        dataPointEMR.setTimeLastRefreshed(isxcDataPointTimestampSeconds);
        
        // associate the new polled data with the EMR and add that to the
        // list to pass back to the engine
        pollingData.setMoid(dataPointEMR.getMoid());
        pollingDataList.add(pollingData);
    }
    
    /**
     * Converts the state of an ISXC sensor to a one-shot event.
     * 
     * @param emrToPoll The EMR being polled.
     * @param pollingData The data object representing the polling activity.
     * @param isxcSensorState State from a polled physical sensor.
     * @param sensorEMR The EMR represent the physical sensor which was polled.
     */
    private void addISXCSensorEventsToPollingData(
        AccessPoint emrToPoll,
        AbstractDataCollection pollingData,
        ISXCentralSensorService_v2_0Stub.ISXCSensorState isxcSensorState,
        PhysicalSensor sensorEMR
        ) {
        EventData sensorWarningEvent = null;
        String[] eventSubstitutionText = new String[] {
            sensorEMR.getName(),
            emrToPoll.getName()
        };
        
        // try to convert any state that has a corresponding AEM event
        if ( isxcSensorState == ISXCentralSensorService_v2_0Stub.ISXCSensorState.WARNING ) {
            sensorWarningEvent =
                EventDataDefaults.getEventData("ISXC_SENSOR_WARNING_STATE");
            sensorWarningEvent.setMoid(sensorEMR.getMoid());
            sensorWarningEvent.setTextSubstitutionVariables(eventSubstitutionText);
            ACPowerData eventData = new ACPowerData();
            eventData.addEvent(sensorWarningEvent);
            pollingData.addData(eventData);
        }
        else if (
            isxcSensorState == ISXCentralSensorService_v2_0Stub.ISXCSensorState.ERROR ||
            isxcSensorState == ISXCentralSensorService_v2_0Stub.ISXCSensorState.CRITICAL
            ) {
            sensorWarningEvent =
                EventDataDefaults.getEventData("ISXC_SENSOR_ERROR_STATE");
            sensorWarningEvent.setMoid(sensorEMR.getMoid());
            sensorWarningEvent.setTextSubstitutionVariables(eventSubstitutionText);
            ACPowerData eventData = new ACPowerData();
            eventData.addEvent(sensorWarningEvent);
            pollingData.addData(eventData);
        }
        else if ( isxcSensorState == ISXCentralSensorService_v2_0Stub.ISXCSensorState.UNKNOWN ) {
            sensorWarningEvent =
                EventDataDefaults.getEventData("ISXC_SENSOR_UNKNOWN_STATE");
            sensorWarningEvent.setMoid(sensorEMR.getMoid());
            sensorWarningEvent.setTextSubstitutionVariables(eventSubstitutionText);
            ACPowerData eventData = new ACPowerData();
            eventData.addEvent(sensorWarningEvent);
            pollingData.addData(eventData);
        }
        else if (
            isxcSensorState == ISXCentralSensorService_v2_0Stub.ISXCSensorState.DISCONNECTED_FAILURE ||
            isxcSensorState == ISXCentralSensorService_v2_0Stub.ISXCSensorState.DISCONNECTED_OK
            ) {
            sensorWarningEvent =
                EventDataDefaults.getEventData("ISXC_SENSOR_DISCONNECTED_STATE");
            sensorWarningEvent.setMoid(sensorEMR.getMoid());
            sensorWarningEvent.setTextSubstitutionVariables(eventSubstitutionText);
            ACPowerData eventData = new ACPowerData();
            eventData.addEvent(sensorWarningEvent);
            pollingData.addData(eventData);
        }
    }

    /**
     * Helper method that handles the processing of the given list of polled ISXC sensor data
     * objects into the power and environment data of the polling data object.
     * 
     * @param emrToPoll The access point representing the ISXC device being polled.
     * @param isxcSensorDataSetArr The array to process.
     * @param isxcSensorIDToTypeMap A map of ISXC sensor IDs to the sensor type for all the
     *        sensor IDs in the sensor data set array. These sensors are the ones being monitored
     *        by ISXC.
     * @param isxcSensorSOAPStub Object on which web service calls can now be made.
     * @param pollingData The data object representing the polling activity.
     * @param isxcSensorDataToDataValueTypeMap Map that tells which sensor data objects hold
     *        minimum or maximum values. Sensor data objects not in the map hold average values.
     */
    protected void processEMRPollingData(
        AccessPoint emrToPoll,
        ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] isxcSensorDataSetArr,
        Hashtable<String, ISXCentralSensorService_v2_0Stub.ISXCSensorType> isxcSensorIDToTypeMap,
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        AbstractDataCollection pollingData,
        Hashtable<ISXCentralSensorService_v2_0Stub.ISXCSensorData, DataValueType> isxcSensorDataToDataValueTypeMap
        ) {
        
        // track which of the power and temperature values have already been stored
        ACPowerDataOut powerData =
            new ACPowerDataOut();
        // The power object is added before any values are known, so every collection handled here
        // carries an ACPowerDataOut, possibly with no values set.
        pollingData.addData(powerData);
        boolean storedTotalPower = false;
        boolean storedMinPower = false;
        boolean storedMaxPower = false;
        boolean storedAmbientTemp = false;
        for ( int i=0; i<isxcSensorDataSetArr.length; i++ ) {
            
            // get the sensor value for the given ISXCSensor...first try to
            // parse it to a value we can use in our model
            ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet isxcSensorDataSet =
                isxcSensorDataSetArr[i];
            ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData =
                isxcSensorDataSet.getISXCSensorData();
            
            // find the corresponding ISXC sensor
            String isxcSensorID =
                isxcSensorDataSet.getISXCElementID();
            ISXCentralSensorService_v2_0Stub.ISXCSensorType isxcSensorType =
                isxcSensorIDToTypeMap.get(isxcSensorID);

            // parse the value based on the incoming ISXC value/data type
            float isxcSensorValue =
                parseISXCSensorValue(
                    isxcSensorData,
                    emrToPoll
                    );
            if ( isxcSensorValue == ISXC_INVALID_SENSOR_VALUE ) {
                
                // log that we've received an invalid data point (something went wrong with the
                // receipt of the data)
                logger.log(Level.SEVERE, "Received invalid data point for EMR with name: "+emrToPoll.getName()+".");
            }
            else {
                
                // total power sensors
                if ( 
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_POWER_TOTAL_WATTS ||
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.POWER_TOTAL_KW ||
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.SYSTEM_OUTPUT_POWER_TOTAL
                    ) {
                    
                    // normalize kW to W if necessary
                    if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.POWER_TOTAL_KW ) {
                        // POWER_TOTAL_KW is in kilowatts. For example, 2.5 kW becomes 2500 W, so
                        // all three total-power types are stored in watts.
                        isxcSensorValue *= 1000;
                    }
                    
                    DataValueType sensorDataValueType =
                        isxcSensorDataToDataValueTypeMap.get(isxcSensorData);
                    if ( sensorDataValueType != null ) {
                        
                        // store min and max values as the min and max power
                        if ( sensorDataValueType == DataValueType.MINIMUM ) {
                            if ( storedMinPower ) {
                                logger.log(Level.WARNING, "Overwriting min power value for EMR with name: "+emrToPoll.getName()+".");
                            } 
                            powerData.setMinPower( isxcSensorValue );
                            storedMinPower = true;
                        }
                        else {
                            if ( storedMaxPower ) {
                                logger.log(Level.WARNING, "Overwriting max power value for EMR with name: "+emrToPoll.getName()+".");
                            }
                            powerData.setMaxPower( isxcSensorValue );
                            storedMaxPower = true;
                        }
                    }
                    else {
                        
                        // store the total power into the power data object
                        if ( storedTotalPower ) {
                            logger.log(Level.WARNING, "Overwriting total power value for EMR with name: "+emrToPoll.getName()+".");
                        }
                        powerData.setAvgPower( isxcSensorValue );
                        storedTotalPower = true;
                    }
                }
                
                // humidity
                else if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.RETURN_AIR_HUMIDITY ) {
                    
                    // the return air humidity is stored as the humidity of the environment data
                    EnvironmentData envData =
                        (EnvironmentData) pollingData.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                    if ( envData == null ) {
                        envData = new EnvironmentData();
                        pollingData.addData(envData);
                    }
                    
                    // only change the stored humidity value if the incoming data point is
                    // higher than any previously seen humidity value in set
                    float existingSensorValue =
                        0;
                    Float existingHumidity =
                        envData.getHumidityPercentage();
                    if ( existingHumidity != null ) {
                        existingSensorValue =
                            existingHumidity.floatValue();
                    }
                    // Humidity starts the comparison at 0, so the highest value in the set is kept
                    // and values of 0 or below are never stored.
                    if ( isxcSensorValue > existingSensorValue ) {
                        envData.setHumidityPercentage(isxcSensorValue);
                    }
                }
                
                // supply air temp, stored as exhaust temp
                else if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.SUPPLY_AIR_TEMPERATURE ) {
                    
                    EnvironmentData envData =
                        (EnvironmentData) pollingData.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                    if ( envData == null ) {
                        envData = new EnvironmentData();
                        pollingData.addData(envData);
                    }
                    
                    // convert to celsius if the temperature is not reported in celsius
                    String temperatureUnits =
                        isxcSensorData.getUnits();
                    if (
                        temperatureUnits != null
                        && !temperatureUnits.equalsIgnoreCase("Celsius")
                        ) {
                        
                        // assume the units are fahrenheit, and then do the conversion
                        isxcSensorValue =
                            (float) ( ( ( isxcSensorValue - 32.0 ) * 5.0 ) / 9.0 );
                    }
                    
                    // only change the stored temperature value if the incoming data point is
                    // higher than any previously seen temperature value in set
                    float existingSensorValue =
                        0;
                    Float existingExhaustTemp =
                        envData.getExhaustTemp();
                    if ( existingExhaustTemp != null ) {
                        existingSensorValue = existingExhaustTemp.floatValue();
                    }
                    if ( isxcSensorValue > existingSensorValue ) {
                        envData.setExhaustTemp( isxcSensorValue );
                    }
                }
                
                // ambient temp
                else if (
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.RETURN_AIR_TEMPERATURE ||
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.LOWER_INLET_TEMPERATURE ||
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.MIDDLE_INLET_TEMPERATURE ||
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.UPPER_INLET_TEMPERATURE
                    ) {
                    
                    // once the return air temp has been stored, skip any further ambient temperatures
                    if ( !storedAmbientTemp ) {
                        EnvironmentData envData =
                            (EnvironmentData) pollingData.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                        if ( envData == null ) {
                            envData = new EnvironmentData();
                            pollingData.addData(envData);
                        }
                        
                        // convert to celsius if the temperature is not reported in celsius
                        String temperatureUnits =
                            isxcSensorData.getUnits();
                        if (
                            temperatureUnits != null
                            && !temperatureUnits.equalsIgnoreCase("Celsius")
                            ) {
                            
                            // assume the units are fahrenheit, and then do the conversion
                            isxcSensorValue =
                                (float) ( ( ( isxcSensorValue - 32.0 ) * 5.0 ) / 9.0 );
                        }
                        
                        // only change the stored temperature value if the incoming data point is
                        // higher than any previously seen temperature value in set
                        float existingSensorValue =
                            0;
                        Float existingAmbientTemp =
                            envData.getAmbientTemp();
                        if ( existingAmbientTemp != null ) {
                            existingSensorValue = existingAmbientTemp.floatValue();
                        }
                        if ( isxcSensorValue > existingSensorValue ) {
                            envData.setAmbientTemp( isxcSensorValue );
                        }
                        if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.RETURN_AIR_TEMPERATURE ) {
                            storedAmbientTemp = true;
                        }
                    }
                    else {
                        logger.log(
                            Level.FINEST,
                            "Skipping ISXC ambient temperature sensor for EMR with name: "+emrToPoll.getName()+" because an ambient temperature value has already been stored."
                            );
                    }
                }
            }
        }
        
        // if no total power value was found, calculate one from the contributing
        // power sensors
        if ( !storedTotalPower ) {
            logger.log(
                Level.FINEST,
                "Aggregating total power for EMR with name: "+emrToPoll.getName()+"."
                );
            float calculatedPower =
                calculateAggregatedPower(
                    emrToPoll,
                    isxcSensorDataSetArr,
                    isxcSensorIDToTypeMap
                );
            if ( calculatedPower != UNINITIALIZED_FLOAT_VALUE ) {
                powerData.setAvgPower(calculatedPower);
            }
        }
    }
    
    /**
     * Retrieves the historical or min/max data of the device's sensors since the last poll and
     * processes it into polling data objects, one per point in time.
     * 
     * @param emrToPoll The EMR being polled.
     * @param isxcSensorDataSetArr The latest sensor data of the sensors to retrieve data for.
     * @param aemDataPointTimestampSeconds The AEM time of the current poll.
     * @param isxcSensorIDToTypeMap A map of ISXC sensor IDs to the sensor type for all the
     *        sensor IDs in the sensor data set array. These sensors are the ones being monitored
     *        by ISXC.
     * @param isxcSensorSOAPStub Object on which web service calls can now be made; this stub
     *        is used to retrieve historical and min/max values.
     * @param pollingDataList The list of polling data to which the new data points are added.
     * @param historicalOrMinMaxData The types of time windows to collect.
     */
    protected void processTimeWindowBasedPollingData(
        AccessPoint emrToPoll,
        ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] isxcSensorDataSetArr,
        int aemDataPointTimestampSeconds,
        Hashtable<String, ISXCentralSensorService_v2_0Stub.ISXCSensorType> isxcSensorIDToTypeMap,
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        List<AbstractDataCollection> pollingDataList,
        TimeWindowDataType historicalOrMinMaxData
        ) {
        
        // if we haven't polled before, then we can't track back
        int aemPollingIntervalMins =
            emrToPoll.getPollingInterval();
        int lastISXCDataPointTimestampSeconds =
            emrToPoll.getTimeLastRefreshed();
        int lastAEMDataPointTimestampSeconds =
            emrToPoll.getTimeLastPolled();
        // Both timestamps must be set. On the first poll of a device they are still -1, so there
        // is no window to look back into and nothing is requested.
        if (
            lastISXCDataPointTimestampSeconds != UNINITIALIZED_INT_VALUE &&
            lastAEMDataPointTimestampSeconds != UNINITIALIZED_INT_VALUE
            ) {
            logger.log(
                Level.FINEST,
                "Retrieving time window based polling data for EMR with name: "+emrToPoll.getName()+"."
                );
            
            // the end of the time window is one polling interval after the last data point
            // NOTE: subtract 1 from the timestamp so that the data point of the current
            //       polling instant is not included
            int isxcDataPointTimestampSeconds =
                lastISXCDataPointTimestampSeconds +
                ( aemPollingIntervalMins * 60 ) -
                1;
                
            // maps used to group the retrieved data points by their ISXC timestamp
            Hashtable<String, ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensorData>> isxcTimestampToSensorDataArrMap =
                new Hashtable<String, ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensorData>>();
            Hashtable<String, String> isxcTimestampToAEMTimestampMap =
                new Hashtable<String, String>();
            Hashtable<ISXCentralSensorService_v2_0Stub.ISXCSensorData, String> isxcSensorDataToIDMap =
                new Hashtable<ISXCentralSensorService_v2_0Stub.ISXCSensorData, String>();
            Hashtable<ISXCentralSensorService_v2_0Stub.ISXCSensorData, DataValueType> isxcSensorDataToDataValueTypeMap =
                new Hashtable<ISXCentralSensorService_v2_0Stub.ISXCSensorData, DataValueType>();
            for ( int i=0; i<isxcSensorDataSetArr.length; i++ ) {
                ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet isxcSensorDataSet =
                    isxcSensorDataSetArr[i];
                String isxcSensorID =
                    isxcSensorDataSet.getISXCElementID();
                
                // historical data is requested for every sensor; min/max data only for
                // the total power sensors
                boolean requestDataForSensor =
                    true;
                // Min/max is requested only for total-power sensors, because processEMRPollingData
                // uses the DataValueType map only in its total-power branch.
                if ( historicalOrMinMaxData == TimeWindowDataType.MIN_MAX ) {
                    requestDataForSensor =
                        false;
                    ISXCentralSensorService_v2_0Stub.ISXCSensorType isxcSensorType =
                        isxcSensorIDToTypeMap.get(isxcSensorID);
                    if ( 
                        isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_POWER_TOTAL_WATTS ||
                        isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.POWER_TOTAL_KW ||
                        isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.SYSTEM_OUTPUT_POWER_TOTAL
                        ) {
                        requestDataForSensor =
                            true;
                    }
                }
                if ( requestDataForSensor == true ) {
                    ISXCentralSensorService_v2_0Stub.ISXCSensorData[] isxcDataPointArr =
                        retrieveTimeWindowBasedData(
                            emrToPoll,
                            emrToPoll,
                            isxcSensorID,
                            isxcDataPointTimestampSeconds,
                            isxcSensorSOAPStub,
                            historicalOrMinMaxData 
                            );
                    int numDataPoints =
                        ( isxcDataPointArr != null ) ? isxcDataPointArr.length : 0;
                    if ( numDataPoints > 0 ) {
                        
                        logger.log(Level.FINEST, "Retrieved time window based polling data for EMR with name: "+emrToPoll.getName()+".");
                        
                        // now dispatch each of the data points into the time window for
                        // which they are best applied
                        for ( int j=0; j<numDataPoints; j++ ) {
                            ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData =
                                isxcDataPointArr[j];
                            
                            // remember which sensor this data point came from
                            isxcSensorDataToIDMap.put(
                                isxcSensorData,
                                isxcSensorID
                                );
                            
                            // see where this point fits in to the list of time windows
                            int isxcSensorDataTimestampSeconds =
                                getISXCTimestampForData(isxcSensorData);
                            String isxcTimestampKey =
                                isxcSensorDataTimestampSeconds+"";
                            
                            // verify that the timestamp is one that would correspond to a poll
                            if (
                                isxcSensorDataTimestampSeconds > lastISXCDataPointTimestampSeconds &&
                                isxcSensorDataTimestampSeconds < isxcDataPointTimestampSeconds
                                ) {

                                // NOTE: we need to map the ISXC timestamp to the AEM timestamp, to do that,
                                // subtract the last ISXC timestamp from it and then add the result back to the last
                                // AEM timestamp
                                int aemSensorDataTimestamp =
                                    ( isxcSensorDataTimestampSeconds - lastISXCDataPointTimestampSeconds ) +
                                    lastAEMDataPointTimestampSeconds;
        
                                // record the latest AEM timestamp for this ISXC timestamp
                                String aemTimestampStr =
                                    isxcTimestampToAEMTimestampMap.get(isxcTimestampKey);
                                // Several sensors can share one ISXC second. The largest mapped
                                // AEM time wins; since the offset mapping is the same for all of
                                // them, the values are normally equal.
                                if (
                                    aemTimestampStr == null ||
                                    ( aemSensorDataTimestamp > Integer.parseInt(aemTimestampStr) )
                                    ) {
                                    isxcTimestampToAEMTimestampMap.put(
                                        isxcTimestampKey,
                                        aemSensorDataTimestamp+""
                                        );
                                }
                                
                                // add the sensor data to the list for its timestamp
                                ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensorData> isxcTimestampSensorList =
                                    isxcTimestampToSensorDataArrMap.get(isxcTimestampKey);
                                if ( isxcTimestampSensorList == null ) {
                                    isxcTimestampSensorList =
                                        new ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensorData>();
                                    isxcTimestampToSensorDataArrMap.put(
                                        isxcTimestampKey,
                                        isxcTimestampSensorList
                                        );
                                }
                                isxcTimestampSensorList.add(isxcSensorData);
                            }
                        }
                        
                        // record the min/max data; the lower of the two values is the minimum
                        // and the other one the maximum
                        if (
                            historicalOrMinMaxData == TimeWindowDataType.MIN_MAX &&
                            numDataPoints == 2
                            ) {
                            
                            logger.log(
                                Level.FINEST,
                                "Organizing min/max data for EMR: "+emrToPoll.getName()+"."
                                );
                            
                            ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData1 =
                                isxcDataPointArr[0];
                            ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData2 =
                                isxcDataPointArr[1];
                            float isxcSensorValue1 =
                                parseISXCSensorValue(
                                    isxcSensorData1,
                                    emrToPoll
                                );
                            float isxcSensorValue2 =
                                parseISXCSensorValue(
                                    isxcSensorData2,
                                    emrToPoll
                                );
                            if ( isxcSensorValue1 < isxcSensorValue2 ) {
                                isxcSensorDataToDataValueTypeMap.put(
                                    isxcSensorData1,
                                    DataValueType.MINIMUM
                                    );
                                isxcSensorDataToDataValueTypeMap.put(
                                    isxcSensorData2,
                                    DataValueType.MAXIMUM
                                    );
                            }
                            else {
                                isxcSensorDataToDataValueTypeMap.put(
                                    isxcSensorData2,
                                    DataValueType.MINIMUM
                                    );
                                isxcSensorDataToDataValueTypeMap.put(
                                    isxcSensorData1,
                                    DataValueType.MAXIMUM
                                    );
                            }
                        }
                    }
                }
            }
            
            // now process the data grouped at each of the points in time
            logger.log(Level.FINEST, "Processing time window based polling data for EMR with name: "+emrToPoll.getName()+".");
            Iterator<String> isxcSensorDataIterator =
                isxcTimestampToSensorDataArrMap.keySet().iterator();
            // Hashtable iteration order is unspecified, so the time-window collections are added
            // in no particular time order.
            while ( isxcSensorDataIterator.hasNext() ) {
                
                // get the isxc timestamp for the current data and then grab the
                // data value set associated to that exact point in time
                String isxcTimestampKey =
                    isxcSensorDataIterator.next();
                ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensorData> isxcTimeWindowBasedSensorDataList =
                    isxcTimestampToSensorDataArrMap.get(isxcTimestampKey);
                
                // make sure this data object is time bounded for the time for which the
                // data values represent
                AbstractDataCollection pollingData =
                    getAbstractDataCollection();
                String aemTimestampStr =
                    isxcTimestampToAEMTimestampMap.get(isxcTimestampKey);
                int aemTimestampSeconds =
                    Integer.parseInt(aemTimestampStr);
                int pollingStartTimeSeconds =
                    aemTimestampSeconds;
                int pollingStopTimeSeconds =
                    aemTimestampSeconds;
                
                // min/max data covers the whole window from the last poll to the current one
                if ( historicalOrMinMaxData == TimeWindowDataType.MIN_MAX ) {
                    pollingStartTimeSeconds =
                        lastAEMDataPointTimestampSeconds;
                    pollingStopTimeSeconds =
                        aemDataPointTimestampSeconds;
                }
                pollingData.setTimeStart(pollingStartTimeSeconds);
                pollingData.setTimeStop(pollingStopTimeSeconds);
                pollingData.setMoid(emrToPoll.getMoid());
                
                // verify we've got something to process
                if (
                    isxcTimeWindowBasedSensorDataList != null &&
                    !isxcTimeWindowBasedSensorDataList.isEmpty()
                    ) {
                    
                    // recombine the sensor data objects for this point in time with their
                    // sensor IDs into an array of data sets
                    ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] isxcTimeWindowBasedSensorDataSetArr =
                        new ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[isxcTimeWindowBasedSensorDataList.size()];
                    for ( int i=0; i<isxcTimeWindowBasedSensorDataList.size(); i++ ) {
                        
                        // create the new data set object and populate the sensor data and associated
                        // ISXC sensor ID
                        ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet isxcTimeWindowBasedSensorDataSet =
                        new ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet();
                        ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcTimeWindowBasedSensorData =
                            isxcTimeWindowBasedSensorDataList.get(i);
                        isxcTimeWindowBasedSensorDataSet.setISXCSensorData(isxcTimeWindowBasedSensorData);
                        isxcTimeWindowBasedSensorDataSet.setISXCElementID(
                            isxcSensorDataToIDMap.get(
                                isxcTimeWindowBasedSensorData
                                )
                        );
                        isxcTimeWindowBasedSensorDataSetArr[i] =
                            isxcTimeWindowBasedSensorDataSet;
                    }
                        
                    // carry out the processing of this sensor data using the same code that the
                    // primary data processing handler uses
                    processEMRPollingData(
                        emrToPoll,
                        isxcTimeWindowBasedSensorDataSetArr,
                        isxcSensorIDToTypeMap,
                        isxcSensorSOAPStub,
                        pollingData,
                        isxcSensorDataToDataValueTypeMap
                        );
                    
                    // don't forget to add the data point to the list that will return all data!
                    pollingDataList.add(
                        pollingData
                    );
                }
            }
        }
    }
 
    /**
     * Provides the ability to retrieve historical or min/max data for a given ISXCentral sensor, as
     * an array of ISXCSensorData objects.
     * 
     * @param emrToPoll The EMR being polled; used for log output.
     * @param dataPointEMR The EMR whose "lastRefreshed" timestamp starts the time window.
     * @param isxcSensorID The ISXCentral-provided ID of the sensor for which to obtain
     *        the data.
     * @param isxcDataPointTimestampSeconds ISXCentral timestamp that ends the time window.
     * @param isxcSensorSOAPStub The sensor stub to use to communicate with the ISXCentral.
     * @param historicalOrMinMaxData indicator as to whether or not to get historical or min/max data
     * 
     * @return The data points ordered by their timestamps; null if there are none.
     */
    protected ISXCentralSensorService_v2_0Stub.ISXCSensorData[] retrieveTimeWindowBasedData(
        AccessPoint emrToPoll,
        EnergyManagedResource dataPointEMR,
        String isxcSensorID,
        int isxcDataPointTimestampSeconds,
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        TimeWindowDataType historicalOrMinMaxData
        ) {
        ISXCentralSensorService_v2_0Stub.ISXCSensorData[] rc = null;
        logger.log(Level.FINEST, "Retrieving time window based data for EMR with name: "+dataPointEMR.getName()+".");
        
        // get the last time the EMR was refreshed; if we actually have one, then query ISXC
        int lastISXCDataPointTimestampSeconds =
            dataPointEMR.getTimeLastRefreshed();
        // A sensor that has never been refreshed is not queried at all, so the first poll gets no
        // history.
        if ( lastISXCDataPointTimestampSeconds != UNINITIALIZED_INT_VALUE ) {

            // build the time window between the last data point and the new one
            long isxcBeginTimestampMillis =
                lastISXCDataPointTimestampSeconds*1000L + 1;
            Calendar isxcBeginTimestamp =
                Calendar.getInstance(Locale.ENGLISH);
            isxcBeginTimestamp.setTimeInMillis(isxcBeginTimestampMillis);
            // The window ends 1 ms before the new point, so the new point is handled by the
            // latest-value path and not counted twice. For example, 1300 s gives an end of 1299999
            // ms.
            long isxcEndTimestampMillis =
                isxcDataPointTimestampSeconds*1000L - 1;
            Calendar isxcEndTimestamp =
                Calendar.getInstance(Locale.ENGLISH);
            isxcEndTimestamp.setTimeInMillis(isxcEndTimestampMillis);
            if ( historicalOrMinMaxData == TimeWindowDataType.HISTORICAL ) {
                rc = getISXCHistoricalSensorData(
                    isxcSensorID,
                    isxcBeginTimestamp,
                    isxcEndTimestamp,
                    isxcSensorSOAPStub,
                    dataPointEMR
                    );
            }
            else {
                rc = getISXCMinAndMaxSensorData(
                    isxcSensorID,
                    isxcBeginTimestamp,
                    isxcEndTimestamp,
                    isxcSensorSOAPStub,
                    dataPointEMR
                    );
            }
            
            // sort the returned data by timestamp
            rc = sortISXCTimeWindowData(
                emrToPoll,
                rc
            );
        }
        return rc;
    }
    
    /**
     * Calculates the correct approximation for the total power consumption using the
     * given list of data.
     * 
     * @param emrToPoll The EMR that represents the ISXC device for which we are calculating a
     *        total power value.
     * @param isxcSensorDataSetArr An array containing the sensor data to aggregate.
     * @param isxcSensorIDToTypeMap A map of ISXC sensor IDs to the sensor type for all the
     *        sensor IDs in isxcSensorDataSetArr. These sensors are the ones being monitored
     *        by ISXC.
     * 
     * @return The aggregated power; <code>UNINITIALIZED_FLOAT_VALUE</code> if none could be calculated.
     */
    private float calculateAggregatedPower(
        AccessPoint emrToPoll,
        ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] isxcSensorDataSetArr,
        Hashtable<String, ISXCentralSensorService_v2_0Stub.ISXCSensorType> isxcSensorIDToTypeMap
        ) {
        float rc = UNINITIALIZED_FLOAT_VALUE;
        
        // the sums of each of the power sensor types
        float isxcOutputPowerWattsValue =
            UNINITIALIZED_FLOAT_VALUE;
        float isxcOutputLoadWattsValue =
            UNINITIALIZED_FLOAT_VALUE;
        float isxcModuleBreakerPowerWattsValue =
            UNINITIALIZED_FLOAT_VALUE;
        float isxcModuleOutputPowerWattsValue =
            UNINITIALIZED_FLOAT_VALUE;
        
        // walk through each of the returned data points and sum them up by type
        for ( int i=0; i<isxcSensorDataSetArr.length; i++ ) {
            
            // get the sensor value for the given ISXCSensor...first try to
            // parse it to a value we can use in our model
            ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet isxcSensorDataSet =
                isxcSensorDataSetArr[i];
            ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData =
                isxcSensorDataSet.getISXCSensorData();
            
            // find the corresponding ISXC sensor
            String isxcSensorID =
                isxcSensorDataSet.getISXCElementID();
            ISXCentralSensorService_v2_0Stub.ISXCSensorType isxcSensorType =
                isxcSensorIDToTypeMap.get(isxcSensorID);
            
            // parse the value based on the incoming ISXC value/data type
            float isxcSensorValue =
                    parseISXCSensorValue(
                        isxcSensorData,
                        emrToPoll
                        );
            if ( isxcSensorValue == ISXC_INVALID_SENSOR_VALUE ) {
                logger.log(
                    Level.FINER,
                    "Trying to use invalid data point for aggregation calculation for EMR with name: "+emrToPoll.getName()+"."
                    );
            }
            else {
                if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_POWER_WATTS ) {
                    isxcOutputPowerWattsValue = (
                        ( isxcOutputPowerWattsValue == UNINITIALIZED_FLOAT_VALUE ) ?
                        isxcSensorValue :
                        isxcOutputPowerWattsValue + isxcSensorValue
                    );
                }
                else if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_LOAD_WATTS ) {
                    isxcOutputLoadWattsValue = (
                        ( isxcOutputLoadWattsValue == UNINITIALIZED_FLOAT_VALUE ) ?
                        isxcSensorValue :
                        isxcOutputLoadWattsValue + isxcSensorValue
                    );
                }
                else if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.MODULE_BREAKER_POWER ) {
                    isxcModuleBreakerPowerWattsValue = (
                        ( isxcModuleBreakerPowerWattsValue == UNINITIALIZED_FLOAT_VALUE ) ?
                        isxcSensorValue :
                        isxcModuleBreakerPowerWattsValue + isxcSensorValue
                    );
                }
                else if ( isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.MODULE_OUTPUT_POWER ) {
                    isxcModuleOutputPowerWattsValue = (
                        ( isxcModuleOutputPowerWattsValue == UNINITIALIZED_FLOAT_VALUE ) ?
                        isxcSensorValue :
                        isxcModuleOutputPowerWattsValue + isxcSensorValue
                    );
                }
                else if (
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.MODULE_BREAKER_CURRENT ||
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_CURRENT ||
                    isxcSensorType == ISXCentralSensorService_v2_0Stub.ISXCSensorType.OUTPUT_POWER_FACTOR
                    ) {
                    // current and power factor values are not aggregated
                }
            }
        }
        
        // use the first of the sums that has a value
        if ( isxcOutputPowerWattsValue != UNINITIALIZED_FLOAT_VALUE ) {
            rc = isxcOutputPowerWattsValue;
        }
        else if ( isxcOutputLoadWattsValue != UNINITIALIZED_FLOAT_VALUE ) {
            rc = isxcOutputLoadWattsValue;
        }
        else if ( isxcModuleBreakerPowerWattsValue != UNINITIALIZED_FLOAT_VALUE ) {
            rc = isxcModuleBreakerPowerWattsValue;
        }
        else if ( isxcModuleOutputPowerWattsValue != UNINITIALIZED_FLOAT_VALUE ) {
            rc = isxcModuleOutputPowerWattsValue;
        }
        
        return rc;
    }
    
    /**
     * Internal helper method that retrieves the latest sensor data for the given sensors.
     * 
     * @param sensorIDArrayObj An object (generated stub class) that contains the ISXC element
     *        IDs of the sensors for the query.
     * @param isxcSensorSOAPStub Object on which web service calls can now be made.
     * @param dataPointEMR An EMR object used for log output.
     * 
     * @return The sensor data sets; null if they could not be retrieved.
     */
    private static ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] getISXCSensorData(
        ISXCentralSensorService_v2_0Stub.ArrayOfString sensorIDArrayObj,
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        EnergyManagedResource dataPointEMR
        ) {
        ISXCentralSensorService_v2_0Stub.ISXCSensorDataSet[] rc = null;
        if (
            isxcSensorSOAPStub != null &&
            sensorIDArrayObj != null
            ) {
            try {

                // prepare to make a call to the getMultipleSensorData method
                ISXCentralSensorService_v2_0Stub.GetMultipleSensorDataRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v2_0Stub.GetMultipleSensorDataRequestE();
                ISXCentralSensorService_v2_0Stub.GetMultipleSensorDataRequest sensorInnerRequest =
                    new ISXCentralSensorService_v2_0Stub.GetMultipleSensorDataRequest();
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setArrayOfISXCElementID(sensorIDArrayObj);
                sensorOuterRequest.setGetMultipleSensorDataRequest(sensorInnerRequest);
                logger.log(Level.FINEST, "Retrieving sensor data for EMR with name: "+dataPointEMR.getName()+".");
                ISXCentralSensorService_v2_0Stub.GetMultipleSensorDataResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getMultipleSensorData(sensorOuterRequest);
                ISXCentralSensorService_v2_0Stub.GetMultipleSensorDataResponse sensorInnerResponse =
                    sensorOuterResponse.getGetMultipleSensorDataResponse();
                ISXCentralSensorService_v2_0Stub.ArrayOfISXCSensorDataSet sensorDataArrayObj =
                    sensorInnerResponse.getArrayOfISXCSensorDataSet();
                rc = sensorDataArrayObj.getISXCSensorDataSet();
            } catch (SensorServiceFault ssf) {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve sensor data for EMR: "+dataPointEMR.getName()+": "+ssf.toString());
            } catch (RemoteException rex) {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensor data for EMR: "+dataPointEMR.getName()+": "+rex.toString());
            }
        }
        return rc;
    }
    
    /**
     * Retrieves the historical sensor data from the ISXCentral.
     * 
     * @param sensorID of the sensor we are retrieving the historical data for
     * @param isxcStartTimestamp starting date for reporting.
     * @param isxcStopTimestamp stopping date for reporting
     * @param isxcSensorSOAPStub The stub for the ISXC sensor web services.
     * @param dataPointEMR An EMR object used for log output.
     * 
     * @return An array of ISXCSensorData between isxcStartTimestamp and isxcStopTimestamp for sensorID.
     */
    private static ISXCentralSensorService_v2_0Stub.ISXCSensorData[] getISXCHistoricalSensorData(
            String sensorID,
            Calendar isxcStartTimestamp,
            Calendar isxcStopTimestamp,
            ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
            EnergyManagedResource dataPointEMR
        ) {
        ISXCentralSensorService_v2_0Stub.ISXCSensorData[] rc = null;
        if (
            isxcSensorSOAPStub != null &&
            sensorID != null &&
            isxcStartTimestamp != null &&
            isxcStopTimestamp != null
            ) {
            
            try {

                // prepare the request to get the historical data for the given sensor ID
                ISXCentralSensorService_v2_0Stub.GetHistoricalSensorDataRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v2_0Stub.GetHistoricalSensorDataRequestE();
                ISXCentralSensorService_v2_0Stub.GetHistoricalSensorDataRequest sensorInnerRequest =
                    new ISXCentralSensorService_v2_0Stub.GetHistoricalSensorDataRequest();
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setISXCElementID(sensorID);
                sensorInnerRequest.setStartDate(isxcStartTimestamp);
                sensorInnerRequest.setEndDate(isxcStopTimestamp);
                sensorOuterRequest.setGetHistoricalSensorDataRequest(sensorInnerRequest);
                logger.log(Level.FINEST, "Retrieving historical sensor data for EMR with name: "+dataPointEMR.getName()+".");
                ISXCentralSensorService_v2_0Stub.GetHistoricalSensorDataResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getHistoricalSensorData(sensorOuterRequest);
                ISXCentralSensorService_v2_0Stub.GetHistoricalSensorDataResponse sensorInnerResponse =
                    sensorOuterResponse.getGetHistoricalSensorDataResponse();                    
                ISXCentralSensorService_v2_0Stub.ArrayOfISXCSensorData sensorDataArrayObj = 
                    sensorInnerResponse.getArrayOfISXCSensorData();
                rc = sensorDataArrayObj.getISXCSensorData();
            } catch (SensorServiceFault ssf) {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve historical sensor data for EMR: "+dataPointEMR.getName()+": "+ssf.toString());
            } catch (RemoteException rex) {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve historical sensor data for EMR: "+dataPointEMR.getName()+": "+rex.toString());
            }
        }
        return rc;
    }
    
    /**
     * Retrieves the minimum and maximum sensor data from the ISXCentral.
     * 
     * @param sensorID of the sensor we are retrieving the min/max data for
     * @param isxcStartTimestamp starting date for reporting.
     * @param isxcStopTimestamp stopping date for reporting
     * @param isxcSensorSOAPStub The stub for the ISXC sensor web services.
     * @param dataPointEMR An EMR object used for log output.
     * 
     * @return An array of ISXCSensorData between isxcStartTimestamp and isxcStopTimestamp for sensorID.
     */
    private static ISXCentralSensorService_v2_0Stub.ISXCSensorData[] getISXCMinAndMaxSensorData(
            String sensorID,
            Calendar isxcStartTimestamp,
            Calendar isxcStopTimestamp,
            ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
            EnergyManagedResource dataPointEMR
        ) {
        ISXCentralSensorService_v2_0Stub.ISXCSensorData[] rc = null;
        if (
                isxcSensorSOAPStub != null &&
                sensorID != null &&
                isxcStartTimestamp != null &&
                isxcStopTimestamp != null
            ) {

            try {

                // prepare to make a call to the getSensorDataRange method to get
                // min and max values for sensors over the window
                ISXCentralSensorService_v2_0Stub.GetSensorDataRangeRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v2_0Stub.GetSensorDataRangeRequestE();
                ISXCentralSensorService_v2_0Stub.GetSensorDataRangeRequest sensorInnerRequest =
                    new ISXCentralSensorService_v2_0Stub.GetSensorDataRangeRequest();
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setISXCElementID(sensorID);
                sensorInnerRequest.setStartDate(isxcStartTimestamp);
                sensorInnerRequest.setEndDate(isxcStopTimestamp);
                sensorOuterRequest.setGetSensorDataRangeRequest(sensorInnerRequest);
                logger.log(Level.FINEST, "Retrieving min and max sensor data for EMR with name: "+dataPointEMR.getName()+".");
                ISXCentralSensorService_v2_0Stub.GetSensorDataRangeResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getSensorDataRange(sensorOuterRequest);
                ISXCentralSensorService_v2_0Stub.GetSensorDataRangeResponse sensorInnerResponse =
                    sensorOuterResponse.getGetSensorDataRangeResponse();
                ISXCentralSensorService_v2_0Stub.ArrayOfISXCSensorData sensorDataArrayObj = 
                    sensorInnerResponse.getArrayOfISXCSensorData();
                rc = sensorDataArrayObj.getISXCSensorData();
            } catch (SensorServiceFault ssf) {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve min and max sensor data for EMR: "+dataPointEMR.getName()+": "+ssf.toString());
            } catch (RemoteException rex) {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve min and max sensor data for EMR: "+dataPointEMR.getName()+": "+rex.toString());
            }
        }
        return rc;
    }
    
    /**
     * Helper method to make the SOAP call to ISXC to retrieve the sensors with a particular
     * array of sensor IDs.
     * 
     * @param sensorIDArrayObj An object (generated stub class) that contains the ISXC element
     *        IDs of the sensors for the query.
     * @param isxcSensorSOAPStub Object on which web service calls can now be made.
     * @param accessPointEMR An EMR object which will be used to assist in error output
     *        information.
     * 
     * @return All of the sensors with the given IDs; null if they could not be retrieved.
     */
    private static ISXCentralSensorService_v2_0Stub.ISXCSensor[] getISXCSensorsWithIDs(
        ISXCentralSensorService_v2_0Stub.ArrayOfString sensorIDArrayObj,
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        AccessPoint accessPointEMR
        ) {
        ISXCentralSensorService_v2_0Stub.ISXCSensor[] rc = null;
        if (
            isxcSensorSOAPStub != null &&
            sensorIDArrayObj != null
            ) {
            try {

                // prepare to make a call to the getSensorsByIDs method
                ISXCentralSensorService_v2_0Stub.GetSensorsByIDsRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v2_0Stub.GetSensorsByIDsRequestE();
                ISXCentralSensorService_v2_0Stub.GetSensorsByIDsRequest sensorInnerRequest =
                    new ISXCentralSensorService_v2_0Stub.GetSensorsByIDsRequest();
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setArrayOfISXCElementID(sensorIDArrayObj);
                sensorOuterRequest.setGetSensorsByIDsRequest(sensorInnerRequest);
                logger.log(Level.FINEST, "Retrieving sensors (by ID) for EMR with name: "+accessPointEMR.getName()+".");
                ISXCentralSensorService_v2_0Stub.GetSensorsByIDsResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getSensorsByIDs(sensorOuterRequest);
                ISXCentralSensorService_v2_0Stub.GetSensorsByIDsResponse sensorInnerResponse =
                    sensorOuterResponse.getGetSensorsByIDsResponse();
                ISXCentralSensorService_v2_0Stub.ArrayOfISXCSensor sensorDataArrayObj = 
                    sensorInnerResponse.getArrayOfISXCSensor();
                rc = sensorDataArrayObj.getISXCSensor();
            } catch (SensorServiceFault ssf) {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve sensors (by ID) for EMR: "+accessPointEMR.getName()+": "+ssf.toString());
            } catch (RemoteException rex) {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensors (by ID) for EMR: "+accessPointEMR.getName()+": "+rex.toString());
            }
        }
        return rc;
    }
    
    /**
     * Helper method to make the SOAP call to ISXC to retrieve the sensors of a particular device.
     * 
     * @param isxcSensorSOAPStub Object on which web service calls can now be made.
     * @param accessPointEMR The EMR of the device; its unique ID is the ISXC element ID.
     * 
     * @return All the sensors for the device corresponding to the EMR; null if they could
     *         not be retrieved.
     */
    private static ISXCentralSensorService_v2_0Stub.ISXCSensor[] getISXCSensorsForEMR(
        ISXCentralSensorService_v2_0Stub isxcSensorSOAPStub,
        AccessPoint accessPointEMR
        ) {
        ISXCentralSensorService_v2_0Stub.ISXCSensor[] rc = null;
        if ( isxcSensorSOAPStub != null ) {
            try {

                // prepare to make a call to the getSensorsForDevice  method
                ISXCentralSensorService_v2_0Stub.GetSensorsForDeviceRequestE sensorOuterRequest =
                    new ISXCentralSensorService_v2_0Stub.GetSensorsForDeviceRequestE();
                ISXCentralSensorService_v2_0Stub.GetSensorsForDeviceRequest sensorInnerRequest =
                    new ISXCentralSensorService_v2_0Stub.GetSensorsForDeviceRequest();
                sensorInnerRequest.setLocale(LOCALE_US_ENGLISH);
                sensorInnerRequest.setISXCElementID(accessPointEMR.getUniqueID());
                sensorOuterRequest.setGetSensorsForDeviceRequest(sensorInnerRequest);
                logger.log(Level.FINEST, "Retrieving sensors (for device) for EMR with name: "+accessPointEMR.getName()+".");
                ISXCentralSensorService_v2_0Stub.GetSensorsForDeviceResponseE sensorOuterResponse =
                    isxcSensorSOAPStub.getSensorsForDevice(sensorOuterRequest);
                ISXCentralSensorService_v2_0Stub.GetSensorsForDeviceResponse sensorInnerResponse =
                    sensorOuterResponse.getGetSensorsForDeviceResponse();
                ISXCentralSensorService_v2_0Stub.ArrayOfISXCSensor sensorDataArrayObj = 
                    sensorInnerResponse.getArrayOfISXCSensor();
                rc = sensorDataArrayObj.getISXCSensor();
            } catch (SensorServiceFault ssf) {
                logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve sensors (for device) for EMR: "+accessPointEMR.getName()+": "+ssf.toString());
            } catch (RemoteException rex) {
                logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensors (for device) for EMR: "+accessPointEMR.getName()+": "+rex.toString());
            }
        }
        return rc;
    }
    
    /**
     * Returns the time, in seconds, that an ISXCSensorData object corresponds to.
     * 
     * @param isxcSensorData The data object to query for a timestamp.
     * 
     * @return The time associated to the given data object. If the object is null,
     *         <code>UNINITIALIZED_INT_VALUE</code> is returned.
     */
    private int getISXCTimestampForData(
        ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData
        ) {
        int rc = UNINITIALIZED_INT_VALUE;
        if ( isxcSensorData != null ) {
            Calendar isxcSensorDataCalendar =
                isxcSensorData.getTimeStamp();
            // Seconds are taken from the epoch milliseconds and cast to int. Every ISXC and AEM
            // timestamp in this class relies on this value, and comparisons against
            // UNINITIALIZED_INT_VALUE (-1) treat -1 as "never".
            rc = (int) ( isxcSensorDataCalendar.getTimeInMillis() / 1000 );
        }
        return rc;
    }
    
    /**
     * Sorts the incoming, unsorted array of data objects by their timestamps from oldest to newest.
     * 
     * @param emrToPoll The EMR being polled.
     * @param unsortedDataArr The array of unsorted data objects.
     * 
     * @return The array of sorted data objects; null if the incoming array is null or empty.
     */
    private ISXCentralSensorService_v2_0Stub.ISXCSensorData[] sortISXCTimeWindowData(
        AccessPoint emrToPoll,
        ISXCentralSensorService_v2_0Stub.ISXCSensorData[] unsortedDataArr
        ) {
        ISXCentralSensorService_v2_0Stub.ISXCSensorData[] rc = null;
        if ( unsortedDataArr != null && unsortedDataArr.length > 0 ) {
            
            logger.log(
                Level.FINEST,
                "Sorting time window based ISXC sensor data for EMR with name: "+emrToPoll.getName()+"."
                );
            
            // copy the data into a list and sort it by timestamp
            ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensorData> isxcSensorDataList =
                new ArrayList<ISXCentralSensorService_v2_0Stub.ISXCSensorData>();
            for ( int i=0; i<unsortedDataArr.length; i++ ) {
                isxcSensorDataList.add(
                    unsortedDataArr[i]
                    );
            }
            Collections.sort(
                isxcSensorDataList,
                new ISXCSensorDataComparator()
                );
            // Passing the original array to toArray means the sorted list is written back into
            // that same array, since the sizes match.
            rc = isxcSensorDataList.toArray(unsortedDataArr);
        }
        return rc;
    }
    
    /**
     * Parses the value of the ISXCSensorData object queried for from ISXC into a float
     * value so it can be used numerically. Only values of a numeric value type are parsed.
     * 
     * @param isxcSensorData The data to extract a sensor value from.
     * @param dataPointEMR The associated EMR for log output specific information.
     * 
     * @return The float value represented by the data; returns
     *         <code>ISXC_INVALID_SENSOR_VALUE</code> if the value cannot be parsed
     *         or is not expected to be numeric by the incoming type.
     */
    private float parseISXCSensorValue(
        ISXCentralSensorService_v2_0Stub.ISXCSensorData isxcSensorData,
        EnergyManagedResource dataPointEMR
        ) {
        // The -999 sentinel means "unusable", so a real reading of exactly -999 is
        // indistinguishable from an invalid value.
        float rc = ISXC_INVALID_SENSOR_VALUE;
        ISXCentralSensorService_v2_0Stub.ISXCValueType isxcSensorDataType =
            isxcSensorData.getISXCValueType();
        if (
            isxcSensorDataType == ISXCentralSensorService_v2_0Stub.ISXCValueType.DOUBLE ||
            isxcSensorDataType == ISXCentralSensorService_v2_0Stub.ISXCValueType.FLOAT ||
            isxcSensorDataType == ISXCentralSensorService_v2_0Stub.ISXCValueType.INTEGER
            ) {
            try {
                rc =
                    Float.parseFloat( isxcSensorData.getValue() );
            }
            catch ( Exception ex ) {
                logger.log(Level.SEVERE, "ISXC data point for EMR with name: "+dataPointEMR.getName()+" contained invalid value: "+isxcSensorData.getValue()+".");
            }
        }
        else {
            
            String isxcValueStr = isxcSensorData.getValue();
            
            // sensors that are not plugged in return a value of "unplugged"
            if ( isxcValueStr.equalsIgnoreCase("Unplugged") ) {
            
                logger.log(Level.SEVERE, "ISXC data point for EMR with name: "+dataPointEMR.getName()+" came from ISXC sensor that is unplugged.");
            }
            else {
                logger.log(Level.SEVERE, "ISXC data point for EMR with name: "+dataPointEMR.getName()+" contained invalid (non-numeric) type: "+isxcSensorDataType+".");
            }
        }
        return rc;
    }
    
    /**
     * Returns the SOAP stub with which we will be making all device calls to the ISXC.
     * 
     * @param accessInfo Access URL for the ISXC.
     * @param credentials The username and password used to access the ISXC.
     * 
     * @return The existing SOAP stub if it exists, else a new one if one can successfully
     *         be created. May return null if problems are encountered attempting to instantiate
     *         a new one.
     */
    private static ISXCentralDeviceService_v2_0Stub getISXCDeviceSOAPStub(
        String accessInfo,
        String[] credentials
        ) {
        logger.log(Level.FINEST, "Obtaining ISXC Device SOAP stub from Hashtable for ISXC with access info: "+accessInfo+".");
        ISXCentralDeviceService_v2_0Stub rc =
            isxcDeviceSOAPStubHashtable_m.get(accessInfo);
        if ( rc == null ) {
            logger.log(Level.FINEST, "ISXC Device SOAP stub was not Hashtable for ISXC with access info: "+accessInfo+"; creating new one.");
            String urlStr =
                accessInfo +
                ISXC_DEVICE_WSDL_ENDPOINT_URL;
            try {
                
                // create the stub for the device service endpoint and cache it
                rc =
                    new ISXCentralDeviceService_v2_0Stub(urlStr);
                isxcDeviceSOAPStubHashtable_m.put(
                    accessInfo,
                    rc
                    );
            } catch (AxisFault af) {
                logger.log(Level.SEVERE, "AxisFault caught while trying to instantiate ISXC device SOAP stub: "+af.toString());
            }
        }
        // each call sets its own credentials into the (cached) stub
        if ( rc != null ) {
            addAuthenticationToOptions(
                rc._getServiceClient().getOptions(),
                credentials
            );
        }
        return rc;
    }
    
    /**
     * Returns the SOAP stub with which we will be making all sensor calls to the ISXC.
     * 
     * @param accessInfo Access URL for the ISXC.
     * @param credentials The username and password used to access the ISXC.
     * 
     * @return The existing SOAP stub if it exists, else a new one if one can successfully
     *         be created. May return null if problems are encountered attempting to instantiate
     *         a new one.
     */
    private static ISXCentralSensorService_v2_0Stub getISXCSensorSOAPStub(
        String accessInfo,
        String[] credentials
        ) {
        logger.log(Level.FINEST, "Obtaining ISXC Sensor SOAP stub from Hashtable for ISXC with access info: "+accessInfo+".");
        ISXCentralSensorService_v2_0Stub rc =
            isxcSensorSOAPStubHashtable_m.get(accessInfo);
        if ( rc == null ) {
            logger.log(Level.FINEST, "ISXC Sensor SOAP stub was not Hashtable for ISXC with access info: "+accessInfo+"; creating new one.");
            String urlStr =
                accessInfo +
                ISXC_SENSOR_WSDL_ENDPOINT_URL;
            try {
                
                // create the stub for the sensor service endpoint and cache it
                rc =
                    new ISXCentralSensorService_v2_0Stub(urlStr);
                isxcSensorSOAPStubHashtable_m.put(
                    accessInfo,
                    rc
                    );
            } catch (AxisFault af) {
                logger.log(Level.SEVERE, "AxisFault caught while trying to instantiate ISXC sensor SOAP stub: "+af.toString());
            }
        }
        // each call sets its own credentials into the (cached) stub
        if ( rc != null ) {
            addAuthenticationToOptions(
                rc._getServiceClient().getOptions(),
                credentials
            );
        }
        return rc;
    }
    
    /**
     * Returns the SOAP stub with which we will be making all calls to the ISXC to retrieve
     * alarms associated to the various components managed by ISXC.
     * 
     * @param accessInfo Access URL for the ISXC.
     * @param credentials The username and password used to access the ISXC.
     * 
     * @return The existing SOAP stub if it exists, else a new one if one can successfully
     *         be created. May return null if problems are encountered attempting to instantiate
     *         a new one.
     */
    private static ISXCentralAlarmsService_v2_0Stub getISXCAlarmsSOAPStub(
        String accessInfo,
        String[] credentials
        ) {
        logger.log(Level.FINEST, "Obtaining ISXC Alarms SOAP stub from Hashtable for ISXC with access info: "+accessInfo+".");
        ISXCentralAlarmsService_v2_0Stub rc =
            isxcAlarmsSOAPStubHashtable_m.get(accessInfo);
        if ( rc == null ) {
            logger.log(Level.FINEST, "ISXC Alarms SOAP stub was not Hashtable for ISXC with access info: "+accessInfo+"; creating new one.");
            String urlStr =
                accessInfo +
                ISXC_ALARMS_WSDL_ENDPOINT_URL;
            try {
                
                // create the stub for the alarms service endpoint and cache it
                rc =
                    new ISXCentralAlarmsService_v2_0Stub(urlStr);
                isxcAlarmsSOAPStubHashtable_m.put(
                    accessInfo,
                    rc
                    );
            } catch (AxisFault af) {
                logger.log(Level.SEVERE, "AxisFault caught while trying to instantiate ISXC alarms SOAP stub: "+af.toString());
            }
        }
        // each call sets its own credentials into the (cached) stub
        if ( rc != null ) {
            addAuthenticationToOptions(
                rc._getServiceClient().getOptions(),
                credentials
            );
        }
        return rc;
    }
    
    /**
     * Adds the given credentials as HTTP basic authentication to the options of the ISXC SOAP requests.
     * 
     * @param serviceClientOptions The Axis configuration object to which the authentication
     *        information will be added to prepare for an upcoming web service call.
     * @param credentials The username and password credentials to use in the request.
     */
    private static void addAuthenticationToOptions(
        Options serviceClientOptions,
        String[] credentials
        ) {
        
        // construct the basic authentication object holding the credentials
        HttpTransportProperties.Authenticator auth =
            new HttpTransportProperties.Authenticator();
        List<String> authList =
            new ArrayList<String>();
        authList.add("Basic");
        auth.setAuthSchemes(authList);
        // credentials must have at least two entries: username first, then password.
        auth.setUsername( credentials[0] );
        auth.setPassword( credentials[1] );
        
        // attach the authentication object to the options of upcoming requests
        serviceClientOptions.setProperty(
            "_NTLM_DIGEST_BASIC_AUTHENTICATION_",
            auth
            );
    }
    
    /**
     * Class that is responsible for comparing two data objects to know which one
     * has the smallest/earliest timestamp.
     */
    private class ISXCSensorDataComparator
        implements Comparator<ISXCentralSensorService_v2_0Stub.ISXCSensorData> {
        
        /**
         * Handle comparing two ISXCSensorData objects.
         * 
         * @param data1 The first set of data.
         * @param data2 The second set of data.
         * 
         * @return See return constraints for the java.util.Comparator.compare() method.
         */
        public int compare(
            ISXCentralSensorService_v2_0Stub.ISXCSensorData data1,
            ISXCentralSensorService_v2_0Stub.ISXCSensorData data2
            ) {
            
            // get the ISXC timestamps for the data and perform the comparison
            int rc = 0;
            int isxcData1TimestampSeconds =
                getISXCTimestampForData(data1);
            int isxcData2TimestampSeconds =
                getISXCTimestampForData(data2);
            // Ascending timestamp order; equal seconds compare as 0, so the sort keeps their
            // relative order.
            if ( isxcData1TimestampSeconds > isxcData2TimestampSeconds ) {
                rc = 1;
            }
            else if ( isxcData1TimestampSeconds < isxcData2TimestampSeconds ) {
                rc = -1;
            }
            return rc;
        }
    }
    
    /**
     * Provides a data collection object to use for adding data and collecting events;
     * can be overridden for unit testing.
     * 
     * @return The data collection object.
     */
    protected AbstractDataCollection getAbstractDataCollection() {
        return new AbstractDataCollection();
    }
}
