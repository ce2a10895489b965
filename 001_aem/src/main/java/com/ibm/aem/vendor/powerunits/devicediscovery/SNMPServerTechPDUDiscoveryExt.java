/*
 * Discovers a Server Technology power distribution unit over SNMP through several rounds with the
 * polling engine. In each round the engine asks getDiscoveryInfo for the OIDs to fetch, then
 * passes the answers to processResponseData. The field discoveryPhase_m carries the current step
 * between those two calls. The data bean collects the counts of towers, phases, outlets,
 * environmental units and plugged-in sensors that later steps use to build their OID lists.
 * processInitialDiscoveryData must run first, because it creates the master tower object pdu_m and
 * fills the static model-to-image table that later steps read. Along the way the link tower,
 * environmental units and sensors are written to the AEM database, and the master object returned
 * to the engine collects outlet groups and sensors.
 */
package com.ibm.aem.vendor.powerunits.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.polling.util.Util;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instance fields hold the state of a single device's discovery, so the phase, the tower object
 * and the data bean all describe the device now being processed.
 */
public class SNMPServerTechPDUDiscoveryExt implements SNMPDiscoveryExtI {


    private static final String CLASSNAME = SNMPServerTechPDUDiscoveryExt.class.getName();
    /**
     * The logger is looked up by the package name; CLASSNAME only labels the entering and exiting
     * records.
     */
    private static Logger logger_m = Logger.getLogger("com.ibm.aem.vendor.powerunits.devicediscovery");

    //These constants provide the default SNMP port and the phases of the Server Technology PDU discovery.
    private static final int DEFAULT_PORT = 161;
    /**
     * Phase values run from 0 to 5. getDiscoveryInfo and processResponseData both branch on them,
     * and each successful processResponseData step moves discoveryPhase_m forward, sometimes
     * skipping one or both outlet phases.
     */
    private static final int INITIAL_DISCOVERY = 0;
    /**
     * Reached after the initial response. It requests one phase-count value per tower and one
     * sensor-count value per environmental unit.
     */
    private static final int PHASE_AND_EMCU_ANALYSIS = 1;
    /**
     * Reads each tower's identity and per-phase outlet counts, records which sensors are plugged
     * in, and writes the link tower and the connected environmental units to the database.
     */
    private static final int SENSOR_NODE_CREATION = 2;
    /**
     * Entered from SENSOR_NODE_CREATION only when at least one phase of tower 0 reports outlets.
     */
    private static final int OUTLET_CREATION_MASTER_PDU = 3;
    /**
     * Entered after the master outlet step when exactly two towers are discoverable. It is also
     * entered directly when only the link tower has outlets and the model check has not set the
     * ignore flag.
     */
    private static final int OUTLET_CREATION_LINK_PDU = 4;
    /**
     * Final step. Its processing returns LITE_QUERY_SUCCESSFUL once every database write for the
     * active sensors has succeeded.
     */
    private static final int SENSOR_CREATION = 5;
    
    //Constants for determining state of lite query call by polling engine.
    private static final int LITE_QUERY_SUCCESSFUL = 0;
    /**
     * Returned when discoveryPhase_m has moved on, so the engine calls getDiscoveryInfo again for
     * the next OID set.
     */
    private static final int LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA = 1;
    /**
     * Default result of processResponseData. It is also returned early when a database write
     * throws, and discoveryPhase_m is then left unchanged.
     */
    private static final int LITE_QUERY_UNSUCCESSFUL = 2;

    //The discovery phase indicates which of the phases above (or the initial discovery) is the current phase.
    private int discoveryPhase_m = INITIAL_DISCOVERY;

    //The pdu_m represents the pdu master
    private IPDU pdu_m = null;

    //Store the version of the server technology master PDU.
    private String pduVersion_m = null;
    
    //This stores the device information common to all server technology SnmpAddressBlocks.
    private SNMPServerTechPDUDiscoveryDataBean dataBean_m = new SNMPServerTechPDUDiscoveryDataBean();

    //Static variables to be used throughout the implementation of this plugin
    private static final short MASTER_PDU_INDEX = 1;
    /**
     * Index stamped on link tower objects; the master uses MASTER_PDU_INDEX (1). These differ from
     * the zero-based tower indices 0 and 1 used in the loops. A pdu_m that carries this index
     * makes the initial step return success at once.
     */
    private static final short LINK_PDU_INDEX = 2;
    /**
     * processResponseData reads the answers back by position: element 0 as the software version
     * string stored in pduVersion_m, element 1 as the tower count and element 2 as the
     * environmental-unit count.
     */
    private String[] serverTechInitialLQOIDArr_m
		= new String[] { "1.3.6.1.4.1.1718.3.1.1.0",
				 "1.3.6.1.4.1.1718.3.1.4.0",
				 "1.3.6.1.4.1.1718.3.1.5.0" };
    /**
     * Set as the SNMP OID on the towers built in SENSOR_NODE_CREATION and on the environmental
     * units built in that step and in the sensor step.
     */
    public static final String SERVER_TECHNOLOGY_OID = "1.3.6.1.4.1.1718.3";
    public static final String SERVER_TECHNOLOGY = "Server Technology";
    /**
     * In the link-to-master check, element 0 is the prefix the master model must carry and element
     * 1 is the prefix tested on the link model. Models with these prefixes are not treated as
     * switchable.
     */
    public static final String[] SMART_CDU_MODEL_PREFICES = {"CS", "CL"};
    /**
     * Both prefixes make outlets switchable. In the link check, a CX link tower requires a CW
     * master.
     */
    public static final String[] SWITCHED_CDU_MODEL_PREFICES = {"CW", "CX"};
    /**
     * Checked before the switched prefixes in the link check, because a CXG model also starts with
     * CX. A CXG link tower requires a CWG master.
     */
    public static final String[] POPS_CDU_MODEL_PREFICES = {"CWG", "CXG"};
    /**
     * Matched anywhere in the sensor ID, not only at the start, to decide whether a probe's
     * readings are attached to the master tower.
     */
    public static final String MASTER_CDU_SENSOR_ID_PREFIX = "A";
    /**
     * A master whose model starts with this prefix never gets sensors attached; all of its probes
     * go to environmental unit objects instead.
     */
    public static final String PT_CDU_NAME_PREFIX = "PT";
    public static final String NEG_FORTY_EIGHT_V_CDU_NAME_PREFIX = "4035";
    /**
     * Any units value other than TEMP_UNITS_CELSIUS triggers the Fahrenheit conversion, so
     * TEMP_UNITS_FAHRENHEIT itself is never compared.
     */
    public static final int TEMP_UNITS_CELSIUS = 0;
    public static final int TEMP_UNITS_FAHRENHEIT = 1;
    /**
     * Only environmental units that report this status are created in SENSOR_NODE_CREATION.
     */
    public static final int ENV_UNIT_CONNECTED = 0;
    /**
     * Only sensors in this state are added to the active list that drives the OID requests and
     * records of SENSOR_CREATION.
     */
    public static final int SENSOR_STATUS_FOUND = 0;

    //Static mapping between Server Technology PDU model numbers and images
    private static Hashtable<String, String> IMAGE_MAPPINGS = null;

    /**
     * Fills the shared static table with exact model strings as keys. Lookups pass the full model
     * string reported by the device, so a model missing here simply gets no image reference. A
     * repeated key replaces the earlier file name. The method is called lazily by
     * processInitialDiscoveryData when the table is still null, and afterwards every instance
     * reads the same table.
     */
    private void initializeImageMappings() {
	//When adding an image, add the image file name to the com.ibm.aem.vendor/resources/servertechnology directory 
	//and add a mapping between model number and image file name below.
	IMAGE_MAPPINGS = new Hashtable<String, String>();
	
	//Hammerheads
   	IMAGE_MAPPINGS.put("4805-XLS-16", "4805-XLS_16.jpg");
        IMAGE_MAPPINGS.put("4805-XLS-12", "480535-XLS-12.jpg");
        IMAGE_MAPPINGS.put("4835-XLS-12", "480535-XLS-12.jpg");
        IMAGE_MAPPINGS.put("4820-XLS-8", "4820-XLS-8-Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("4870-XLS-4", "4870-XLS-4.jpg");
        //Three Phase PDUs
        IMAGE_MAPPINGS.put("PDU400-0-3", "pdu400-0-2.jpg");
        IMAGE_MAPPINGS.put("PDU400-0-2", "pdu400-0-2.jpg");
        IMAGE_MAPPINGS.put("PDU400-F-2", "pdu400-0-2.jpg");
        // Several models can share one image file. Only the file name is stored, and it is later
        // prefixed with /resources/servertechnology/ on the image reference.
        IMAGE_MAPPINGS.put("CS-3VD-L304/S1", "3phasemod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CS-3VY-L304/S1", "3phase_mod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CS-3V4-P324/S1", "3phase_mod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CS-3VD-604/S1", "3phase_mod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CS-3VY-P604/S1", "3phase_mod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CL-3VD-L304/S1", "3phase_mod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CL-3VY-L304/S1", "3phase_mod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CL-3V4-P324/S1", "3phase_mod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CL-3VD-604/S1", "3phase_mod_groupCMYK.jpg");
        IMAGE_MAPPINGS.put("CL-3VY-P604/S1", "3phase_mod_groupCMYK.jpg");
        //Wide Cord Series
        IMAGE_MAPPINGS.put("CS-2HD2C131Z1", "Good_CS-2HD_W-_Cords-Both_resize.jpg");
      
        IMAGE_MAPPINGS.put("CS-2HDEK131Z1", "Good_CS-2HD_W-_Cords-Both_resize.jpg");
       
        IMAGE_MAPPINGS.put("CS-2HDDD131Z1", "Good_CS-2HD_W-_Cords-Both_resize.jpg");
        IMAGE_MAPPINGS.put("CS-2HDDE131Z1", "Good_CS-2HD_W-_Cords-Both_resize.jpg");
        
        IMAGE_MAPPINGS.put("CS-2HDYL131Z1", "Good_CS-2HD_W-_Cords-Both_resize.jpg");
        IMAGE_MAPPINGS.put("CS-2HDYM131Z1", "Good_CS-2HD_W-_Cords-Both_resize.jpg");
    
        
        IMAGE_MAPPINGS.put("CS-2HD4J131Z1", "Good_CS-2HD_W-_Cords-Both_resize.jpg");
 
        IMAGE_MAPPINGS.put("CS-2HD4K131Z1", "Good_CS-2HD_W-_Cords-Both_resize.jpg");
 
        IMAGE_MAPPINGS.put("CS-12HD2-L20", "CS-12HD2.jpg");
        IMAGE_MAPPINGS.put("CS-12HD2-L630", "CS-12HD2.jpg");
        IMAGE_MAPPINGS.put("CS-12HDE-30916E", "CS-12HD2.jpg");
        IMAGE_MAPPINGS.put("CS-12HDE-30932E", "CS-12HD2.jpg");
        IMAGE_MAPPINGS.put("CS-12HDD-L1520", "CS-12HD2.jpg");
        IMAGE_MAPPINGS.put("CS-12HDD-L1530", "CS-12HD2.jpg");
        IMAGE_MAPPINGS.put("CS-12HDY-L2120", "CS-12HD2.jpg");
        IMAGE_MAPPINGS.put("CS-12HDY-L2130", "CS-12HD2.jpg");
        //12V
        IMAGE_MAPPINGS.put("CS-12VD-P603", "CS-12VD_VY.jpg");
        IMAGE_MAPPINGS.put("CL-12VD-P603", "CS-12VD_VY.jpg");
        IMAGE_MAPPINGS.put("CS-12VY-P603", "CS-12VD_VY.jpg");
        IMAGE_MAPPINGS.put("CL-12VY-P603", "CS-12VD_VY.jpg");
        //16V
        IMAGE_MAPPINGS.put("CS-16V1-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16V1-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CS-16V1-L30M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16V1-L30M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CS-16V2-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16V2-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CS-16V2-L30M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16V2-L30M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CS-16VE-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16VE-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CS-16VE-P32M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16VE-P32M", "CS-16V2.jpg");
        // Variants with a trailing X need their own keys, because lookups match the whole string
        // rather than a prefix.
        IMAGE_MAPPINGS.put("CS-16V1-C20MX", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16V1-C20MX", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CS-16V2-C20MX", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16V2-C20MX", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CS-16VE-C20MX", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CL-16VE-C20MX", "CS-16V2.jpg");

        //17.3 Dual 
        IMAGE_MAPPINGS.put("CS-18VDX813A2", "CS-18VDX813A2_CMYK.jpg");
        IMAGE_MAPPINGS.put("CL-18VDX813A2", "CS-18VDX813A2_CMYK.jpg");
        IMAGE_MAPPINGS.put("CS-18VYY813A2", "CS-18VDX813A2_CMYK.jpg");
        IMAGE_MAPPINGS.put("CL-18VYY813A2", "CS-18VDX813A2_CMYK.jpg");
        //21V
        IMAGE_MAPPINGS.put("CS-21VD-L1520", "CS-21V.jpg");
       
        IMAGE_MAPPINGS.put("CS-21VY-L2120", "CS-21V.jpg");
        //24V
        IMAGE_MAPPINGS.put("CS-24V1-C20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V1-C20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24V1-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V1-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24V2-C20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V2-C20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24V2-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V2-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24VE-C20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24VE-C20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24VE-P32M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24VE-P32M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24V2-L20MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V2-L20MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24V2-L30MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V2-L30MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24VE-P16MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24VE-P16MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24VE-P32MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24VE-P32MA", "CS-24V2A.jpg");
        //24V Dual Circuit
        IMAGE_MAPPINGS.put("CS-24VD-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24VD-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24VY-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24VY-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24VD-L30MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24VD-L30MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24VY-L30MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24VY-L30MA", "CS-24V2A.jpg");
        //24V Three Phase
        IMAGE_MAPPINGS.put("CS-24V4-P16M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V4-P16M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24V4-P32M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V4-P32M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24V4-P16MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V4-P16MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CS-24V4-P32MA", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CL-24V4-P32MA", "CS-24V2A.jpg");
        //27V
        IMAGE_MAPPINGS.put("CS-27VY-L20MX", "CS-27VD-Y.jpg");
        IMAGE_MAPPINGS.put("CL-27VY-L20MX", "CS-27VD-Y.jpg");       
        IMAGE_MAPPINGS.put("CS-27VY-L30M", "CS-27VD-Y.jpg");
        IMAGE_MAPPINGS.put("CL-27VY-L30M", "CS-27VD-Y.jpg");
        //30A Single Phase
        IMAGE_MAPPINGS.put("CS-3AVYL413", "CS-3AVY.jpg");
        IMAGE_MAPPINGS.put("CL-3AVYL413", "CS-3AVY.jpg");
        IMAGE_MAPPINGS.put("CS-3AVYM413", "CS-3AVY.jpg");
        IMAGE_MAPPINGS.put("CL-3AVYM413", "CS-3AVY.jpg");
        //36V
        IMAGE_MAPPINGS.put("CS-36VDE411", "CS-36V.jpg");
        IMAGE_MAPPINGS.put("CL-36VDE411", "CS-36V.jpg");
        IMAGE_MAPPINGS.put("CS-36VYM411", "CS-36V.jpg");
        IMAGE_MAPPINGS.put("CL-36VYM411", "CS-36V.jpg");
        //36V Three Phase
        IMAGE_MAPPINGS.put("CS-36VDV813A4", "CS-36V.jpg");
        IMAGE_MAPPINGS.put("CL-36VDV813A4", "CS-36V.jpg");
        IMAGE_MAPPINGS.put("CS-36VDX813A4", "CS-36V.jpg");
        IMAGE_MAPPINGS.put("CL-36VDX813A4", "CS-36V.jpg");
        IMAGE_MAPPINGS.put("CS-36VYY813A4", "CS-36V.jpg");
        IMAGE_MAPPINGS.put("CL-36VYY813A4", "CS-36V.jpg");
       
        //48V
        IMAGE_MAPPINGS.put("CS-48VD1-C20", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VD1-L530", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VD2-C20", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VD2-L630", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VDE-C20", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VDE-P32", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VDD-L1520", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VDD-L1530", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VDY-L2120", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CS-48VDY-L2130", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        //CS-54V
        IMAGE_MAPPINGS.put("CS-54VDY-L2120", "CS-54V.jpg");
        IMAGE_MAPPINGS.put("CS-54VDY-L2130", "CS-54V.jpg");
        //CS-84V
        IMAGE_MAPPINGS.put("CS-84VD2-L620", "CS-84V.jpg");
        IMAGE_MAPPINGS.put("CS-84VD2-L630", "CS-84V.jpg");
       
        IMAGE_MAPPINGS.put("CS-84VDD-L1520", "CS-84V.jpg");
        IMAGE_MAPPINGS.put("CS-84VDD-L1530", "CS-84V.jpg");
      
        IMAGE_MAPPINGS.put("CS-84VDY-L2120", "CS-84V.jpg");
        IMAGE_MAPPINGS.put("CS-84VDY-L2130", "CS-84V.jpg");
        //Switched Metered
        //CW-2H1
        IMAGE_MAPPINGS.put("CW-2H1-C20", "CW-2H2-C20.jpg");
        IMAGE_MAPPINGS.put("CW-2H2-C20", "CW-2H2-C20.jpg");
        //CW-8H1, CW-8H2, CW-8HE 
        IMAGE_MAPPINGS.put("CW-8H1-C20M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CX-8H1-C20M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-8H1-L30M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CX-8H1-L30M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-8H2-C20M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CX-8H2-C20M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-8H2-L30M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CX-8H2-L30M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-8HE-C20M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CX-8HE-C20M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-8HE-P32M", "CW-8H2-C20M_Front_CMYK.jpg");
        IMAGE_MAPPINGS.put("CX-8HE-P32M", "CW-8H2-C20M_Front_CMYK.jpg");
        
        //16  
        IMAGE_MAPPINGS.put("CW-16V1-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CX-16V1-C20M", "CS-16V2.jpg");
      
        IMAGE_MAPPINGS.put("CW-16V1-L30M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CX-16V1-L30M", "CS-16V2.jpg");
       
        IMAGE_MAPPINGS.put("CW-16V2-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CX-16V2-C20M", "CS-16V2.jpg");
        
        IMAGE_MAPPINGS.put("CW-16V2-L30M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CX-16V2-L30M", "CS-16V2.jpg");
        
        IMAGE_MAPPINGS.put("CW-16VE-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CX-16VE-C20M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CW-16VE-P16M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CX-16VE-P16M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CW-16VE-P32M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CX-16VE-P32M", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CW-16V1-C20MX", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CW-16V2-C20MX", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CW-16VE-C20MX", "CS-16V2.jpg");
        
        //24V
        IMAGE_MAPPINGS.put("CW-24V2-C20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24V2-L20M", "CS-24V2A.jpg");
       
        IMAGE_MAPPINGS.put("CW-24V2-L30M", "CS-24V2A.jpg");
       
        IMAGE_MAPPINGS.put("CW-24VE-C20M", "CS-24V2A.jpg");
       
        IMAGE_MAPPINGS.put("CW-24VE-P32M", "CS-24V2A.jpg");
       

        IMAGE_MAPPINGS.put("CW-24V2A311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24V2A311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24V2C311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24V2C311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VEA311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VEA311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VEK311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VEK311A1", "CS-24V2A.jpg");
        
        //24V D/C
        IMAGE_MAPPINGS.put("CW-24VD-L20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VD-L30M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VY-L20M", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VY-L30M", "CS-24V2A.jpg");
        
        IMAGE_MAPPINGS.put("CW-24VDD311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VDD311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VDE311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VDE311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VYL311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VYL311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VYM311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VYM311A1", "CS-24V2A.jpg");
        
        //24V 3 Phase
        IMAGE_MAPPINGS.put("CW-24VYM354A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VYM354A1", "CS-24V2A.jpg");      
        IMAGE_MAPPINGS.put("CW-24VDV454A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VDV454A1", "CS-24V2A.jpg");     
        IMAGE_MAPPINGS.put("CW-24VDX454A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VDX454A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24VYY454A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24VYY454A1", "CS-24V2A.jpg");
        //17.3/21V 1P 0U Horizontal
        IMAGE_MAPPINGS.put("CW-24V4J411", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24V4J411", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24V4K411", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24V4K411", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24V4J411A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24V4J411A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CW-24V4K411A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CX-24V4K411A1", "CS-24V2A.jpg");
        //CW-32VD1
        IMAGE_MAPPINGS.put("CW-32VD1-C20", "CW-32VD1_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-32VD1-L530", "CW-32VD1_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-32VD2-C20", "CW-32VD1_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-32VD2-L630", "CW-32VD1_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-32VDE-C20", "CW-32VD1_CMYK.jpg");
        IMAGE_MAPPINGS.put("CW-32VDE-30932", "CW-32VD1_CMYK.jpg");
        //CW-48V
        IMAGE_MAPPINGS.put("CW-48VD-L1520", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CW-48VD-L1530", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CW-48VY-L2120", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
        IMAGE_MAPPINGS.put("CW-48VY-L2130", "CW-48VD[Y]x411.ENA-0457-10G.CYMK.jpg");
      
        //PT22
        IMAGE_MAPPINGS.put("PT22-H004-1-02", "PT22.jpg");
        IMAGE_MAPPINGS.put("PT22-H004-2-02", "PT22.jpg");    
        //PowerTowerXLXM 
        IMAGE_MAPPINGS.put("PTXL-HD16-1-02", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXM-HD16-1-02", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXL-HD16-1-05", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXM-HD16-1-05", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXL-HD16-2-02", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXM-HD16-2-02", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXL-HD16-2-06", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXM-HD16-2-06", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXL-HD16-2-00B", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXM-HD16-2-00B", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXL-H008-2-02", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXM-H008-2-02", "PTXL-PTXM-PowerToweXLXM.jpg");
        // Keys are compared literally, so the 0x text here matches only a model string that
        // contains exactly those characters.
        IMAGE_MAPPINGS.put("PTXL-H016-1-0x", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXM-H016-1-0x", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXL-H016-2-0x", "PTXL-PTXM-PowerToweXLXM.jpg");
        IMAGE_MAPPINGS.put("PTXM-H016-2-0x", "PTXL-PTXM-PowerToweXLXM.jpg");
        
        //POPS
        //Three Phase
        IMAGE_MAPPINGS.put("CWG-16V2A313A1", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CXG-16V2A313A1", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CWG-16V2C313A1", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CXG-16V2C313A1", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CWG-16VEA313A1", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CXG-16VEA313A1", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CWG-16VEK313A1", "CS-16V2.jpg");
        IMAGE_MAPPINGS.put("CXG-16VEK313A1", "CS-16V2.jpg");
        //Single Phase
        IMAGE_MAPPINGS.put("CWG-24V2A311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24V2A311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CWG-24V2C311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24V2C311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CWG-24VEA311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24VEA311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CWG-24VEK311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24VEK311A1", "CS-24V2A.jpg");
        
        //24V D/C
        IMAGE_MAPPINGS.put("CWG-24VDD311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24VDD311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CWG-24VDE311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24VDE311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CWG-24VYL311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24VYL311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CWG-24VYM311A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24VYM311A1", "CS-24V2A.jpg");
        
        //17.3/21V 1P 0U Horizontal
        IMAGE_MAPPINGS.put("CWG-24V4K411A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24V4K411A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CWG-24V5Z411A1", "CS-24V2A.jpg");
        IMAGE_MAPPINGS.put("CXG-24V5Z411A1", "CS-24V2A.jpg");
        
        
        //EMCU
        IMAGE_MAPPINGS.put("EMCU-1-1B", "EMCU.jpg");        
    }
    
    /**
     * Gets the discovery info for the Server Technology PDU discovery plugin for the current discovery phase.
     * For the initial phase, it returns a String array containing the initial uniquely-identifying OIDs
     * for the Server Technology PDU.
     * For the second phase, it returns a String array containing the phase and EMCU OIDs for the Server Technology PDU.
     * For the third, fourth, and fifth phases, it returns a String array containing the uniquely-identifying OIDs
     * for the Server Technology PDU.
     * @return The OID information for the Server Technology PDU.
     */
    public SNMPDiscoveryInfo getDiscoveryInfo() {
	// setDiscoveryOIDs is not called when discoveryPhase_m matches none of the branches. Each
	// branch reads only counts that the previous processResponseData step stored in dataBean_m.
	SNMPDiscoveryInfo rc = new SNMPDiscoveryInfo();
	logger_m.entering(CLASSNAME, "getDiscoveryInfo");
	String logMsgStr = "";
	if (discoveryPhase_m == INITIAL_DISCOVERY) {
	    logMsgStr = "Returning initial Server Technology PDU discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    // The field array is handed over as it is. processResponseData later reads the answers by
	    // the same positions 0 to 2.
	    rc.setDiscoveryOIDs(serverTechInitialLQOIDArr_m);
	}
	else if (discoveryPhase_m == PHASE_AND_EMCU_ANALYSIS) {
	    logMsgStr = "Returning high-level Server Technology PDU phase and EMCU discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    // Tower OIDs come first and environmental-unit OIDs follow in one array. With 2 towers and
	    // 3 units, the array holds 5 OIDs, and the unit suffixes .1 to .3 sit at positions 2 to 4.
	    int pduTowerCount = dataBean_m.getDiscoverableCDUCount();
	    int emcuCount = dataBean_m.getNumEMCUs();
	    String[] serverTechPDUAndEMCUOIDArr = new String[pduTowerCount + emcuCount];
	    
	    for (int i = 0; i < pduTowerCount; i++) {
		// SNMP table rows are one-based, hence i + 1. processResponseData reads this value back as
		// the phase count of tower i.
		serverTechPDUAndEMCUOIDArr[i] = "1.3.6.1.4.1.1718.3.2.1.1.5." + (i + 1);
	    }
	    
	    for (int i = 0; i < emcuCount; i++) {
		int emcuIndex = i + pduTowerCount;
		// Offset by pduTowerCount so that unit entries follow tower entries. The value is read
		// back as the sensor-slot count of unit i.
		serverTechPDUAndEMCUOIDArr[emcuIndex] = "1.3.6.1.4.1.1718.3.2.4.1.12." + (i + 1);
	    }
	    
	    rc.setDiscoveryOIDs(serverTechPDUAndEMCUOIDArr);
	}
	else if (discoveryPhase_m == SENSOR_NODE_CREATION) {
	    logMsgStr = "Gathering high-level Server Technology PDU and EMCU discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    // Each tower contributes its name, serial and model OIDs plus one outlet-count OID per
	    // phase. Each environmental unit contributes its name and status plus one state OID per
	    // sensor slot. Two towers with 3 and 1 phases and two units with 2 slots each give 6 + 4 +
	    // 4 + 4 = 18 OIDs.
	    int pduTowerCount = dataBean_m.getDiscoverableCDUCount();
	    List<String> serverTechPDUAndEMCUOIDList = new ArrayList<String>();
	    
	    for (int i = 0; i < pduTowerCount; i++) {
		serverTechPDUAndEMCUOIDList.add("1.3.6.1.4.1.1718.3.2.1.1.3." + (i + 1));
		serverTechPDUAndEMCUOIDList.add("1.3.6.1.4.1.1718.3.2.1.1.6." + (i + 1));
		serverTechPDUAndEMCUOIDList.add("1.3.6.1.4.1.1718.3.2.1.1.7." + (i + 1));
		// Uses the phase count stored in PHASE_AND_EMCU_ANALYSIS. The suffix is tower.phase, both
		// one-based, so tower 0 phase 2 gives .1.3.
		for (int j = 0; j < dataBean_m.getNumPhasesForCDU(i); j++) {
		    serverTechPDUAndEMCUOIDList.add("1.3.6.1.4.1.1718.3.2.2.1.9." + (i + 1) + "." + (j + 1));
		}
	    }
	    
	    for (int i = 0; i < dataBean_m.getNumEMCUs(); i++) {
		serverTechPDUAndEMCUOIDList.add("1.3.6.1.4.1.1718.3.2.4.1.3." + (i + 1));
		serverTechPDUAndEMCUOIDList.add("1.3.6.1.4.1.1718.3.2.4.1.4." + (i + 1));
		// Every sensor slot is requested whether or not a probe is plugged in. The returned state
		// value filters the slots in processResponseData.
		for (int j = 0; j < dataBean_m.getNumSensorsForEMCU(i); j++) {
		    serverTechPDUAndEMCUOIDList.add("1.3.6.1.4.1.1718.3.2.5.1.4." + (i + 1) + "." + (j + 1));
		}
	    }
	    
	    // Copies the list into an array element by element, because setDiscoveryOIDs takes an
	    // array here.
	    String[] serverTechPDUAndEMCUOIDArr = new String[serverTechPDUAndEMCUOIDList.size()];
	    
	    for (int i = 0; i < serverTechPDUAndEMCUOIDList.size(); i++) {
		serverTechPDUAndEMCUOIDArr[i] = serverTechPDUAndEMCUOIDList.get(i);
	    }
	    
	    logMsgStr = "Returning high-level Server Technology PDU and EMCU discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    rc.setDiscoveryOIDs(serverTechPDUAndEMCUOIDArr);
	}
	else if (discoveryPhase_m == OUTLET_CREATION_MASTER_PDU) {
	    logMsgStr = "Gathering Server Technology master PDU outlet discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    
	    List<String> serverTechOutletOIDList = new ArrayList<String>();
	    
	    // Tower index 0 is the master. The OID suffix is tower.phase.outlet, each one-based, so
	    // phase 1 outlet 3 gives .1.2.4.
	    int towerIndex = 0;
	    
	    for (int i = 0; i < dataBean_m.getNumPhasesForCDU(towerIndex); i++) {
		// Outlet counts come from SENSOR_NODE_CREATION, and a phase with zero outlets adds no
		// OIDs.
		for (int j = 0; j < dataBean_m.getNumOutletsForCDUAndPhase(towerIndex, i); j++) {
		    serverTechOutletOIDList.add("1.3.6.1.4.1.1718.3.2.3.1.3." + (towerIndex + 1) + "." + (i + 1) + "." + (j + 1));
		}
	    }
	    
	    String[] serverTechOutletOIDArr = new String[serverTechOutletOIDList.size()];
	    
	    for (int i = 0; i < serverTechOutletOIDList.size(); i++) {
		serverTechOutletOIDArr[i] = serverTechOutletOIDList.get(i);
	    }
	    
	    logMsgStr = "Returning Server Technology master PDU outlet discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    rc.setDiscoveryOIDs(serverTechOutletOIDArr);
	}
	else if (discoveryPhase_m == OUTLET_CREATION_LINK_PDU) {
	    logMsgStr = "Gathering Server Technology link PDU outlet discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    
	    List<String> serverTechOutletAndSensorOIDList = new ArrayList<String>();
	    
	    // Tower index 1 is the link tower, so its OID suffixes start with .2.
	    int towerIndex = 1;
	    
	    for (int i = 0; i < dataBean_m.getNumPhasesForCDU(towerIndex); i++) {
		for (int j = 0; j < dataBean_m.getNumOutletsForCDUAndPhase(towerIndex, i); j++) {
		    serverTechOutletAndSensorOIDList.add("1.3.6.1.4.1.1718.3.2.3.1.3." + (towerIndex + 1) + "." + (i + 1) + "." + (j + 1));
		}
	    }
	    
	    //Add OID for name of link CDU here.
	    serverTechOutletAndSensorOIDList.add("1.3.6.1.4.1.1718.3.2.1.1.3." + (towerIndex + 1));
	    // The tower-name OID appended last is read in OUTLET_CREATION_LINK_PDU to name the link
	    // tower object written for each outlet.
	    String[] serverTechOutletAndSensorOIDArr = new String[serverTechOutletAndSensorOIDList.size()];
	    
	    for (int i = 0; i < serverTechOutletAndSensorOIDList.size(); i++) {
		serverTechOutletAndSensorOIDArr[i] = serverTechOutletAndSensorOIDList.get(i);
	    }
	    
	    logMsgStr = "Returning Server Technology link PDU outlet discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    rc.setDiscoveryOIDs(serverTechOutletAndSensorOIDArr);
	}
	else if (discoveryPhase_m == SENSOR_CREATION) {
	    logMsgStr = "Gathering Server Technology EMCU sensor discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    
	    List<String> serverTechOutletAndSensorOIDList = new ArrayList<String>();
	    
	    // Only sensors recorded as plugged in during SENSOR_NODE_CREATION are requested, five OIDs
	    // each. A unit with no active sensors contributes nothing.
	    for (int i = 0; i < dataBean_m.getNumEMCUs(); i++) {
		List<Integer> activeSensorIndexList = dataBean_m.getActiveSensorIndicesForEMCU(i);
		
		if (activeSensorIndexList != null && activeSensorIndexList.size() > 0) {
		    for (int j = 0; j < activeSensorIndexList.size(); j++) {
			// Stored indices are zero-based slot positions, so a stored 2 becomes table row 3,
			// giving suffixes such as .1.3 for unit 0.
			int activeSensorIndex = activeSensorIndexList.get(j).intValue() + 1;
			serverTechOutletAndSensorOIDList.add("1.3.6.1.4.1.1718.3.2.5.1.2." + (i + 1) + "." + activeSensorIndex);
			serverTechOutletAndSensorOIDList.add("1.3.6.1.4.1.1718.3.2.5.1.3." + (i + 1) + "." + activeSensorIndex);
			serverTechOutletAndSensorOIDList.add("1.3.6.1.4.1.1718.3.2.5.1.6." + (i + 1) + "." + activeSensorIndex);
			serverTechOutletAndSensorOIDList.add("1.3.6.1.4.1.1718.3.2.5.1.10." + (i + 1) + "." + activeSensorIndex);
			serverTechOutletAndSensorOIDList.add("1.3.6.1.4.1.1718.3.2.5.1.13." + (i + 1) + "." + activeSensorIndex);
		    }
		}
	    }
	    
	    String[] serverTechOutletAndSensorOIDArr = new String[serverTechOutletAndSensorOIDList.size()];
	    
	    for (int i = 0; i < serverTechOutletAndSensorOIDList.size(); i++) {
		serverTechOutletAndSensorOIDArr[i] = serverTechOutletAndSensorOIDList.get(i);
	    }
	    
	    logMsgStr = "Returning Server Technology EMCU sensor discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    rc.setDiscoveryOIDs(serverTechOutletAndSensorOIDArr);
	}
	
	logger_m.exiting(CLASSNAME, "getDiscoveryInfo");
	return rc;
    }

    /**
     * This method returns the default SNMP port 161 for Server Technology PDUs.
     * @param SystemIDOID Not used.
     * @return The SNMP port to be accessed for Server Technology PDUs.
     */
    public int getPort(String SystemIDOID) {
	// The argument is ignored, so every device of this kind is addressed on DEFAULT_PORT.
	return DEFAULT_PORT;
    }

    /**
     * Creates a partially-initialized Server Technology PDU object using the Lite Query call by the polling engine.
     * The created Server Technology PDU object is then used to store subsequent data gathered in following calls by the polling engine.
     * @param addressBlock addressBlock Not used.
     * @param deviceData The device data retrieved by the Lite Query call, which can be used to initialize the PDU object.
     * @return a partially-initialized Server Technology PDU object.
     */
    public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {
	logger_m.entering(CLASSNAME, "processInitialDiscoveryData");
	
	//Initialize the PDU
	pdu_m = new IPDU();
	// pdu_m has just been replaced by a new master object, which discards any tower set earlier
	// through setEMR. The IP address read here feeds both the name fallback and the two URLs
	// below.
	String pduIP = deviceData.getIpAddress();
	String pduName = deviceData.getSystemSubTree().getSysName();
	// An empty or null sysName falls back to the IP address, so the master tower always has a
	// name.
	if (null == pduName || pduName.length() == 0) {
	        pduName = pduIP;
	}
	// SENSOR_NODE_CREATION may later extend this sysDescr with the tower name reported by the
	// device.
	String pduDesc = deviceData.getSystemSubTree().getSysDescr();
	pdu_m.setName(pduName);
	pdu_m.setDescription(pduDesc);
	// Master index 1. The initial step of processResponseData compares pdu_m's index with
	// LINK_PDU_INDEX to decide whether to skip the device.
	pdu_m.setIndex(MASTER_PDU_INDEX);
	pdu_m.setAccessType("SNMP");
	pdu_m.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
	// getPort ignores its argument, so the access URL always ends in :161. Link towers and
	// environmental units later copy this URL.
	pdu_m.setAccessURL("snmp://" + pduIP + ":" + getPort(""));
	pdu_m.setURL("http://" + pduIP);

	//The initializeImageMappings method maps Server Technology PDU model ids to image paths.
	if(IMAGE_MAPPINGS == null) {
	    // Must run before SENSOR_NODE_CREATION, which reads IMAGE_MAPPINGS without checking
	    // whether the table exists.
	    initializeImageMappings();
	}
		
	logger_m.exiting(CLASSNAME, "processInitialDiscoveryData");
	// The returned object is the same reference that later steps fill with the model, outlet
	// groups and sensors.
	return pdu_m;
    }

    /**
     * This method is called by the polling engine with the results of the queries/walks.
     * The value of the response to the discovery OIDs is added to the PDU object.
     * @param rsp The response to the lite query and subsequent queries and walks on the Server Technology PDU.
     * @return LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA if more queries and walks are needed,
     * 		LITE_QUERY_SUCCESSFUL if the Server Technology PDU is completely configured in AEM,
     * 		LITE_QUERY_UNSUCCESSFUL if the lite query resulting in errors.
     */
    public int processResponseData(SNMPPDU rsp) {
	// Starts as failure, so a phase value matching no branch returns LITE_QUERY_UNSUCCESSFUL; each
	// handled branch overwrites it. Every branch looks answers up by exact OID string, so the keys
	// built here must match those built in getDiscoveryInfo for the same phase.
	int rc = LITE_QUERY_UNSUCCESSFUL;
	logger_m.entering(CLASSNAME, "processResponseData");
	
	//Store responses in a Hashtable keyed by OID.
	Hashtable<String, Object> hashedOIDTable = Util.hashSNMPOIDs(rsp);
	String logMsgStr = "";

	if (discoveryPhase_m == INITIAL_DISCOVERY) {
	    //Ignore any Server Technology link CDU that was previously discovered.
	    logMsgStr = "Processing initial Server Technology PDU discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    // A pdu_m passed in through setEMR with index 2 ends processing right here. Success is
	    // returned without advancing the phase or reading any answer.
	    if (null != pdu_m && pdu_m.getIndex() == LINK_PDU_INDEX) {
			logMsgStr = "Skipping lite-query for Server Technology link PDU; lite-query should only be performed on master PDUs";
			logger_m.fine(logMsgStr);
			return LITE_QUERY_SUCCESSFUL;
	    }
	    
	    //Store the version of the PDU used for discovery
	    pduVersion_m = (String) hashedOIDTable.get(serverTechInitialLQOIDArr_m[0]);

	    // The tower and unit counts arrive as Integer values and are unboxed. Through the data
	    // bean, they set the size of every later OID list.
	    int numPDUs = ((Integer) hashedOIDTable.get(serverTechInitialLQOIDArr_m[1])).intValue();
	    int numEnvMonitors = ((Integer) hashedOIDTable.get(serverTechInitialLQOIDArr_m[2])).intValue();

	    //Set the number of CDUs and EMCUs in the data bean so it can be referenced later in the discovery process.
	    dataBean_m.setNumCDUs(numPDUs);
	    dataBean_m.setNumEMCUs(numEnvMonitors);

	    // Moving the phase forward here makes the next getDiscoveryInfo call return the
	    // phase-count and sensor-count OIDs.
	    discoveryPhase_m = PHASE_AND_EMCU_ANALYSIS;
	    rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
	}
	//For each CDU with children (EMCUs and outlets), get the information for the children.
	else if (discoveryPhase_m == PHASE_AND_EMCU_ANALYSIS) {
	    logMsgStr = "Processing high-level Server Technology PDU phase and EMCU discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    
	    // The same count drove getDiscoveryInfo for this phase, so each key looked up in the loop
	    // below was among the OIDs requested.
	    int pduTowerCount = dataBean_m.getDiscoverableCDUCount();
	    
	    for (int i = 0; i < pduTowerCount; i++) {
		// Phase count of tower i. It bounds the phase loops for that tower in every later step.
		int numPhases = ((Integer)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.1.1.5." + (i + 1))).intValue();

		
		//Set the number of phases in the PDU tower in the data bean.
		dataBean_m.setNumPhasesForCDU(i, numPhases);
	    }
	    
	    for (int i = 0; i < dataBean_m.getNumEMCUs(); i++) {
		// Sensor-slot count for environmental unit i. The next step requests one state OID per
		// slot.
		int numSensorsInEnvMonitor = ((Integer)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.4.1.12." + (i + 1))).intValue();

		
		//Set the number of sensors in the EMCU in the data bean.
		dataBean_m.setNumSensorsForEMCU(i, numSensorsInEnvMonitor);
	    }
	    
	    discoveryPhase_m = SENSOR_NODE_CREATION;
	    rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
	}
	else if (discoveryPhase_m == SENSOR_NODE_CREATION) {
	    logMsgStr = "Processing high-level Server Technology PDU and EMCU discovery OIDs.";
	    logger_m.finest(logMsgStr);
	    
	    // outletsOnMasterPDU and outletsOnLinkPDU choose the next phase at the end of this branch.
	    int pduTowerCount = dataBean_m.getDiscoverableCDUCount();
	    boolean outletsOnMasterPDU = false;
	    boolean outletsOnLinkPDU = false;
	    for (int i = 0; i < pduTowerCount; i++) {
		// Tower i's name, serial and model, requested by getDiscoveryInfo under the same one-based
		// suffix.
		String pduName = (String)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.1.1.3." + (i + 1));
		String pduSerialNumber = (String)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.1.1.6." + (i + 1));
		String pduModelNumber = (String)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.1.1.7." + (i + 1));				
		
		for (int j = 0; j < dataBean_m.getNumPhasesForCDU(i); j++) {
		    // Outlet count for tower i, phase j. It is stored so the outlet phases can rebuild the
		    // same OID lists.
		    int numOutletsInPhase = ((Integer)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.2.1.9." + (i + 1) + "." + (j + 1))).intValue();
		    
		    //Set number of outlets in phase in data bean.
		    dataBean_m.setNumOutletsForCDUAndPhase(i, j, numOutletsInPhase);
		    // Any phase with outlets marks its tower: index 0 sets the master flag and any other
		    // index sets the link flag.
		    if (numOutletsInPhase > 0) {
			if (i == 0) {
			    outletsOnMasterPDU = true;
			}
			else {
			    outletsOnLinkPDU = true;
			}
		    }
		}
		
		if (i == 0) {
		    logMsgStr = "Processing high-level Server Technology master PDU information.";
		    logger_m.finest(logMsgStr);

		    // Appends the tower name only when it is not already in the description. A description
		    // D with tower name N becomes "D N", and a repeat pass leaves it unchanged.
		    String curPDUDesc = pdu_m.getDescription();
		    if (null != curPDUDesc && curPDUDesc.indexOf(pduName) == -1) {
			curPDUDesc += " " + pduName;
		    }
		    pdu_m.setDescription(curPDUDesc);		    
		    pdu_m.setManufacturer(SERVER_TECHNOLOGY);
		    pdu_m.setSerial(pduSerialNumber);
		    pdu_m.setModel(pduModelNumber);
		    
		    //add the device image
		    if (pduModelNumber != null) {
			// Exact-match lookup. A model absent from the table leaves the tower without an image
			// reference.
			String imageFilename = IMAGE_MAPPINGS.get(pduModelNumber);
			if(imageFilename != null) {
			    logMsgStr = "Adding image reference for Server Technology master PDU.";
			    logger_m.finest(logMsgStr);
			    ImageReference imageReference = new ImageReference();
				imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
			    imageReference.setBundleID("com.ibm.aem.vendor");
				imageReference.setFilePath("/resources/servertechnology/"+ imageFilename);
			    pdu_m.addImageReference(imageReference);
			}
		    }
		    // pduVersion_m was read in the initial step, so the master and link towers both carry
		    // that single version value.
		    pdu_m.setSoftwareVersion(pduVersion_m);   
		    pdu_m.setSNMPOid(SERVER_TECHNOLOGY_OID);
			// The unique ID is the tower index, an underscore and the phase count, so a master
			// with index 1 and 3 phases gets 1_3.
			pdu_m.setUniqueID(pdu_m.getIndex() + "_" + dataBean_m.getNumPhasesForCDU(i)); 
			
			// Capabilities are built from the MOID the object reports at this point. The link
			// tower and environmental units follow the same pattern.
			ResourceCapabilities capabilities = new ResourceCapabilities(pdu_m.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			capabilities.setPowerMeteringCapable(true);
			pdu_m.setResourceCapabilities(capabilities);
		}
		else {
		    logMsgStr = "Processing high-level Server Technology link PDU information.";
		    logger_m.finest(logMsgStr);
		    
		    //If the model number of the Master CDU and Link CDU are mismatched, ignore 
		    //link PDU. For example, do not manage a smart CDU and switched CW CDU as one master 
		    //and one link PDU.
		    if(pduModelNumber != null) {
			boolean modelMismatch = false;
			// POPS is tested before switched because a CXG model also starts with CX. For example,
			// a CXG link under a CW master fails the CWG test and is marked as a mismatch.
			if(pduModelNumber.startsWith(POPS_CDU_MODEL_PREFICES[1])) {
			    if(!pdu_m.getModel().startsWith(POPS_CDU_MODEL_PREFICES[0])) {
				modelMismatch = true;
			    }
			} else if (pduModelNumber.startsWith(SWITCHED_CDU_MODEL_PREFICES[1])) {
			    if(!pdu_m.getModel().startsWith(SWITCHED_CDU_MODEL_PREFICES[0])) {
				modelMismatch = true;
			    }
			} else if(pduModelNumber.startsWith(SMART_CDU_MODEL_PREFICES[1])) {
			    if(!pdu_m.getModel().startsWith(SMART_CDU_MODEL_PREFICES[0])) {
				modelMismatch = true;
			    }
			} 
			// A link model with none of the three link prefixes is accepted whatever the master
			// model is. On a mismatch, the flag is set and break leaves the tower loop, so no link
			// tower object is built or written; the environmental-unit handling below still runs.
			if(modelMismatch) {
			    logMsgStr = "Model type of Server Technology master PDU: "
				    + pdu_m.getModel() + " with MOID: " + pdu_m.getMoid()
				    + " does not match model type of Server Technology link PDU: "
				    + pduModelNumber + "; ignoring link PDU!";
			    logger_m.severe(logMsgStr);
			    dataBean_m.setIgnoringLinkCDU(true);
			    break;
			}
		    }
		    
		    // The link tower copies the master's access URL, so both are reached through the same
		    // SNMP agent. It is told apart by index 2.
		    IPDU linkPDU = new IPDU();
		    linkPDU.setName(pduName);
		    linkPDU.setDescription(AemStringFetcher.getString("SERVER_TECHNOLOGY_LINK_CDU", Locale.getDefault(), new Object[] {0}));
		    linkPDU.setAccessType("SNMP");
		    linkPDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		    linkPDU.setAccessURL(pdu_m.getAccessURL());
		    linkPDU.setIndex(LINK_PDU_INDEX);

		    linkPDU.setManufacturer(SERVER_TECHNOLOGY);
		    linkPDU.setSerial(pduSerialNumber);
		    linkPDU.setModel(pduModelNumber);
		    
		    //Add the image of the PDU
		    if(pduModelNumber != null) {
			String imageFilename = IMAGE_MAPPINGS.get(pduModelNumber);
			if(imageFilename != null) {
			    logMsgStr = "Adding image reference for Server Technology link PDU.";
			    logger_m.finest(logMsgStr);
			    ImageReference imageReference = new ImageReference();
				imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
			    imageReference.setBundleID("com.ibm.aem.vendor");
				imageReference.setFilePath("/resources/servertechnology/"+ imageFilename);
			    linkPDU.addImageReference(imageReference);
			}
		    }
		    linkPDU.setSoftwareVersion(pduVersion_m);
		    linkPDU.setSNMPOid(SERVER_TECHNOLOGY_OID);
			// A link tower with 1 phase gets the unique ID 2_1.
			linkPDU.setUniqueID(linkPDU.getIndex() + "_" + dataBean_m.getNumPhasesForCDU(i)); 
			
			ResourceCapabilities capabilities = new ResourceCapabilities(linkPDU.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			capabilities.setPowerMeteringCapable(true);
			linkPDU.setResourceCapabilities(capabilities);
			
			//Get the AEM database service object and create the tower
			AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
			try {
			    logMsgStr = "Adding Server Technology link PDU with name: "
				    + linkPDU.getName() + " to AEM database (during PDU creation).";
			    logger_m.finest(logMsgStr);
			    aemDBservice.setResourceData(linkPDU);
			} catch (Exception e) {
			    logMsgStr = "Exception while adding Server Technology link PDU with name: "
				    + linkPDU.getName() + " to AEM database (during PDU creation).\n";
			    logger_m.log(Level.SEVERE, logMsgStr, e);
			    return LITE_QUERY_UNSUCCESSFUL;
			}
		}
	    }
	    
	    logMsgStr = "Processing high-level Server Technology EMCU information.";
	    logger_m.finest(logMsgStr);
	    
	    for (int i = 0; i < dataBean_m.getNumEMCUs(); i++) {
		// Unit name and status, requested in the same phase. The status is compared with
		// ENV_UNIT_CONNECTED below.
		String envMonitorName = (String)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.4.1.3." + (i + 1));				
		Integer envMonitorStatus = (Integer)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.4.1.4." + (i + 1));				
		
		for (int j = 0; j < dataBean_m.getNumSensorsForEMCU(i); j++) {
		    // Active sensors are recorded for every unit, including the first and any unplugged
		    // unit, before the creation check below. Only state SENSOR_STATUS_FOUND records the
		    // zero-based slot j, so slot states 0, nonzero, 0 give the list [0, 2].
		    int sensorState = ((Integer)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.5.1.4." + (i + 1) + "." + (j + 1))).intValue();

		    //Add count of currently plugged-in sensors to data bean.
		    if (sensorState == SENSOR_STATUS_FOUND) {
			dataBean_m.addActiveSensorIndexForEMCU(i, j);				    
		    }
		}
		
		//The first EMCU is actually the Master CDU Temp / Hum Sensor, so we should not look at the EMCU for it.
		//Also, if the EMCU is currently unplugged, don't create it.
		if (i > 0 && envMonitorStatus.intValue() == ENV_UNIT_CONNECTED) {
		    // The index is set to the one-based row i + 1. The sensor step gives its unit objects
		    // the same index when it writes this unit's sensors.
		    MeteringUnit envUnit = new MeteringUnit();
		    envUnit.setName(envMonitorName);
		    envUnit.setDescription(AemStringFetcher.getString("SERVER_TECHNOLOGY_ENV_UNIT", Locale.getDefault(), new Object[] {0}));

		    envUnit.setAccessType("SNMP");
		    envUnit.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		    envUnit.setAccessURL(pdu_m.getAccessURL());
		    //Set index - EMCU indices follow the one-based SNMP table index
		    envUnit.setIndex((short) (i + 1));
		    
		    //add the device image
		    String imageFilename = IMAGE_MAPPINGS.get("EMCU-1-1B");

		    // Every unit uses the fixed EMCU-1-1B entry rather than a model lookup. The result is
		    // null only if that key is missing from the table.
		    if(imageFilename != null) {
			logMsgStr = "Adding image reference for Server Technology EMCU.";
			logger_m.finest(logMsgStr);
			ImageReference imageReference = new ImageReference();
			imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
			imageReference.setBundleID("com.ibm.aem.vendor");
			imageReference.setFilePath("/resources/servertechnology/"+ imageFilename);
			envUnit.addImageReference(imageReference);
		    }
		    envUnit.setManufacturer(SERVER_TECHNOLOGY);
		    envUnit.setSNMPOid(SERVER_TECHNOLOGY_OID);
			ResourceCapabilities capabilities = new ResourceCapabilities(envUnit.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			capabilities.setPowerMeteringCapable(true);
			envUnit.setResourceCapabilities(capabilities);
			
		    //Get the AEM database service object to create the EMCU in AEM
			AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);				
			try {
			    logMsgStr = "Adding Server Technology EMCU with name: "
				    + envUnit.getName() + " to AEM database.";
			    logger_m.finest(logMsgStr);
			    // Each qualifying unit is written as soon as it is built. A failure returns at
			    // once, so later units in the loop are not written.
			    aemDBservice.setResourceData(envUnit);
			} catch (Exception e) {
			    logMsgStr = "Exception while adding Server Technology EMCU with name: "
				    + envUnit.getName() + " to AEM database.\n";
			    logger_m.log(Level.SEVERE, logMsgStr, e);
			    return LITE_QUERY_UNSUCCESSFUL;
			}
		    }
	    }
	    
	    //When adding power metering unit to AEM, we need to know if there are any outlets on the master or the link PDUs.
	    if (outletsOnMasterPDU) {
		// Master outlets take priority. When the master has outlets, the link tower is reached
		// afterwards from the master outlet step, which decides by tower count.
		discoveryPhase_m = OUTLET_CREATION_MASTER_PDU;
	    }
	    else if (outletsOnLinkPDU && !dataBean_m.isIgnoringLinkCDU()) {
		// Without master outlets, link outlets are processed only when the model check left the
		// ignore flag unset; otherwise both outlet steps are skipped.
		discoveryPhase_m = OUTLET_CREATION_LINK_PDU;
	    }
	    else {
		// Chosen when neither outlet step applies, including when no tower reports any outlets.
		discoveryPhase_m = SENSOR_CREATION;
	    }
	    rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
	}
	else if (discoveryPhase_m == OUTLET_CREATION_MASTER_PDU) {
	    logMsgStr = "Processing Server Technology master PDU outlet discovery OIDs.";
	    logger_m.finest(logMsgStr);

	    //Update the outlets and their metadata on the main CDU
	    int towerIndex = 0;
	    // The counter runs across all phases of the tower, so group indices go 1, 2, 3 and so on
	    // without restarting, while outlet indices restart at 1 in each phase.
	    int outletGroupCount = 0;
	    String pduModelStr = pdu_m.getModel();
	    // Switchability is decided by the master model's prefix: CW, CX, CWG or CXG models give
	    // true, CS and CL models give false, and a null model gives false.
	    boolean switchable = (null != pduModelStr)
		    && (pduModelStr.startsWith(SWITCHED_CDU_MODEL_PREFICES[0])
			|| pduModelStr.startsWith(SWITCHED_CDU_MODEL_PREFICES[1])
			|| pduModelStr.startsWith(POPS_CDU_MODEL_PREFICES[0])
			|| pduModelStr.startsWith(POPS_CDU_MODEL_PREFICES[1]));

	    for (int i = 0; i < dataBean_m.getNumPhasesForCDU(towerIndex); i++) {
		logMsgStr = "Processing Server Technology PDU outlet information.";
		logger_m.finest(logMsgStr);
		int numOutletsInPhase = dataBean_m.getNumOutletsForCDUAndPhase(towerIndex, i);
		
		for (int j = 0; j < numOutletsInPhase; j++) {
		    String outletName = (String)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.3.1.3." + (towerIndex + 1) + "." + (i + 1) + "." + (j + 1));
		    
		    //Outlet groups are ordered by phase.
		    int outletGroupIndex = ++outletGroupCount;

		    // Each outlet gets its own group holding only that outlet. If phase 1 has 4 outlets,
		    // the first outlet of phase 2 is group 5 with outlet index 1.
		    PowerUnitOutletGroup puog = new PowerUnitOutletGroup();
		    puog.setIndex( (short) outletGroupIndex);
		    puog.setName(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] {" " + outletGroupIndex} ));

		    puog.setDescription(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] {" " + outletGroupIndex} ));
			// The unique ID is tower.phase.outlet, one-based, so tower 0 phase 1 outlet 2 gives
			// 1.2.3, the same suffix as the outlet's name OID.
			puog.setUniqueID((towerIndex + 1) + "." + (i + 1) + "." + (j + 1));

		    //Outlets are ordered by outlet number with each outlet group.
		    PowerUnitOutlet puo = new PowerUnitOutlet();
		    puo.setIndex( (short) (j + 1));
		    puo.setName(outletName);
		    puo.setSwitchable(switchable);
			puo.setUniqueID((towerIndex + 1) + "." + (i + 1) + "." + (j + 1));

		    puog.addOutlet(puo);
		    // Groups build up on pdu_m in memory, and this step makes no database call. pdu_m is
		    // the object returned to the engine, and it is written in the sensor step when master
		    // sensors are attached.
		    pdu_m.addOutletGroup(puog);
		}
	    }

	    //If there is a link CDU attached to the master CDU, go to the next phase of discovery.
	    int pduTowerCount = dataBean_m.getDiscoverableCDUCount();
	    // Exactly two discoverable towers send discovery to the link outlet step; any other count
	    // goes straight to sensors.
	    if (pduTowerCount == 2) {
		discoveryPhase_m = OUTLET_CREATION_LINK_PDU;
	    }
	    else {
		discoveryPhase_m = SENSOR_CREATION;
	    }
	    rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
	}
	else if (discoveryPhase_m == OUTLET_CREATION_LINK_PDU) {
	    logMsgStr = "Processing Server Technology link PDU outlet discovery OIDs.";
	    logger_m.finest(logMsgStr);

	    //The link PDU is always tower index 1.
	    int towerIndex = 1;
	    int outletGroupCount = 0;

	    //Determine whether or not it is switchable by checking the model against all switchable and POPS units
	    String pduModelStr = pdu_m.getModel();
	    // Uses the same test on the master's model as the master step, so the link tower's outlets
	    // take the master's switchability.
	    boolean switchable = (null != pduModelStr)
		    && (pduModelStr.startsWith(SWITCHED_CDU_MODEL_PREFICES[0])
			|| pduModelStr.startsWith(SWITCHED_CDU_MODEL_PREFICES[1])
			|| pduModelStr.startsWith(POPS_CDU_MODEL_PREFICES[0])
			|| pduModelStr.startsWith(POPS_CDU_MODEL_PREFICES[1]));

	    for (int i = 0; i < dataBean_m.getNumPhasesForCDU(towerIndex); i++) {
		logMsgStr = "Processing Server Technology PDU outlet information.";
		logger_m.finest(logMsgStr);
		int numOutletsInPhase = dataBean_m.getNumOutletsForCDUAndPhase(towerIndex, i);

		for (int j = 0; j < numOutletsInPhase; j++) {
		    String outletName = (String) hashedOIDTable
			    .get("1.3.6.1.4.1.1718.3.2.3.1.3." + (towerIndex + 1)
				    + "." + (i + 1) + "." + (j + 1));
		    // Read from the name OID that getDiscoveryInfo appended last for this phase. The same
		    // value is fetched again for each outlet.
		    String pduName = (String)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.1.1.3." + (towerIndex + 1));

		    //Outlet groups are ordered by phase.
		    int outletGroupIndex = ++outletGroupCount;

		    // Group numbering restarts at 1 for the link tower, and its unique IDs start with 2,
		    // e.g. phase 1 outlet 1 gives 2.1.1.
		    PowerUnitOutletGroup puog = new PowerUnitOutletGroup();
		    puog.setIndex((short) outletGroupIndex);
		    puog.setName(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] { " " + outletGroupIndex } ));
		    puog.setDescription(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] { " " + outletGroupIndex } ));
		    puog.setUniqueID((towerIndex + 1) + "." + (i + 1) + "." + (j + 1));

		    //Outlets are ordered by outlet number with each outlet group.
		    PowerUnitOutlet puo = new PowerUnitOutlet();
		    puo.setIndex((short) (j + 1));
		    puo.setName(outletName);
		    puo.setSwitchable(switchable);
		    puo.setUniqueID((towerIndex + 1) + "." + (i + 1) + "." + (j + 1));
		    puog.addOutlet(puo);
		    
		    //Create Link PDU
		    IPDU linkPDU = new IPDU();
		    linkPDU.setName(pduName);
		    linkPDU.setAccessType("SNMP");
		    linkPDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		    linkPDU.setAccessURL(pdu_m.getAccessURL());
		    linkPDU.setIndex(LINK_PDU_INDEX);
		    linkPDU.addOutletGroup(puog);
		    //Get the AEM database service object and add the outlet group and metadata to the tower
		    AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
		    try {
			logMsgStr = "Adding Server Technology link PDU with name: "
				+ linkPDU.getName() + " to AEM database (during outlet creation).";
			logger_m.finest(logMsgStr);
			aemDBservice.setResourceData(linkPDU);
		    } catch (Exception e) {
			logMsgStr = "Exception while adding Server Technology link PDU with name: "
				+ linkPDU.getName() + " to AEM database (during outlet creation).\n";
			logger_m.log(Level.SEVERE, logMsgStr, e);
			// A failure stops both loops and leaves the phase at OUTLET_CREATION_LINK_PDU. Groups
			// written before the failure are not revisited.
			return LITE_QUERY_UNSUCCESSFUL;
		    }    
		}
	    }
	    // Reached only when every outlet write succeeded.
	    discoveryPhase_m = SENSOR_CREATION;
	    rc = LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
	}
	else if (discoveryPhase_m == SENSOR_CREATION) {
	    logMsgStr = "Processing Server Technology EMCU sensor discovery OIDs.";
	    logger_m.finest(logMsgStr);

	    // Walks the same active lists that getDiscoveryInfo used for this phase, so each key
	    // looked up here was requested.
	    for (int i = 0; i < dataBean_m.getNumEMCUs(); i++) {
		List<Integer> activeSensorIndexList = dataBean_m.getActiveSensorIndicesForEMCU(i);

		if (null != activeSensorIndexList && activeSensorIndexList.size() > 0) {
		    for (int j = 0; j < activeSensorIndexList.size(); j++) {
			//OIDs are indexed starting with one, so add one to the location in the list to get
			//the current actual index of the sensor.
			int activeSensorIndex = activeSensorIndexList.get(j).intValue() + 1;
			String sensorID = (String)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.5.1.2." + (i + 1) + "." + activeSensorIndex);
			String sensorName = (String)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.5.1.3." + (i + 1) + "." + activeSensorIndex);
			// Temperature is read as an Integer and widened to float, so the conversion below
			// keeps fractions.
			float sensorTemp = ((Integer)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.5.1.6." + (i + 1) + "." + activeSensorIndex)).intValue();
			int sensorHumidity = ((Integer)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.5.1.10." + (i + 1) + "." + activeSensorIndex)).intValue();
			int sensorUnits = ((Integer)hashedOIDTable.get("1.3.6.1.4.1.1718.3.2.5.1.13." + (i + 1) + "." + activeSensorIndex)).intValue();
			// Each probe becomes two sensor records, temperature then humidity. Their indices are
			// 2j and 2j + 1, where j is the position in the active list, not the table row.
			int numEMRsPerSensor = 2;
			
			PhysicalSensor tempSensor = new PhysicalSensor();
			// With active list [0, 2], j = 1 refers to row 3, giving temperature index 2 and
			// humidity index 3.
			tempSensor.setIndex((short) (j * numEMRsPerSensor));
			tempSensor.setName(sensorName);
			tempSensor.setDescription(AemStringFetcher.getString("SERVER_TECHNOLOGY_TEMPERATURE_SENSOR", Locale.getDefault(), new Object[] {0}));
			tempSensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
			
			//The raw temperature is in tenths of a degree, so the freezing point offset is scaled too.
			if (sensorUnits != TEMP_UNITS_CELSIUS) {
			    // Converts Fahrenheit tenths to Celsius tenths: a raw 770 gives (770 - 320) times
			    // 5 / 9 = 250, which becomes 25.0 after the division below.
			    sensorTemp = (float)((sensorTemp - 320.0f) * 5.0 / 9.0);
			}
			
			// Celsius readings go straight to this division, so a raw 235 becomes 23.5.
			float tempValue = (float)(sensorTemp / 10.0);
			tempSensor.setLastValue(tempValue);
			// The unique ID is the sensor index, an underscore, and unit.row, so index 2 on unit
			// 0, row 3 gives 2_1.3.
			tempSensor.setUniqueID(tempSensor.getIndex() + "_" + (i + 1) + "." + activeSensorIndex); 

			PhysicalSensor humiditySensor = new PhysicalSensor();
			humiditySensor.setIndex((short) (j * numEMRsPerSensor + 1));
			humiditySensor.setName(sensorName);
			humiditySensor.setDescription(AemStringFetcher.getString("SERVER_TECHNOLOGY_HUMIDITY_SENSOR", Locale.getDefault(), new Object[] {0}));
			humiditySensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
			// Humidity is stored as read, without the tenths scaling applied to temperature.
			humiditySensor.setLastValue(sensorHumidity);
			humiditySensor.setUniqueID(humiditySensor.getIndex() + "_" + (i + 1) + "." + activeSensorIndex); 

			//The first sensor is a built-in sensor located on the main CDU while all other sensors have their own units.
			//Note that the sensor names are NOT the same as the master CDU name returned in querying the system sub-tree.
			if (sensorID.indexOf(MASTER_CDU_SENSOR_ID_PREFIX) != -1 && !pdu_m.getModel().startsWith(PT_CDU_NAME_PREFIX)) {
			    //Add the sensors to the master CDU in AEM.
			    pdu_m.addSensor(tempSensor);
			    pdu_m.addSensor(humiditySensor);
			    //Get the AEM database service object to update in AEM
				AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
			    try {
				logMsgStr = "Updating Server Technology master CDU with name: "
					+ pdu_m.getName() + " in AEM database.";
				logger_m.finest(logMsgStr);
				// pdu_m is written again after every probe routed to it. Each write carries all
				// sensors added so far, plus any outlet groups from the master outlet step.
				aemDBservice.setResourceData(pdu_m);
			    } catch (Exception e) {
				logMsgStr = "Exception while updating Server Technology master CDU with name: "
					+ pdu_m.getName() + " in AEM database.\n";
				logger_m.log(Level.SEVERE, logMsgStr, e);
				return LITE_QUERY_UNSUCCESSFUL;
			    }
			}
			else {
			    //Add the sensors to the EMR in AEM.
			    MeteringUnit envUnit = new MeteringUnit();
			    envUnit.setDescription(AemStringFetcher.getString("SERVER_TECHNOLOGY_ENV_UNIT", Locale.getDefault(), new Object[] {0}));
			    envUnit.setAccessType("SNMP");
			    envUnit.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
			    envUnit.setAccessURL(pdu_m.getAccessURL());
			    envUnit.setIndex((short) (i + 1));
			    envUnit.setManufacturer(SERVER_TECHNOLOGY);
			    envUnit.setSNMPOid(SERVER_TECHNOLOGY_OID);
			    
			    envUnit.addSensor(tempSensor);
			    envUnit.addSensor(humiditySensor);
			    //Get the AEM database service object to update in AEM
			    AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
			    try {
				logMsgStr = "Updating Server Technology EMCU with name: "
					+ envUnit.getName() + " in AEM database.";
				logger_m.finest(logMsgStr);
				aemDBservice.setResourceData(envUnit);
			    } catch (Exception e) {
				logMsgStr = "Exception while updating Server Technology EMCU with name: "
					+ envUnit.getName() + " in AEM database.\n";
				logger_m.log(Level.SEVERE, logMsgStr, e);
				return LITE_QUERY_UNSUCCESSFUL;
			    }
			}
		    }
		}
	    }
	    // Success is set only after every active sensor of every unit has been written. The phase
	    // stays at SENSOR_CREATION.
	    rc = LITE_QUERY_SUCCESSFUL;
	}
	logger_m.exiting(CLASSNAME, "processResponseData");
	return rc;
    }
    
    /**
     * This method sets the PDU object.  Used when the SNMPPolling implementation – used to poll an existing PDU object – is using this plugin implementation.
     * This method is needed because a new PDU created during discovery should not be overwritten by an existing PDU if the SNMPPolling implementation is used.
    * @param emr This PDU is what this plugin will perform discovery on.
    */
    public void setEMR(EnergyManagedResource emr) {
	// The cast requires an IPDU, and the index of the tower passed in decides whether the initial
	// step skips the device. processInitialDiscoveryData replaces pdu_m, so this call takes effect
	// only when made after it.
	pdu_m = (IPDU)emr;
    }
}
