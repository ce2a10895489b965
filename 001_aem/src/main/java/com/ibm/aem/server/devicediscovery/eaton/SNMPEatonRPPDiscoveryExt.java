package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.SensorNode;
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

/**
 * 	SNMP discovery extension for Eaton EMS-RPP devices.
 *	  processInitialDiscoveryData - called with the addressBlock and SNMPDeviceData; returns an
 *		initialized CommAgent for the RPP gateway
 *	  getDiscoveryInfo - returns the OIDs to be requested in the current discovery step
 *	  processResponseData - called with the response data for the requested OIDs as an SNMPPDU.
 * 		Returning "DISCOVER_AGAIN" requests another discovery step.
 * 	  getPort - the SNMP port used for the queries
 */
public class SNMPEatonRPPDiscoveryExt implements SNMPDiscoveryExtI {

	// get access to AEM's logger
	private static String PACKAGENAME = SNMPEatonRPPDiscoveryExt.class.getPackage().getName();
    private static Logger logger = Logger.getLogger (PACKAGENAME);
    
	private static final String CLASSNAME = SNMPEatonRPPDiscoveryExt.class.getName( );



    /** Prefix of the entity MIB OIDs queried on the PDU (1.3.6.1.2.1.47).
     * It's being defined and is present here for improved readability.
     */
    private static final String PDU_OID_PREFIX = "1.3.6.1.2.1.47";

    private static final String PANEL_OID_PREFIX = "1.3.6.1.4.1.534.6";
    
	/**
	 * The indices of the values returned for the first request.
	 * The indices are returning the values for the following parts:
	 * UNIT_NAME: The name of the unit.
	 * MODEL_NAME: The model name. This will return "Eaton EMS-RPP".
	 * NETWORK_CARD_SOFTWARE_REVISION: The software revision of the network card.
	 * RPP_SOFTWARE_REVISION: The software revision of this RPP.
	 * MANUFACTURER: The manufacturer of this device.
	 * SERIAL_NUMBER: The serial number of this device.
	 * RPP_DESCRIPTION: A Description of the unit.
	 * WEB_INTERFACE_ADDRESS: Address to manage via HTML.
	 * NUMBER_PANELS: The number of panels in this unit
	 */
	private static enum Indices {
		UNIT_NAME,
		MODEL_NAME,
		NETWORK_CARD_SOFTWARE_REVISION,
		RPP_SOFTWARE_REVISION,
		MANUFACTURER,
		SERIAL_NUMBER,
		RPP_DESCRIPTION,
		WEB_INTERFACE_ADDRESS,
		NUMBER_PANELS
	};
	
	/** The OIDs of the first request, in the order of Indices. */
	private static final String[] PDUDiscoveryOIDs = {
		PDU_OID_PREFIX + ".1.1.1.1.7.2"  ,  // UNIT_NAME
		PDU_OID_PREFIX + ".1.1.1.1.13.2" ,  // MODEL_NAME
		PDU_OID_PREFIX + ".1.1.1.1.10.1" ,  // NETWORK_CARD_SOFTWARE_REVISION
		PDU_OID_PREFIX + ".1.1.1.1.10.2" ,  // RPP_SOFTWARE_REVISION	
		PDU_OID_PREFIX + ".1.1.1.1.12.2" ,  // MANUFACTURER
		PDU_OID_PREFIX + ".1.1.1.1.11.2" ,  // SERIAL_NUMBER
		PDU_OID_PREFIX + ".1.1.1.1.2.2"  ,  // RPP_DESCRIPTION
		PDU_OID_PREFIX + ".1.1.1.1.18.1" ,  // WEB_INTERFACE_ADDRESS
		PANEL_OID_PREFIX + ".6.4.1.1.1.4.0" // NUMBER_PANELS
		
	};
	/** 
	 * This is the OID prefix of the values for the number of breakers in each 
	 * power distribution panel. We will have to append the corresponding 
	 * panel number to this string to return a specific OID. 
	 */
	private static final String NUMBER_OF_BREAKERS_PREFIX = PANEL_OID_PREFIX + ".6.4.1.2.1.1.5.";
	
	/** 
	 * This is the OID prefix of the values for the name of the breakers. We 
	 * have to append the corresponding panel and breaker number to this string
	 * to return a specific OID. 
	 */
	private static final String BREAKER_NAME_PREFIX = PANEL_OID_PREFIX + ".6.4.1.3.1.1.2.";

	
	
	
	private static final int DEFAULT_PORT = 161;
	
	/**
	 * The case to the model string must be exact! Else comparisons fail.
	 */
	private static final String EATON_RPP_MODEL_NAME = "Eaton EMS-RPP";
	
	private static final int MIN_MAJOR_VERSION = 1;
	private static final int MIN_MINOR_VERSION = 1;
	
	
	/**
	 * The status of the discovery process. 
	 *  DeterminePanels - determines a device's generic variables, including
	 *      the number of panels it has got
	 *  QueryPanels - will determine the number of breakers per panel
	 *  QueryBreakers - called once per breaker. This is the last phase.
	 */
	private enum QueryStatus {
		DeterminePanels, // will discover all panels
		QueryPanels,     // discovers number of breakers per panel
		QueryBreakers    // discovers the individual breakers
	}

	private CommAgent m_CommAgent = null; /** We'll maintain the EMR object */
	
	private int[]     m_numBreakersPerPanel;
	private QueryStatus m_queryStatus   = QueryStatus.DeterminePanels;
	
	private int       m_currentBreaker  = 0; /* A breaker index (>0) */
	private int       m_currentPanel    = 0; /* A panel index */
	
	private final static int COMPLETED_OK     = 0;	 /** Done with extension and it worked */
	private final static int DISCOVER_AGAIN    = 1;	 /** Tell AEM to start up another Discovery cycle */
	private final static int DISCOVERY_ERROR  = 2;   /** Return if there is any error */
	
	/** The array of all sensor nodes (=panels)    */
	private ArrayList<SensorNode> m_panels = new ArrayList<SensorNode>();

	/* 
	 * OIDs we want to query. On the first run, only query the most basic ones (interesting for
	 * initial capability determination) and on the second run the number of breakers of all panels.
	 */
	private String[] getDiscoveryOids() {
		logger.finest("getDiscoveryOids: " + m_queryStatus);
		
		if (m_queryStatus == QueryStatus.DeterminePanels) {
			// For the first run, return the basic OIDs.
			return PDUDiscoveryOIDs; 
		    
		} else if (m_queryStatus == QueryStatus.QueryPanels) {
			// Return all OIDs, asking panels for their number of breakers.
			String[] panelRequestString = new String[m_numBreakersPerPanel.length];
			for (int panelIndex = 0; panelIndex < m_numBreakersPerPanel.length; panelIndex++) {
				panelRequestString[panelIndex] = NUMBER_OF_BREAKERS_PREFIX + String.valueOf(panelIndex+1);
			}
			return panelRequestString;
		}
		return null;
	}
	
	
	//----- Function to override for the different steps of the Query

	/**
	 * Creates the CommAgent EMR for the discovered RPP gateway.
	 *
	 * @param addressBlock
	 * @param deviceData
	 *
	 * @return EnergyManagedResource   - must be constructed and setup with the correct CTOR
	 */

	public EnergyManagedResource processInitialDiscoveryData(
			SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData ) {

		assert(deviceData != null);
		logger.entering(CLASSNAME, "processInitialDiscoveryData");

		SystemSubTree subtree = deviceData.getSystemSubTree();
		String ipAddress  = deviceData.getIpAddress();
		String hostname   = addressBlock[0].GetHostName();
		String accessInfo = "snmp://" + ipAddress + ":" + getPort("");
		String descript   = subtree.getSysDescr();
		String sysName    = subtree.getSysName();
		
		CommAgent emrRPP = new CommAgent();
		logger.log(Level.FINE, "SNMP Device Host Name: " + hostname);
		logger.log(Level.FINE, "SNMP Device Description: " + descript);
		logger.log(Level.FINE, "SNMP Device System NamesysName: " + sysName);
		// the model name is used as the name
		emrRPP.setName(EATON_RPP_MODEL_NAME);
		
		// description is localized
		String rppDesc = AemStringFetcher.getString ("RPP_GATEWAY_DESCRIPTION",Locale.getDefault(), new Object[] { });
		emrRPP.setDescription(rppDesc);

		emrRPP.setAccessType("SNMP");
		emrRPP.setAccessClass("com.ibm.director.snmp.snmpdevicesap");
		emrRPP.setSNMPOid(deviceData.getSystemSubTree().getSysObjectID());
		// The unique ID depends only on the IP address, so two gateways reached through the same
		// address share one ID.
		emrRPP.setUniqueID("Eaton_RPP_" + ipAddress);
		emrRPP.setAccessURL(accessInfo);
		emrRPP.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
		
		// Manufacturer: replaced later by the value the device reports
		emrRPP.setManufacturer("Eaton");
		
		// The returned agent is not kept here; processResponseData works on the EMR handed in
		// through setEMR and fails with DISCOVERY_ERROR until that call has been made.
		logger.exiting(CLASSNAME, "processInitialDiscoveryData");
		return emrRPP;
	}

	/**
	 * Processes the response to the OIDs of the current discovery step.
	 * This one will be called multiple times.
	 * @param rsp SNMPPDU
	 * @return COMPLETED_OK when done, DISCOVER_AGAIN if another step is needed,
	 *         DISCOVERY_ERROR on error
	 */
	public int processResponseData(SNMPPDU rsp) {
		// check if a successful response was sent back...		
			if (m_CommAgent == null) {
				logger.log(Level.SEVERE, "EMR of the PDU passed to the extension is null.");
				return DISCOVERY_ERROR;
			}
		
		if (rsp == null) {
			logger.log(Level.SEVERE, "Response from the PDU was null.");
			return DISCOVERY_ERROR;
		}
		
		// An empty response is treated as an error in every phase, including the breaker phase,
		// where an error code or foreign OID would otherwise end discovery normally.
		if (rsp.GetVblCount() <= 0) {
			logger.log(Level.SEVERE, "Response from the PDU had 0 entries.");
			return DISCOVERY_ERROR;
		}
		
		logger.finest("processResponseData: " + m_queryStatus + " response: " + rsp.toString());
		/* Response data if querying for the first time. */
		if (m_queryStatus == QueryStatus.DeterminePanels) {
			
			// Exactly as many entries expected as OIDs have been queried.
			if (rsp.GetVblCount() != PDUDiscoveryOIDs.length) {
				logger.log(Level.SEVERE, "Response from the PDU doesn't have the expected number" +
						" of entries, expecting " + PDUDiscoveryOIDs.length + ", got " + rsp.GetVblCount() + ".");
				return DISCOVERY_ERROR;
			}
		
			logger.log(Level.FINER, "Setting the EMR according response data");
			
			// Get the model string by paying attention to discovery OIDs, 
			// offsetting array index by 1, since the first entry is the variable binding 1 (not 0!)
			String model = rsp.GetVblString(Indices.MODEL_NAME.ordinal() + 1);
			// The comparison is exact and case sensitive; any other model marks the agent
			// NO_SUPPORT and ends discovery with COMPLETED_OK, not an error.
			if (!model.equals(EATON_RPP_MODEL_NAME)) {
				logger.log(Level.SEVERE, "This PDU is model " + model + ". But " +
						"it should be " + EATON_RPP_MODEL_NAME);
				ResourceCapabilities capabilities = new ResourceCapabilities(m_CommAgent.getMoid());
				capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NO_SUPPORT);
				m_CommAgent.setResourceCapabilities(capabilities);
				// stop rediscovery
				return COMPLETED_OK;
			}
			
			m_CommAgent.setModel(model);
			logger.log(Level.FINE, "This PDU is model " + model);
			
			// compare versions
			if (!checkSupportedVersion(rsp.GetVblString(Indices.NETWORK_CARD_SOFTWARE_REVISION.ordinal() + 1))) {
				ResourceCapabilities capabilities = new ResourceCapabilities(m_CommAgent.getMoid());
				capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
				m_CommAgent.setResourceCapabilities(capabilities);
				// Terminate discovery
				return COMPLETED_OK;
			}
			
			if (logger.isLoggable(Level.FINER)) { 
				logger.log(Level.FINER, CLASSNAME + "prcoessResponseData(): setting emrPDU.setURL(" + rsp.GetVblString(Indices.WEB_INTERFACE_ADDRESS.ordinal() + 1));
			}
			
			String URL = rsp.GetVblString(Indices.WEB_INTERFACE_ADDRESS.ordinal() + 1);
			// keep only the part before the first whitespace
			URL = URL.split(" ")[0];
			m_CommAgent.setURL(URL);
			
			m_CommAgent.setManufacturer(rsp.GetVblString(Indices.MANUFACTURER.ordinal() + 1));
			
			// Set the model string
			// check model string.
			if (model.equals (EATON_RPP_MODEL_NAME)) {
	            // Model string supported
	            m_CommAgent.setModel (model);
	            logger.log (Level.FINE, "This PDU is model " + model);
	        } else {
	            logger.log (Level.SEVERE, "This PDU is not an RPP model. Its model string is \"" + model + "\"");
	            return DISCOVERY_ERROR;
	        }

			// Set this EMR's image
			m_CommAgent = setImage( "", m_CommAgent );

			// Get the number of panels in the PDU, get the last value returned
			int numberPanels = rsp.GetVblInt(Indices.NUMBER_PANELS.ordinal() + 1);
			logger.log(Level.INFO, "This RPP has got up to " + numberPanels + " panels");
			// Zero panels passes this check and leads to an empty panel request in the next step.
			if (numberPanels < 0) {
				logger.log(Level.SEVERE, "Response from the PDU has an invalid number of panels: " + numberPanels);
				return DISCOVERY_ERROR;
			}

			// The array length fixes the panel count for every later phase; its entries are filled
			// in the next step and then used as countdowns of remaining breakers.
			m_numBreakersPerPanel = new int[numberPanels];
			// set the match for an over-the-wire response to do the expected step
			m_queryStatus = QueryStatus.QueryPanels;
			
			// Process no further, get the remaining missing data.
			return DISCOVER_AGAIN; 
			
		} else if (m_queryStatus == QueryStatus.QueryPanels) {
			/* Response with the number of breakers. Create the MeteringUnits without breakers; the breakers are added later */
			int numberPanels = m_numBreakersPerPanel.length;
			
			// Set the number of breakers per panel
			for (int panelIndex = 0; panelIndex < numberPanels; panelIndex++) {
				// Binding i+1 answers the request for panel i+1, because getDiscoveryOids builds
				// the panel OIDs in the same order.
				m_numBreakersPerPanel[panelIndex] = rsp.GetVblInt(panelIndex+1);
			}
			for (int panelIndex = 0; panelIndex < numberPanels; panelIndex++) {
				// Create a sensor node for every panel.
					SensorNode panel = new MeteringUnit();
					panel.setDescription(AemStringFetcher.getString ("RPP_PANEL",Locale.getDefault(), new Object[] {String.valueOf(panelIndex+1)}));
					panel.setName(AemStringFetcher.getString ("RPP_PANEL",Locale.getDefault(), new Object[] {String.valueOf(panelIndex+1)}));
					// Panel indices are zero based while unique IDs and the localized names are
					// one based, so panel 1 has index 0 and ID "1".
					panel.setIndex((short) (panelIndex));
					panel.setUniqueID(String.valueOf(panelIndex + 1));
					panel.setURL(m_CommAgent.getURL());
					panel.setSNMPOid(m_CommAgent.getSNMPOid());
					((MeteringUnit) panel).setDisplayPollingData(true);
					
					// Set this panel's image
					panel = setPanelImage( "", panel );
					// Add the panel to our list of sensor nodes
					m_panels.add (panel);
			}
			
			// m_currentPanel and m_currentBreaker are still 0 here, so the first breaker request
			// asks for the OID ending ".0.0"; each later request uses the indices parsed from the
			// previous answer.
			m_queryStatus = QueryStatus.QueryBreakers;
			return DISCOVER_AGAIN;
		} else if (m_queryStatus == QueryStatus.QueryBreakers) {
			int rc = doQuerySingleBreaker(rsp);
			if (rc != COMPLETED_OK) { 
				/* More breakers to query, or an error occurred. */
				return rc;
			}

			// the last reponse was the right time to set the sensor nodes onto the EMR of the CommAgent
			for (SensorNode panel : m_panels) {
				m_CommAgent.addSensorNode(panel);
			}

			ResourceCapabilities capabilities = new ResourceCapabilities(m_CommAgent.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			m_CommAgent.setResourceCapabilities(capabilities);
			
			// mark all sensor nodes as supported and power metering capable
			SensorNode[] nodeArr = m_CommAgent.getSensorNodes();
			if (nodeArr != null && nodeArr.length > 0) {
				for (int i=0; i< nodeArr.length; i++) {
					SensorNode node = nodeArr[i];
					
	                ResourceCapabilities caps = new ResourceCapabilities(node.getMoid());
					caps.setPowerMeteringCapable(true);
		            caps.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
		            node.setResourceCapabilities(caps);

				}
			}
			
			AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
			
			try {
				logger.log(Level.FINEST, "Adding CommAgent EMR with name: " + m_CommAgent.getName() + " to database.");
				aemDBservice.setResourceData(m_CommAgent);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error adding CommAgent EMR with name: " +  m_CommAgent.getName() + " to database.\n", e);
				return DISCOVERY_ERROR;
			}
				
			// Clearing the agent makes any further call fail with DISCOVERY_ERROR until setEMR is
			// called again.
			m_CommAgent = null;
			return COMPLETED_OK;
		} else {
			logger.log(Level.SEVERE, "BUG?: Got into invalid state while doing lite query.");
			return DISCOVERY_ERROR;
		}
	}
	
	
	/**
	 * This method reads out a response for a breaker, instantly attaches him
	 * as a sensor of a panel EMR, that should already have been created
	 * earlier. Returns 0 (COMPLETED_OK) if the
	 * Query should be terminated because no more breakers left, 1 (DISCOVER_AGAIN) if you
	 * should continue because there are more breakers to be discovered. 2
	 * (DISCOVERY_ERROR) is returned if we should stop because of any
	 * unrecoverable error.
	 * 
	 * @param rsp
	 * @return COMPLETED_OK, DISCOVER_AGAIN or DISCOVERY_ERROR
	 */
	private int doQuerySingleBreaker(SNMPPDU rsp) {
		// Only the first binding is read, since each breaker step requests exactly one OID.
		String oid = rsp.GetVblItemName(1);
		// If there is an error or this oid isn't a breaker name, there are no more breakers.
		// We can reach this state, if there is a timeout
		// So we will not return an error
		if (rsp.GetError() != 0 || ! oid.startsWith(BREAKER_NAME_PREFIX)) {
			return COMPLETED_OK;
		}
        
		// Extract breaker indices from string -- panel.breaker at the end of the oid
		int lastDot = oid.lastIndexOf('.');
		if (lastDot < 0) {
			logger.log(Level.SEVERE, "BUG?: Error parsing oid \"" + oid + "\". Expected one lastDot.");
			return DISCOVERY_ERROR;
		}
		int secondLastDot = oid.lastIndexOf('.', lastDot-1);
		if (secondLastDot < 0) {
			logger.log(Level.SEVERE, "BUG?: Error parsing oid \"" + oid + "\". Found last dot at " + lastDot + ", expected another dot " +
					"before that.");
			return DISCOVERY_ERROR;
		}
		try {
			// An OID ending "...2.1.3.7" yields panel 3 and breaker 7.
			m_currentBreaker = Integer.parseInt(oid.substring(lastDot+1)); /* Ignore anything before */
			m_currentPanel = Integer.parseInt(oid.substring(secondLastDot+1, lastDot));

		}	catch (Exception e) {
			logger.log(Level.SEVERE, "BUG?: Error parsing oid \"" + oid + "\". Couldn't parse an integer value.\n Exception thrown.", e);
			return DISCOVERY_ERROR;
		}
		
		// The panel number is one based and must address both the breaker counts and the created
		// panels before either is indexed.
		if (m_currentPanel < 1 || m_currentPanel > m_numBreakersPerPanel.length || m_currentPanel > m_panels.size()) {
			logger.log(Level.SEVERE, "Panel index " + m_currentPanel + " in oid \"" + oid + "\" is out of range.");
			return DISCOVERY_ERROR;
		}
		
		// There must be at least one remaining breaker in this panel.
		if (m_numBreakersPerPanel[m_currentPanel - 1] <= 0) {
			// we got a non-existing breaker
			logger.log(Level.SEVERE, "BUG? or RPP is lying: didn't expect more breakers in this panel.");
			return DISCOVERY_ERROR;
		}
		
		/* Create the breaker sensor */
		PhysicalSensor breaker = new PhysicalSensor();
		breaker.setName(rsp.GetVblString(1)); // set the breaker name
		// Breaker indices are zero based while the unique ID uses the one based number, so breaker
		// 7 of panel 3 has index 6 and ID "3p7b".
		breaker.setIndex((short)(m_currentBreaker-1));
    	
		// Generate a unique id from panel and breaker number
		breaker.setUniqueID(String.valueOf(m_currentPanel) + "p" + String.valueOf(m_currentBreaker) + "b");
		breaker.setDescription(AemStringFetcher.getString ("RPP_BREAKER",Locale.getDefault(), new Object[] {m_currentBreaker}));
    	
		// Set the breaker sensor type - power production.
		breaker.setSensorType(PhysicalSensor.SensorType.TYPE_POWER_PRODUCTION);
		m_panels.get(m_currentPanel - 1).addSensor(breaker);
		logger.log(Level.FINEST, "Add Physical Sensor (Breaker:" + m_currentBreaker + ") to the Sensor Node (panel:" + m_currentPanel + ").");
		// Each panel's count drops per breaker found; a breaker arriving after its panel's count
		// reaches zero is reported as an error.
		m_numBreakersPerPanel[m_currentPanel - 1]--; // Reduce the # of remaining breakers in this panel
		return DISCOVER_AGAIN;
	}
	
	/**
	 * Checks if the version string is compatible with version MIN_MAJOR_VERSION.MIN_MINOR_VERSION.
	 * Assumes that the cardVersion is given in the form x.y.z
	 * @param cardVersion The version string of the network card.
	 * @return True if the version string is >= MIN_MAJOR_VERSION . MIN_MINOR_VERSION, false otherwise or on error.
	 */
	private static boolean checkSupportedVersion(String cardVersion) {
		// split by dot. Won't work if inputs contain dots that are not version separators.
		String[] ver = cardVersion.split("\\.");
		// Ensure that there are 3 version-pieces separated by dots.
		if (ver.length != 3) {
			logger.log(Level.SEVERE, "Cannot get version number from response: " + cardVersion);
			return false;
		}
		
		int major, minor;
		try {
			major = Integer.parseInt(ver[0]);
			minor = Integer.parseInt(ver[1]);
		} catch (NumberFormatException e) {
			logger.log(Level.SEVERE, "Cannot get version number from response: " + cardVersion);
			return false;
		}
		if (major < MIN_MAJOR_VERSION) {
			// Refuse anything below, that is if major not matching. 
			logger.log(Level.SEVERE, "Need at least major version " + MIN_MAJOR_VERSION + " to support this device, but instead got " + major);
			return false;
		}
		// the minor version only matters within the minimum major version
		if (major == MIN_MAJOR_VERSION && minor < MIN_MINOR_VERSION) {
			logger.log(Level.SEVERE, "I need at least version " + MIN_MAJOR_VERSION + "." + MIN_MINOR_VERSION + ".0, but got version " + cardVersion);
			return false;
		}
		
		return true;
	}

	//----- Overridden Functions
	/**
	 * Returns the default port for this device. This will work fine for the PDU
	 * as we will not have to change this during the process
	 * @param systemIDOID
	 * @return Returns DEFAULT_PORT directly on every call.
	 */
	public int getPort(String systemIDOID) {
		return DEFAULT_PORT;
	}

	public void setEMR(EnergyManagedResource emr) {
		m_CommAgent = (CommAgent) emr;
	}
	
	/**
	 * The breaker phase requests the name of the single breaker following the last one answered,
	 * with an explicit port; earlier phases use the bulk OID lists.
	 */
	public SNMPDiscoveryInfo getDiscoveryInfo( ) {
		if (m_queryStatus == QueryStatus.QueryBreakers) {
			/* Breaker name */
			return new SNMPDiscoveryInfo(
					new String[] {BREAKER_NAME_PREFIX + m_currentPanel + "." + m_currentBreaker }, DEFAULT_PORT);
		}
		else {
			return new SNMPDiscoveryInfo(getDiscoveryOids());
		}
	}
	/**
	 * Sets the image for this EMR
	 * @param model the model string of this PDU
	 * @param emr the PDU of which an image was to set
	 */
	private CommAgent setImage( String model, CommAgent emr ) {
		/* Images might be set later on */
		HashMap<String, String> imagePath = new HashMap<String, String>();
		
		ImageReference imageReference = new ImageReference();
		// image reference bundle must be specified
		
		// The image type describing "Gateway Image"
		imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
		
		if ( imagePath.containsKey( model ) ) {
			imageReference.setBundleID("com.ibm.aem.vendor");
			imageReference.setFilePath( imagePath.get( model ) );
			
			logger.log(Level.WARNING, "Model is: " + model +  "; Resulting Path is: " + imageReference.getFilePath() + " in bundle " + imageReference.getBundleID());
			emr.addImageReference(imageReference);
			return emr;
			
		} else {
			// We do not set an image reference
			return emr;
		}
		
	}
	
	/**
	 * Sets the image for this SensorNode EMR
	 * @param model the model string of this PDU
	 * @param emr the panel of which an image was to set
	 */
	private SensorNode setPanelImage( String model, SensorNode emr ) {
		/* Images might be set later on */
		HashMap<String, String> imagePath = new HashMap<String, String>();
		
		ImageReference imageReference = new ImageReference();
		// image reference bundle must be specified
		
		// The image type describing "Gateway Image"
		imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
		
		if ( imagePath.containsKey( model ) ) {
			imageReference.setBundleID("com.ibm.aem.server.devicediscovery.eaton");
			imageReference.setFilePath( imagePath.get( model ) );
		} else {
			imageReference.setBundleID("com.ibm.aem.server.devicediscovery");
			imageReference.setFilePath("/resources/noImageAvailable.jpg");
		}
		logger.log(Level.WARNING, "Model is: " + model +  "; Resulting Path is: " + imageReference.getFilePath() + " in bundle " + imageReference.getBundleID());
		emr.addImageReference(imageReference);
		return emr;
	}
	
}
