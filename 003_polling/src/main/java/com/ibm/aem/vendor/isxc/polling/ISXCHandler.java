package com.ibm.aem.vendor.isxc.polling;

import com.apc.www.stdws.wsdl.isxcentralalarms_v1.AlarmServiceFault;
import com.apc.www.stdws.wsdl.isxcentralalarms_v1.ISXCentralAlarmsService_v1_0Stub;
import com.apc.www.stdws.wsdl.isxcentralsensors_v1.ISXCentralSensorService_v1_0Stub;
import com.apc.www.stdws.wsdl.isxcentralsensors_v1.SensorServiceFault;
import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerData;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.aem.vendor.isxc.devicediscovery.ApplianceISXCDiscoveryExt;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides a subclass of AppliancePollingExtI for performing polling on ISXC sensors. This code relies on
 * the data collected in the ISXC discovery code.
 */
public class ISXCHandler extends AppliancePollingExtI {

    /**
     * _logger the main class _logger. Property value is com.ibm.aem.polling.
     */
    private static final Logger _logger = Logger.getLogger("com.ibm.aem.polling");

    private static final String LOCALE_US_ENGLISH = "en_US";
    /**
     * Value to initialize a float value to; indicates that the float is uninitialized.
     */
    private static final float UNINITIALIZED_FLOAT_VALUE = -1.0f;

    /**
     * Value to initialize an int value to; indicates that the int is uninitialized.
     */
    private static final int UNINITIALIZED_INT_VALUE = -1;

    /**
     * The alarm severity enumeration definitions defined for the ISXC stub are mapped into AEM (AEM) event severity enumeration definitions here.
     * There are more ISXC alarm severities defined then AEM event severities; thus, more than one ISXC alarm severity enumeration definition will
     * map to an AEM severity enumeration definition.
     */
    private static Hashtable<ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity, EventData.Severity> isxcAlarmToAEMEventSeverityMap_m = new Hashtable<ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity, EventData.Severity>();
    
    /**
	 * Public constructor to initialize the ISXC alarm to AEM event severity map.
	 */
    public ISXCHandler() {
    	// The map is static and is filled by the first instance created. Later instances see a
    	// non-empty map and skip the puts, although the check-then-fill is not atomic across
    	// threads.
    	if (isxcAlarmToAEMEventSeverityMap_m.isEmpty()) {
    		isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.CRITICAL, EventData.Severity.CRITICAL);
    		isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.ERROR, EventData.Severity.CRITICAL);
    		isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.FAILURE, EventData.Severity.CRITICAL);
    		isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.INFORMATIONAL, EventData.Severity.HARMLESS);
    		isxcAlarmToAEMEventSeverityMap_m.put(ISXCentralAlarmsService_v1_0Stub.ISXCAlarmSeverity.WARNING, EventData.Severity.WARNING);
    	}
    }
    
    /**
     * Checks if EnergyManagedResource emr can be polled by ISXCHandler. ISXCHandler polls ISXC
     * child resources that have an APC machine type.
     * @param emr EnergyManagedResource to check if polling is supported.
     * @return true if EnergyManagedResource can be polled by this extension, false otherwise.
     */
    public boolean isSupported(EnergyManagedResource emr) {
        boolean ret = false;
        String type = emr.getMachineType();
        // The machine-type match is case-sensitive.
        if ((type != null) && (type.equals("APC"))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Preprocess does nothing since there is not specific data to gather before polling the resource.
     */
    public void preProcess() {
    }

    /**
     * Postprocess does nothing since there is not specific data to store after polling the resource.
     */
    public void postProcess() {
    }

    /**
     * Executes for each polling interval. It polls ISXC resources. The process involves:
     * <UL>
     *   <LI> Retrieving space credentials
     *   <LI> Obtaining a SOAP stub
     *   <LI> Polling the ISXC resource
     *   <LI> Polling the ISXC physical sensors
     *   <LI> Saving polling data to the database
     *   <LI> Saving the AEM resource to the database in order to store refreshed attribute values
     * </UL>
     * The retrieved data is exported in the form of AbstractData objects. These objects are encapsulated within an
     * AbstractDataCollection instance, and all of the AbstractDataCollection instances are encapsulated within an
     * ArrayList instance. The ArrayList instance is stored using PollingDBService.
     */
    public void process() {
        // The cast runs before the null check, so a non-AccessPoint resource throws
        // ClassCastException here.
        AccessPoint emrNoCast = (AccessPoint)getEmr();
        
        if (emrNoCast == null) {
            _logger.log(Level.SEVERE, "Could not perform polling of ISXC child device.");
            return;
        }

        String accessInfo = emrNoCast.getAccessURL();
        if (accessInfo == null) {
            _logger.log(Level.SEVERE, "Could not perform polling of ISXC child device; EMR: " + emrNoCast.getName() + " has null acccess info.");
            return;
        }

        // Get the credentials for the EMR from space
        String[] credentials = ApplianceCredentialUtils.retrieveCredentials(accessInfo);
        if (credentials == null) {
            _logger.log(Level.SEVERE, "Could not perform polling of ISXC child device; could not retrieve credentials for EMR: + " + emrNoCast.getName() + " with acccess info: " + accessInfo + ".");
            return;
        }

        Hashtable<String, PhysicalSensor> physicalSensorTable_l = new Hashtable<String, PhysicalSensor>();

        // Extract physical sensors from the EMR. Cooling units are not treated as sensor nodes here.
        if (emrNoCast.getType() != EnergyManagedResource.ResourceType.COOLING_UNIT) {

            // Every resource type other than cooling unit is cast to SensorNode, so such resource
            // types must implement it.
            PhysicalSensor[] psensors = ((SensorNode)emrNoCast).getSensors();
            
            // Add the physical sensors to the physical sensor table, keyed on their unique ID (the ISXC data collection below
            // maps ISXC data set IDs to unique IDs stored in ISXC sensors). We keep track of the physical sensor collection for the
            // AEM resource using this table.
            if ((psensors != null) && (psensors.length > 0)) {
                for (int i = 0; i < psensors.length; i++) {
                    PhysicalSensor nextPSensor = psensors[i];
                    // A duplicate unique ID overwrites the earlier sensor, so only the last one
                    // with that ID is polled.
                    physicalSensorTable_l.put(nextPSensor.getUniqueID(), nextPSensor);
                }
            }
        } 

        // Setup the ArrayList instance to track the AbstractDataCollection instances to be stored
        ArrayList<AbstractDataCollection> ads = new ArrayList<AbstractDataCollection>();

        // Obtain the SOAP stubs for ISXC device discovery
        ISXCentralSensorService_v1_0Stub isxcSensorStub = ApplianceISXCDiscoveryExt.getISXCSensorSOAPStub(accessInfo, credentials);
        // Either stub may be null. getISXCSensorData skips its call for a null stub, and alarm
        // handling does nothing without the alarm stub.
        ISXCentralAlarmsService_v1_0Stub isxcAlarmsStub = ApplianceISXCDiscoveryExt.getISXCAlarmsSOAPStub(accessInfo, credentials);
        
        // Gets the raw data for the device, building the return array list of data
        pollDevice(ads, isxcSensorStub, isxcAlarmsStub);

        // Gets the raw data for each physical sensor, loading the return array list
        pollPhysicalSensors(ads, isxcSensorStub, isxcAlarmsStub, physicalSensorTable_l);

        // Store the data collected in the prior steps to the database.
        getDbService().addPollingData(ads);

        /*
         * Save the emr resource to the space
         */
        try{
            // Stores the refreshed times and values set during polling. A failure is logged, and
            // the polling data already added is kept.
            getDbService().setResourceData(emrNoCast);
        }catch(AEMException aemE){
            if(_logger.isLoggable(Level.SEVERE)){
                _logger.log(Level.SEVERE, "AEMException caught while storing ISXC device with name: " + emrNoCast.getName() + " and access info: " + emrNoCast.getAccessURL() + ".", aemE);
            }
            
        }       
    }


    /**
     * Locate the most recent data values returned by ISXC calls for the device EMR and populate associated data values on
     * the ISXC emr. Also transforms the returned ISXC alarms into AbstractData instances, handled outside of the
     * exception block of the sensor calls.
     * @param ads ArrayList of AbstractDataCollection instances that the generated AbstractData instance will be added to.
     * @param isxcSensorStub ISXC SOAP stub for calling the ISXCentral sensor methods, may be null. Obtained prior to calling pollDevice.
     * @param isxcAlarmsStub ISXC SOAP stub for calling the ISXCentral alarm methods. Obtained prior to calling pollDevice.
     */
    private void pollDevice(ArrayList<AbstractDataCollection> ads, ISXCentralSensorService_v1_0Stub isxcSensorStub, ISXCentralAlarmsService_v1_0Stub isxcAlarmsStub) {
    	AccessPoint accessPoint = (AccessPoint)(getEmr());
        // Create a new AbstractDataCollection for the ISXC device data of this poll
        AbstractDataCollection adc = new AbstractDataCollection();
        
        int timeStop = getTimeStop();
        adc.setTimeStart(timeStop);
        adc.setTimeStop(timeStop);
        adc.setMoid(accessPoint.getMoid());

        try {
            // Locate the most recently populated data values on the ISXC device emr using the discovery service
            // stub
            Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> sensorTypeTable_l = new Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType>();
            ISXCentralSensorService_v1_0Stub.GetSensorsByTypeRequestE sensorRequestE = new ISXCentralSensorService_v1_0Stub.GetSensorsByTypeRequestE();
            ISXCentralSensorService_v1_0Stub.GetSensorsByTypeRequest sensorRequest = new ISXCentralSensorService_v1_0Stub.GetSensorsByTypeRequest();
            
            List dataValueSensorTypeList_l = ApplianceISXCDiscoveryExt.dataValueSensorTypeList_m;
            for (int i = 0; (isxcSensorStub != null) && (i < dataValueSensorTypeList_l.size()); i++) {
                sensorRequestE.setGetSensorsByTypeRequest(sensorRequest);
                // The same request objects are reused for each sensor type; only the type is
                // changed before each call.
                sensorRequest.setISXCSensorType((ISXCentralSensorService_v1_0Stub.ISXCSensorType)dataValueSensorTypeList_l.get(i));
                ISXCentralSensorService_v1_0Stub.GetSensorsByTypeResponseE sensorResponseE = isxcSensorStub.getSensorsByType(sensorRequestE);
                ISXCentralSensorService_v1_0Stub.ISXCSensor[] sensor_l = sensorResponseE.getGetSensorsByTypeResponse().getArrayOfISXCSensor().getISXCSensor();
                
                if ((sensor_l != null) && (sensor_l.length > 0)) {
                    for (int j = 0; j < sensor_l.length; j++) {
                        // Only add the ISXC sensors that belong to the ISXC device to the table, ignoring the rest
                        ISXCentralSensorService_v1_0Stub.ISXCSensor isxcSensor = sensor_l[j];
                        // Only sensors whose parent is this device are kept. A sensor that is also
                        // one of the device's physical sensors is skipped, so its value is not
                        // counted twice.
                        if (isxcSensor.getParentID().equals(accessPoint.getUniqueID())) {
                        	String isxcSensorID = isxcSensor.getISXCNamedElement().getISXCElement().getId();
                        	
                        	// And make sure it isn't in any of the physical sensors, since physical sensor data collection is handled elsewhere
                        	if (!containsSensorWithISXCID(accessPoint, isxcSensorID)) {
                        		// Keyed by ISXC sensor ID. A sensor returned for more than one
                        		// type keeps the type from the last list entry.
                        		sensorTypeTable_l.put(isxcSensorID, isxcSensor.getISXCSensorType());
                        	}
                        }
                    }
                }
            }

            // If we have data value ISXC sensors registered, query for actual data sets using the table of sensor IDs and sensor types,
            // but only if there are ISXC sensors referenced
            if (!sensorTypeTable_l.isEmpty()) {
                ISXCentralSensorService_v1_0Stub.ArrayOfString idContainer = new ISXCentralSensorService_v1_0Stub.ArrayOfString();
                
                // The Hashtable keys give each sensor ID once in the batched data request, even if
                // several type queries returned it.
                Object[] sensorIds = sensorTypeTable_l.keySet().toArray();
                for (int i = 0; i < sensorIds.length; i++) {
                	idContainer.addString((String)(sensorIds[i]));
                }

                // Get the data value for the sensors for the ISXC emr
                ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcSensorDataSets = getISXCSensorData(idContainer, isxcSensorStub, accessPoint);
                if ((isxcSensorDataSets != null) && (isxcSensorDataSets.length > 0)) {
                    // Extract the historical data since the last refresh and store it
                    // with the corresponding timestamps
                    processSkippedEMRPollingData(isxcSensorDataSets, timeStop, sensorTypeTable_l, isxcSensorStub, ads);

                    // Extract all of the latest data pulled from the ISXC devices during polling to
                    // store the latest data to the database
                    processEMRPollingData(isxcSensorDataSets, sensorTypeTable_l, isxcSensorStub, adc);

                    // Set UPS-specific battery time, battery temperature and battery capacity percent data
                    processUPSFieldData(isxcSensorDataSets, sensorTypeTable_l);

                    // Set the EMR's time lastRefreshed and time lastPolled.
					int timeLastRefreshed = UNINITIALIZED_INT_VALUE;
					for (int x = 0; x < isxcSensorDataSets.length; x++) {
						ISXCentralSensorService_v1_0Stub.ISXCSensorData nextData = isxcSensorDataSets[x].getISXCSensorData();
						// Converts milliseconds to seconds. The int cast works for epoch seconds
						// up to the year 2038.
						int isxcTimestampForData = (int) (nextData.getTimeStamp().getTimeInMillis() / 1000);
						if ((timeLastRefreshed == UNINITIALIZED_INT_VALUE) || (isxcTimestampForData > timeLastRefreshed)) {
							timeLastRefreshed = isxcTimestampForData;
						}
					}
					accessPoint.setTimeLastRefreshed(timeLastRefreshed);
					accessPoint.setTimeLastPolled(timeStop);
                }
            }
        } catch (SensorServiceFault ssf) {
            _logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve object polling data for EMR: " + accessPoint.getName() + ".");
        } catch (RemoteException rme) {
            _logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve object polling data for EMR: " + accessPoint.getName() + ".");
        }
        
        // Now get any active alarms for the device. Alarm calls are performed separately from the sensor calls above.
        addISXCAlarmEventsToPollingData(adc, isxcAlarmsStub);
        // The device collection is added after the skipped-history collections, so ads ends with
        // the current poll's device data.
        ads.add(adc);
    }

    /**
     * Locate the most recent data for each physical sensor belonging to the device EMR and populate the data into the 
     * AEM physical sensor instances.
     * @param ads ArrayList of AbstractDataCollection instances that generated AbstractData instance will be added to.
     * @param isxcSensorStub Non-null ISXC SOAP stub for calling the ISXCentral sensor methods. Obtained prior to calling pollDevice.
     * @param sensorHashtable Non-null Hashtable storing the set of physical sensor instances associated with the AccessPoint instance. 
     */
    private void pollPhysicalSensors(ArrayList<AbstractDataCollection> ads, ISXCentralSensorService_v1_0Stub isxcSensorStub, ISXCentralAlarmsService_v1_0Stub isxcAlarmsStub,
    		Hashtable<String, PhysicalSensor> sensorHashtable) {
    	AccessPoint accessPoint = (AccessPoint)(getEmr());
        // Use the sensor IDs to query the ISXC sensors and their latest sensor data. The ISXC data set element ID
        // maps to the unique ID of the discovered physical sensor.
        ISXCentralSensorService_v1_0Stub.ArrayOfString isxcSensorIdsContainer = new ISXCentralSensorService_v1_0Stub.ArrayOfString();
        Enumeration sensorHashtableKeys_l = sensorHashtable.keys();
        
        while (sensorHashtableKeys_l.hasMoreElements()) {
        	isxcSensorIdsContainer.addString((String)sensorHashtableKeys_l.nextElement());
        }
        
        // With no physical sensors the ID container stays empty and no ISXC calls are made.
        String[] isxcSensorIDStubArray_l = isxcSensorIdsContainer.getString();

        if ((isxcSensorIDStubArray_l != null) && (isxcSensorIDStubArray_l.length > 0)) {
        	ISXCentralSensorService_v1_0Stub.ISXCSensor[] isxcSensors = getISXCSensors(isxcSensorIdsContainer, isxcSensorStub, accessPoint);
            ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcSensorDataSets = getISXCSensorData(isxcSensorIdsContainer, isxcSensorStub, accessPoint);
            
            // Data is processed only when both calls returned results; if either call failed and
            // returned null, the sensors get no new data this poll.
            if ((isxcSensorDataSets != null) && (isxcSensorDataSets.length > 0) && (isxcSensors != null) && (isxcSensors.length > 0)) {
                for (int i = 0; i < isxcSensorDataSets.length; i++) {
                    // Locate the proper sensor to associate the latest data value with
                    ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet isxcSensorDataSet = isxcSensorDataSets[i];
                    String isxcSensorID = isxcSensorDataSet.getISXCElementID();
                    PhysicalSensor ps = sensorHashtable.get(isxcSensorID);
                    
                    if (ps != null) {
                        // Get the data value for the ISXC sensor instance and its timestamp in seconds.
                        ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData = isxcSensorDataSet.getISXCSensorData();
                        // Float.parseFloat throws NumberFormatException on a non-numeric value and
                        // NullPointerException on null; neither is caught in this method.
                        float dataValue = Float.parseFloat(isxcSensorData.getValue());
                        int timestampInMillisUTC = getISXCTimestampForData(isxcSensorData);
                        
                        // Locate the associated ISXC sensor data object so the state can be used to set event
                        // values
                        ISXCentralSensorService_v1_0Stub.ISXCSensor foundISXCSensor = null;
                        for (int j = 0; (foundISXCSensor == null) && (j < isxcSensors.length); j++) {
                        	ISXCentralSensorService_v1_0Stub.ISXCSensor nextISXCSensor = isxcSensors[j];
                        	if (nextISXCSensor.getISXCNamedElement().getISXCElement().getId().equals(isxcSensorID)) {
                        		foundISXCSensor = nextISXCSensor;
                        	}                        	
                        }
                        
                        // Create a new AbstractDataCollection to hold the sensor state events
                        AbstractDataCollection adc = new AbstractDataCollection();

                        // One collection is created per physical sensor, but only
                        // addISXCSensorEventsToPollingData writes to it, and it is added to
                        // ads after the events.
                        int timeStop = getTimeStop();
                        adc.setTimeStart(timeStop);
                        adc.setTimeStop(timeStop);
                        adc.setMoid(accessPoint.getMoid());

                        // Store the skipped historical data points and the current data value as data points on the physical sensor
                        processSkippedSensorPollingData(isxcSensorID, isxcSensorData.getUnits(), ps, timeStop, timestampInMillisUTC, isxcSensorStub, ads);
                        processDataPoint(dataValue, ps.getSensorType(), isxcSensorData.getUnits(), timestampInMillisUTC, timeStop, ps, ads);
                        // foundISXCSensor stays null if the ISXC sensor list has no entry with
                        // this ID.
                        addISXCSensorEventsToPollingData(adc, foundISXCSensor.getISXCSensorState(), ps);
                        ads.add(adc);
                   }
                }
            }
        }
    }
    
    /**
     * Extracts UPS-specific battery data from the ISXC sensor data sets and sets it on the UPS device.
     * Called by pollDevice.
     * @param isxcSensorDataSets Non-null Array of ISXCentral data sets retrieved from the ISXC device.
     * @param sensorTypeTable_l Non-null Hashtable mapping ISXC data set IDs to ISXC sensor type enumeration values, same Hashtable as
     * that created in pollDevice.
     */
    private void processUPSFieldData(ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcSensorDataSets, Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> sensorTypeTable_l) {
    	AccessPoint accessPoint = (AccessPoint)(getEmr());
        
    	// Only UPS devices take these fields; other resource types ignore the battery readings.
    	if (accessPoint.getType() == EnergyManagedResource.ResourceType.UPS) {
            UPS upsDevice = (UPS)accessPoint;
        		           
            for (int i = 0; i < isxcSensorDataSets.length; i++) {
                ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet dataSet = isxcSensorDataSets[i];
                ISXCentralSensorService_v1_0Stub.ISXCSensorData data = dataSet.getISXCSensorData();
                ISXCentralSensorService_v1_0Stub.ISXCSensorType currentISXCSensorType = sensorTypeTable_l.get(dataSet.getISXCElementID());
                                
                if (currentISXCSensorType != null) {
                	float dataValue = Float.parseFloat(data.getValue());
                	
                	// Set the UPS-specific battery time and battery capacity percent data, for populated data fields
                	if (currentISXCSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.BATTERY_CAPACITY) {
                    	upsDevice.setBatteryLifePercent(dataValue);
                    } else if (currentISXCSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.BATTERY_TEMPERATURE) {
                    	// Handle changing 'F to 'C for temperature values
                    	String sensorUnits = data.getUnits();
                        if ((sensorUnits != null) && (!sensorUnits.equalsIgnoreCase("Celsius"))) {
                            // Same rule as elsewhere: non-"Celsius" units are converted from
                            // Fahrenheit before the int cast cuts off the fraction. Example: 99.5
                            // °F becomes 37.5 °C, stored as 37.
                            dataValue = (float)(((dataValue - 32.0) * 5.0) / 9.0);
                        }
                        
                        upsDevice.setBatteryTemp((int)(dataValue));
                    } else if (currentISXCSensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.RUN_TIME_REMAINING) {
                    	// Run time is stored as reported, with any fraction cut off; no unit
                    	// conversion is done.
                    	upsDevice.setBatteryTime((long)(dataValue));
                    }
                }
            }
        }
    }

    /**
     * Couples the given AbstractDataCollection instance with any active ISXC alarms occuring for it during poll.
     * If alarms are found, it will create events corresponding to the alarms on the passed AbstractDataCollection.
     * @param adc a non-null AbstractDataCollection instance, retrieved during polling for the ISXC child entity for the
     * ISXC emr. Side-effect is events may be added.
     * @param isxcAlarmStub ISXCentralAlarmsService_v1_0Stub instance pre-initialized in process and used to 
     * call ISXCentral for alarm related methods; nothing is done if it is null.
     */
    private void addISXCAlarmEventsToPollingData(AbstractDataCollection adc, ISXCentralAlarmsService_v1_0Stub isxcAlarmStub) {
    	AccessPoint accessPoint = (AccessPoint)(getEmr());
        if (isxcAlarmStub != null) {
            ISXCentralAlarmsService_v1_0Stub.ISXCAlarm[] activeAlarms_l = null;
            String uniqueID = accessPoint.getUniqueID();
            
            try {
                ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceRequestE requestE = new ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceRequestE();
                ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceRequest request = new ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceRequest();
                // Alarm text is requested in the server's default locale, unlike the sensor calls,
                // which always use en_US.
                request.setLocale(Locale.getDefault().toString());    // This attribute is the locale of the returned alarm text
                request.setISXCElementID(uniqueID);                   // This attribute is the unique ISXC ID generated during discovery 
                request.setExcludeSensorAlarms(false);                // Include the alarms of the device's sensors as well
                requestE.setGetActiveAlarmsForDeviceRequest(request);                
                ISXCentralAlarmsService_v1_0Stub.GetActiveAlarmsForDeviceResponseE responseE = isxcAlarmStub.getActiveAlarmsForDevice(requestE);
                activeAlarms_l = responseE.getGetActiveAlarmsForDeviceResponse().getArrayOfISXCAlarm().getISXCAlarm();
            } catch (AlarmServiceFault afs) {
                _logger.log(Level.SEVERE, "AlarmServiceFault caught while trying to retrieve alarms data for EMR: " + accessPoint.getName() + " with ISXC ID: " + uniqueID + ".");
            } catch (RemoteException rme) {
                _logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensor data for EMR: " + accessPoint.getName() + " with ISXC ID: " + uniqueID + ".");
            }

            // Stays null if the alarm call failed, and then no environment data is added for
            // alarms.
            if (activeAlarms_l != null) {
                // Add events to the data collection for each of the ISXC alarms that occured for the ISXC device
                EnvironmentData environmentData = (EnvironmentData)adc.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
                if (environmentData == null) {
                    environmentData = new EnvironmentData();
                    adc.addData(environmentData);
                }
                
                for (int i = 0; i < activeAlarms_l.length; i++) {
                	ISXCentralAlarmsService_v1_0Stub.ISXCAlarm alarm = activeAlarms_l[i];
                	ISXCentralAlarmsService_v1_0Stub.ISXCAlarmState alarmState = alarm.getISXCAlarmState();
                	String alarmText = alarm.getDescription();                	
                	// Resolved alarms become resolution events; every other state is reported as
                	// an alert.
                	com.ibm.aem.common.event.EventData.Category category = (alarmState == ISXCentralAlarmsService_v1_0Stub.ISXCAlarmState.RESOLVED ?
                			com.ibm.aem.common.event.EventData.Category.RESOLUTION : com.ibm.aem.common.event.EventData.Category.ALERT);
                	// A severity with no map entry gives null here, and that null is passed to the
                	// event.
                	com.ibm.aem.common.event.EventData.Severity aemEventSeverity = isxcAlarmToAEMEventSeverityMap_m.get(alarm.getISXCAlarmSeverity());
                	EventData eventData = new EventData(null, category, aemEventSeverity, true, environmentData.getAbstractDataType());
                	eventData.setEventText(alarmText);
                	eventData.setMoid(accessPoint.getMoid());
                    environmentData.addEvent(eventData);
                }
            }
        }
    }

    /**
     * Processes the historical data of a physical sensor recorded between its last refresh and the current data
     * timestamp, storing each historical value as a data point.
     * @param isxcSensorID ISXC element ID of the sensor.
     * @param sensorUnits Units reported for the sensor data.
     * @param ps The physical sensor the data belongs to.
     * @param timeStop The time of the present poll.
     * @param currentTimestamp The timestamp in seconds of the current sensor data value.
     * @param isxcSensorStub ISXC SOAP stub for calling the ISXCentral sensor methods.
     * @param ads ArrayList of AbstractDataCollection instances that the generated data points will be added to.
     */
    private void processSkippedSensorPollingData(String isxcSensorID, String sensorUnits, PhysicalSensor ps, int timeStop, int currentTimestamp,
    		ISXCentralSensorService_v1_0Stub isxcSensorStub, ArrayList<AbstractDataCollection> ads) {
        int timeLastRefreshed = ps.getTimeLastRefreshed();
        int timeLastPolled = ps.getTimeLastPolled();
        // retrieveHistoricalData already returns sorted data; sorting again only keeps the points
        // in ascending time order.
        ISXCentralSensorService_v1_0Stub.ISXCSensorData[] historicalData = sortISXCHistoricalData(retrieveHistoricalData(ps, isxcSensorID, currentTimestamp, isxcSensorStub));

        if ((historicalData != null) && (historicalData.length > 0)) {
            for (ISXCentralSensorService_v1_0Stub.ISXCSensorData data : historicalData) {
                int isxcTimestampForData = getISXCTimestampForData(data);
                // Only readings strictly between the last refresh and the current reading are
                // replayed; the current reading is stored separately by processDataPoint in
                // pollPhysicalSensors.
                if ((isxcTimestampForData > timeLastRefreshed) && (isxcTimestampForData < currentTimestamp)) {
                    // Map the data timestamp onto the polling time line of the sensor
                    processDataPoint(Float.parseFloat(data.getValue()), ps.getSensorType(), sensorUnits, currentTimestamp,
                            isxcTimestampForData - timeLastRefreshed + timeLastPolled, ps, ads);
                }
            }
        }
    }

    /**
     * Stores a single data value as an AbstractData instance matching the sensor type, and updates the last value and
     * the refresh and poll times of the resource.
     * @param dataValue The data value.
     * @param sensorType The type of the sensor the value belongs to.
     * @param sensorUnits Units reported for the data value; non-Celsius temperatures are converted to Celsius.
     * @param timeRefreshed The time to set as the resource's time last refreshed.
     * @param timePolled The time of the data point, also set as the resource's time last polled.
     * @param emr The resource the data value belongs to.
     * @param ads ArrayList of AbstractDataCollection instances that the new collection will be added to.
     */
    private void processDataPoint(float dataValue, PhysicalSensor.SensorType sensorType, String sensorUnits, int timeRefreshed, int timePolled,
    		EnergyManagedResource emr, ArrayList<AbstractDataCollection> ads) {
        AbstractDataCollection adc = new AbstractDataCollection();
        adc.setTimeStart(timePolled);
        adc.setTimeStop(timePolled);

        if (sensorType == PhysicalSensor.SensorType.TYPE_CURRENT) {
            // Derive the power from the current, the voltage and the power factor of the sensor
            PhysicalSensor ps = (PhysicalSensor)emr;
            // Power is derived as current times the sensor's stored voltage times its power
            // factor. Example: 5 A * 230 V * 0.9 = 1035 W.
            double power = (double)dataValue * ps.getVoltage() * ps.getPowerFactor();
            ACPowerData acpd = new ACPowerData();
            acpd.setAvgPower((float)power);
            adc.addData(acpd);
        } else if (sensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY) {
            EnvironmentData environmentData = new EnvironmentData();
            environmentData.setHumidityPercentage(dataValue);
            adc.addData(environmentData);
        } else if (sensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {
            EnvironmentData environmentData = new EnvironmentData();
            // Handle changing 'F to 'C for temperature values
            if ((sensorUnits != null) && (!sensorUnits.equalsIgnoreCase("Celsius"))) {
                dataValue = (float)(((dataValue - 32.0) * 5.0) / 9.0);
            }
            environmentData.setAmbientTemp(dataValue);
            adc.addData(environmentData);
        } else if (sensorType == PhysicalSensor.SensorType.TYPE_DEW_POINT) {
            EnvironmentData environmentData = new EnvironmentData();
            environmentData.setDewPoint(dataValue);
            adc.addData(environmentData);
        } else if (sensorType == PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION) {
            ACPowerData acpd = new ACPowerData();
            acpd.setAvgPower(dataValue);
            adc.addData(acpd);
        } else if (sensorType == PhysicalSensor.SensorType.TYPE_POWER_PRODUCTION) {
            ACPowerDataOut acpdOut = new ACPowerDataOut();
            acpdOut.setAvgPower(dataValue);
            adc.addData(acpdOut);
        }

        // Only resources of type SENSOR get a last value. Temperature is stored after conversion
        // to Celsius.
        if (emr.getType() == EnergyManagedResource.ResourceType.SENSOR) {
            ((PhysicalSensor)emr).setLastValue(dataValue);
        }
        emr.setTimeLastPolled(timePolled);
        // The refresh time and the data point time can differ: for history replay the poll time is
        // the mapped time and the refresh time is the current reading time.
        emr.setTimeLastRefreshed(timeRefreshed);
        adc.setMoid(emr.getMoid());
        ads.add(adc);
    }

    /**
     * Creates an event for the ISXC state of a physical sensor, if the state is a warning, error, critical, unknown
     * or disconnected state, and adds the event to the passed data collection.
     * @param adc a non-null AbstractDataCollection instance, acting as the container for event data retrieved from ISXC
     * about the physical sensor.
     * @param isxcSensorState a ISXCentralSensorService_v1_0Stub.ISXCSensorState enumeration value defined for an ISXC sensor
     * @param accessPoint the physical sensor the state belongs to
     */
    private void addISXCSensorEventsToPollingData(AbstractDataCollection adc, ISXCentralSensorService_v1_0Stub.ISXCSensorState isxcSensorState, PhysicalSensor accessPoint) { 
    	EventData eventData = null;
    	AccessPoint emrRef = (AccessPoint)(getEmr());
    	ACPowerData acpd = null;
    	// Text substitution order is the sensor name first, then the owning device name.
    	String[] eventTextVars = {
    			accessPoint.getName(),
    	    	emrRef.getName()
    	};
    	
        // Sensor states not listed here, such as a normal state, produce no event. Each event gets
        // its own ACPowerData entry.
        if (isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.WARNING) {
        	// Create an ISXC warning state event and add it to the AbstractDataCollection
            eventData = EventDataDefaults.getEventData("ISXC_SENSOR_WARNING_STATE");
            eventData.setMoid(accessPoint.getMoid());
            eventData.setTextSubstitutionVariables(eventTextVars);
            
            acpd = new ACPowerData();
            acpd.addEvent(eventData);
            adc.addData(acpd);
        } else if ((isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.ERROR) || (isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.CRITICAL)){
        	// Create an ISXC error state event and add it to the AbstractDataCollection
            eventData = EventDataDefaults.getEventData("ISXC_SENSOR_ERROR_STATE");
            eventData.setMoid(accessPoint.getMoid());
            eventData.setTextSubstitutionVariables(eventTextVars);
            
            acpd = new ACPowerData();
            acpd.addEvent(eventData);
            adc.addData(acpd);
        } else if (isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.UNKNOWN) {
        	// Create an ISXC unknown state event and add it to the AbstractDataCollection
            eventData = EventDataDefaults.getEventData("ISXC_SENSOR_UNKNOWN_STATE");
            eventData.setMoid(accessPoint.getMoid());
            eventData.setTextSubstitutionVariables(eventTextVars);
            
            acpd = new ACPowerData();
            acpd.addEvent(eventData);
            adc.addData(acpd);
        } else if ((isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.DISCONNECTED_FAILURE) || (isxcSensorState == ISXCentralSensorService_v1_0Stub.ISXCSensorState.DISCONNECTED_OK)) { 
        	// Create an ISXC disconnected state event and add it to the AbstractDataCollection
            eventData = EventDataDefaults.getEventData("ISXC_SENSOR_DISCONNECTED_STATE");
            eventData.setMoid(accessPoint.getMoid());
            eventData.setTextSubstitutionVariables(eventTextVars);
            
            acpd = new ACPowerData();
            acpd.addEvent(eventData);
            adc.addData(acpd);
        }
    }
    
    /**
	 * Process the latest sensor data for the EMR and populate the appropriate fields for the EMR. In case the latest data
	 * does not contain total power values, a power value is derived from the other power values in the data sets.
	 * This method is invoked by pollDevice.
	 * @param isxcBatchSensorDataSet Non-null Array of sensor data sets contains the batched sensor data retrieved from
	 * the ISXC sensors belonging to the ISXC EMR.
	 * @param isxcSensorTypeTable Non-null Hashtable mapping ISXC sensor subelement IDs to sensor type enumeration values.
	 * This hashtable is used to return sensor data from the batched sensor data set back to the correct type of sensor.
	 * @param dataCollection AbstractDataCollection collection into which the AbstractData instances containing the
	 * data returned from ISXCentral are inserted.
	 */
	private void processEMRPollingData(ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcBatchSensorDataSet,
			Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> isxcSensorTypeTable,
			ISXCentralSensorService_v1_0Stub orchestratorStub,
			AbstractDataCollection dataCollection) {
		ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet isxcSensorData = null;
		ISXCentralSensorService_v1_0Stub.ISXCSensorData dataObj = null;
		ISXCentralSensorService_v1_0Stub.ISXCSensorType sensorType = null;
		boolean powerConsumedDataSet_l = false;
		float dataValue = UNINITIALIZED_FLOAT_VALUE;

		// Process the latest sensor data sets pulled down from the ISXC sensors,
		// searching for power values (cooling output, output power total watts, or system output power total)
		// and demultiplexing other values (humidity, temperature) into individual fields in an 
		// EnvironmentData instance
		for (int i = 0; i < isxcBatchSensorDataSet.length; i++) {
			isxcSensorData = isxcBatchSensorDataSet[i];
			dataObj = isxcSensorData.getISXCSensorData();
			// Readings whose element is not in the table give a null type, match no branch and are
			// ignored.
			sensorType = isxcSensorTypeTable.get(isxcSensorData.getISXCElementID());
			dataValue = Float.parseFloat(dataObj.getValue());

			// Any of these types counts as a reported total. Each one adds its own ACPowerData
			// entry, and the aggregated fallback below is then skipped.
			if ((sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.COOLING_OUTPUT) || 
				(sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_TOTAL_WATTS) || 
				(sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.SYSTEM_OUTPUT_POWER_TOTAL)) {				
				ACPowerData powerValue = new ACPowerData();
				powerValue.setAvgPower(dataValue);
				dataCollection.addData(powerValue);
				powerConsumedDataSet_l = true;

			} else if ((sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.RETURN_AIR_HUMIDITY) || 
					   (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.EXTERNAL_HUMIDITY)) {
				EnvironmentData environmentData = (EnvironmentData)dataCollection.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
				if (environmentData == null) {
					environmentData = new EnvironmentData();
					dataCollection.addData(environmentData);
				}
				
				// Save the HIGHEST reported humidity value as the EMR's humidity percentage.
			    Float currentHumidityValue = environmentData.getHumidityPercentage();
			    // A missing humidity counts as 0, so a first value of 0 or less is never stored.
			    float updatedHumidityValue = ((currentHumidityValue != null) ? currentHumidityValue.floatValue() : 0);
			    if (dataValue > updatedHumidityValue) {
			    	environmentData.setHumidityPercentage(dataValue);
			    }
			} else if ((sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.RETURN_AIR_TEMPERATURE) || 
					   (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.EXTERNAL_TEMPERATURE)) {				
				EnvironmentData environmentData = (EnvironmentData)dataCollection.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
				if (environmentData == null) {
					environmentData = new EnvironmentData();
					dataCollection.addData(environmentData);
				}
				
				String sensorUnits = dataObj.getUnits();
               
				// Handle changing 'F to 'C for temperature values
				if ((sensorUnits != null) && (!sensorUnits.equalsIgnoreCase("Celsius"))) {
					// Any unit string other than "Celsius" is treated as Fahrenheit. Example: 77
					// becomes (77 - 32) * 5 / 9 = 25. A null unit is taken as Celsius.
					dataValue = (float)(((dataValue - 32.0) * 5.0) / 9.0);
				}
                
				// Save the HIGHEST reported temperature value as the EMR's exhaust temperature.
				Float currentExhaustValue = environmentData.getExhaustTemp();
				// Same as for humidity: with no exhaust temperature stored yet, only readings
				// above 0 °C are kept.
				float updatedExhaustValue = ((currentExhaustValue != null) ? currentExhaustValue.floatValue() : 0);
				if (dataValue > updatedExhaustValue) {
					environmentData.setExhaustTemp(dataValue);
				}
			} else if ((sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.UNIT_TEMPERATURE) || 
					   (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.LOWER_INLET_TEMPERATURE) ||
					   (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.MIDDLE_INLET_TEMPERATURE) ||
					   (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.UPPER_INLET_TEMPERATURE)) {				
				EnvironmentData environmentData = (EnvironmentData)dataCollection.getData(AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
				if (environmentData == null) {
					environmentData = new EnvironmentData();
					dataCollection.addData(environmentData);
				}
				
				// Handle changing 'F to 'C for temperature values
				String sensorUnits = dataObj.getUnits();
				if ((sensorUnits != null) && (!sensorUnits.equalsIgnoreCase("Celsius"))) {
					dataValue = (float)(((dataValue - 32.0) * 5.0) / 9.0);
				}

				// Unlike humidity and exhaust temperature, ambient temperature is overwritten, so
				// the last matching reading in the array wins.
				environmentData.setAmbientTemp(dataValue);				    
			} 
		}

		// If no total power value was reported, derive the power from the other power values in the data sets.
		if (!powerConsumedDataSet_l) {
			float aggregatedPower = calculateAggregatedPower(isxcBatchSensorDataSet, isxcSensorTypeTable);
			// -1 marks "no power found". A real sum of exactly -1 W would be taken as missing as
			// well.
			if (aggregatedPower != UNINITIALIZED_FLOAT_VALUE) {
				ACPowerData powerValue = new ACPowerData();
				powerValue.setAvgPower(aggregatedPower);
				dataCollection.addData(powerValue);
			}
		}
	}
	
	/**
	 * Process the historical sensor data for the EMR and populate the appropriate fields for the EMR into new
	 * AbstractDataCollection instances, storing the newly constructed AbstractDataCollection instances as part of the
	 * Array. This method ensures data between prior poll and current poll cycle is accounted for in the data stored in 
	 * the database. This method is invoked by pollDevice.
	 * @param isxcBatchSensorDataSet Non-null Array of sensor data sets contains the batched sensor data retrieved from
	 * the ISXC sensors belonging to the ISXC EMR.
	 * @param isxcSensorTypeTable Non-null Hashtable mapping ISXC sensor subelement IDs to sensor type enumeration values.
	 * This hashtable is used to return sensor data from the batched sensor data set back to the correct type of sensor.
	 * @param pdcArray Non-null ArrayList collection into which the AbstractDataCollection instances containing the
	 * historical data returned from ISXCentral are inserted, one per historical timestamp.
	 */
	private void processSkippedEMRPollingData(ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcBatchSensorDataSet, 
    		                                  int currentTime,
    		                                  Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> isxcSensorTypeTable,
    		                                  ISXCentralSensorService_v1_0Stub orchestratorStub,
    		                                  ArrayList<AbstractDataCollection> pdcArray) {
        AccessPoint accessPoint = (AccessPoint)(getEmr());
        int pollingIntervalMin = accessPoint.getPollingInterval();
        int timeLastRefreshed = accessPoint.getTimeLastRefreshed();
        int timeLastPolled = accessPoint.getTimeLastPolled();
        
        if (timeLastRefreshed != UNINITIALIZED_INT_VALUE) {
        	// endTime is one polling interval past the last refresh, minus one second, so the
        	// catch-up window covers at most one missed interval. Example: last refresh 1000,
        	// 5-minute interval gives endTime 1000 + 300 - 1 = 1299.
        	int endTime = timeLastRefreshed + (pollingIntervalMin * 60) - 1;
			Hashtable<String, ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>> timeStampToHistoricalData = new Hashtable<String, ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>>();
			Hashtable<String, String> timeStampToPolledTimeTable = new Hashtable<String, String>();
			Hashtable<ISXCentralSensorService_v1_0Stub.ISXCSensorData, String> dataToElementIDTable = new Hashtable<ISXCentralSensorService_v1_0Stub.ISXCSensorData, String>();
            
			for (int y = 0; y < isxcBatchSensorDataSet.length; y++) {
				String isxcDataSetElementID = isxcBatchSensorDataSet[y].getISXCElementID();
				ISXCentralSensorService_v1_0Stub.ISXCSensorData[] historicalISXCSensorData = retrieveHistoricalData(accessPoint, isxcDataSetElementID, endTime, orchestratorStub);
				                
				int length = ((historicalISXCSensorData != null) ? historicalISXCSensorData.length : 0);
				if (length > 0) {
					for (int k = 0; k < length; k++) {
						ISXCentralSensorService_v1_0Stub.ISXCSensorData oneData_l = historicalISXCSensorData[k];
						// The SOAP data object carries no element ID, so the reading object itself
						// is the key used to recover its element when the data set is rebuilt
						// below.
						dataToElementIDTable.put(oneData_l, isxcDataSetElementID);
						int isxcTimestampForData = getISXCTimestampForData(oneData_l);
						String isxcTimestampKey = isxcTimestampForData + "";
						
						// Both bounds are exclusive, so the data point at the last refresh time
						// and the one at endTime are never replayed here.
						if ((isxcTimestampForData > timeLastRefreshed) && (isxcTimestampForData < endTime)) {
							// Track the latest polled time for the time stamp
							int suspectedPolledTime = isxcTimestampForData - timeLastRefreshed + timeLastPolled;
							String tsPollTime = timeStampToPolledTimeTable.get(isxcTimestampKey);
							// When two readings share a device timestamp, the later mapped poll
							// time wins, so each timestamp yields exactly one collection time.
							if ((tsPollTime == null) || (suspectedPolledTime > Integer.parseInt(tsPollTime))) {
								timeStampToPolledTimeTable.put(isxcTimestampKey, (suspectedPolledTime + ""));
							}
							
							// Each entry collects the readings of all elements taken at that second.
							ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData> dataArray = timeStampToHistoricalData.get(isxcTimestampKey);							
							if (dataArray == null) {
								dataArray = new ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>();
								timeStampToHistoricalData.put(isxcTimestampKey, dataArray);
							}							
							// ISXCSensorData contains no data about which ISXC element the data belongs to; the element
							// ID is tracked in dataToElementIDTable. Group the data by timestamp.
							dataArray.add(oneData_l);
						}
					}
				}
			}

			// Each iteration tracks a particular timestamp
			Set<String> dataPresent = timeStampToHistoricalData.keySet();

			// Hashtable key order is unspecified, so the collections for the skipped timestamps
			// are added to pdcArray in no particular time order.
			for (String curTimeStamp : dataPresent) {
				ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData> theStampData = timeStampToHistoricalData.get(curTimeStamp);
				
				// Process each timestamp's data corresponding to the ISXCentral batched sensor type hashtable, and the new ArrayList entry
				// for the AbstractDataCollection
				AbstractDataCollection dataCollection = new AbstractDataCollection();
				String tempTime = timeStampToPolledTimeTable.get(curTimeStamp);
				int polledTime = Integer.parseInt(tempTime);
            
				dataCollection.setTimeStart(polledTime);
				dataCollection.setTimeStop(polledTime);
				dataCollection.setMoid(accessPoint.getMoid());

				if ((theStampData != null) && (!theStampData.isEmpty())) {					
					ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] dataSetsForTimeStamp = new ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[theStampData.size()];
					for (int gg = 0; gg < theStampData.size(); gg++) {
						ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet nextSDS = new ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet();
						ISXCentralSensorService_v1_0Stub.ISXCSensorData nextSD = theStampData.get(gg);
						nextSDS.setISXCSensorData(nextSD);
						nextSDS.setISXCElementID(dataToElementIDTable.get(nextSD));
						dataSetsForTimeStamp[gg] = nextSDS;
					}
					
					// Reuses the latest-data processing for each timestamp, so humidity and
					// exhaust temperature keep the highest value and power falls back to the
					// aggregated sum per timestamp as well.
					processEMRPollingData(dataSetsForTimeStamp, isxcSensorTypeTable, orchestratorStub, dataCollection);
					pdcArray.add(dataCollection);
				}
			}
		}
	}
	
	/**
     * Retrieve the sorted historical data recorded between the resource's last refresh time and the passed time stop.
     * Returns null if the resource has never been refreshed.
     * @param emr A non-null EnergyManagedResource instance whose last refresh time is used as the start of the timespan.
     * @param isxcDataSetElementID A String, containing the element ID of the sensor to retrieve data for.
     * @param timeStop An integer time stamp in UTC seconds, used as the upper limit of the historical data to retrieve.
     * @param orchestratorStub ISXCentralSensorService_v1_0Stub instance used to call ISXCentral for sensor related methods.
     * @return An array of ISXCentralSensorService_v1_0Stub.ISXCSensorData instances, possibly null on error.
     */
    private ISXCentralSensorService_v1_0Stub.ISXCSensorData[] retrieveHistoricalData(EnergyManagedResource emr, String isxcDataSetElementID, int timeStop, ISXCentralSensorService_v1_0Stub orchestratorStub) {
    	ISXCentralSensorService_v1_0Stub.ISXCSensorData[] oneHistoricalDataObj = null;
        int emrTimeLastRefreshedStamp = emr.getTimeLastRefreshed();        
        
        // A resource never refreshed has -1 as its refresh time; it has no history window and null
        // is returned.
        if (emrTimeLastRefreshedStamp != UNINITIALIZED_INT_VALUE) {
        	// Moves the start one millisecond past the last refresh second so the reading already
        	// stored at that refresh is not fetched again. The variable name says "less", but the
        	// code adds 1.
        	long oneMSLessTimeLastRefreshed = (((long)(emrTimeLastRefreshedStamp)) * 1000L) + 1L;
        	Calendar startDate = Calendar.getInstance(Locale.ENGLISH);
        	startDate.setTimeInMillis(oneMSLessTimeLastRefreshed);
        	
        	// Ends one millisecond before timeStop, so a reading exactly at the stop second is
        	// left out.
        	long oneMSLessTimeStop = (((long)(timeStop) * 1000L) - 1L);
        	Calendar stopDate = Calendar.getInstance(Locale.ENGLISH);
        	stopDate.setTimeInMillis(oneMSLessTimeStop);
        	
        	// Query the historical ISXC sensor data values and sort them
        	ISXCentralSensorService_v1_0Stub.ISXCSensorData[] historicalISXCSensorData = getISXCHistoricalSensorData(isxcDataSetElementID, startDate, stopDate, orchestratorStub, emr);
			oneHistoricalDataObj = sortISXCHistoricalData(historicalISXCSensorData);
        }

        return oneHistoricalDataObj;
    }

	/**
	 * Calculates the aggregated power by summing the power values of each power sensor type. The sum of the first
	 * available type is used, in the order output power, load power, breaker power, module power.
	 * @param isxcBatchSensorDataSet Non-null Array of sensor data sets contains the batched sensor data retrieved from
	 * the ISXC sensors belonging to the ISXC EMR.
	 * @param isxcSensorTypeTable Non-null Hashtable mapping ISXC sensor ID values to sensor type enumeration values.
	 * This hashtable is used to return sensor data from the batched sensor data set back to the correct type of sensor.
	 * @return The power value, or UNINITIALIZED_FLOAT_VALUE if no power value is available.
	 */
	private float calculateAggregatedPower(ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] isxcBatchSensorDataSet, Hashtable<String, ISXCentralSensorService_v1_0Stub.ISXCSensorType> isxcSensorTypeTable) {
		float aggregatedPowerValue_l = UNINITIALIZED_FLOAT_VALUE;

		// Determine if the the output power values, load power value, breaker power value, or module-related power values are
		// available. These values are used based on the order of prefernce in the code below.
		float outputPowerValue_l = UNINITIALIZED_FLOAT_VALUE;
		float loadPowerValue_l = UNINITIALIZED_FLOAT_VALUE;
		float breakerPowerValue_l = UNINITIALIZED_FLOAT_VALUE;
		float modulePowerValue_l = UNINITIALIZED_FLOAT_VALUE;		
		ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet isxcSensorData_l = null;
		ISXCentralSensorService_v1_0Stub.ISXCSensorData oneSensorData_l = null;
		ISXCentralSensorService_v1_0Stub.ISXCSensorType sensorType = null;
		float dataValue_l = UNINITIALIZED_FLOAT_VALUE;
		
		for (int i = 0; i < isxcBatchSensorDataSet.length; i++) {
			isxcSensorData_l = isxcBatchSensorDataSet[i];
			oneSensorData_l = isxcSensorData_l.getISXCSensorData();
			sensorType = isxcSensorTypeTable.get(isxcSensorData_l.getISXCElementID());
			dataValue_l = Float.parseFloat(oneSensorData_l.getValue());

			if (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_WATTS) {
				// Readings of one type are summed. Example: outputs of 400 and 350 give 750.
				outputPowerValue_l = ((outputPowerValue_l == UNINITIALIZED_FLOAT_VALUE) ? dataValue_l : outputPowerValue_l + dataValue_l); 				
			} else if (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_LOAD_WATTS) {
				loadPowerValue_l = ((loadPowerValue_l == UNINITIALIZED_FLOAT_VALUE) ? dataValue_l : loadPowerValue_l + dataValue_l); 				
			} else if (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_BREAKER_POWER) {
				breakerPowerValue_l = ((breakerPowerValue_l == UNINITIALIZED_FLOAT_VALUE) ? dataValue_l : breakerPowerValue_l + dataValue_l); 				
			} else if (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_OUTPUT_POWER) {
				modulePowerValue_l = (modulePowerValue_l == UNINITIALIZED_FLOAT_VALUE) ? dataValue_l : modulePowerValue_l + dataValue_l; 				
			} else if ((sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.MODULE_BREAKER_CURRENT) ||
					   (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_CURRENT) ||
					   (sensorType == ISXCentralSensorService_v1_0Stub.ISXCSensorType.OUTPUT_POWER_FACTOR)) {
				
			}
		}

		// Only the first available type is used, in this order. The others are not added, so a
		// breaker sum never adds to an output sum.
		if (outputPowerValue_l != UNINITIALIZED_FLOAT_VALUE) {
			aggregatedPowerValue_l = outputPowerValue_l;
		} else if (loadPowerValue_l != UNINITIALIZED_FLOAT_VALUE) {
			aggregatedPowerValue_l = loadPowerValue_l;
		} else if (breakerPowerValue_l != UNINITIALIZED_FLOAT_VALUE) {
			aggregatedPowerValue_l = breakerPowerValue_l;
		} else if (modulePowerValue_l != UNINITIALIZED_FLOAT_VALUE) {
			aggregatedPowerValue_l = modulePowerValue_l;
		}
		
		return aggregatedPowerValue_l;
	}

	/**
	 * Get the most recent data obj for each sensor whose ID is in the ID array.
	 * @param elementIDs_m An ArrayOfString instance of ISXC-generated sensor IDs.
	 * @param isxcSensorStub_m ISXCentral sensor SOAP stub instance, assumed to be pre-bound to the ISXC device.
	 * @param emr_m The resource the data is retrieved for, used in log messages.
	 * @return The array, or null on error.
	 */
	private static ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] getISXCSensorData(ISXCentralSensorService_v1_0Stub.ArrayOfString elementIDs_m, ISXCentralSensorService_v1_0Stub isxcSensorStub_m, EnergyManagedResource emr_m) {
		ISXCentralSensorService_v1_0Stub.ISXCSensorDataSet[] dataSets_l = null;
		
		if ((isxcSensorStub_m != null) && (elementIDs_m != null)) {
			try {
				// Make the call to obtain the most recent data on the sensors belonging to the ISXC device
				ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataRequestE requestE_l = new ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataRequestE();
				ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataRequest request_l = new ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataRequest();
				request_l.setLocale(LOCALE_US_ENGLISH);
				request_l.setArrayOfISXCElementID(elementIDs_m);
				requestE_l.setGetMultipleSensorDataRequest(request_l);                
				ISXCentralSensorService_v1_0Stub.GetMultipleSensorDataResponseE responseE_l = isxcSensorStub_m.getMultipleSensorData(requestE_l);
				dataSets_l = responseE_l.getGetMultipleSensorDataResponse().getArrayOfISXCSensorDataSet().getISXCSensorDataSet();                
			} catch (SensorServiceFault ssf) {
				_logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve sensor data for EMR: " + emr_m.getName() + ".");
			} catch (RemoteException rme) {
				_logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensor data for EMR: " + emr_m.getName() + ".");
			}
		}

		return dataSets_l;
	}

	/**
	 * Given an ISXCentral element identifier, a start date and a stop date, retrieves the historical data of the
	 * element within that timespan.
	 * @param elementID_m A String instance, containing the ISXC element ID of the entity for which to
	 * obtain historical data.
	 * @param startDate_m A calendar instance providing a start date for the historical data timespan
	 * @param endDate_m A calendar instance providing an end date for the historical data timespan
	 * @param isxcSensorStub_m ISXCentral sensor SOAP stub, assumed to be pre-bound to the ISXC device.
	 * @param emr_m The resource the data is retrieved for, used in log messages.
	 * @return The historical sensor data, or null if an argument is null or on error.
	 */
	private static ISXCentralSensorService_v1_0Stub.ISXCSensorData[] getISXCHistoricalSensorData(String elementID_m, Calendar startDate_m, Calendar endDate_m, ISXCentralSensorService_v1_0Stub isxcSensorStub_m, EnergyManagedResource emr_m) {
		ISXCentralSensorService_v1_0Stub.ISXCSensorData[] data_l = null;
		
        if ((isxcSensorStub_m != null) && (elementID_m != null) && (startDate_m != null) && (endDate_m != null)) {                              
            try {
                // Build a call for the historical data over the timespan
            	ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataRequestE requestE = new ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataRequestE();
            	ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataRequest request = new ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataRequest();
            	request.setLocale(LOCALE_US_ENGLISH);
                request.setISXCElementID(elementID_m);
                request.setStartDate(startDate_m);
                request.setEndDate(endDate_m);
                requestE.setGetHistoricalSensorDataRequest(request); 
                
                // Make the ISXCentral call and retrieve the sensor data for the entity for the time interval specified                
                ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataResponseE responseE = isxcSensorStub_m.getHistoricalSensorData(requestE);
                ISXCentralSensorService_v1_0Stub.GetHistoricalSensorDataResponse response = responseE.getGetHistoricalSensorDataResponse();
                data_l = response.getArrayOfISXCSensorData().getISXCSensorData();
                
            } catch (SensorServiceFault ssf) {
            	_logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve historical sensor data for EMR: " + emr_m.getName() + ".");
            } catch (RemoteException rme) {
            	_logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve historical sensor data for EMR: " + emr_m.getName() + ".");
            }
        }

		return data_l;
	}

	/**
	 * Get the ISXC sensors whose IDs match the ID provided in the ID array
	 * @param elementIDs_m The ArrayOfString instance to pass to the ISXCentral getSensorsByIDs method.
	 * @param isxcSensorStub_m ISXC SOAP stub for calling ISXCentral sensor-based methods. 
	 * @param emr_m The AccessPoint instance of the managing ISXC device, used in log messages.
	 * @return The array of the matching ISXCSensor instances, or null if an argument is null or on error.
	 */
	private static ISXCentralSensorService_v1_0Stub.ISXCSensor[] getISXCSensors(ISXCentralSensorService_v1_0Stub.ArrayOfString elementIDs_m, ISXCentralSensorService_v1_0Stub isxcSensorStub_m, AccessPoint emr_m) {
		ISXCentralSensorService_v1_0Stub.ISXCSensor[] isxcSensors_l = null;
		
		if ((isxcSensorStub_m != null) && (elementIDs_m != null)) {
			try {
				// Query the disovered ISXC sensors objects
				ISXCentralSensorService_v1_0Stub.GetSensorsByIDsRequestE requestE_l = new ISXCentralSensorService_v1_0Stub.GetSensorsByIDsRequestE();
				ISXCentralSensorService_v1_0Stub.GetSensorsByIDsRequest request_l = new ISXCentralSensorService_v1_0Stub.GetSensorsByIDsRequest();
				request_l.setLocale(LOCALE_US_ENGLISH);
				request_l.setArrayOfISXCElementID(elementIDs_m);
				requestE_l.setGetSensorsByIDsRequest(request_l);
				
				ISXCentralSensorService_v1_0Stub.GetSensorsByIDsResponseE responseE_l = isxcSensorStub_m.getSensorsByIDs(requestE_l);
				isxcSensors_l = responseE_l.getGetSensorsByIDsResponse().getArrayOfISXCSensor().getISXCSensor();                
			} catch (SensorServiceFault ssf) {
				_logger.log(Level.SEVERE, "SensorServiceFault caught while trying to retrieve sensors for EMR: " + emr_m.getName() + ".");
			} catch (RemoteException rme) {
				_logger.log(Level.SEVERE, "RemoteException caught while trying to retrieve sensors for EMR: " + emr_m.getName() + ".");
			}
		}

		return isxcSensors_l;
	}
	
	/**
     * Retrieve the time in UTC seconds when the sensor data was generated from the ISXCSensorData instance, converting
     * the ISXC millisecond UTC time to seconds.
     * @param isxcSensorData An ISXC sensor data object
     * @return -1 if the data is null. Otherwise, returns as an int, the UTC time in seconds for the data.
     */
    private int getISXCTimestampForData(ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData) {
    	int timestamp = UNINITIALIZED_INT_VALUE;
		if (isxcSensorData != null) {
			// The null check covers only the data object; a null timestamp would throw here.
			long timestampInMillis_l = isxcSensorData.getTimeStamp().getTimeInMillis();
			timestamp = (int)(timestampInMillis_l / 1000L);
		}
		
		return timestamp;
    }
	
	/**
	 * Inserts the passed array of data into an array list, and then sorts the ArrayList in ascending order of the ISXC
	 * timestamp values.
	 * @param historicalData An array of ISXC historical data, may be null
	 * @return A sorted ArrayList of ISXC sensor data, cast to an array of ISXCSensorData elements.
	 */
	private ISXCentralSensorService_v1_0Stub.ISXCSensorData[] sortISXCHistoricalData(ISXCentralSensorService_v1_0Stub.ISXCSensorData[] historicalData) {
		ISXCentralSensorService_v1_0Stub.ISXCSensorData[] sortedHistoricalData = null;
		if ((historicalData != null) && (historicalData.length > 0)) {
			ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData> al = new ArrayList<ISXCentralSensorService_v1_0Stub.ISXCSensorData>();
			for (int i = 0; i < historicalData.length; i++) {
				al.add(historicalData[i]);
			}
			
			Collections.sort(al, new ISXCSensorDataComparator());
			// Passing the source array to toArray reuses it, because it has the same length. The
			// input array is sorted in place and returned.
			sortedHistoricalData = al.toArray(historicalData);
		}
		
		return sortedHistoricalData;
	}

	/**
	 * Search the physical sensors (if any) belonging to the passed access point for a
	 * reference to the ISXC element passed in through element id. The search is conducted when processing
	 * a device EMR to exclude trying to retrieve sensor data the ISXCentral aggregates for the individual
	 * ISXC sensors it owns.
	 * @param accessPoint The AccessPoint instance whose physical sensors are searched
	 * @param isxcElementID the String instance containing the ISXC subelement ID that will be
	 * searched on. 
	 * @return True if the EMR references a physical sensor instance with the passed ISXC element id, false
	 * if the physical sensor reference of ISXC elements does not contain the element id.
	 */
	private boolean containsSensorWithISXCID(EnergyManagedResource accessPoint, String isxcElementID) {
		boolean sensorFound = false;
		
		if ((accessPoint != null) && (isxcElementID != null)) {
			EnergyManagedResource.ResourceType apType = accessPoint.getType();
			
			// Only IPDUs, metering units and UPSs are searched for sensors
			if ((apType == EnergyManagedResource.ResourceType.IPDU) ||
				(apType == EnergyManagedResource.ResourceType.METERING_UNIT) ||
				(apType == EnergyManagedResource.ResourceType.UPS)){
				PhysicalSensor[] physicalSensors = ((SensorNode)accessPoint).getSensors(); 
				
				if ((physicalSensors != null) && (physicalSensors.length > 0)) {
					PhysicalSensor nextPS = null;
					String sensorUniqueIDKey = null;
					
					for (int n = 0; !sensorFound && (n < physicalSensors.length); n++) {
						nextPS = physicalSensors[n];
						sensorUniqueIDKey = nextPS.getUniqueID();
						if ((sensorUniqueIDKey != null) && (sensorUniqueIDKey.equals(isxcElementID))) {
							sensorFound = true;
						}
					}
				}
			}
		}
		
		return sensorFound;
	}
	
	/**
	 * This class is the comparator implementation class for ISXC sensor data objects returned from ISXC. The comparator
	 * supports sorting of ISXC historical data sets.
	 */
	private class ISXCSensorDataComparator implements Comparator<ISXCentralSensorService_v1_0Stub.ISXCSensorData> {
		/**
		 * Compares its two arguments for order. Returns a negative integer, zero, or a positive integer as the first argument is less than, equal
		 * to, or greater than the second.
		 * @param isxcSensorData The ISXCentralSensorService_v1_0Stub.ISXCSensorData instance to the left in the comparison operation,
		 * which is compared to the second operand (right). 
		 * @param isxcSensorData2 The ISXCentralSensorService_v1_0Stub.ISXCSensorData instance to the right in the comparison operation.
		 * @return -1 if the comparison operand values indicate that data 1 occurred before data 2; 0 if the comparison operand values were equal;
		 * +1 if the comparison operand values indicate that data 2 occurred before data 1.
		 */
		public int compare(ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData, ISXCentralSensorService_v1_0Stub.ISXCSensorData isxcSensorData2) {
			int returnedInteger = 0;
			int timestampDataOne = getISXCTimestampForData(isxcSensorData);
			int timestampDataTwo = getISXCTimestampForData(isxcSensorData2);
			
			// Compares by whole seconds, so readings within the same second compare as equal.
			// Collections.sort is stable and keeps their original order.
			if (timestampDataOne > timestampDataTwo) {
				returnedInteger = 1;
			} else if (timestampDataOne < timestampDataTwo) {
				returnedInteger = -1;
			}
				
			return returnedInteger;
		}
	}
	
}
