/*
 * Discovers a Geist EM power distribution unit over SNMP in several request and response rounds
 * that build one IPDU resource with its outlets and outlet groups. The caller first gets the PDU
 * object from processInitialDiscoveryData or hands one in through setEMR. It then alternates
 * getDiscoveryInfo, which supplies the OIDs for the current phase, with processResponseData, which
 * reads the answer and advances the phase. Phase 0 reads identity data and the outlet count, and
 * each later phase reads up to four outlet table rows. The phase, the outlet count and the PDU
 * object are instance state shared by these calls, so an instance holds the progress of a single
 * discovery run.
 */
package com.ibm.aem.vendor.powerunits.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.polling.util.Util;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Implementation of {@link com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI} for 
 * Geist EM PDUs.
 */
public class SNMPGeistEMPDUDiscoveryExt implements SNMPDiscoveryExtI {

    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI#getDiscoveryInfo()
     */
    public SNMPDiscoveryInfo getDiscoveryInfo(){
        SNMPDiscoveryInfo rc = new SNMPDiscoveryInfo();
        
        logger_m.entering(CLASSNAME, "getDiscoveryInfo");
        
        // Phase 0 asks for the six identity and count objects. Any other phase asks for that
        // phase's outlet rows, which depends on numOutlets_m having been set by the phase 0
        // response.
        if(discoveryPhase_m == INITIAL_DISCOVERY) {
            String logMsgStr = "Returning initial " + GEIST_MANUFACTURER_NAME + " EM PDU discovery OIDs.";
            logger_m.finest(logMsgStr);
            rc.setDiscoveryOIDs(initialDiscoveryOIDArr);
            rc.setRequestType(161); // GETNEXT: the OIDs name the objects, the answers carry their ".0" instances
        }
        else {
            String logMsgStr = "Gathering " + GEIST_MANUFACTURER_NAME + " EM PDU outlet discovery OIDs;"
                    + " phase: " + discoveryPhase_m + ".";
            logger_m.finest(logMsgStr);

            // For example, phase 2 with 10 outlets yields the four requested columns of rows 5 to
            // 8, so 16 OIDs.
            String[] geistOutletOIDArr = generateOutletOIDArr(discoveryPhase_m);

            logMsgStr = "Returning " + GEIST_MANUFACTURER_NAME + " EM PDU outlet discovery OIDs;"
                    + " phase: " + discoveryPhase_m + ".";
            logger_m.finest(logMsgStr);
            // Unlike phase 0, no request type is set here, so the outlet OIDs go out with whatever
            // request type SNMPDiscoveryInfo holds by default.
            rc.setDiscoveryOIDs(geistOutletOIDArr);
        }
        
        logger_m.exiting(CLASSNAME, "getDiscoveryInfo");
        
        return rc;
        
    } // end of getDiscoveryInfo() method.
    
    // Always uses the default SNMP port.
    public int getPort(String SystemIDOID) {
        return DEFAULT_PORT;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI#
     * processInitialDiscoveryData(com.ibm.usmi.snmp.client.SNMPAddressBlock[], 
     *                             com.ibm.usmi.snmp.client.SNMPDeviceData)
     */
    public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, 
                                                             SNMPDeviceData deviceData){
        
        logger_m.entering(CLASSNAME, "processInitialDiscoveryData");
                
        // A fresh IPDU replaces any earlier one, so outlet groups from a previous run are not
        // carried into this object.
        pdu_m = new IPDU();
        
        String pduIP = deviceData.getIpAddress();
        String pduName = deviceData.getSystemSubTree().getSysName();
        
        // An empty or missing sysName falls back to the IP address. The phase 0 response later
        // replaces this name with the one the device reports.
        if (pduName == null || pduName.length() == 0) {
        	pduName = pduIP;
        }
        
        String pduDesc = deviceData.getSystemSubTree().getSysDescr();
        
        pdu_m.setName(pduName);
        pdu_m.setDescription(pduDesc);
        pdu_m.setAccessType("SNMP");
        pdu_m.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
        pdu_m.setAccessURL("snmp://" + pduIP + ":" + getPort(""));
        
        // set the URL for the PDU
        pdu_m.setURL("http://" + pduIP);
        
        logger_m.exiting(CLASSNAME, "processInitialDiscoveryData");
        
        return pdu_m;

    } // end of processInitialDiscoveryData() method.
    
    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI#processResponseData(com.ibm.usmi.snmp.client.SNMPPDU)
     */
    public int processResponseData(SNMPPDU rsp){
    	
        // Starts at 2, the unsuccessful code. The branches below lower it to 1 when another round
        // is needed, and the done check lowers it to 0.
        int rc = 2;
        
        logger_m.entering(CLASSNAME, "processResponseData");
        
        // The response is keyed by full OID string, so each lookup below appends either the .0
        // instance or a column and row number to a prefix.
        Hashtable<String, Object> hashedOIDTable = Util.hashSNMPOIDs(rsp);
        
        if(discoveryPhase_m == INITIAL_DISCOVERY) {
            String logMsgStr = "Processing initial " + GEIST_MANUFACTURER_NAME + " EM PDU discovery OIDs.";
            logger_m.finest(logMsgStr);

            // Positions 0 to 5 of initialDiscoveryOIDArr are read in a fixed order, so reordering
            // that array changes which value lands in which field.
            String pduType = (String)hashedOIDTable.get(initialDiscoveryOIDArr[0] + ".0");
            String pduVersion = (String)hashedOIDTable.get(initialDiscoveryOIDArr[1] + ".0");
            String pduName = (String)hashedOIDTable.get(initialDiscoveryOIDArr[2] + ".0");
            String pduMACAddress = (String)hashedOIDTable.get(initialDiscoveryOIDArr[3] + ".0");
        
            Integer tempNumChannels = (Integer)hashedOIDTable.get(initialDiscoveryOIDArr[4] + ".0");
            numChannels_m = (tempNumChannels).intValue();
            
            Integer tempNumOutlets = (Integer)hashedOIDTable.get(initialDiscoveryOIDArr[5] + ".0");
            numOutlets_m = (tempNumOutlets).intValue();
            
            // These overwrite the name and description set in processInitialDiscoveryData. The
            // name becomes the device's own name object, and the description holds the MAC address
            // string.
            pdu_m.setModel(pduType);
            pdu_m.setSoftwareVersion(pduVersion);
            pdu_m.setName(pduName);
            pdu_m.setManufacturer(GEIST_MANUFACTURER_NAME);
            pdu_m.setDescription(pduMACAddress);
        
            ImageReference imageReference = new ImageReference();
            imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
            imageReference.setBundleID("com.ibm.aem.vendor");
            imageReference.setFilePath("/resources/geist/EM.jpg");
            pdu_m.addImageReference(imageReference);
        
            // uuid will be <pdu name>_<number of channels>
            pdu_m.setUniqueID(pduName + "_" + numChannels_m);
        
            // From phase 0 the next phase is 1 when the device reports outlets, otherwise -1, and
            // the done check below then returns 0 without any outlet round. For example, a device
            // named pdu1 with 2 channels gets the unique ID pdu1_2.
            discoveryPhase_m = determineNextPhase();
            rc = 1;
        
        }
        else {
            String logMsgStr = "Processing " + GEIST_MANUFACTURER_NAME + " EM PDU outlet discovery OIDs;"
                    + " phase: " + discoveryPhase_m + ".";
            logger_m.finest(logMsgStr);

            // Outlets are built before the phase advances, because createOutlets derives its row
            // numbers from the phase it is given.
            createOutlets(discoveryPhase_m, hashedOIDTable);

            discoveryPhase_m = determineNextPhase();
            // When no phase follows, rc stays 2 here and the block below sets it to 0.
            if (discoveryPhase_m != -1   /* done */) {
                rc = 1;
            }
        }

        if (discoveryPhase_m == -1   /* done */) {
            rc = 0;
            
            // Capabilities are attached once, on the round that finishes discovery, and are keyed
            // by the PDU's moid.
            ResourceCapabilities capabilities = new ResourceCapabilities(pdu_m.getMoid());
            capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
            capabilities.setPowerMeteringCapable(true);
            pdu_m.setResourceCapabilities(capabilities);
        }

        logger_m.exiting(CLASSNAME, "processResponseData");
        
        return rc;
    }

    /* (non-Javadoc)
     * @see com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI#setEMR(com.ibm.aem.common.resource.EnergyManagedResource)
     */
    public void setEMR(EnergyManagedResource emr){
        // Lets the caller supply the PDU object that later rounds fill. The cast requires an IPDU,
        // and the phase and outlet count are left unchanged.
        pdu_m = (IPDU) emr;
    }
        
    // Builds the outlet table OIDs for the outlets queried in the given phase.
    private String[] generateOutletOIDArr(int discoveryPhase) {
        String[] rc = null;
        
        List<String> geistOutletOIDList = new ArrayList<String>();
        for(int i = 0; i < NUM_OUTLETS_PER_PHASE; i++) {
            // Rows are numbered from 1, and phase p covers rows 4(p-1)+1 to 4p. The break stops at
            // the outlet count, so phase 3 with 10 outlets requests rows 9 and 10 only, giving 8
            // OIDs.
            int outletSNMPTableIndex = ((discoveryPhase - 1) * NUM_OUTLETS_PER_PHASE) + 1 + i;
            if (outletSNMPTableIndex > numOutlets_m) {
                break;
            }

            // Each row contributes columns 1, 2, 3 and 5 in that order. createOutlets reads
            // columns 1 to 3 of these.
            geistOutletOIDList.add(GEIST_OID_EM_PREFIX + ".3.1.1." + outletSNMPTableIndex);
            geistOutletOIDList.add(GEIST_OID_EM_PREFIX + ".3.1.2." + outletSNMPTableIndex);
            geistOutletOIDList.add(GEIST_OID_EM_PREFIX + ".3.1.3." + outletSNMPTableIndex);
            geistOutletOIDList.add(GEIST_OID_EM_PREFIX + ".3.1.5." + outletSNMPTableIndex);
        }
        
        rc = new String[geistOutletOIDList.size()];
        for(int i = 0; i < geistOutletOIDList.size(); i++) {
            rc[i] = geistOutletOIDList.get(i);
        }
        
        return rc;
        
    } // end of generateOutletOIDArr(int) method.

    /**
     * Turns one phase's response into PowerUnitOutlet objects and files each one under an outlet
     * group of pdu_m, creating the group when no existing group has a matching name. Row numbers
     * follow the same formula as generateOutletOIDArr, so the two must change together.
     */
    private void createOutlets(int discoveryPhase, Hashtable<String, Object> hashedOIDTable) {

      for(int i = 0; i < NUM_OUTLETS_PER_PHASE; i++) {
          int outletSNMPTableIndex = ((discoveryPhase - 1) * NUM_OUTLETS_PER_PHASE) + 1 + i;

          // A missing row is skipped. That happens when the outlet count is not a multiple of 4,
          // because the last phase still reads four rows but requests only those up to the count.
          Integer tempOutletIndex = (Integer) hashedOIDTable.get(GEIST_OID_EM_PREFIX + ".3.1.1." + outletSNMPTableIndex);
          if (tempOutletIndex == null) {
              continue;
          }
          int outletIndex = tempOutletIndex.intValue();
          String outletID = (String) hashedOIDTable.get(GEIST_OID_EM_PREFIX + ".3.1.2." + outletSNMPTableIndex);
          String outletName = (String) hashedOIDTable.get(GEIST_OID_EM_PREFIX + ".3.1.3." + outletSNMPTableIndex);
          // The group name comes from column 2, the same column as outletID, so outlets that
          // report the same column 2 value end up in one group.
          String outletGroupName = (String) hashedOIDTable.get(GEIST_OID_EM_PREFIX + ".3.1.2." + outletSNMPTableIndex);
          
          PowerUnitOutlet puo = new PowerUnitOutlet();
          puo.setIndex((short)outletIndex);
          // The outlet name falls back to the column 2 value when column 3 is empty or missing.
          // The unique ID joins column 2 and the column 1 index, so A1 and 3 give A1_3.
          puo.setName((outletName != null && !outletName.equals("")) ? outletName : outletID);
          puo.setUniqueID(outletID + "_" + outletIndex);
          
          PowerUnitOutletGroup puog = null;
          PowerUnitOutletGroup[] puogArr =  pdu_m.getOutletGroups();
          
          int currentNumOutletGroups = 0;
          
          // Groups are matched by exact, case-sensitive name in a linear scan that stops at the
          // first hit. The current group count also sets the index of any new group.
          if(puogArr != null && puogArr.length > 0) {
              currentNumOutletGroups = puogArr.length;
              for(int j = 0; puog == null && j < puogArr.length; j++) {
                  PowerUnitOutletGroup possibleOG = puogArr[j];
                  String possibleOGName = possibleOG.getName();
                  if(possibleOGName.equals(outletGroupName)) {
                      puog = possibleOG;     
                  }
              }
          }
          
          if(puog == null)
          {
              // New groups are numbered one past the current count, so with two groups present the
              // next one gets index 3 and unique ID "3".
              short outletGroupIndex = (short)(currentNumOutletGroups + 1);
              String outletGroupDescription = AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] {" " + outletGroupName});
              // When the name is empty or missing, both the name and the description are built
              // from the index, replacing the description computed just above.
              if(outletGroupName == null || outletGroupName.equals("")) {
                  outletGroupName = AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] {" " + outletGroupIndex});
                  outletGroupDescription = outletGroupName;
              }
              puog = new PowerUnitOutletGroup(); 
              puog.setIndex(outletGroupIndex);
              puog.setName(outletGroupName);
              puog.setDescription(outletGroupDescription);
              puog.setUniqueID(puog.getIndex() + "");
              pdu_m.addOutletGroup(puog);
          }
          // The outlet goes into the group object held by pdu_m, whether that group was found by
          // the scan or just added through addOutletGroup.
          puog.addOutlet(puo);
          
      } // end of looping through a single phase.

    } // end of createOutlets(int, Hashtable) method.
        
    // Returns the next discovery phase, or -1 when all outlets have been queried.
    private int determineNextPhase() {
        int rc = -1;
        
        // Any phase below 1 moves to 1 if outlets exist. Otherwise another phase is needed only
        // while the outlet count exceeds the rows covered so far. With 10 outlets, phase 1 gives
        // 2, phase 2 gives 3, and phase 3 gives -1 because 10 is not above 12.
        if( (discoveryPhase_m < OUTLET_CREATION_ONE ) &&
            (numOutlets_m > 0)) {
            rc = OUTLET_CREATION_ONE;
        }
        else if( numOutlets_m > (discoveryPhase_m * NUM_OUTLETS_PER_PHASE) ) {
            rc = discoveryPhase_m + 1;
        }
        
        return rc;
    
    } // end of determineNextPhase() method.

    /**
     * Used as the source class name in the logger's entering and exiting records.
     */
    private static final String CLASSNAME = SNMPGeistEMPDUDiscoveryExt.class.getName();

    private static Logger logger_m = Logger.getLogger("com.ibm.aem.vendor.powerunits.devicediscovery");
    private static final int DEFAULT_PORT = 161;

    /**
     * Prefix for every OID this class builds. Identity objects sit under .1, and outlet table
     * cells under .3.1.<column>.<row>.
     */
    public static final String GEIST_OID_EM_PREFIX = "1.3.6.1.4.1.21239.3";
    public static final String GEIST_MANUFACTURER_NAME = "Geist";
    // The initial discovery OIDs are as follows:
    // 1.1 - model
    // 1.2 - version
    // 1.3 - name
    // 1.4 - MAC address
    // 1.6 - number of channels
    // 1.7 - number of outlets
    String[] initialDiscoveryOIDArr = {
            GEIST_OID_EM_PREFIX + ".1.1",
            GEIST_OID_EM_PREFIX + ".1.2",
            GEIST_OID_EM_PREFIX + ".1.3",
            GEIST_OID_EM_PREFIX + ".1.4",
            GEIST_OID_EM_PREFIX + ".1.6",
            GEIST_OID_EM_PREFIX + ".1.7"
    };

    /**
     * These match the values processResponseData returns as literals: 0 when done, 1 when another
     * round is needed, and 2 when unsuccessful.
     */
    private static final int LITE_QUERY_SUCCESSFUL = 0;
    private static final int LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA = 1;
    private static final int LITE_QUERY_UNSUCCESSFUL = 2;

    private static final int INITIAL_DISCOVERY = 0;
    private static final int OUTLET_CREATION_ONE = 1;
    private static final int OUTLET_CREATION_TWO = 2;
    private static final int OUTLET_CREATION_THREE = 3;
    private static final int OUTLET_CREATION_FOUR = 4;
    private static final int OUTLET_CREATION_FIVE = 5;
    private static final int OUTLET_CREATION_SIX = 6;
    private static final int OUTLET_CREATION_SEVEN = 7;
    private static final int OUTLET_CREATION_EIGHT = 8;

    /**
     * Holds 0 before the identity response, 1 and up for outlet rounds, and -1 once discovery has
     * finished. getDiscoveryInfo and processResponseData both branch on it.
     */
    private int discoveryPhase_m = 0;
    /**
     * Rows per round. Changing it alters both the row formula and the number of phases.
     */
    private static final int NUM_OUTLETS_PER_PHASE = 4;
    private int numChannels_m = -1;
    /**
     * Both stay at -1 until the phase 0 response fills them.
     */
    private int numOutlets_m = -1;

    /**
     * The resource being built. It must be set before processResponseData runs, because every
     * phase writes into it.
     */
    IPDU pdu_m = null;

} // end of SNMPGeistEMPDUDiscoveryExt class {}
