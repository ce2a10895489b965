/*
 * Turns SNMP answers from a power distribution unit into a filled IPDU resource with its firmware
 * status, outlet groups, images and probe sensors. processInitialDiscoveryData builds the first
 * IPDU from the SNMP system subtree, and processResponseData then runs in two rounds over the
 * instance fields emrPDU, capabilities and discoveryInfo_m. Because processResponseData
 * dereferences emrPDU and discoveryInfo_m, setEMR and getDiscoveryInfo must be called before it.
 * The first round reads manufacturer, description, firmware and model id, checks the firmware, and
 * switches the OID list to the HTTP and probe OIDs. The second round builds the device from the
 * per-model data picked by EatonCommonInfoHandler.
 */
package com.ibm.aem.server.devicediscovery.powerunit;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.ResourceCapabilities.SupportLevel;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Copyright(value = "\n\nLicensed Materials - Property of IBM\n\n" + "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n" + "IBM Corp.\n\n\n")
public class SNMPEatonDiscoveryExt implements SNMPDiscoveryExtI {
    // Class Name
    public static final String CLASSNAME = SNMPEatonDiscoveryExt.class.getName();

    // Logger
    private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.powerunit");

    public static final int DEFAULT_PORT = 161;

    /**
     * The resource being discovered, set only by setEMR; processResponseData and isSupported read
     * and change it, so setEMR must run before either.
     */
    IPDU emrPDU = null;

    /**
     * Replaced at each processResponseData call by the resource's own capabilities, changed there
     * and in isSupported, then written back with setResourceCapabilities.
     */
    ResourceCapabilities capabilities = null;

    /**
     * Database service fetched once per instance when it is constructed; used here only to record
     * events.
     */
    AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(true);

    /**
     * OID list the framework queries next; getDiscoveryInfo creates it and the first response
     * round replaces its OIDs, so getDiscoveryInfo must run before processResponseData.
     */
    private SNMPDiscoveryInfo discoveryInfo_m = null;

    // OIDs used for discovery
    public static final String[] _spSNMPdiscoveryOids = { "1.3.6.1.4.1.534.6.6.2.1.1.1.0",
            "1.3.6.1.4.1.534.6.6.2.1.1.2.0", "1.3.6.1.4.1.534.6.6.2.1.1.4.0", "1.3.6.1.4.1.534.6.6.2.1.1.5.0", "1.3.6.1.4.1.534.6.6.2.1.2.3.1.1.0",
            "1.3.6.1.4.1.534.6.6.2.1.2.3.6.1.0", "1.3.6.1.4.1.534.6.6.2.1.2.3.6.2.0", "1.3.6.1.4.1.534.6.6.2.1.4.1.1.1.0" };

    /**
     * Positions in _spSNMPdiscoveryOids: indexes 0 to 3 form the first query round and 4 to 7 the
     * second, as cut by getSomeOidsFromTo, so reordering the array changes what each round asks
     * for.
     */
    public static final int _spOidIndexToManufacturer = 0;

    public static final int _spOidIndexToModelDes = 1;

    public static final int _spOidIndexToFirmwareVer = 2;

    public static final int _spOidIndexToModelId = 3;

    public static final int _spOidIndexToHTTPaddr = 4;

    public static final int _spOidIndexToHTTPOnOff = 5;

    public static final int _spOidIndexToHTTPport = 6;

    public static final int _spOidIndexToEnv_Probe = 7;

    // Common interface for Eaton Common Info common classes
    static abstract class EatonCommonInfo {

        /**
         * Resource path of the device picture attached as a CONFIGURE_DEVICE image in the second
         * round.
         */
        abstract String getImageName();

        /**
         * With getMinRelSupported this forms the threshold V<ver>.<rel> that isSupported compares
         * the reported firmware against, e.g. 208 and 11 give V208.11.
         */
        abstract int getMinVerSupported();

        abstract int getMinRelSupported();

        /**
         * Each entry is a key into getOutletMap and is parsed with Short.valueOf as the group
         * index, so every entry must be a decimal number that has a map entry.
         */
        abstract String[] getGroupNames();

        /**
         * @param groupOnTurn
         * @return String[]
         */
        abstract String[] getOutletMap(String groupOnTurn);

        /**
         * Template whose keys are all eight discovery OIDs, each mapped to " ";
         * processResponseData copies it before filling in answers, because the table is a shared
         * static.
         */
        abstract Hashtable<String, String> getDiscoveryOids();

        /**
         * Model id fragments that isSupportedModel looks for inside the reported model string.
         */
        abstract String[] getSupportedModels();

        /**
         * True when the reported model string contains any supported id; getModelData keeps null
         * away from it, since contains would throw.
         */
        abstract boolean isSupportedModel(String modelToCheck);

        public String getEnvProbeImageName() {
            // return the generic image name for the IPDU environment probe
            return "/resources/probe.jpg";
        }

        /**
         * None of the three subclasses overrides this, so every outlet group gets 16.
         */
        public int getOutletGroupMaxAmps() {
            return 16;
        }
    }

    // SP4C13 Common PDU info
    private final static class SP4C13 extends EatonCommonInfo {
        /**
         * Six groups of two connectors, 12 connectors in all, which processResponseData numbers 0
         * to 11 across the unit.
         */
        private static HashMap<String, String[]> _outletMap = null; // key:power group id, value:list of power connectors being part of a group

        /**
         * Every value is " "; a copy of this table is overwritten by response data.
         */
        private static Hashtable<String, String> _discoveryOids = null; // key:oid value:oid value (save dest Oid value)

        static {
            // Runs once when the class loads; the shown code never changes these tables
            // afterwards.
            _outletMap = new HashMap<String, String[]>();
            _outletMap.put("1", new String[] { "J1", "J2" });
            _outletMap.put("2", new String[] { "J3", "J4" });
            _outletMap.put("3", new String[] { "J5", "J6" });
            _outletMap.put("4", new String[] { "J7", "J8" });
            _outletMap.put("5", new String[] { "J9", "J10" });
            _outletMap.put("6", new String[] { "J11", "J12" });

            _discoveryOids = new Hashtable<String, String>();
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToManufacturer], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToModelDes], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToFirmwareVer], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToModelId], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPaddr], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPOnOff], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPport], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToEnv_Probe], " ");
        }

        @Override
        public String getImageName() {
            return "/resources/pduSp4_c13.jpg";
        }

        @Override
        public int getMinVerSupported() {
            // Firmware below V208.11 is reported as NEEDS_UPDATE for these models.
            return 208;
        }

        @Override
        public int getMinRelSupported() {
            return 11;
        }

        @Override
        public String[] getGroupNames() {
            // Must match the keys put in _outletMap, because each id is looked up there.
            return new String[] { "1", "2", "3", "4", "5", "6" };
        }

        @Override
        public String[] getOutletMap(String groupOnTurn) {
            // Returns null for an id that is not a key; the ids from getGroupNames are all keys.
            return _outletMap.get(groupOnTurn);
        }

        @Override
        public Hashtable<String, String> getDiscoveryOids() {
            return _discoveryOids;
        }

        @Override
        public String[] getSupportedModels() {
            // Matched as substrings, so a longer model string that contains one of these ids still
            // matches.
            return new String[] { "39M2816", "44V3897", "39M2817", "43V6045", "43V5994" };
        }

        @Override
        public boolean isSupportedModel(String modelToCheck) {
            for (String model : getSupportedModels()) {
                // contains throws NullPointerException if modelToCheck is null.
                if (modelToCheck.contains(model)) 
                    return true;
            }
            return false;
        }
    }

    // SP4C19 Common PDU info
    private final static class SP4C19 extends EatonCommonInfo {
        /**
         * Odd groups hold two connectors and even groups one, nine in all, numbered 0 to 8 by
         * processResponseData.
         */
        private static HashMap<String, String[]> _outletMap = null; // key:power group id, value:list of power connectors being part of a group

        private static Hashtable<String, String> _discoveryOids = null; // key:oid value:oid value (save dest Oid value)

        static {
            _outletMap = new HashMap<String, String[]>();
            _outletMap.put("1", new String[] { "J1", "1A" });
            _outletMap.put("2", new String[] { "J2" });
            _outletMap.put("3", new String[] { "J3", "3A" });
            _outletMap.put("4", new String[] { "J4" });
            _outletMap.put("5", new String[] { "J5", "5A" });
            _outletMap.put("6", new String[] { "J6" });

            _discoveryOids = new Hashtable<String, String>();
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToManufacturer], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToModelDes], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToFirmwareVer], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToModelId], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPaddr], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPOnOff], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPport], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToEnv_Probe], " ");
        }

        @Override
        public String getImageName() {
            return "/resources/pduSp4_c19.jpg";
        }

        @Override
        public int getMinVerSupported() {
            return 208;
        }

        @Override
        public int getMinRelSupported() {
            return 11;
        }

        @Override
        public String[] getGroupNames() {
            return new String[] { "1", "2", "3", "4", "5", "6" };
        }

        @Override
        public String[] getOutletMap(String groupOnTurn) {
            return _outletMap.get(groupOnTurn);
        }

        @Override
        public Hashtable<String, String> getDiscoveryOids() {
            return _discoveryOids;
        }

        @Override
        public String[] getSupportedModels() {
            return new String[] { "39M2818", "42R8743", "39M2819", "42R8744" };
        }

        @Override
        public boolean isSupportedModel(String modelToCheck) {
            for (String model : getSupportedModels()) {
                if (modelToCheck.contains(model)) 
                    return true;
            }
            return false;
        }
    }

    // SP6C19 Common PDU info
    private final static class SP6C19 extends EatonCommonInfo {
        /**
         * Nine groups; groups 1, 4 and 7 also hold J10, J11 and J12, so 12 connectors in all.
         */
        private static HashMap<String, String[]> _outletMap = null; // key:power group id, value:list of power connectors being part of a group

        private static Hashtable<String, String> _discoveryOids = null; // key:OID,value:OID value (save dest Oid value)

        static {
            _outletMap = new HashMap<String, String[]>();
            _outletMap.put("1", new String[] { "J1", "J10" });
            _outletMap.put("2", new String[] { "J2" });
            _outletMap.put("3", new String[] { "J3" });
            _outletMap.put("4", new String[] { "J4", "J11" });
            _outletMap.put("5", new String[] { "J5" });
            _outletMap.put("6", new String[] { "J6" });
            _outletMap.put("7", new String[] { "J7", "J12" });
            _outletMap.put("8", new String[] { "J8" });
            _outletMap.put("9", new String[] { "J9" });

            _discoveryOids = new Hashtable<String, String>();
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToManufacturer], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToModelDes], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToFirmwareVer], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToModelId], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPaddr], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPOnOff], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToHTTPport], " ");
            _discoveryOids.put(_spSNMPdiscoveryOids[_spOidIndexToEnv_Probe], " ");
        }

        @Override
        public String getImageName() {
            return "/resources/pduSp6_c19.jpg";
        }

        @Override
        public int getMinVerSupported() {
            // Together with release 10 this makes V301.10 the threshold, higher than the V208.11
            // of both SP4 classes.
            return 301;
        }

        @Override
        public int getMinRelSupported() {
            return 10;
        }

        @Override
        public String[] getGroupNames() {
            return new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        }

        @Override
        public String[] getOutletMap(String groupOnTurn) {
            return _outletMap.get(groupOnTurn);
        }

        @Override
        public Hashtable<String, String> getDiscoveryOids() {
            return _discoveryOids;
        }

        @Override
        public String[] getSupportedModels() {
            return new String[] { "43V5967", "43V5968", "43V5964" };
        }

        @Override
        public boolean isSupportedModel(String modelToCheck) {
            for (String model : getSupportedModels()) {
                if (modelToCheck.contains(model)) 
                    return true;
            }
            return false;
        }
    }

    // Common Eaton Info Handler
    private final static class EatonCommonInfoHandler {
        /**
         * One shared instance per model family; all their tables are static.
         */
        private final static EatonCommonInfo _theSP4C13 = new SP4C13();

        private final static EatonCommonInfo _theSP4C19 = new SP4C19();

        private final static EatonCommonInfo _theSP6C19 = new SP6C19();

        // Returns modelCommonInfo
        private static EatonCommonInfo getModelData(String modelToCheck) {
            // A null model is treated as unsupported here, because isSupportedModel would throw on
            // it.
            if (modelToCheck == null)
                return null;

            // Families are tried in order SP4C13, SP4C19, SP6C19, and the first substring match
            // wins, so an id listed in two families resolves to the earlier one.
            if (_theSP4C13.isSupportedModel(modelToCheck))
                return _theSP4C13;
            else if (_theSP4C19.isSupportedModel(modelToCheck))
                return _theSP4C19;
            else if (_theSP6C19.isSupportedModel(modelToCheck))
                return _theSP6C19;
            else
                return null;
        }
    }

    public SNMPEatonDiscoveryExt() {
        super();
    }

    /**
     * Builds the first IPDU from sysName and sysDescr; addressBlock is not read. Returns null only
     * when the try block throws NullPointerException.
     */
    public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {
        String ipAddress = deviceData.getIpAddress();
        // The host name is the IP text itself; no name lookup is done.
        String hostname = ipAddress;
        String accessInfo = null;
        String descript = null, sysName = null;
        SystemSubTree subtree = deviceData.getSystemSubTree();

        descript = subtree.getSysDescr();
        sysName = subtree.getSysName();

        logger.log(Level.FINER, "SNMP Device Host Name: " + hostname);
        logger.log(Level.FINER, "SNMP Device Description: " + descript);
        logger.log(Level.FINER, "SNMP Device System NamesysName: " + sysName);

        // Shadows the field emrPDU, which this method leaves unchanged; the field is set only
        // through setEMR.
        IPDU emrPDU = null;

        try {
            emrPDU = new IPDU();
            // EMR name is taken from the PDU's SysName if it exists.
            if (sysName != null && sysName.length() > 0)
                emrPDU.setName(sysName);
            else
                emrPDU.setName(hostname);
            // Provisional: the first response round overwrites the description with the model
            // description OID value.
            if (descript != null && descript.length() > 0)
                emrPDU.setDescription(descript);
        } catch (NullPointerException e) {
            logger.log(Level.SEVERE, "AEM DB did not return IPDU EMR", e);
            return null;
        }

        accessInfo = "snmp://" + deviceData.getIpAddress() + ":" + DEFAULT_PORT;
        emrPDU.setAccessType("SNMP");
        // Fully qualified class name stored on the resource as its access class.
        emrPDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
        emrPDU.setAccessURL(accessInfo);

        return emrPDU;
    }

    /**
     * Left empty, so system OID hints have no effect on discovery.
     */
    public void discoveryHints(String SystemOID) {
    }

    /**
     * Handles one SNMP response. Returns 0 when this device needs no more queries, or 1 when the
     * framework should query again with discoveryInfo_m's current OIDs. A response that holds the
     * model id OID counts as the first round; any other response counts as the second.
     */
    public int processResponseData(SNMPPDU rsp) {
        logger.entering(CLASSNAME, "processResponseData()");

        // Return codes; 1 is also returned for a null response so the same OIDs are queried again.
        int PROC_RSP_DATA_COMPLETED_OK = 0;

        int PROC_RSP_DATA_DISCOVER_AGAIN = 1;

        // Local, so the round is decided only by what the current response contains, never by
        // earlier calls.
        boolean isFirstOidsFlow = false;
        if (null == rsp) {
            // Discover Again with same OIDs
            return PROC_RSP_DATA_DISCOVER_AGAIN;
        }

        if (null == capabilities) {
            capabilities = new ResourceCapabilities(emrPDU.getMoid());
        }
        // From here on the resource's own capabilities object is changed and later written back;
        // this dereferences emrPDU, which setEMR must have set.
        capabilities = emrPDU.getResourceCapabilities();

        // Get the model id OID; its presence marks the first discovery flow
        String model = null;
        // Varbind positions are 1-based and run up to GetVblCount inclusive.
        for (int index = 1; index <= rsp.GetVblCount(); ++index) {
            try {
                // Exact string match on the OID; the loop stops at the first match.
                if (0 == rsp.GetVblItemName(index).compareTo(_spSNMPdiscoveryOids[_spOidIndexToModelId])) {
                    model = rsp.GetVblString(index);
                    isFirstOidsFlow = true;
                    break;
                }
            } catch (Exception e) {
                // A varbind whose name or value cannot be read is logged and skipped.
                logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData(): No response at Oid " + rsp.GetVblItemName(index));
            }
        }
        logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData(): model " + (model == null ? "<null> " : model));
        // The second round does not query the model id, so the model stored on the resource during
        // the first round picks the model family.
        if (null == model) {
            model = emrPDU.getModel();
        }

        EatonCommonInfo EatonData = null;
        EatonData = EatonCommonInfoHandler.getModelData(model);
        // For an unknown model the device is marked NO_SUPPORT and discovery ends with 0, with no
        // outlets, images or sensors added.
        if (null == EatonData) {
            logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData(): Unsupported model " + (model == null ? "<null> " : model));
            capabilities.setSupportLevel(SupportLevel.NO_SUPPORT);
            emrPDU.setResourceCapabilities(capabilities);
            return PROC_RSP_DATA_COMPLETED_OK;
        }

        // update OIDs values
        Hashtable<String, String> response = null;
        // Each response fills its own copy of the model's table, so any OID that got no answer
        // keeps its " " placeholder.
        response = new Hashtable<String, String>(EatonData.getDiscoveryOids());
        // Answers overwrite the template's " " entries; an OID not in the template is added as a
        // new key.
        for (int discOidIndex = 1; discOidIndex <= rsp.GetVblCount(); ++discOidIndex) {

            // Read before the try block, so an exception from GetVblItemType is not caught here.
            int oidResponseType = rsp.GetVblItemType(discOidIndex);
            try {
                // type 2 is an integer value
                if (2 == oidResponseType) {
                    // Integer values are stored as decimal text, e.g. an HTTP on/off value of 1
                    // becomes "1", so all later checks compare strings.
                    response.put(rsp.GetVblItemName(discOidIndex), String.valueOf(rsp.GetVblInt(discOidIndex)));
                } else {
                    response.put(rsp.GetVblItemName(discOidIndex), rsp.GetVblString(discOidIndex));
                }
            } catch (Exception e) {
                // When the value cannot be read, the OID keeps the " " placeholder.
                logger.log(Level.INFO, "SNMPEatonDiscoveryExt.processResponseData(): rsp Oid has null value: " + rsp.GetVblItemName(discOidIndex));
            }
        }

        // first discovery flow, get "basic" info
        if (isFirstOidsFlow) {
            // Passes the firmware text; if the firmware OID got no answer it is " ", which trims
            // to an empty string that the pattern in isSupported rejects, so the device becomes
            // NO_SUPPORT.
            if (!isSupported(EatonData, response.get(_spSNMPdiscoveryOids[_spOidIndexToFirmwareVer]))) {
                logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData(): firmware is downlevel or not supported: " + _spSNMPdiscoveryOids[_spOidIndexToFirmwareVer]);
                // if software not supported do not enable power metering on this resource
                capabilities.setPowerMeteringCapable(false);
                emrPDU.setResourceCapabilities(capabilities);
                // also disable polling
                emrPDU.setPollingActive(false);
                // Downlevel or unreadable firmware ends discovery with 0, so the second round
                // never runs and no outlets are built.
                return PROC_RSP_DATA_COMPLETED_OK;
            }

            logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData(): Setting the EMR according response data");
            // set manufacturer, Description, firmware version and model
            emrPDU.setManufacturer("IBM Corporation");
            // Values come from the filled copy, so an unanswered OID is stored as " ".
            emrPDU.setDescription(response.get(_spSNMPdiscoveryOids[_spOidIndexToModelDes]));
            emrPDU.setSoftwareVersion(response.get(_spSNMPdiscoveryOids[_spOidIndexToFirmwareVer]));
            // The second round reads this value back to choose the model family.
            emrPDU.setModel(response.get(_spSNMPdiscoveryOids[_spOidIndexToModelId]));
            // Switches the next query to indexes 4 through 7 (HTTP address, HTTP on/off, HTTP
            // port, probe status), and the return value of 1 asks the framework for that second
            // round.
            discoveryInfo_m.setDiscoveryOIDs(getSomeOidsFromTo(_spOidIndexToHTTPaddr, _spSNMPdiscoveryOids.length - 1));
            return PROC_RSP_DATA_DISCOVER_AGAIN;
        }

        // second discovery flow: get other info, plus http server info, if enabled

        capabilities.setPowerMeteringCapable(true);
        emrPDU.setResourceCapabilities(capabilities);

        // set images
        ImageReference imageReference = new ImageReference();
        // Device picture chosen by the model family, loaded from this bundle.
        imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
        imageReference.setBundleID("com.ibm.aem.server.devicediscovery");
        imageReference.setFilePath(EatonData.getImageName());
        emrPDU.addImageReference(imageReference);

        // if the HTTP server is on, set the URL from HTTP address and port
        if (response.get(_spSNMPdiscoveryOids[_spOidIndexToHTTPOnOff]).equalsIgnoreCase("1")) {
            emrPDU.setURL("http://" + response.get(_spSNMPdiscoveryOids[_spOidIndexToHTTPaddr]) + ":" + response.get(_spSNMPdiscoveryOids[_spOidIndexToHTTPport]));
        }

        PowerUnitOutletGroup powerOutletGroup = null;
        PowerUnitOutlet powerOutlet = null;
        // Keeps counting across groups: for SP4C13, group 1 gets 0 and 1, group 2 gets 2 and 3,
        // and group 6 gets 10 and 11.
        short outletIndex = 0; // index of power connector across entire PDU
        for (String outletGroup : EatonData.getGroupNames()) {
            logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData(): Setting power outlet group: " + outletGroup);
            powerOutletGroup = new PowerUnitOutletGroup();
            // Name and description use the same localized OUTLET_GROUP string, with the group id
            // as its argument.
            powerOutletGroup.setName(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] { outletGroup }));
            powerOutletGroup.setDescription(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] { outletGroup }));
            // index is the numeric value of the group name, same as uniqueId
            powerOutletGroup.setIndex(Short.valueOf(outletGroup));
            // The group id text serves both as the unique id and, parsed, as the index.
            powerOutletGroup.setUniqueID(outletGroup);
            // 16 for every family, since no subclass overrides getOutletGroupMaxAmps.
            powerOutletGroup.setAmperageCapacity(EatonData.getOutletGroupMaxAmps());

            // Connectors come from the family's map; every id from getGroupNames has an entry, so
            // the array is never null here.
            for (String outlet : EatonData.getOutletMap(outletGroup)) {
                logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData(): Setting power outlet: " + outlet);
                powerOutlet = new PowerUnitOutlet();
                // outlet name and description set using outlet (not the group)
                powerOutlet.setName(AemStringFetcher.getString("OUTLET", Locale.getDefault(), new Object[] { outlet }));
                powerOutlet.setDescription(AemStringFetcher.getString("OUTLET", Locale.getDefault(), new Object[] { outlet }));
                // outlet index counts across the entire PDU, unique id is the outlet string
                powerOutlet.setIndex(outletIndex++);
                // The connector label, such as J3 or 1A, is the unique id, while the index is the
                // running count.
                powerOutlet.setUniqueID(outlet);
                powerOutletGroup.addOutlet(powerOutlet);
            }

            logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData(): Add power outlet group: " + outletGroup);
            // Each group is added after all its connectors are attached.
            emrPDU.addOutletGroup(powerOutletGroup);
        }

        // Env probe status is the last discovery OID
        boolean genHardwareChangeEvent = false;
        // Compared as text, because the integer 3 was stored as "3"; any other value, including "
        // " for no answer, takes the no-probes branch. The time-last-refreshed field doubles as a
        // marker: -1 means probes were seen on the previous pass, any other value is the time in
        // seconds of a pass without probes.
        if (0 == response.get(_spSNMPdiscoveryOids[_spOidIndexToEnv_Probe]).compareTo("3")) {
            logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData: found probes");
            // value == 3 means probes on
            // if previously without probes (getTimeLastRefreshed()!=-1), generate hw event
            if (emrPDU.getTimeLastRefreshed() != -1) {
                logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData: probes reattached");
                genHardwareChangeEvent = true;
            }
            // update time of last refresh with -1 guard in order to store loss of env probe and its re-attachment
            emrPDU.setTimeLastRefreshed(-1);
            // env probe image
            ImageReference envProbeImgRef = new ImageReference();
            // One image reference is shared by the humidity and temperature sensors.
            envProbeImgRef.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
            envProbeImgRef.setBundleID("com.ibm.aem.server.devicediscovery");
            envProbeImgRef.setFilePath(EatonData.getEnvProbeImageName());

            // Add humidity probe sensor
            PhysicalSensor envProbeHumd = new PhysicalSensor();
            // Each sensor is tied to the resource through the resource's moid.
            envProbeHumd.setSensorNodeMoid(emrPDU.getMoid());
            envProbeHumd.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
            envProbeHumd.setName(AemStringFetcher.getString("ENV_PROBE_HUMD", Locale.getDefault(), new Object[0]));
            envProbeHumd.setDescription(AemStringFetcher.getString("ENV_PROBE_HUMD", Locale.getDefault(), new Object[0]));
            envProbeHumd.addImageReference(envProbeImgRef);
            // Fixed indexes: humidity is 1 and temperature is 2.
            envProbeHumd.setIndex((short) 1);
            // Manufacturer
            envProbeHumd.setManufacturer("IBM Corporation");

            // Sensors are added on every pass that finds probes.
            emrPDU.addSensor(envProbeHumd);

            // Add temperature probe sensor
            PhysicalSensor envProbeTemp = new PhysicalSensor();
            envProbeTemp.setSensorNodeMoid(emrPDU.getMoid());
            envProbeTemp.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
            envProbeTemp.setName(AemStringFetcher.getString("ENV_PROBE_TEMP", Locale.getDefault(), new Object[0]));
            envProbeTemp.setDescription(AemStringFetcher.getString("ENV_PROBE_TEMP", Locale.getDefault(), new Object[0]));
            envProbeTemp.addImageReference(envProbeImgRef);
            envProbeTemp.setIndex((short) 2);
            // Manufacturer
            envProbeTemp.setManufacturer("IBM Corporation");

            emrPDU.addSensor(envProbeTemp);
        } else {
            logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData: no probes");
            // no probes available (env.probe status value != 3)
            // if was on and now off, generate hw event
            if (emrPDU.getTimeLastRefreshed() == -1 && emrPDU.getSensors().length > 0) {
                // A detach is reported only when the previous pass marked probes (-1) and the
                // resource already holds sensors.
                logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData: probes detached");
                genHardwareChangeEvent = true;
            }
            // signal no probes attached
            emrPDU.setTimeLastRefreshed((int) (System.currentTimeMillis() / 1000));
        }

        // At most one hardware change event is sent per call, whether for attaching or detaching.
        if (true == genHardwareChangeEvent) {
            logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.processResponseData: probes changed, sending event: " + emrPDU.getMoid());
            // Generate EVENT_HARDWARE_CONFIGURATION_CHANGE
            EventData eventData = EventDataDefaults.getEventData("EVENT_HARDWARE_CONFIGURATION_CHANGE", emrPDU.getMoid());
            // The event text takes the resource name as its only substitution.
            eventData.setTextSubstitutionVariables(new String[] { emrPDU.getName() });
            // notify AEM DB of the new event
            aemDB.addEventData(eventData);
        }

        isFirstOidsFlow = false;

        // Reached only on the full second-round path; the earlier returns skip this exit log.
        logger.exiting(CLASSNAME, "processResponseData()");

        return PROC_RSP_DATA_COMPLETED_OK;
    }

    public void setEMR(EnergyManagedResource emr) {
        // Throws ClassCastException for any resource that is not an IPDU.
        this.emrPDU = (IPDU) emr;
    }

    public SNMPDiscoveryInfo getDiscoveryInfo() {
        // created on first call with the basic discovery OIDs
        if (null == discoveryInfo_m) {
            // Created once; later calls return the same object, including after
            // processResponseData has replaced its OIDs.
            discoveryInfo_m = new SNMPDiscoveryInfo();
            // The first round asks for indexes 0 to 3: manufacturer, model description, firmware
            // version and model id.
            discoveryInfo_m.setDiscoveryOIDs(getSomeOidsFromTo(_spOidIndexToManufacturer, _spOidIndexToModelId));
        }

        // return the discovery info just created or already existing
        return discoveryInfo_m;

    }

    public int getPort(String SystemIDOID) {
        // The port is the same for every system OID.
        return DEFAULT_PORT;
    }

    /**
     * Both ends are inclusive: (4, 7) gives four OIDs, from greater than to gives an empty array,
     * and to above 7 throws ArrayIndexOutOfBoundsException.
     */
    public String[] getSomeOidsFromTo(int from, int to) {
        ArrayList<String> aFewOids = new ArrayList<String>();
        for (int i = from; i <= to; ++i) {
            aFewOids.add(_spSNMPdiscoveryOids[i]);
        }
        return (String[]) aFewOids.toArray(new String[aFewOids.size()]);
    }

    // This method determines if the firmware level is supported by AEM.
    private boolean isSupported(EatonCommonInfo spModelOnTurn, String firmwareLevel) {
        // Regexp to split "...V<version>.<release>"
        Pattern pattern = Pattern.compile("(.*V)(.*)(\\.)(.*)");
        // For "V208.11" the groups are "V", "208", "." and "11". The greedy groups split at the
        // last V and the last dot, so "V2.08.11" puts "2.08" in group 2, which then fails to
        // parse. trim throws on a null firmwareLevel.
        Matcher matcher = pattern.matcher(firmwareLevel.trim());

        // groupCount is always 4 for this pattern, so only the match result decides this branch.
        if ((!matcher.matches()) || (4 != matcher.groupCount())) {
            logger.log(Level.FINEST, "EatonCommonInfo.SP4C13.isSupported(): software level format unknown: " + firmwareLevel);
            // send EVENT_SOFTWARE_LEVEL_HAS_CHANGED
            EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_HAS_CHANGED", emrPDU.getMoid());
            // The event carries the resource name, the previously stored software version and the
            // newly reported text.
            eventData.setTextSubstitutionVariables(new String[] { emrPDU.getName(), emrPDU.getSoftwareVersion(), firmwareLevel });
            // notify AEM DB of the new event
            aemDB.addEventData(eventData);
            // Unreadable firmware sets NO_SUPPORT before false is returned.
            capabilities.setSupportLevel(SupportLevel.NO_SUPPORT);
            return false;
        }

        // Extract version and release numbers
        int ver = 0;
        int rel = 0;

        try {
            // "208" parses to 208; text that is not a plain integer ends in NO_SUPPORT.
            ver = Integer.parseInt(matcher.group(2).trim());
        } catch (NumberFormatException e) {
            logger.log(Level.FINEST, "EatonCommonInfo.isSupported(): Software level format unknown ver: " + firmwareLevel);
            // send EVENT_SOFTWARE_LEVEL_HAS_CHANGED
            EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_HAS_CHANGED", emrPDU.getMoid());
            eventData.setTextSubstitutionVariables(new String[] { emrPDU.getName(), emrPDU.getSoftwareVersion(), firmwareLevel });
            // notify AEM DB of the new event
            aemDB.addEventData(eventData);
            capabilities.setSupportLevel(SupportLevel.NO_SUPPORT);
            return false;
        }

        try {
            // "11" parses to 11; the same failure handling applies as for the version.
            rel = Integer.parseInt(matcher.group(4).trim());
        } catch (NumberFormatException e) {
            logger.log(Level.FINEST, "EatonCommonInfo.isSupported(): Software level format unknown rel: " + firmwareLevel);
            // send EVENT_SOFTWARE_LEVEL_HAS_CHANGED
            EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_HAS_CHANGED", emrPDU.getMoid());
            eventData.setTextSubstitutionVariables(new String[] { emrPDU.getName(), emrPDU.getSoftwareVersion(), firmwareLevel });
            // notify AEM DB of the new event
            aemDB.addEventData(eventData);
            capabilities.setSupportLevel(SupportLevel.NO_SUPPORT);
            return false;
        }

        // if we had a software revision and it had changed, send EVENT_SOFTWARE_LEVEL_HAS_CHANGED
        if ((0 != (emrPDU.getSoftwareVersion()).length()) && (0 != (emrPDU.getSoftwareVersion()).compareTo(firmwareLevel))) {
            // send EVENT_SOFTWARE_LEVEL_HAS_CHANGED
            EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_HAS_CHANGED", emrPDU.getMoid());
            // A change event is sent whenever a non-empty stored version differs from the reported
            // text, before the threshold check; getSoftwareVersion must not return null here.
            eventData.setTextSubstitutionVariables(new String[] { emrPDU.getName(), emrPDU.getSoftwareVersion(), firmwareLevel });
            // notify AEM DB of the new event
            aemDB.addEventData(eventData);
        }

        // check the firmware version whether we support it
        if (0 != (emrPDU.getSoftwareVersion()).compareTo(firmwareLevel)
                && (ver < spModelOnTurn.getMinVerSupported() || (ver == spModelOnTurn.getMinVerSupported() && rel < spModelOnTurn.getMinRelSupported()))) {
            // Reached only when the reported text differs from the stored version and is below the
            // threshold; e.g. V208.10 for SP4C13 gives ver 208, equal to the minimum, and rel 10,
            // below 11, so NEEDS_UPDATE. When the text equals the stored version the threshold is
            // not checked.
            capabilities.setSupportLevel(SupportLevel.NEEDS_UPDATE);
            // send EVENT_SOFTWARE_LEVEL_UPGRADABLE
            EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_UPGRADABLE", emrPDU.getMoid());
            // The third substitution is the required level, built as V<ver>.<rel>, e.g. "V208.11".
            eventData.setTextSubstitutionVariables(new String[] { emrPDU.getName(), firmwareLevel,
                    ("V" + String.valueOf(spModelOnTurn.getMinVerSupported()) + "." + String.valueOf(spModelOnTurn.getMinRelSupported())) });
            // notify AEM DB of the new event
            aemDB.addEventData(eventData);

            logger.log(Level.FINEST, "EatonCommonInfo.isSupported(): Software is down level: " + firmwareLevel);
            // the firmware on this Resource is downlevel--we need to inform user
            return false;
        }
        // Also reached when the reported text equals the stored version, whatever its numbers.
        capabilities.setSupportLevel(SupportLevel.SUPPORTED);
        logger.log(Level.FINEST, "SNMPEatonDiscoveryExt.SP4C13.isSupported(): software level supported: " + firmwareLevel);
        return true;
    }

}
