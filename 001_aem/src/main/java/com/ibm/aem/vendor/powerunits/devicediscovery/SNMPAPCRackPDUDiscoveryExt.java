/*
 * Discovers an APC rack power distribution unit over SNMP in two request/response rounds, building
 * an IPDU resource as it goes. processInitialDiscoveryData (or setEMR) sets the shared pdu, and
 * getDiscoveryInfo then supplies the OIDs for the current discoveryState. processResponseData
 * reads the matching reply: the first reply fills in model, firmware and outlet count and moves
 * the state to QueryOutlets, and the second reply adds one outlet group per outlet. The pdu,
 * numOutlets and discoveryState fields carry results between calls, so one instance serves one
 * device in this order. processResponseData returns 0 when finished, 1 to ask for another round
 * and 2 on bad input.
 */
package com.ibm.aem.vendor.powerunits.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPAPCRackPDUDiscoveryExt implements SNMPDiscoveryExtI {
	
	// The Default port number
	private static final int DEFAULT_PORT = 161; 
	private SNMPDiscoveryInfo discoveryInfo = null;
	private static final String CLASSNAME = SNMPAPCRackPDUDiscoveryExt.class.getName();
	
	private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.powerunits");
	
	// The OID Numbers for getting wanted data
	private static final String SYSTEM_OID = "1.3.6.1.4.1.318.1"; // Base OID for all requests
	/**
	 * Holds the OID fragments joined to SYSTEM_OID with a 1-based outlet number appended, e.g.
	 * SYSTEM_OID + OUTLET_MAXLOAD_OID + 1 gives "1.3.6.1.4.1.318.1.1.12.2.1.8.1.3.1".
	 */
	private static final String OUTLET_INDEX_OID = ".1.12.2.1.8.1.1."; // OID for getting outlet group indices 
	private static final String OUTLET_MAXLOAD_OID = ".1.12.2.1.8.1.3."; // OID for getting outlet load ratings (maxLoad of each outlet)
	private static final String OUTLET_NAME_OID = ".1.12.3.5.1.1.2."; // OID for getting outlet names (rPDUOutletControlOutletName)
	private static final String OUTLET_STATE_OID = ".1.12.3.3.1.1.4.";
	
	private IPDU pdu = null;
	/**
	 * Stays -1 unless the first reply reports outlets of exactly one kind; any value of zero or
	 * less ends discovery after the first round.
	 */
	private int numOutlets = -1; // number of outlets the PDU has
	/**
	 * Both monitored and switched units request two OIDs per outlet, so this is the stride for
	 * building the request array and for reading the reply.
	 */
	private int outletOidCount = 2; // number of OIDs to retrieve for each outlet
	
	private QueryStatus discoveryState = QueryStatus.FirstQuery; // start with the first query
	
	private static final String MANUFACTURER="APC";
	private static final String PDU_DESCRIPTION="APC Rack PDU";

	public static final String MONITORED_PDU_UNIQUE_ID = "APCMonitoredPDU";
	public static final String CONTROLLED_PDU_UNIQUE_ID = "APCControlledPDU";
	
	// The OIDs for getting general systems information for an APC rackPDU.
	// !!!IF YOU CHANGE THE ORDER OF THIS LIST, YOU NEED TO ALSO ADJUST THE ORDER
	// OF THE ASSIGNMENTS IN processResponseData!!!
	private static final String[] firstQueryOIDs = { 
			"1.3.6.1.4.1.318.1.1.12.1.3.0", // workGroupDeviceFmwRev
			"1.3.6.1.4.1.318.1.1.12.1.6.0", // workGroupDeviceSerialNumber
			"1.3.6.1.4.1.318.1.1.12.1.5.0", // workGroupDeviceModel
			"1.3.6.1.4.1.318.1.1.12.3.1.3.0", // controlled outlet count
			"1.3.6.1.4.1.318.1.1.12.3.1.5.0", // monitored outlet count
			"1.3.6.1.4.1.318.1.1.12.1.1.0" }; // workGroupDeviceName
		
	private enum QueryStatus {
		FirstQuery, // first call for a device
		QueryOutlets // calls to get outlet information
	};
	
	/**
	 * Matched by exact, case-sensitive string equality against the model returned by the device; a
	 * model not listed here is marked NO_SUPPORT.
	 */
	private static final ArrayList<String> supportedModels = new ArrayList<String>();
	/**
	 * Holds entries only for part of the supported models; models without an entry get no
	 * configure-device image. AP7867A maps to the AP7867 picture.
	 */
	private static HashMap<String, String> imagePath;
	
	static {
		supportedModels.add("AP7800");
		supportedModels.add("AP7801");
		supportedModels.add("AP7802");
		supportedModels.add("AP7830");
		supportedModels.add("AP7831");
		supportedModels.add("AP7832");
		supportedModels.add("AP7811");
		supportedModels.add("AP7840");
		supportedModels.add("AP7841");
		supportedModels.add("AP7862");
		supportedModels.add("AP7863");
		supportedModels.add("AP7864");
		supportedModels.add("AP7866");
		supportedModels.add("AP7866A");
		supportedModels.add("AP7867A");
		supportedModels.add("AP7868");
		supportedModels.add("AP7869");
		supportedModels.add("AP7892");	
		supportedModels.add("AP7893");
		supportedModels.add("AP7894");
		supportedModels.add("AP7898");
		supportedModels.add("AP7899");
		supportedModels.add("AP7820");
		supportedModels.add("AP7821");
		supportedModels.add("AP7850");
				
		supportedModels.add("AP7900");
		supportedModels.add("AP7901");
		supportedModels.add("AP7902");
		supportedModels.add("AP7930");
		supportedModels.add("AP7931");
		supportedModels.add("AP7932");
		supportedModels.add("AP7911");
		supportedModels.add("AP7940");
		supportedModels.add("AP7941");
		supportedModels.add("AP7960");
		supportedModels.add("AP7961");
		supportedModels.add("AP7968");
		supportedModels.add("AP7990");
		supportedModels.add("AP7991");
		supportedModels.add("AP7998");
		supportedModels.add("AP7920");
		supportedModels.add("AP7921");
		supportedModels.add("AP7530");
		supportedModels.add("AP7532");
		supportedModels.add("AP9551");
		supportedModels.add("AP9560");
		supportedModels.add("AP9562");
		supportedModels.add("AP9563");
		supportedModels.add("AP9564");
		supportedModels.add("AP9567");
		supportedModels.add("AP7580");
		supportedModels.add("AP7583");
		supportedModels.add("AP7540");
		supportedModels.add("AP7541");
		supportedModels.add("AP7581");
		supportedModels.add("AP7582");
		supportedModels.add("AP7584");
		supportedModels.add("AP9566");
		supportedModels.add("AP9570");
		supportedModels.add("AP9571");
		
		supportedModels.add("AP7516");
		supportedModels.add("AP7562");
		supportedModels.add("AP7563");
		supportedModels.add("AP7564");
		supportedModels.add("AP7567");
		supportedModels.add("AP7568");
		supportedModels.add("AP7569");
		supportedModels.add("AP7592");
		supportedModels.add("AP7598");
		supportedModels.add("AP7599");
		supportedModels.add("AP7552");
		supportedModels.add("AP9559");
		supportedModels.add("AP9565");
		supportedModels.add("AP9568");
		supportedModels.add("AP9572");		
				
		supportedModels.add("AP7557NA");
		
		imagePath = new HashMap<String, String>();
		imagePath.put("AP7800", "/resources/powerunits/APC_AP7800.jpg");
		imagePath.put("AP7801", "/resources/powerunits/APC_AP7801.jpg");
		imagePath.put("AP7802", "/resources/powerunits/APC_AP7802.jpg");
		imagePath.put("AP7830", "/resources/powerunits/APC_AP7830.jpg");
		imagePath.put("AP7831", "/resources/powerunits/APC_AP7831.jpg");
		imagePath.put("AP7832", "/resources/powerunits/APC_AP7832.jpg");
		imagePath.put("AP7811", "/resources/powerunits/APC_AP7811.jpg");
		imagePath.put("AP7840", "/resources/powerunits/APC_AP7840.jpg");
		imagePath.put("AP7841", "/resources/powerunits/APC_AP7841.jpg");
		imagePath.put("AP7862", "/resources/powerunits/APC_AP7862.jpg");
		imagePath.put("AP7863", "/resources/powerunits/APC_AP7863.jpg");
		imagePath.put("AP7864", "/resources/powerunits/APC_AP7864.jpg");
		imagePath.put("AP7866", "/resources/powerunits/APC_AP7866.jpg");
		imagePath.put("AP7866A", "/resources/powerunits/APC_AP7866A.jpg");
		imagePath.put("AP7867A", "/resources/powerunits/APC_AP7867.jpg");
		imagePath.put("AP7868", "/resources/powerunits/APC_AP7868.jpg");
		imagePath.put("AP7869", "/resources/powerunits/APC_AP7869.jpg");
		imagePath.put("AP7892", "/resources/powerunits/APC_AP7892.jpg");	
		imagePath.put("AP7893", "/resources/powerunits/APC_AP7893.jpg");
		imagePath.put("AP7894", "/resources/powerunits/APC_AP7894.jpg");
		imagePath.put("AP7898", "/resources/powerunits/APC_AP7898.jpg");
		imagePath.put("AP7899", "/resources/powerunits/APC_AP7899.jpg");		
		imagePath.put("AP7820", "/resources/powerunits/APC_AP7820.jpg");
		imagePath.put("AP7821", "/resources/powerunits/APC_AP7821.jpg");
		imagePath.put("AP7850", "/resources/powerunits/APC_AP7850.jpg");		
	}
	
	/**
	 * Returns the OIDs to query for the current discovery state.
	 */
	public SNMPDiscoveryInfo getDiscoveryInfo() {
		// Created once and reused; each call only replaces its OID list.
		if (discoveryInfo == null) {
			discoveryInfo = new SNMPDiscoveryInfo();
		}
		if (discoveryState == QueryStatus.FirstQuery) {
			logger.log(Level.FINE, "Performing the first query. Obtain general information.");
			discoveryInfo.setDiscoveryOIDs(firstQueryOIDs);
		}
		else if (discoveryState == QueryStatus.QueryOutlets) {
			// Relies on the unique ID set while the first reply was processed, so pdu must already
			// be set and the first round must be done before this branch runs.
			boolean isSwitchedPDU = false;
			String pduUniqueID = pdu.getUniqueID();
			if (pduUniqueID!=null && pduUniqueID.equals(CONTROLLED_PDU_UNIQUE_ID))
				isSwitchedPDU = true;
			// With numOutlets 3 this builds 6 OIDs. A monitored unit gets [maxLoad.1, name.1,
			// maxLoad.2, name.2, maxLoad.3, name.3], and a switched unit gets [name.1, state.1,
			// name.2, state.2, ...]. processResponseData reads them back in the same pairs.
			int oidIndexSize = numOutlets * outletOidCount;
			String[] outletOids = new String[oidIndexSize];
			for (int i=0; i<numOutlets; i++) {
				if (!isSwitchedPDU) {
					outletOids[outletOidCount * i] = SYSTEM_OID + OUTLET_MAXLOAD_OID + (i+1);
					outletOids[outletOidCount * i+1] = SYSTEM_OID + OUTLET_NAME_OID + (i+1);
				} else {
					outletOids[outletOidCount * i] = SYSTEM_OID + OUTLET_NAME_OID + (i+1);
					outletOids[outletOidCount * i+1] = SYSTEM_OID + OUTLET_STATE_OID + (i+1);				
				}
			}
			discoveryInfo.setDiscoveryOIDs(outletOids);
		}
		return(discoveryInfo);
	}
	
	// PDU's will always use port 161
	public int getPort(String SystemIDOID) {
		// The argument is ignored.
		return(DEFAULT_PORT);
	}

	public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {
		pdu = new IPDU();
		SystemSubTree systree = deviceData.getSystemSubTree();
		String sysName = systree.getSysName();
		if(sysName == null || sysName.length() == 0)
			sysName = deviceData.getIpAddress();
		logger.log(Level.FINER, "APC SNMP Device System Name"+ "sysName: " + sysName);
		pdu.setName(sysName);
		pdu.setManufacturer(MANUFACTURER);
		pdu.setDescription(PDU_DESCRIPTION);
		pdu.setAccessType("SNMP");
		pdu.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		pdu.setAccessURL("snmp://" + deviceData.getIpAddress() + ":" + getPort(""));
		pdu.setURL("http://" + deviceData.getIpAddress());
		
		logger.exiting(SNMPAPCRackPDUDiscoveryExt.class.getName(), "processInitialDiscoveryData");
		return pdu;
	}

	public int processResponseData(SNMPPDU rsp) {
		// These codes tell the calling discovery loop whether to stop (0), issue getDiscoveryInfo
		// again for another round (1), or treat the device as failed (2).
		final int COMPLETED_OK = 0;
		final int DISCOVER_AGAIN = 1;
		final int DISCOVERY_ERROR = 2;
		logger.entering(CLASSNAME, "processResponseData");
		// pdu comes from processInitialDiscoveryData or setEMR; without it there is nothing to
		// fill in.
		if (pdu==null) {
			logger.log(Level.SEVERE, "There's no EMR set.");
			return DISCOVERY_ERROR;
		}

		if (rsp==null) {
			logger.log(Level.SEVERE, "Null response as parameter.");
			return DISCOVERY_ERROR;
		}
		if (rsp.GetVblCount()<=0) {
			logger.log(Level.SEVERE, "Invalid response as parameter.");
			return DISCOVERY_ERROR;
		}
		if (discoveryState == QueryStatus.FirstQuery) {
			// Variable bindings are read from index 1, one per entry of firstQueryOIDs and in the
			// same order, so the two must change together.
			int i = 1;
			String firmwareLevel = rsp.GetVblString(i++);
			String serialNumber = rsp.GetVblString(i++);
			String model = rsp.GetVblString(i++);
			int ctrlOutletCount = rsp.GetVblInt(i++);
			int monOutletCount = rsp.GetVblInt(i++);
			String name = rsp.GetVblString(i++);
			
			// A unit reporting only monitored outlets is tagged as monitored, and one reporting
			// only controlled outlets as controlled. If both counts are zero or both are nonzero,
			// no unique ID is set and numOutlets keeps -1, so the outlet round is skipped.
			if (ctrlOutletCount == 0 && monOutletCount > 0) {
				numOutlets = monOutletCount;
				pdu.setUniqueID(MONITORED_PDU_UNIQUE_ID);
			} else if (monOutletCount == 0 && ctrlOutletCount > 0) {
				numOutlets = ctrlOutletCount;
				pdu.setUniqueID(CONTROLLED_PDU_UNIQUE_ID);
			}
				
			//Firmware check
			if (supportedFirmware(firmwareLevel)==false) {
				logger.log(Level.SEVERE, ("This device " + pdu.getName() + "is not supported (outdated firmware)"));
				ResourceCapabilities capabilities = null;
				// setup resource capabilities for unsupported PDU
				capabilities = new ResourceCapabilities(pdu.getMoid());
				capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
				pdu.setResourceCapabilities(capabilities);
				
				// Records an upgradable-software event for the device, with its name, firmware and
				// model as text substitutions.
				AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
				EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_UPGRADABLE", 
																						pdu.getMoid());
				eventData.setMoid(pdu.getMoid());
				eventData.setTextSubstitutionVariables(new String[] {
													pdu.getName(), 
													firmwareLevel,
													model});
				aemDB.addEventData(eventData);

				// This is an unsupported device, so return with that state
				return COMPLETED_OK;
			}
			
			//Models that are supported
			if (supportedModels.contains(model)==false) {
				logger.log(Level.SEVERE, ("This device " + pdu.getName() + "is not supported (unkown model)"));
				ResourceCapabilities capabilities = null;
				// setup resource capabilities for unsupported PDU
				capabilities = new ResourceCapabilities(pdu.getMoid());
				capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NO_SUPPORT);
				pdu.setResourceCapabilities(capabilities);

				// create a device not supported event
				AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
				EventData eventData = EventDataDefaults.getEventData("EVENT_DEVICE_UNSUPPORTED", 
																						pdu.getMoid());
				eventData.setMoid(pdu.getMoid());
				eventData.setTextSubstitutionVariables(new String[] {
													pdu.getName(), 
													model});
				aemDB.addEventData(eventData);

				// This is an unsupported device, so return with that state
				return COMPLETED_OK;
			}
			

			pdu.setSerial(serialNumber); // set serial
			pdu.setModel(model);
			pdu.setSoftwareVersion(firmwareLevel);
			// Replaces the sysName or IP set in processInitialDiscoveryData with the name reported
			// by the APC agent.
			pdu.setName(name);
			
			// The state must change before returning 1 so that the next getDiscoveryInfo call
			// builds the outlet OID list.
			discoveryState = QueryStatus.QueryOutlets; // change the state for outlet retrieval
			logger.exiting(CLASSNAME, "processResponseData");
			// A supported unit with no usable outlet count is finished here as SUPPORTED and
			// metering-capable, with no outlet groups and no image reference.
			if (numOutlets<=0) {
				// this PDU contains no outlets
				ResourceCapabilities capabilities = 
					new ResourceCapabilities(pdu.getMoid());
				capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
				capabilities.setPowerMeteringCapable(true);
				pdu.setResourceCapabilities(capabilities);
				
				return COMPLETED_OK;
			} else
				return DISCOVER_AGAIN;
		}
		else { // outlet discovery
			logger.log(Level.FINE, "APC outlet query.");
			ImageReference imageReference = new ImageReference();
			imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
			// Uses the model stored in the first round; the image is attached only in this outlet
			// round.
			if (imagePath.containsKey(pdu.getModel())) {
				imageReference.setBundleID("com.ibm.aem.vendor");
				imageReference.setFilePath(imagePath.get(pdu.getModel()));
				pdu.addImageReference(imageReference);
			}
			for (int i=0; i<numOutlets; i++) {
				// For outlet i the bindings used are outletOffset+1 and outletOffset+2, 1-based.
				// For i = 1 the offset is 2: a monitored unit reads its load rating from binding 3
				// and its name from 4, and a switched unit reads its name from 3 and its state
				// from 4.
				int outletOffset = outletOidCount*i;
				PowerUnitOutletGroup puog = new PowerUnitOutletGroup();
				PowerUnitOutlet puo = new PowerUnitOutlet();
				logger.log(Level.FINEST, "SNMPAPCRackPDUDiscoveryExt.processResponseData(): Setting power outlet group: " + puog); //$NON-NLS-1$
				logger.log(Level.FINEST, "SNMPAPCRackPDUDiscoveryExt.processResponseData(): Setting power outlet: " + puo); //$NON-NLS-1$
				boolean isSwitchedPDU = false;
				String pduUniqueID = pdu.getUniqueID();
				if (pduUniqueID!=null && pduUniqueID.equals(CONTROLLED_PDU_UNIQUE_ID))
					isSwitchedPDU = true;
				
				puog.setIndex((short) (i+1));
				if (!isSwitchedPDU) {
					// Only monitored units requested the load rating, which becomes the group's
					// amperage capacity; switched groups leave it unset.
					puog.setAmperageCapacity(rsp.GetVblInt(++outletOffset));
				}
				String label = rsp.GetVblString(++outletOffset);
				
				// Each group holds exactly one outlet. Group name and description are the same
				// localized text numbered from 1, and group and outlet share the unique ID "J"
				// plus that number, e.g. "J3".
				puog.setName(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[]{i+1}));
				puog.setDescription(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[]{i+1}));
				puog.setUniqueID("J" + String.valueOf(i+1));
				
				puo.setIndex((short) (i+1));
				puo.setName(label);
				puo.setUniqueID("J" + String.valueOf(i+1));
								
				if (isSwitchedPDU) {
					// The raw SNMP state is mapped through translateOutletState, so an unknown
					// code leaves the outlet state null.
					int outletState = rsp.GetVblInt(++outletOffset);
					puo.setOutletState(translateOutletState(outletState));
				}
				puo.setSwitchable(isSwitchedPDU);
				puog.addOutlet(puo);
				logger.log(Level.FINEST, "SNMPAPCRackPDUDiscoveryExt.processResponseData(): Add power outlet group: " + puog);  //$NON-NLS-1$
				pdu.addOutletGroup(puog);
			}
			logger.exiting(CLASSNAME, "processResponseData");
			ResourceCapabilities capabilities =
				new ResourceCapabilities(pdu.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			capabilities.setPowerMeteringCapable(true);
			pdu.setResourceCapabilities(capabilities);
			return COMPLETED_OK;
		}
	}
	
	/**
	 * Takes the part before the first dot, splits it on "v" and compares the number after the "v"
	 * with 3. For example, "v3.5.7" gives "v3", then ["", "3"], then 3, so it is supported;
	 * "v2.7.0" gives 2, so it is rejected. A null string, a string without "v" or a non-numeric
	 * part throws and is not caught here.
	 */
	private boolean supportedFirmware(String firmwareLvl) {
		String[] sp1 = firmwareLvl.split("\\.");
		logger.log(Level.FINEST, "SNMPAPCRackPDUDiscoveryExt.supportedFirmware(): " + sp1[0]); //$NON-NLS-1$
		String[] sp2 = sp1[0].split("v");
		int t = Integer.parseInt(sp2[1]);
		logger.log(Level.FINEST, "SNMPAPCRackPDUDiscoveryExt.supportedFirmware(): " + t); //$NON-NLS-1$
		if (t < 3) {
			return false;
		}
		else
			return true;
	}

	/**
	 * Restores the resource being discovered; the argument must be an IPDU or the cast throws
	 * ClassCastException.
	 */
	public void setEMR(EnergyManagedResource emr) {
		pdu = (IPDU)emr;
	}
	
	/**
	 * Maps SNMP outlet states 1, 2 and 3 to ON, OFF and CYCLING. Any other value logs a severe
	 * message and returns null.
	 */
	public static PowerUnitOutlet.OutletState translateOutletState(int snmpOutletState) {
		PowerUnitOutlet.OutletState rc = null;
		if (snmpOutletState == 1)
			rc = PowerUnitOutlet.OutletState.ON;
		else if (snmpOutletState == 2)
			rc = PowerUnitOutlet.OutletState.OFF;
		else if (snmpOutletState == 3)
			rc = PowerUnitOutlet.OutletState.CYCLING;
		if (rc == null)
			logger.log(Level.SEVERE, "Outlet state returned from PDU was not an expected value.");
		return rc;
	}
};
