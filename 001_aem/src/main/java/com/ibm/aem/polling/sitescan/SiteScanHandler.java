/*
 * Polls one energy-managed device through its web service on each call to process. A helper chosen
 * by resource type (cooling unit, PDU, UPS or metering unit) supplies the list of data points, and
 * obtainData fetches their values using credentials and the device's access URL. The values are
 * then mapped by position and machine type into power, temperature, humidity and UPS figures, plus
 * up to 25 alarm flags. alarmHandler compares those flags with a bit mask kept in the resource's
 * last-reset field and queues an event in dataAbstract for each newly raised alarm. At the end of
 * process the measurements and queued events are stored as polling data and the resource is saved;
 * preProcess must run before each poll so that earlier events are not stored again.
 */
package com.ibm.aem.polling.sitescan;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CoolingUnit;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.common.util.DataConverter;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.aem.server.devicediscovery.sitescan.IEvalServiceSoap_Stub;
import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each object of this class will handle the polling of a single SiteScan device.
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class SiteScanHandler extends AppliancePollingExtI {
    
    /**
     * Uses the parent polling package's logger name rather than this class's, so this handler's
     * messages follow that logger's level settings.
     */
    private final static Logger _logger = Logger.getLogger("com.ibm.aem.polling");
    
    /** Constant for the conversion from kW to W. */
    private static final int CONVERT_KW_TO_WATTS = 1000;
    
    // Machine types handled by this class.
    private static final String C10_MODEL = "C10";

    /**
     * CDU, like XDC and XDP, fills the local and remote temperature alarm slots 5-8 in the cooling
     * path instead of the room-level slots 1-4.
     */
    private static final String CDU_MODEL =  "CDU";

    private static final String CSU_MODEL = "CSU";

    private static final String CSE_MODEL = "CSE";

    private static final String L00_MODEL =  "L00";

    private static final String L0B_MODEL =  "L0B";

    private static final String L8T_MODEL =  "L8T";

    private static final String L10_MODEL =  "L10";

    private static final String LAM_MODEL =  "LAM";

    /**
     * Contains an underscore; matching ignores only case, so a machine type spelled with a hyphen
     * would not be supported.
     */
    private static final String LAM_CUSTOM_MODEL =  "LAM_CUSTOM";

    private static final String LSM_MODEL =  "LSM"; 

    private static final String MM2_MODEL =  "MM2";

    private static final String XDC_MODEL =  "XDC";

    private static final String XDP_MODEL =  "XDP";

    /**
     * PMP, VCF, VCM, STS, PM2, EDS and ST2 are handled in the PDU path of process; their first
     * returned value is the output power.
     */
    private static final String PMP_MODEL =  "PMP";

    private static final String VCF_MODEL =  "VCF";

    private static final String VCM_MODEL =  "VCM";

    private static final String STS_MODEL =  "STS";

    private static final String PM2_MODEL =  "PM2";

    private static final String EDS_MODEL =  "EDS";

    /**
     * GXT2 through MM4, together with the three hyphenated types further down, are handled in the
     * UPS path of process.
     */
    private static final String GXT2_MODEL =  "GXT2";

    private static final String IMP_MODEL =  "IMP";

    private static final String PNX_MODEL =  "PNX";

    private static final String PNF_MODEL =  "PNF";

    private static final String PHN_MODEL =  "PHN";

    private static final String PGX_MODEL =  "PGX";

    private static final String SSM_MODEL =  "SSM";

    private static final String US3_MODEL =  "US3";

    private static final String SSC_MODEL =  "SSC";

    private static final String SMS_MODEL =  "SMS";

    private static final String SMM_MODEL =  "SMM";

    private static final String SM4_MODEL =  "SM4";

    private static final String SM3_MODEL =  "SM3";

    private static final String SCC_MODEL =  "SCC";

    private static final String SC4_MODEL =  "SC4";

    private static final String PPS_MODEL =  "PPS";

    private static final String MMS_MODEL =  "MMS";

    private static final String ST2_MODEL =  "ST2";

    private static final String MM4_MODEL =  "MM4";

    /**
     * ICOM cooling units report values for two sensors (A and B) instead of an average humidity,
     * and they raise no alarms.
     */
    private static final  String  ICOM_MODEL =  "ICOM";

    /**
     * THM is accepted by isSupported, but process never stores its device-level collection (see
     * the check after the type switch).
     */
    private static final String THM_MODEL =  "THM";
    
    /**
     * Both breaker-panel machine types share one PDU path, which reads a panel total followed by
     * one value per panel sensor.
     */
    private static final String BREAKER_MAIN_TWO = "ldm-main";
    
    private static final String BREAKER_MAIN = "LDM_MAIN_PANEL";


    /**
     * The hyphenated types are compared like the others, ignoring case, and go through the UPS
     * path with their own alarm slots.
     */
    private static final String NXL_MMS_MODEL =  "NXL-MMS";

    private static final String NXL_SCC_MODEL =  "NXL-SCC";

    private static final String NXL_SMS_MODEL =  "NXL-SMS";


    // All machine types supported by SiteScan; they are matched case-insensitively.
    private static final String SITESCAN_UNITS[] = { GXT2_MODEL, IMP_MODEL, PNX_MODEL, PNF_MODEL, PHN_MODEL, PGX_MODEL, SSM_MODEL, US3_MODEL, SSC_MODEL, SMS_MODEL, SMM_MODEL, 
                                                     SM4_MODEL, SM3_MODEL, SCC_MODEL, SC4_MODEL, PPS_MODEL, MMS_MODEL, MM4_MODEL,
                                                     PMP_MODEL, VCF_MODEL, VCM_MODEL, STS_MODEL, PM2_MODEL, EDS_MODEL, ST2_MODEL,
                                                     C10_MODEL, CDU_MODEL, CSU_MODEL, CSE_MODEL, L00_MODEL, L0B_MODEL, L8T_MODEL,
                                                     L10_MODEL, LAM_MODEL, LAM_CUSTOM_MODEL, LSM_MODEL, MM2_MODEL, XDC_MODEL, XDP_MODEL, BREAKER_MAIN, THM_MODEL, ICOM_MODEL, BREAKER_MAIN_TWO, NXL_MMS_MODEL, NXL_SCC_MODEL, NXL_SMS_MODEL};
    
    /**
     * Collects the events raised during a poll. A new instance is made at the start of each
     * device's poll (preProcess), as the handler serves every device.
     */
    AbstractData dataAbstract = new AbstractData();

    /*
     * @see com.ibm.aem.polling.handler.AppliancePollingExt#isSupported(com.ibm.aem.common.resource.EnergyManagedResource)
     */
    public boolean isSupported(EnergyManagedResource emr) {
        // Linear scan over the supported list. A type added here also needs a branch in process,
        // or it is accepted but yields no measurements.
        for (String siteScanModel : SITESCAN_UNITS) {
            // compareToIgnoreCase returns 0 only for strings that are equal apart from case: 'c10'
            // matches C10, but 'C100' does not.
            if (emr.getMachineType().compareToIgnoreCase(siteScanModel) == 0) {
                return true;
            }
        }
        return false;
    }

    /*
     * @see com.ibm.aem.polling.handler.AppliancePollingExt#postProcess()
     */
    public void postProcess() {
        // Intentional no-op method.
    }

    /*
     * @see com.ibm.aem.polling.handler.AppliancePollingExt#preProcess()
     */
    public void preProcess() {
        // A fresh event container for each poll. alarmHandler appends to it and process stores it
        // with the main collection, so without this reset events would pile up across devices and
        // polls.
        dataAbstract = new AbstractData();
    }

    /*
     * @see com.ibm.aem.polling.handler.AppliancePollingExt#process()
     */
    public void process() {
        // Alarm flags, indexed 0-24 (see alarmHandler).
        int[] alarms = {0,0,0,0,0,0,0,0,0,0,
                        0,0,0,0,0,0,0,0,0,0,
                        0,0,0,0,0};
        //Collection to hold pollingData
        ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
        // Device-level collection. Branches add measurements to it, and after the switch it is
        // stamped, given the queued events and stored, but only if it is non-empty.
        AbstractDataCollection dataColl= new AbstractDataCollection();
        // The cooling, PDU and UPS branches share one order: query the data points, accept only a
        // non-null result exactly as long as the request, map values by position per machine type,
        // run alarmHandler, then build measurements. The metering branch differs.
        switch (getEmr().getType()) {
            case COOLING_UNIT:
                // The helper supplies the data-point list; the order of that list defines the
                // positions read below, so changing it means updating the index mapping for each
                // affected machine type.
                SiteScanCRACHandler siteScanCRAC= new SiteScanCRACHandler();
                String[] ssDataPoints = siteScanCRAC.process(this.getEmr());
                String  _cracAverageTemp = null;
                String  _cracAverageHumd = null;
                String  _cracSensorTempA = null;
                String  _cracSensorHumdA = null;
                String  _cracSensorTempB = null;
                String  _cracSensorHumdB = null;
                String[] _siteScanData = obtainData(ssDataPoints);

                // A null or differently sized response can't be aligned with the request, so the
                // whole branch, including alarm processing, is skipped for this poll.
                if ((_siteScanData != null) && (_siteScanData.length == ssDataPoints.length)) {
                    // C10 layout: [0] average temperature, [1] average humidity, [2]-[5] high/low
                    // temperature and humidity alarms in slots 1-4, [6] loss of airflow (20), [7]
                    // loss of power (21). The flags must be integer strings; these parses run
                    // outside the try below, so a value such as '1.0' throws out of process.
                    if(this.getEmr().getMachineType().compareToIgnoreCase(C10_MODEL)==0){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                        alarms[20] = Integer.parseInt(_siteScanData[6]);
                        alarms[21] = Integer.parseInt(_siteScanData[7]);                    
                    }else if (this.getEmr().getMachineType().compareToIgnoreCase(CDU_MODEL)==0){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[5] = Integer.parseInt(_siteScanData[2]);
                        alarms[6] = Integer.parseInt(_siteScanData[3]);
                        alarms[7] = Integer.parseInt(_siteScanData[4]);
                        alarms[8] = Integer.parseInt(_siteScanData[5]);
                        alarms[21] = Integer.parseInt(_siteScanData[6]);
                        alarms[22] = Integer.parseInt(_siteScanData[7]);
                    }else if (this.getEmr().getMachineType().compareToIgnoreCase(CSU_MODEL)==0){
                        // CSU and CSE return only a communication flag (slot 0).
                        alarms[0] = Integer.parseInt(_siteScanData[0]);
                        // An empty placeholder keeps the main collection non-empty, so it and any
                        // event queued by alarmHandler are still stored. The temperature string
                        // stays null, so the parse in the try below throws and is logged, and no
                        // environment data is added.
                        dataColl.addData(new AbstractData());
                    }else if (this.getEmr().getMachineType().compareToIgnoreCase(CSE_MODEL)==0){
                        alarms[0] = Integer.parseInt(_siteScanData[0]);
                        dataColl.addData(new AbstractData());
                    }else if (this.getEmr().getMachineType().compareToIgnoreCase(L00_MODEL)==0 ){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                        alarms[20] = Integer.parseInt(_siteScanData[6]);
                    }else if(this.getEmr().getMachineType().compareToIgnoreCase(L0B_MODEL)==0){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                    }else if(this.getEmr().getMachineType().compareToIgnoreCase(L8T_MODEL)==0){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                        alarms[20] = Integer.parseInt(_siteScanData[6]);
                        alarms[21] = Integer.parseInt(_siteScanData[7]);
                    }else if(this.getEmr().getMachineType().compareToIgnoreCase(L10_MODEL)==0){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];	
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                        alarms[20] = Integer.parseInt(_siteScanData[6]);
                        alarms[21] = Integer.parseInt(_siteScanData[7]);
                    }else if(this.getEmr().getMachineType().compareToIgnoreCase(LAM_MODEL)==0 ){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                        alarms[20] = Integer.parseInt(_siteScanData[6]);
                        alarms[21] = Integer.parseInt(_siteScanData[7]);
                    }else if(this.getEmr().getMachineType().compareToIgnoreCase(LAM_CUSTOM_MODEL)==0){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                        alarms[20] = Integer.parseInt(_siteScanData[6]);
                        alarms[21] = Integer.parseInt(_siteScanData[7]);

                    }else if(this.getEmr().getMachineType().compareToIgnoreCase(LSM_MODEL)==0 ){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                        alarms[20] = Integer.parseInt(_siteScanData[6]);
                    }else if(this.getEmr().getMachineType().compareToIgnoreCase(MM2_MODEL)==0){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        alarms[1] = Integer.parseInt(_siteScanData[2]);
                        alarms[2] = Integer.parseInt(_siteScanData[3]);
                        alarms[3] = Integer.parseInt(_siteScanData[4]);
                        alarms[4] = Integer.parseInt(_siteScanData[5]);
                        alarms[20] = Integer.parseInt(_siteScanData[6]);
                        alarms[21] = Integer.parseInt(_siteScanData[7]);
                    }else if(this.getEmr().getMachineType().compareToIgnoreCase(XDC_MODEL)==0 ){
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        // Same slots as CDU in a different response order: [2] remote high (7),
                        // [3] local high (5), [4] local low (6), [5] remote low (8).
                        alarms[7] = Integer.parseInt(_siteScanData[2]);
                        alarms[5] = Integer.parseInt(_siteScanData[3]);
                        alarms[6] = Integer.parseInt(_siteScanData[4]);
                        alarms[8] = Integer.parseInt(_siteScanData[5]);
                        alarms[21] = Integer.parseInt(_siteScanData[6]);
                        alarms[22] = Integer.parseInt(_siteScanData[7]);
                    }else if (this.getEmr().getMachineType().compareToIgnoreCase(XDP_MODEL)==0) {
                        _cracAverageTemp = _siteScanData[0];
                        _cracAverageHumd = _siteScanData[1];
                        // Here the remote high/low pair (7, 8) comes before the local pair (5, 6).
                        alarms[7] = Integer.parseInt(_siteScanData[2]);
                        alarms[8] = Integer.parseInt(_siteScanData[3]);
                        alarms[5] = Integer.parseInt(_siteScanData[4]);
                        alarms[6] = Integer.parseInt(_siteScanData[5]);
                        alarms[21] = Integer.parseInt(_siteScanData[6]);
                        alarms[22] = Integer.parseInt(_siteScanData[7]);
                    }else if (this.getEmr().getMachineType().compareToIgnoreCase(ICOM_MODEL)==0) {
                        // No alarms and no average humidity. The two sensor temperature/humidity
                        // pairs are kept for the per-sensor loop below.
                        _cracAverageTemp = _siteScanData[0];
                        _cracSensorTempA = _siteScanData[1];
                        _cracSensorHumdA = _siteScanData[2];
                        _cracSensorTempB = _siteScanData[3];
                        _cracSensorHumdB = _siteScanData[4];
                    }
                    // Runs before any measurement is parsed, so alarm events and the stored bit
                    // mask are updated even when the temperature values fail to parse.
                    alarmHandler(alarms);
                    EnvironmentData environData = new EnvironmentData();
                    // One try covers all environment parsing: a null or non-numeric average
                    // temperature skips the exhaust value, the ICOM sensor loop and the humidity.
                    try
                    {
                        // Values of 40 and above are taken to be Fahrenheit.
                        if (Float.valueOf(_cracAverageTemp) < 40.0f) {
                            // Example: 22.5 is kept as Celsius; 72 goes through the
                            // Fahrenheit-to-Celsius converter.
                            environData.setExhaustTemp(Float.valueOf(_cracAverageTemp));
                        } else {
                            environData.setExhaustTemp(DataConverter.convertFahrenheitToCelsius(Float.valueOf(_cracAverageTemp)));
                        }
                        if(this.getEmr().getMachineType().compareToIgnoreCase(ICOM_MODEL)==0){
                            // Sensors are matched to the A/B values by name suffix. Every sensor
                            // whose name does not end in 'Sensor A' receives the B values, so a
                            // third sensor would repeat the B readings.
                            CoolingUnit liebertCrac = (CoolingUnit)getEmr();
                            PhysicalSensor[] sensorArr = liebertCrac.getSensors();
                            for(int j = 0;j<sensorArr.length;j++){
                                EnvironmentData enData = new EnvironmentData();
                                // Each sensor gets its own collection, tagged with the sensor's
                                // moid, so its reading is stored apart from the device-level
                                // collection.
                                AbstractDataCollection dataCol = new AbstractDataCollection();
                                PhysicalSensor sensor = sensorArr[j];
                                String  name = sensor.getName();
                                PhysicalSensor.SensorType type = sensor.getSensorType();
                                // The inner try keeps one sensor's bad value from dropping the
                                // others; only the failing sensor's collection is skipped.
                                try
                                {
                                    switch(type){
                                        case TYPE_TEMPERATURE:
                                            if(name.endsWith("Sensor A")){
                                                // Same 40-degree rule as the exhaust value. The
                                                // sensor's last value receives the same converted
                                                // figure, so the resource and the polling data
                                                // agree.
                                                if (Float.valueOf(_cracSensorTempA) < 40.0f) {
                                                    enData.setAmbientTemp(Float.valueOf(_cracSensorTempA));
                                                    dataCol.addData(enData);
                                                    sensor.setLastValue(Float.valueOf(_cracSensorTempA));
                                                } else {
                                                    enData.setAmbientTemp(DataConverter.convertFahrenheitToCelsius(Float.valueOf(_cracSensorTempA)));
                                                    dataCol.addData(enData);
                                                    sensor.setLastValue(DataConverter.convertFahrenheitToCelsius(Float.valueOf(_cracSensorTempA)));
                                                }

                                            }
                                            else{
                                                if (Float.valueOf(_cracSensorTempB) < 40.0f) {
                                                    enData.setAmbientTemp(Float.valueOf(_cracSensorTempB));
                                                    dataCol.addData(enData);
                                                    sensor.setLastValue(Float.valueOf(_cracSensorTempB));
                                                } else {
                                                    enData.setAmbientTemp(DataConverter.convertFahrenheitToCelsius(Float.valueOf(_cracSensorTempB)));
                                                    dataCol.addData(enData);
                                                    sensor.setLastValue(DataConverter.convertFahrenheitToCelsius(Float.valueOf(_cracSensorTempB)));
                                                }
                                            }
                                            break;
                                        case TYPE_HUMIDITY:
                                            if(name.endsWith("Sensor A")){
                                                // Humidity is taken as reported, with no range or
                                                // unit check.
                                                enData.setHumidityPercentage(Float.valueOf(_cracSensorHumdA));
                                                dataCol.addData(enData);
                                                sensor.setLastValue(Float.valueOf(_cracSensorHumdA));
                                            }
                                            else{
                                                enData.setHumidityPercentage(Float.valueOf(_cracSensorHumdB));
                                                dataCol.addData(enData);
                                                sensor.setLastValue(Float.valueOf(_cracSensorHumdB));
                                            }
                                            break;
                                        // Other sensor types add nothing, so their collection
                                        // stays empty and the check below skips it.
                                        default:
                                            _logger.log(Level.FINEST, "Could not retrieve data for " + getEmr().getName());
                                    }
                                    // Start and stop both take the poll's stop time, recording the
                                    // reading as a single instant.
                                    if (dataCol.getSize() > 0) {
                                        dataCol.setTimeStart(getTimeStop());
                                        dataCol.setTimeStop(getTimeStop());
                                        dataCol.setMoid(sensor.getMoid());
                                        _pollingData.add(dataCol);
                                    }
                                }
                                catch (Exception e) {
                                    _logger.log(Level.FINEST, "Could not retrieve device data for " + getEmr().getName());
                                }

                            }
                        }
                        else{
                            // Non-ICOM units report one average humidity, stored in the same
                            // EnvironmentData object as the exhaust temperature.
                            environData.setHumidityPercentage(Float.valueOf(_cracAverageHumd));
                        }
                        // Reached only if every parse above succeeded. For ICOM this carries only
                        // the exhaust temperature.
                        dataColl.addData(environData);
                    }

                    catch(Exception e)
                    {
                        // Reached on any failure in the block, including non-numeric values,
                        // whatever the message says.
                        _logger.log(Level.FINE, "Null value returned from Web Services");	
                    }
                }
                break;

            case IPDU:
                SiteScanPDUHandler siteScanPDU= new SiteScanPDUHandler();
                // Reuses variables declared in the cooling case, since all cases of the switch
                // share one scope.
                ssDataPoints = siteScanPDU.process(this.getEmr());
                _siteScanData = obtainData(ssDataPoints);
                // -1 means no power figure: a machine type without a branch below leaves it
                // unchanged, and no power measurement is added.
                float _pduOutputPower = -1;
                if ((_siteScanData != null) && (_siteScanData.length == ssDataPoints.length)) {
                    try {
                        if (this.getEmr().getMachineType().compareToIgnoreCase(PMP_MODEL)==0) {
                            // Example: a reading of 2.5 (kW) becomes 2500 W.
                            _pduOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[0] = Integer.parseInt(_siteScanData[1]);
                            alarms[9] = Integer.parseInt(_siteScanData[2]);
                            alarms[10] = Integer.parseInt(_siteScanData[3]);
                        } 
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(VCF_MODEL)==0) {
                            // VCF and VCM scale the reading by the resource's power factor instead
                            // of converting kW; for example, 3000 with a factor of 0.9 gives 2700.
                            _pduOutputPower = Float.valueOf(_siteScanData[0]) * getEmr().getPowerFactor();
                            alarms[0] = Integer.parseInt(_siteScanData[1]);
                            alarms[9] = Integer.parseInt(_siteScanData[2]);
                            alarms[10] = Integer.parseInt(_siteScanData[3]);
                        } 
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(VCM_MODEL)==0) {
                            _pduOutputPower = Float.valueOf(_siteScanData[0]) * getEmr().getPowerFactor();
                            alarms[0] = Integer.parseInt(_siteScanData[1]);
                            alarms[9] = Integer.parseInt(_siteScanData[2]);
                            alarms[10] = Integer.parseInt(_siteScanData[3]);
                        } 
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(STS_MODEL)==0) {
                            _pduOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[0] = Integer.parseInt(_siteScanData[1]);
                            alarms[11] = Integer.parseInt(_siteScanData[2]);
                            // STS and EDS report source 1 failure at [3] (slot 13) before source 2
                            // failure at [4] (slot 12), then fan failure (22) and overload (23).
                            alarms[13] = Integer.parseInt(_siteScanData[3]);
                            alarms[12] = Integer.parseInt(_siteScanData[4]);
                            alarms[22] = Integer.parseInt(_siteScanData[5]);
                            alarms[23] = Integer.parseInt(_siteScanData[6]);
                        } 
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(PM2_MODEL)==0) {
                            _pduOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[0] = Integer.parseInt(_siteScanData[1]);
                            alarms[9] = Integer.parseInt(_siteScanData[2]);
                            alarms[10] = Integer.parseInt(_siteScanData[3]);
                        } else if (this.getEmr().getMachineType().compareToIgnoreCase(EDS_MODEL)==0) {
                            _pduOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[0] = Integer.parseInt(_siteScanData[1]);
                            alarms[11] = Integer.parseInt(_siteScanData[2]);
                            alarms[13] = Integer.parseInt(_siteScanData[3]);
                            alarms[12] = Integer.parseInt(_siteScanData[4]);   
                            alarms[22] = Integer.parseInt(_siteScanData[5]);
                            alarms[23] = Integer.parseInt(_siteScanData[6]);

                        } else if (this.getEmr().getMachineType().compareToIgnoreCase(ST2_MODEL)==0) {
                            // ST2 has a shorter layout: communication, equipment over-temperature
                            // and fan failure only.
                            _pduOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[0] = Integer.parseInt(_siteScanData[1]);
                            alarms[11] = Integer.parseInt(_siteScanData[2]);
                            alarms[22] = Integer.parseInt(_siteScanData[3]);

                        } else if (this.getEmr().getMachineType().compareToIgnoreCase(BREAKER_MAIN) == 0 || this.getEmr().getMachineType().compareToIgnoreCase(BREAKER_MAIN_TWO) == 0) {
                            // Breaker panels: [0] is the panel total in kW, and each following
                            // value is one sensor's power, taken as reported without conversion.
                            IPDU cabinetPDU = (IPDU) getEmr();
                            PhysicalSensor[] sensorArr = cabinetPDU.getSensors();
                            AbstractDataCollection dataCol = new AbstractDataCollection();
                            _pduOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            // Values after the first one belong to the panel's sensors, in order.
                            for (int j = 0; j< sensorArr.length; j++){

                                PhysicalSensor sensor = sensorArr[j];                      
                                ACPowerDataOut powerData = new ACPowerDataOut();
                                // A new collection for each sensor, because each one is added to
                                // the polling list and must carry that sensor's moid.
                                dataCol = new AbstractDataCollection();
                                // Example: with two sensors, sensor 0 reads [1] and sensor 1 reads
                                // [2], so the request must have asked for at least three points. A
                                // shorter response throws here; the outer catch then skips
                                // alarmHandler and the panel total for this poll.
                                powerData.setAvgPower(Float.valueOf(_siteScanData[j+1]));
                                dataCol.addData(powerData);
                                sensor.setLastValue(Float.valueOf(_siteScanData[j+1]));
                                if (dataCol.getSize() > 0) {
                                    dataCol.setTimeStart(getTimeStop());
                                    dataCol.setTimeStop(getTimeStop());
                                    dataCol.setMoid(sensor.getMoid());
                                    _pollingData.add(dataCol);
                                } 
                            }                    
                        }
                        // Runs only after every value has parsed, so a parse failure above also
                        // skips alarm handling for the PDU.
                        alarmHandler( alarms);

                        // Only machine types with a branch above produce a power figure for the
                        // device-level collection.
                        if (_pduOutputPower != -1) {                            
                            ACPowerDataOut powerData = new ACPowerDataOut();
                            powerData.setAvgPower(_pduOutputPower);
                            dataColl.addData(powerData);
                        }                           
                    }
                    catch(Exception e)
                    {
                        _logger.log(Level.FINE, "Null value returned from Web Services");
                    }
                }
                break;
            case UPS:
                SiteScanUPSHandler siteScanUPS= new SiteScanUPSHandler();
                ssDataPoints = siteScanUPS.process(this.getEmr());
                // The battery and capacity setters below write into this resource, and
                // setResourceData saves it at the end of process.
                UPS ups = (UPS)getEmr();
                float _upsOutputPower = -1;
                String _upsAmbientTemp = null;
                String _upsBattCharge = null;
                String _upsBattTime = null;
                String _upsBattTemp = null;
                _siteScanData = obtainData(ssDataPoints);
                // Starts at 0, not -1. A machine type that reports no load, such as PHN, still
                // reaches the remaining-capacity step and records 100%.
                float _capacityPercent=0;
                if ((_siteScanData != null) && (_siteScanData.length == ssDataPoints.length)) {
                    try {
                        if (this.getEmr().getMachineType().compareToIgnoreCase(GXT2_MODEL)==0) {
                            // GXT2 output power is taken as reported. Battery charge, battery time
                            // and ambient temperature stay as strings until they are parsed after
                            // the branch.
                            _upsOutputPower = Float.valueOf(_siteScanData[0]);
                            _upsBattCharge = _siteScanData[1];
                            _upsBattTime = _siteScanData[2];
                            _upsAmbientTemp = _siteScanData[3];
                            _capacityPercent = Float.valueOf(_siteScanData[4]);
                            alarms[23] = Integer.parseInt(_siteScanData[5]);
                            alarms[24] = Integer.parseInt(_siteScanData[6]);
                            alarms[17] = Integer.parseInt(_siteScanData[7]);
                        }
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(IMP_MODEL)==0) {
                            _upsBattTemp = _siteScanData[0];
                            // Three phase readings in kW are summed and then converted: 1.2 + 1.3
                            // + 1.5 = 4.0 kW gives 4000 W.
                            _upsOutputPower = (Float.valueOf(_siteScanData[1])+ Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) )*CONVERT_KW_TO_WATTS;  
                            _capacityPercent = Float.valueOf(_siteScanData[4]);
                            alarms[0] = Integer.parseInt(_siteScanData[5]);

                        }	
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(PNX_MODEL)==0) {
                            // Three phase powers are summed without any unit conversion.
                            _upsOutputPower = Float.valueOf(_siteScanData[0]) + Float.valueOf(_siteScanData[1]) + Float.valueOf(_siteScanData[2]); 
                            _upsBattTemp = _siteScanData[3];
                            alarms[14] = Integer.parseInt(_siteScanData[4]);
                            alarms[15] = Integer.parseInt(_siteScanData[5]);
                            alarms[16] = Integer.parseInt(_siteScanData[6]);
                            _capacityPercent = Float.valueOf(_siteScanData[7]);
                            alarms[21] = Integer.parseInt(_siteScanData[8]);
                        }					
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(PNF_MODEL)==0) {
                            _upsOutputPower = Float.valueOf(_siteScanData[0]);
                            _upsBattCharge = _siteScanData[1];
                            _upsBattTime = _siteScanData[2];
                            _upsBattTemp = _siteScanData[3];
                            alarms[14] = Integer.parseInt(_siteScanData[4]);
                            alarms[16] = Integer.parseInt(_siteScanData[5]);
                            alarms[17] = Integer.parseInt(_siteScanData[6]);
                            alarms[18] = Integer.parseInt(_siteScanData[7]);
                            _capacityPercent = Float.valueOf(_siteScanData[8]);
                            alarms[22] = Integer.parseInt(_siteScanData[9]);
                            alarms[24] = Integer.parseInt(_siteScanData[10]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(PHN_MODEL)==0) {
                            _upsOutputPower = Float.valueOf(_siteScanData[0]);
                            _upsBattCharge = _siteScanData[1];
                            _upsAmbientTemp = _siteScanData[2];
                            alarms[14] =  Integer.parseInt(_siteScanData[3]);
                            alarms[16] =  Integer.parseInt(_siteScanData[4]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(PGX_MODEL) == 0) {
                            _upsOutputPower = Float.valueOf(_siteScanData[0]);
                            _upsBattCharge = _siteScanData[1];
                            _upsBattTime = _siteScanData[2];
                            alarms[14] = Integer.parseInt(_siteScanData[3]);
                            alarms[16] = Integer.parseInt(_siteScanData[4]);
                            alarms[17] = Integer.parseInt(_siteScanData[5]);
                            alarms[18] = Integer.parseInt(_siteScanData[6]);
                            _capacityPercent = Float.valueOf(_siteScanData[7]);
                            alarms[24] = Integer.parseInt(_siteScanData[8]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(SSM_MODEL)==0) {
                            _upsBattTemp = _siteScanData[0];
                            _upsBattCharge = _siteScanData[1];
                            // Three phase values are summed and scaled by the power factor, e.g.
                            // (10 + 10 + 10) × 0.8 = 24; SSC and SMM use the same rule.
                            _upsOutputPower =(Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) + Float.valueOf(_siteScanData[4])) * getEmr().getPowerFactor();
                            _upsBattTime = _siteScanData[5];
                            alarms[10] =  Integer.parseInt(_siteScanData[6]);
                            alarms[9] = Integer.parseInt(_siteScanData[7]);
                            alarms[17] = Integer.parseInt(_siteScanData[8]);
                            // Load is the mean of three phase percentages: (30 + 45 + 60) / 3 =
                            // 45%.
                            _capacityPercent = (Float.valueOf(_siteScanData[9]) + Float.valueOf(_siteScanData[10]) + Float.valueOf(_siteScanData[11]))/3;
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(US3_MODEL)==0 ) {
                            _upsOutputPower =   Float.valueOf(_siteScanData[0])*CONVERT_KW_TO_WATTS;
                            alarms[15] =  Integer.parseInt(_siteScanData[1]);
                            alarms[9] = Integer.parseInt(_siteScanData[2]);
                            alarms[10] = Integer.parseInt(_siteScanData[3]);
                            _capacityPercent = Float.valueOf(_siteScanData[4]);
                            alarms[23] = Integer.parseInt(_siteScanData[5]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(SSC_MODEL)==0) {
                            _upsBattCharge = _siteScanData[0];
                            _upsBattTemp = _siteScanData[1];
                            _upsOutputPower =(Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) + Float.valueOf(_siteScanData[4])) * getEmr().getPowerFactor();
                            _upsBattTime = _siteScanData[5];
                            alarms[10] =  Integer.parseInt(_siteScanData[6]);
                            alarms[9] = Integer.parseInt(_siteScanData[7]);
                            alarms[17] = Integer.parseInt(_siteScanData[8]);
                            _capacityPercent = (Float.valueOf(_siteScanData[9]) + Float.valueOf(_siteScanData[10]) + Float.valueOf(_siteScanData[11]))/3;
                            alarms[24] = Integer.parseInt(_siteScanData[12]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(SMS_MODEL)==0) {
                            // SMS reports only output power in kW, the ambient over-temperature
                            // flag, three phase loads and the overload-shutdown flag.
                            _upsOutputPower =  Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[15] = Integer.parseInt(_siteScanData[1]);
                            _capacityPercent = (Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) + Float.valueOf(_siteScanData[4]))/3;
                            alarms[24] = Integer.parseInt(_siteScanData[5]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(SMM_MODEL)==0) {
                            _upsBattTemp= _siteScanData[0];
                            _upsBattCharge = _siteScanData[1];
                            _upsOutputPower = (Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) + Float.valueOf(_siteScanData[4])) * getEmr().getPowerFactor();
                            alarms[10] =  Integer.parseInt(_siteScanData[5]);
                            alarms[9] = Integer.parseInt(_siteScanData[6]);
                            alarms[17] = Integer.parseInt(_siteScanData[7]);
                            _capacityPercent = (Float.valueOf(_siteScanData[8]) + Float.valueOf(_siteScanData[9]) + Float.valueOf(_siteScanData[10]))/3;
                            alarms[24] = Integer.parseInt(_siteScanData[11]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(SM4_MODEL)==0) {
                            _upsOutputPower =  Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;;
                            _upsBattCharge = _siteScanData[1];
                            _upsBattTemp = _siteScanData[2];
                            alarms[9] = Integer.parseInt(_siteScanData[3]);
                            alarms[10] =  Integer.parseInt(_siteScanData[4]);
                            alarms[15] = Integer.parseInt(_siteScanData[5]);
                            alarms[17] = Integer.parseInt(_siteScanData[6]);
                            _capacityPercent = (Float.valueOf(_siteScanData[7]) + Float.valueOf(_siteScanData[8]) + Float.valueOf(_siteScanData[9]))/3;
                            alarms[23] = Integer.parseInt(_siteScanData[10]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(SM3_MODEL)==0) {
                            _upsOutputPower =   Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[15] = Integer.parseInt(_siteScanData[1]);
                            alarms[9] = Integer.parseInt(_siteScanData[2]);
                            alarms[10] =  Integer.parseInt(_siteScanData[3]);
                            _capacityPercent = (Float.valueOf(_siteScanData[4]) + Float.valueOf(_siteScanData[5]) + Float.valueOf(_siteScanData[6]))/3;
                            alarms[23] =  Integer.parseInt(_siteScanData[7]);
                        }						
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(SCC_MODEL) == 0 ) {
                            _upsOutputPower =    Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            // Slot 19 (emergency power-off) is filled only by SCC, SC4, MMS and
                            // MM4.
                            alarms[19] = Integer.parseInt(_siteScanData[1]);
                            _capacityPercent = (Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) + Float.valueOf(_siteScanData[4]))/3;
                            alarms[23] =  Integer.parseInt(_siteScanData[5]);
                        }						
                        else  if (this.getEmr().getMachineType().compareToIgnoreCase(SC4_MODEL) == 0) {
                            _upsOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[9] =  Integer.parseInt(_siteScanData[1]);
                            alarms[10] =  Integer.parseInt(_siteScanData[2]);
                            alarms[19] = Integer.parseInt(_siteScanData[3]);
                            _capacityPercent = (Float.valueOf(_siteScanData[4]) + Float.valueOf(_siteScanData[5]) + Float.valueOf(_siteScanData[6]))/3;
                            alarms[23] = Integer.parseInt(_siteScanData[7]);
                        }	
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(PPS_MODEL)==0 ) {
                            // PPS reports the fullest set: power, ambient temperature, battery
                            // charge and time, seven alarms and a single load figure.
                            _upsOutputPower = Float.valueOf(_siteScanData[0]);
                            _upsAmbientTemp = _siteScanData[1];
                            _upsBattCharge = _siteScanData[2];
                            _upsBattTime = _siteScanData[3];
                            alarms[16] = Integer.parseInt(_siteScanData[4]);
                            alarms[9] =  Integer.parseInt(_siteScanData[5]);
                            alarms[10] =  Integer.parseInt(_siteScanData[6]);
                            alarms[17] = Integer.parseInt(_siteScanData[7]);
                            _capacityPercent = Float.valueOf(_siteScanData[8]);
                            alarms[23] =  Integer.parseInt(_siteScanData[9]);
                            alarms[24] = Integer.parseInt(_siteScanData[10]);
                        }
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(MMS_MODEL)==0) {
                            _upsOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[15] = Integer.parseInt(_siteScanData[1]);
                            _capacityPercent = (Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) + Float.valueOf(_siteScanData[4]))/3;
                            alarms[19] = Integer.parseInt(_siteScanData[5]);
                            alarms[23] = Integer.parseInt(_siteScanData[6]);
                            alarms[24] = Integer.parseInt(_siteScanData[7]);
                        }
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(NXL_MMS_MODEL)==0) {
                            // The hyphenated types use slots 11 (equipment over-temperature) and
                            // 22 (fan failure) rather than the 15/19/23/24 slots of their
                            // counterparts without a hyphen.
                            _upsOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[11] = Integer.parseInt(_siteScanData[1]);
                            _capacityPercent = (Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) + Float.valueOf(_siteScanData[4]))/3;
                            alarms[22] =  Integer.parseInt(_siteScanData[5]);
                        }
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(NXL_SCC_MODEL)==0) {
                            _upsOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[11] = Integer.parseInt(_siteScanData[1]);
                            alarms[22] = Integer.parseInt(_siteScanData[2]);
                        }
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(NXL_SMS_MODEL)==0) {
                            _upsOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            alarms[11] = Integer.parseInt(_siteScanData[1]);
                            _capacityPercent = (Float.valueOf(_siteScanData[2]) + Float.valueOf(_siteScanData[3]) + Float.valueOf(_siteScanData[4]))/3;
                            alarms[22] = Integer.parseInt(_siteScanData[5]);
                        }
                        else if (this.getEmr().getMachineType().compareToIgnoreCase(MM4_MODEL)==0) {
                            // MM4 reports power in kW, battery charge, time and temperature, five
                            // alarms and three phase loads averaged as above.
                            _upsOutputPower = Float.valueOf(_siteScanData[0]) * CONVERT_KW_TO_WATTS;
                            _upsBattCharge = _siteScanData[1];
                            _upsBattTime = _siteScanData[2];
                            _upsBattTemp = _siteScanData[3];
                            alarms[15] = Integer.parseInt(_siteScanData[4]);
                            alarms[17] = Integer.parseInt(_siteScanData[5]);
                            alarms[18] = Integer.parseInt(_siteScanData[6]);
                            alarms[19] = Integer.parseInt(_siteScanData[7]);
                            _capacityPercent = (Float.valueOf(_siteScanData[8]) + Float.valueOf(_siteScanData[9]) + Float.valueOf(_siteScanData[10]))/3;
                            alarms[23] =  Integer.parseInt(_siteScanData[11]);
                            alarms[24] = Integer.parseInt(_siteScanData[12]);
                        }
                        // For a UPS machine type without a branch, every slot is 0 here, which
                        // clears all stored alarm bits of the resource.
                        alarmHandler( alarms);
                        if(_upsOutputPower!=-1){
                            ACPowerDataOut upsPowerData = new ACPowerDataOut();
                            upsPowerData.setAvgPower(Float.valueOf(_upsOutputPower));
                            dataColl.addData(upsPowerData);
                        }
                        // Ambient temperature is stored as reported; unlike the cooling path,
                        // there is no Fahrenheit check.
                        if(_upsAmbientTemp!=null){
                            EnvironmentData environUpsData = new EnvironmentData();
                            environUpsData.setAmbientTemp(Float.valueOf(_upsAmbientTemp));
                            dataColl.addData(environUpsData);
                        }
                        if(_upsBattTime!= null){
                            // Battery time is parsed as a float and then truncated: '12.7' stores
                            // 12.
                            Float battTime = Float.valueOf(_upsBattTime).floatValue();
                            ups.setBatteryTime(battTime.longValue());
                        }
                        if(_upsBattTemp != null){
                            ups.setBatteryTemp(Float.valueOf(_upsBattTemp));
                        }
                        if(_upsBattCharge != null){
                            ups.setBatteryLifePercent(Float.valueOf(_upsBattCharge));
                        }
                        if(_upsOutputPower != -1 && _capacityPercent != -1 && _capacityPercent!=0 ){
                            // Total capacity = output / (load / 100): 3000 W at 60% gives 5000 W.
                            // A zero load is excluded, which would otherwise give an infinite
                            // figure.
                            ups.setTotalPowerCapacity((_upsOutputPower/((_capacityPercent)/100)));
                        }
                        if(_capacityPercent != -1){
                            // Remaining = 100 − load: a 60% load records 40%.
                            ups.setRemainingPowerCapacityPercent((100 - _capacityPercent));
                        }				
                    }
                    catch(Exception e)
                    {
                        // A parse failure ends the sequence, so every setter after the failing
                        // step keeps its previous value for this poll.
                        _logger.log(Level.FINE, "Null value returned from Web Services");
                    }
                }
                break;
            case METERING_UNIT:
                SiteScanSensorHandler siteScanSensor = new SiteScanSensorHandler();
                ssDataPoints = siteScanSensor.process(this.getEmr());
                _siteScanData = obtainData(ssDataPoints);  
                String _sensorTemp = null;
                String _sensorHumd = null;
                // This branch has no null or length check on the response; any failure surfaces
                // per sensor in the catch below.
                MeteringUnit hubMeter = (MeteringUnit)getEmr();
                PhysicalSensor[] sensorArr = hubMeter.getSensors();
                // A unit with no sensors stores nothing from this branch.
                if (sensorArr != null && sensorArr.length >0){
                    for(int j = 0; j< sensorArr.length; j++){
                        // dataColl is replaced for each sensor, so after the loop it refers to the
                        // last sensor's collection.
                        dataColl = new AbstractDataCollection();
                        EnvironmentData environData = new EnvironmentData();
                        PhysicalSensor sensor = sensorArr[j];
                        PhysicalSensor.SensorType sensorType = sensor.getSensorType();
                        Short index = sensor.getIndex();
                        try
                        {
                            // Each sensor index owns a temperature/humidity pair in the returned data.
                            if (sensorType ==PhysicalSensor.SensorType.TYPE_HUMIDITY){
                                // Example: index 1 reads temperature [0] and humidity [1]; index 3
                                // reads [4] and [5]. An index of 0 gives a negative position and
                                // throws, which the catch below handles.
                                _sensorHumd = _siteScanData[ 2*index-1];
                                environData.setHumidityPercentage(Float.valueOf(_sensorHumd));
                                dataColl.addData(environData);
                                sensor.setLastValue(Float.valueOf(_sensorHumd));
                            }
                            if (sensorType ==PhysicalSensor.SensorType.TYPE_TEMPERATURE){
                                _sensorTemp = _siteScanData[2*index-2];
                                // Temperature is stored as reported, with no Fahrenheit check.
                                environData.setAmbientTemp(Float.valueOf(_sensorTemp));
                                dataColl.addData(environData);
                                sensor.setLastValue(Float.valueOf(_sensorTemp));
                            }
                            if (dataColl.getSize() > 0 ) {
                                dataColl.setMoid(sensor.getMoid());
                                dataColl.setTimeStart(getTimeStop());
                                dataColl.setTimeStop(getTimeStop());
                                _pollingData.add(dataColl);
                            }
                        }
                        catch (Exception e) {
                            // Logged at SEVERE, unlike the other branches, and only the failing
                            // sensor is skipped.
                            _logger.log(Level.SEVERE, "error gathering polling data for moid = " + getEmr().getMoid());
                        }
                    }
                }
                break;
            default:
                // Unsupported types leave dataColl empty, so nothing is stored for this poll.
                _logger.severe("Unsupported emr type:" + super.getEmr().toString());
                break;
            }

            // THM units skip the device-level collection, and with it the events queued by
            // alarmHandler.
            if (dataColl.getSize() > 0 && this.getEmr().getMachineType().compareToIgnoreCase(THM_MODEL)!=0) {
                dataColl.setTimeStart(getTimeStop());
                dataColl.setTimeStop(getTimeStop());
                // Tagged with the handler's moid, not a sensor's, because this record belongs to
                // the device.
                dataColl.setMoid(getMoid());
                // Events queued by alarmHandler travel in this collection, so they are stored only
                // when it has data.
                dataColl.addData(dataAbstract);
                _pollingData.add(dataColl);
            }

            // When no collection was produced, nothing is stored, the last-polled time stays
            // unchanged and setResourceData is not called, so the alarm mask written by
            // alarmHandler is not saved in this call.
            if (_pollingData.size() > 0) {
                // Sensor collections and the device-level collection are handed over in a single
                // call.
                getDbService().addPollingData(_pollingData);
                // store current time in component data for next time around.
                getEmr().setTimeLastPolled(getTimeStop());
                // save the resource data in the DB.
                try {
                    // Saves the resource with the fields changed during this poll: last-polled
                    // time, alarm bits, UPS values and sensor last values.
                    PollingQueueElement.setResourceData(getEmr());
                } catch (AEMException e) {
                    if (_logger.isLoggable(Level.SEVERE)) {
                        _logger.log(Level.SEVERE, "setResourceData moid=" + getEmr().getMoid(), e);
                    }
                }
        }
    }
    	
    /** Method to retrieve Site Scan data .
     * 
     * @param gqlCalls the data points to query
     * @return the values returned by the device, or null if none could be retrieved
     */
    public String[] obtainData(String[] gqlCalls){
        // The access URL serves both for the credential lookup and as the web-service endpoint.
        String accessInfo = getAccessInfo();
        // A null URL is only logged; execution continues, and the credential lookup decides
        // whether a query follows.
        if(accessInfo==null){
        _logger.severe("Couldn't get access info for system with moid: " + getEmr().getMoid());
        }
        String[] _credentials = null; 
        String[]  _siteScanCommData = null;
        _credentials = ApplianceCredentialUtils.retrieveCredentials(accessInfo);
        // No credentials means no query. Callers treat a null result as nothing to read for this
        // poll.
        if (_credentials == null)
            return null;

        // pick user name and password.
        String username = _credentials[0];
        String password = _credentials[1]; 
        // A new stub is built for each call; nothing is kept between polls.
        IEvalServiceSoap_Stub stub = new IEvalServiceSoap_Stub(accessInfo) ;
        try{
            // Callers rely on getting one value per requested point, in request order, and check
            // only the length.
            _siteScanCommData= stub.getValues(username, password, gqlCalls);
        }
        catch (Exception e){
        	// The failure is logged with the caller's line number (stack index 2: getStackTrace
        	// itself, then this method, then the caller), plus the URL and the requested points.
        	// The result stays null.
        	FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[] { accessInfo, Arrays.asList( gqlCalls ).toString() } );
        }
        return _siteScanCommData;
    }
    
	/**
	 * @return the access URL of the device, or null for unsupported resource types
	 */
	private String getAccessInfo(){
		// Cooling units, PDUs, UPSs and metering units expose an access URL. Every other type
		// gets null here.
		switch (this.getEmr().getType()) {
		case COOLING_UNIT:
		case IPDU:
		case UPS:
		case METERING_UNIT:
            // The cast assumes these four resource types are access points; the switch keeps any
            // other type away from it.
            AccessPoint siteScanEmr = (AccessPoint)this.getEmr();
			return siteScanEmr.getAccessURL();
		default: 
			_logger.severe("Unsupported emr type:" + this.getEmr().toString());
		break;
		}
		return null;
	}

	/**
	 * @param alarmPoints alarm flags indexed 0-24
	 * Alarms are bit-encoded in the resource's 'TimeLastReset' value. An event is raised only for
	 * an alarm that is set now but whose bit is not yet recorded; bits of alarms that are no longer
	 * set are cleared, so the alarm can trigger again later.
	 */

    private void alarmHandler(int[]alarmPoints)
    {
            // The stored value is a bit mask in which bit n set means alarm n has already been
            // reported. -1 is treated as an empty mask.
            int decodeValue= getEmr().getTimeLastReset();
            if(decodeValue == -1){
            	decodeValue++;
            }
            // encodeValue builds the new mask while decodeValue is used up to read the old one.
            int encodeValue = decodeValue;           
            EventData eventData=new EventData();           
            // Reads bits from 24 down by subtracting powers of two, which is correct only when the
            // stored mask uses bits 0-24. Example: stored 5 (bits 0 and 2) with flags [0]=1,
            // [2]=0, [3]=1 sets bit 3 and raises a high-humidity event, clears bit 2 and keeps bit
            // 0, giving a new mask of 9.
            for  (int num=24; num >= 0 ; num--){
                if(decodeValue - Math.pow(2,num)>= 0)
                {
                    // Only a flag of exactly 0 clears a recorded alarm; any other value keeps it
                    // set.
                    if(alarmPoints[num]==0 )
                    {
                        encodeValue-=(int)Math.pow(2,num);
                    }
                    decodeValue-=(int)Math.pow(2,num);
                }   
                else
                {
                    // Only a flag of exactly 1 raises a new alarm; other nonzero values leave the
                    // bit unset and raise no event.
                    if(alarmPoints[num]==1)
                    {
                        encodeValue+=(int)Math.pow(2,num);
                    	// Event keys follow the slot numbers that process assigns, e.g. slot 14 is
                    	// UPS overload and slot 20 is loss of airflow.
                    	switch(num){
                    			case 0:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_COMMUNICATION", getEmr().getMoid()); 
                    				break;
                    			case 1:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_HIGH_TEMPERATURE", getEmr().getMoid());                                        
                    				break;
                    			case 2:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_LOW_TEMPERATURE", getEmr().getMoid());                                        
                    				break;
                    			case 3:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_HIGH_HUMIDITY", getEmr().getMoid());                                        
                    				break;
                    			case 4:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_LOW_HUMIDITY", getEmr().getMoid());              
                    				break;
                    			case 5:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_HIGH_LOCAL_TEMPERATURE", getEmr().getMoid());              
                    				break;
                    			case 6:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_LOW_LOCAL_TEMPERATURE", getEmr().getMoid());      
                    				break;
                    			case 7:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_HIGH_REMOTE_TEMPERATURE", getEmr().getMoid());              
                    				break;
                    			case 8:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_LOW_REMOTE_TEMPERATURE", getEmr().getMoid());              
                    				break;
                    			case 9:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_OUTPUT_UNDERVOLTAGE", getEmr().getMoid());              
                    				break;
                    			case 10:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_OUTPUT_OVERVOLTAGE", getEmr().getMoid());              
                    				break;
                    			case 11:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_EQUIPMENT_OVERTEMPERATURE", getEmr().getMoid());              
                    				break;
                    			case 12:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_SOURCE_2_FAILURE", getEmr().getMoid());              
                    				break;
                    			case 13:
                    				eventData=EventDataDefaults.getEventData("EVENT_SITESCAN_SOURCE_1_FAILURE", getEmr().getMoid());              
                    				break;
                    			case 14:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_UPS_OVERLOAD", getEmr().getMoid());      
                    				break; 
                    			case 15:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_AMBIENT_OVERTEMPERATURE", getEmr().getMoid());                            
                    				break;
                    			case 16:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_INPUT_POWER_FAILURE", getEmr().getMoid());                            
                    				break;
                    			case 17:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_OVERTEMPERATURE_SHUTDOWN", getEmr().getMoid());                            
                    				break;
                    			case 18:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_LOW_BATTERY_SHUTDOWN", getEmr().getMoid());                            
                    				break;
                    			case 19:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_EMERGENCY_POWEROFF", getEmr().getMoid());                            
                    				break;
                    			case 20:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_LOSS_OF_AIRFLOW", getEmr().getMoid());                            
                    				break;
                    			case 21:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_LOSS_OF_POWER", getEmr().getMoid());                            
                    				break;
                    			case 22:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_FAN_FAILURE", getEmr().getMoid());                            
                    				break;
                    			case 23:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_OVERLOAD", getEmr().getMoid());                            
                    				break;
                    			case 24:
                    				eventData= EventDataDefaults.getEventData("EVENT_SITESCAN_OVERLOAD_SHUTDOWN", getEmr().getMoid());                            
                    				break;
                    			default:
                    				_logger.severe("Unsupported event type:" + this.getEmr().toString());
                    	}
                    	// The event carries the handler's moid, with the resource name as its text
                    	// substitution.
                    	eventData.setMoid(getMoid());
						eventData.setTextSubstitutionVariables(new String[]{getEmr().getName()});
						// Queued, not sent: the events are stored with the device-level collection
						// at the end of process.
						dataAbstract.addEvent(eventData);			
                    }
                    
                }           
            }
           	// Written back to the resource; it is saved only if process goes on to call
           	// setResourceData.
           	getEmr().setTimeLastReset(encodeValue);
        }

     
    /*
     * @see com.ibm.aem.polling.handler.AppliancePollingExt#cleanup()
     */
    @Override
    public void cleanup() {
        // Intentionally nothing to do here.
    }


}
