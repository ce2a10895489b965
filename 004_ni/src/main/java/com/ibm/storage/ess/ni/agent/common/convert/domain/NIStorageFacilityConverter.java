/*
 * Converts a storage facility resource to and from the RMC attribute arrays of the
 * "IBM.EssStorageFacility" resource class. toResource loads the incoming attributes into a
 * name-to-value table, reads each field by its constant name and passes them all to the
 * NIStorageFacilityImpl constructor. toMcAttributes_forModify goes the other way for five writable
 * fields only. toSelectString builds the expression that picks one facility by its MTMS, and
 * toRequestPowerControlAction wraps a power control mode as action input. The Constants names are
 * the string keys that both directions rely on.
 */
package com.ibm.storage.ess.ni.agent.common.convert.domain;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.resource.NIStorageFacilityImpl;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.util.Calendar;
import java.util.Hashtable;

public class NIStorageFacilityConverter implements NIResourceConverter, 
                                                   NIResourceModificationConverter
{
    private static final Logger logger = NILoggerFactory.getLogger(
        NIStorageFacilityConverter.class);
    /**
     * Names are matched exactly as strings against attribute names from RMC, so a typo here makes
     * the lookup in toResource return null instead of failing at compile time.
     */
    public interface Constants
    {
        String CLASS_NAME                   = "IBM.EssStorageFacility";
        public interface RsrcAct
        {
            String MANUAL_POWER_ON           = "manualPowerOn";
            String MANUAL_POWER_OFF          = "manualPowerOff";
            String REQUEST_POWER_CONTROL     = "requestPowerControlMode";
        }
        public interface Attr
        {
            String MTMS                         = "storageFacilityMTMS"; 
            String WWNN                         = "storageFacilityWWNN";
            String USER_NAME                    = "storageFacilityUserName";
            String USER_DESCRIPTION             = "userDescription";
            String CONFIGURATION                = "configuration";
            String SCHEDULE_POWER_ON_TIME       = "scheduledPowerOnTime";
            String SCHEDULE_POWER_OFF_TIME      = "scheduledPowerOffTime";
            String POWER_CONTROL_MODE           = "powerControlMode";
            String REQUESTED_POWER_CONTROL_MODE = "requestedPowerControlMode";
            String REMOTE_ZSERIES_FEATURE       = "remotezSeriesFeature";
            String MANUFACTURER                 = "manufacturer";
            String IMAGE_PROCESSOR_MEMORY       = "imageProcessorMemory";
            String ORDERED_MTMS                 = "orderedMTMS";
            String MEASURED_POWER_USAGE         = "measuredPowerUsage";
            String MEASURED_AVERAGE_INTERNAL_TEMP  = "measuredAverageInternalTemp";
            String MEASURED_MAX_OPERATING_TEMP     = "measuredMaximumOperatingTemp";
            String MEASURED_IO_USAGE              = "measuredIOUsage";
            String TIME_TRENDING_UPDATED          = "trendingLastUpdate";
            String POWER_STATE                  = "powerState";
        }
    }

    
    /**
     * The cast throws ClassCastException for any resource that is not an NIStorageFacility. The
     * array length of 5 must equal the number of assignments below; adding a sixth attribute
     * without growing it throws ArrayIndexOutOfBoundsException. Configuration, power control mode
     * and the measured values are read by toResource but never sent here.
     */
    public McAttribute[] 
    toMcAttributes_forModify(final NIResource resource) 
            throws NIServerException
    {
        int mcAttrNdx = 0;
        McAttribute[] mcAttrs = new McAttribute[5];
        NIStorageFacility facility = (NIStorageFacility)resource;
        
        mcAttrs[mcAttrNdx++] = new McAttribute(
            NIStorageFacilityConverter.Constants.Attr.USER_NAME,
            0,
            NItoMcConverter.fromString(facility.getUserName()));
        mcAttrs[mcAttrNdx++] = new McAttribute(
                NIStorageFacilityConverter.Constants.Attr.USER_DESCRIPTION,
                0,
                NItoMcConverter.fromString(facility.getUserDescription()));
        mcAttrs[mcAttrNdx++] = new McAttribute(
                NIStorageFacilityConverter.Constants.Attr.SCHEDULE_POWER_OFF_TIME,
                0,
                NItoMcConverter.fromStringArray(facility.getPowerOffTimes()));
        mcAttrs[mcAttrNdx++] = new McAttribute(
                NIStorageFacilityConverter.Constants.Attr.SCHEDULE_POWER_ON_TIME,
                0,
                NItoMcConverter.fromStringArray(facility.getPowerOnTimes()));
        mcAttrs[mcAttrNdx++] = new McAttribute(
                NIStorageFacilityConverter.Constants.Attr.REMOTE_ZSERIES_FEATURE,
                0,
                NItoMcConverter.fromBoolean(facility.getZSeriesPowerControl()));
        return mcAttrs;
    }
    /**
     * A null array is rejected with error code 1. Hashtable refuses null keys and values, so an
     * attribute with a null name or value throws NullPointerException while the table is built. If
     * a name appears twice, the later entry overwrites the earlier one.
     */
    public NIResource 
    toResource(final McAttribute[] mcAttrs) throws NIServerException
    {
        if (mcAttrs == null)
        {
            logger.error("Attributes were null while querying the NIStorageFacility.");
            throw new NIServerException(1, 
                "Attributes were null while querying the NIStorageFacility.");
        }
        Hashtable attributeTable = new Hashtable();
        for (int i = 0; i < mcAttrs.length; i++)
        {
            attributeTable.put(mcAttrs[i].getName(),
                               mcAttrs[i].getValue());               
        }
        // The WWNN arrives as a hexadecimal string and is turned into a long before it goes into
        // the ID.
        long wwnn = NIfromMcConverter.toLongfromHexString(
            (CtDataType)attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.WWNN));
        // The MTMS attribute is read twice: once parsed here to take only the model, and once raw
        // below to form the facility ID together with the WWNN.
        String model = new NIMtmsParser(
            NIfromMcConverter.toString((CtDataType)attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.MTMS))).getModel();
       
        NIStorageFacilityID id = new NIStorageFacilityID(
            NIfromMcConverter.toString((CtDataType)attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.MTMS)), wwnn);
        String userName = NIfromMcConverter.toString((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.USER_NAME));
        String userDescription = NIfromMcConverter.toString((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.USER_DESCRIPTION));
        int configuration = NIfromMcConverter.toInteger((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.CONFIGURATION));
        // Schedule times are array attributes, so these values are cast to CtArray rather than
        // CtDataType; a scalar value under these names would throw ClassCastException.
        String[] scheduledPowerOnTime = NIfromMcConverter.toStringArray((CtArray)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.SCHEDULE_POWER_ON_TIME));
        String[] scheduledPowerOffTime = NIfromMcConverter.toStringArray((CtArray)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.SCHEDULE_POWER_OFF_TIME));
        boolean remoteZSeriesFeature = NIfromMcConverter.toBoolean((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.REMOTE_ZSERIES_FEATURE));
        // Both the current and the requested power control mode travel as integers and are mapped
        // to NISFPowerControlMode by the same option converter.
        NISFPowerControlMode powerControlMode = NIOptionConverter.toNISFPowerControlMode(
            NIfromMcConverter.toInteger((CtDataType)
                attributeTable.get(
                    NIStorageFacilityConverter.Constants.Attr.POWER_CONTROL_MODE)));
        NISFPowerControlMode requestedPowerControlMode = NIOptionConverter.toNISFPowerControlMode(
            NIfromMcConverter.toInteger((CtDataType)
                attributeTable.get(
                    NIStorageFacilityConverter.Constants.Attr.REQUESTED_POWER_CONTROL_MODE)));
        String manufacturer = NIfromMcConverter.toString((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.MANUFACTURER));
        int powerState = NIfromMcConverter.toInteger((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.POWER_STATE));
        int imageProcessorMemory = NIfromMcConverter.toInteger((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.IMAGE_PROCESSOR_MEMORY));
        String ordered = NIfromMcConverter.toString((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.ORDERED_MTMS));
        // The raw ordered MTMS string is replaced by the result of toOrderMachineType, so the
        // resource holds the converted form, not the value RMC sent.
        ordered = 
            NIMiscConverter.toOrderMachineType(ordered);
        int measuredPowerUsage = NIfromMcConverter.toInteger((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.MEASURED_POWER_USAGE));
        int measuredAverageInternalTemp = NIfromMcConverter.toInteger((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.MEASURED_AVERAGE_INTERNAL_TEMP));
        int measuredMaximumOperatingTemp = NIfromMcConverter.toInteger((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.MEASURED_MAX_OPERATING_TEMP));
        // I/O usage is read as a long, while the other measured values are read as ints.
        long measuredIOUsage = NIfromMcConverter.toLong((CtDataType)
            attributeTable.get(
                NIStorageFacilityConverter.Constants.Attr.MEASURED_IO_USAGE));
        // The trending timestamp arrives as a string and is parsed into a Calendar.
        Calendar trendingLastUpdate = 
            NIfromMcConverter.stringToCalendar(
                NIfromMcConverter.toString((CtDataType)
                    attributeTable.get(
                        NIStorageFacilityConverter.Constants.Attr.TIME_TRENDING_UPDATED)));
        
        // Arguments are positional, and several share a type: power-off times come before power-on
        // times, and many ints sit side by side. Swapping any of them would still compile but
        // would store the values in the wrong fields.
        NIStorageFacility ss = new NIStorageFacilityImpl(id,
            model,
            userName,
            userDescription,
            configuration,
            powerControlMode,
            requestedPowerControlMode,
            powerState,
            scheduledPowerOffTime,
            scheduledPowerOnTime,
            remoteZSeriesFeature,
            manufacturer,
            imageProcessorMemory,
            ordered,
            measuredPowerUsage,
            measuredAverageInternalTemp,
            measuredMaximumOperatingTemp,
            measuredIOUsage,
            trendingLastUpdate);
       return ss;
    }
    /**
     * Builds a selection on the MTMS attribute from the RAS form of the ID. For example, if
     * getRASString returned ABC, the result would be storageFacilityMTMS=?"ABC", with the value
     * wrapped in double quotes.
     */
    public String
    toSelectString(NIResourceID id) throws NIServerException
    {
        NIMtmsParser mtmsParser = new NIMtmsParser(id.toString());
        StringBuffer buffer = new StringBuffer();
        buffer.append(NIStorageFacilityConverter.Constants.Attr.MTMS);
        buffer.append("=?\"");
        buffer.append(mtmsParser.getRASString());
        buffer.append("\"");
        return buffer.toString();
    }

    /**
     * Returns null, so callers get no structured input for the power-on action.
     */
    public CtStructuredData
    toPowerOnAction()
    {
        return null;
    }
   
    /**
     * Returns null, so callers get no structured input for the power-off action.
     */
    public CtStructuredData
    toPowerOffAction()
    {
        return null;
    }

    
    /**
     * The action input is a one-element structure holding the mode converted by fromSfPowerMode.
     * The mode is logged before conversion.
     */
    public CtStructuredData
    toRequestPowerControlAction(NISFPowerControlMode mode)
    {
        logger.debug_general("Setting requested power control mode: \"" + mode + "\"");
        CtDataType[] ctDataType = new CtDataType[1];
        ctDataType[0] = NItoMcConverter.fromSfPowerMode(mode);       
        CtStructuredData data = new CtStructuredData(ctDataType);
        return data;
    }

}
