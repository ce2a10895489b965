/*
 * Turns SNMP discovery data from Juniper switches into SwitchDevice resources and later stores a
 * switch in the AEM database when its lite-query response arrives. processInitialDiscoveryData
 * builds the SwitchDevice from the device's IP address and system subtree. setEMR records the
 * switch that processResponseData will save. Each instance keeps this switch and a null-response
 * flag, so results depend on earlier calls to the same object. setEMR must come before any
 * non-null response, because that path calls methods on the stored switch.
 */
package com.ibm.aem.devicediscovery.network;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.SwitchDevice;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
      "\n\nLicensed Materials - Property of IBM\n\n" +
      "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"  +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with\n"     +
      "IBM Corp.\n\n\n")
      
public class SNMPJuniperSwitchDiscoveryExt implements SNMPDiscoveryExtI {
	final public static String CLASSNAME = SNMPJuniperSwitchDiscoveryExt.class.getName();
	private static Logger logger = Logger.getLogger("com.ibm.aem.devicediscovery.network");
	private final static int DEFAULT_PORT = 161;
	/**
	 * Set on the first null response and never cleared, so every later null response on this
	 * instance reports failure.
	 */
	private boolean alreadyReceivedNullLiteQueryData_m = false;
	/**
	 * Status codes returned by processResponseData.
	 */
	private static final int LITE_QUERY_SUCCESSFUL = 0;
	private static final int LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA = 1;
	private static final int LITE_QUERY_UNSUCCESSFUL = 2;
	private static final String UNIQUE_ID_PREFIX = "Juniper_";

	private SwitchDevice switchDevice = null;

    /**
     * Shared discovery information object.
     */
    private SNMPDiscoveryInfo discoveryInfo_m = null;
    public final static int UNINITIALIZED_INT_VALUE  = -1;
    
	/**
	 * Each instance owns its own discovery info, which getDiscoveryInfo returns.
	 */
	public SNMPJuniperSwitchDiscoveryExt() {
		discoveryInfo_m = new SNMPDiscoveryInfo();
	}

	public SNMPDiscoveryInfo getDiscoveryInfo() {
		return discoveryInfo_m;
	}

	/**
	 * The OID argument is ignored; every device is reached on port 161.
	 */
	public int getPort(String SystemIDOID) {
		return DEFAULT_PORT;
	}

	public EnergyManagedResource processInitialDiscoveryData(
			SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {
            logger.entering(CLASSNAME, "processInitialDiscoveryData()");

            // Checked only when assertions are enabled; otherwise a null deviceData fails at the
            // next dereference.
            assert(deviceData != null);
            logger.entering(CLASSNAME, "processInitialDiscoveryData");
            String ipAddress = deviceData.getIpAddress();
            SystemSubTree subtree = deviceData.getSystemSubTree();
            String accessInfo = "snmp" + "://" + ipAddress + ":" + getPort("");
            // Reads only the first address block, so an empty array throws.
            String hostname = addressBlock[0].GetHostName();
            String descript = subtree.getSysDescr();
            String sysName = subtree.getSysName();
            SwitchDevice emrSwitch = new SwitchDevice();
            logger.log(Level.FINE, "SNMP Device Host Name: " + hostname);
            logger.log(Level.FINE, "SNMP Device Description: " + descript);
            logger.log(Level.FINE, "SNMP Device System NamesysName: " + sysName);
            emrSwitch.setUniqueID(UNIQUE_ID_PREFIX + deviceData.getIpAddress());
            // This stored OID is the value SNMPJuniperMEPQueryExt compares before running its lite
            // query.
            emrSwitch.setSNMPOid(deviceData.getSystemSubTree()
                            .getSysObjectID());
            emrSwitch.setAccessURL(accessInfo);

            logger.exiting(CLASSNAME, "processInitialDiscoveryData");
            // The host name, description and sysName are only logged, not stored on the switch.
            return emrSwitch;
	}

	public int processResponseData(SNMPPDU rsp) {
            logger.entering(CLASSNAME, "processResponseData()");
            // With two null responses in a row, the first returns
            // LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA (1) and the second returns
            // LITE_QUERY_UNSUCCESSFUL (2).
            if (rsp == null) {
                    logger.exiting(CLASSNAME, "processResponseData()");
                    if (alreadyReceivedNullLiteQueryData_m) {
                        return LITE_QUERY_UNSUCCESSFUL;
                    } else {
                        alreadyReceivedNullLiteQueryData_m = true;
                         return LITE_QUERY_IN_PROGRESS_NEEDS_MORE_DATA;
                    }
            }
           // The response contents are not read; any non-null response leads to the database write
           // below.
           AemDBServiceI aemDBservice = DeviceDiscoveryActivator
                            .getAemDBService(Boolean.TRUE);
            try {
                    logger.log(Level.FINEST, "Adding "
                                    + "CommAgent" + " EMR with name: " + switchDevice.getName()
                                    + " to database.");
                    // Writes the switch given to setEMR; if setEMR was never called, switchDevice
                    // is null here.
                    aemDBservice.setResourceData(switchDevice);
           } catch (AEMException aemex) {
                    // A database failure is logged, and the method still falls through to return
                    // LITE_QUERY_SUCCESSFUL.
                    logger.log(Level
                                    .SEVERE, "Error adding " + "CommAgent" + " EMR with name: " + switchDevice.getName()
                                                    + " to database.", aemex);
           }
           logger.exiting(CLASSNAME, "processResponseData()");
           return LITE_QUERY_SUCCESSFUL;
	}

	public void setEMR(EnergyManagedResource emr) {
		// A resource that is not a SwitchDevice fails this cast with ClassCastException.
		switchDevice = (SwitchDevice)emr;
	}
}
