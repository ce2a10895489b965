package com.ibm.aem.vendor.isxc.devicediscovery;

import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI;
import com.ibm.aem.vendor.isxc.comm.ISXCCommHandlerI;
import com.ibm.aem.vendor.isxc.comm.ISXCV51CommHandler;
import com.ibm.aem.vendor.isxc.comm.ISXCV60CommHandler;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")

public class ApplianceISXCDiscoveryExt implements ApplianceDiscoveryExtI {

	//  Class name
	private static final String CLASSNAME = ApplianceISXCDiscoveryExt.class.getName();
	
	//  Logger
	private static Logger logger = Logger.getLogger("com.ibm.aem.vendor.isxcentral");
	
	//  Constants
	private static final int DEFAULT_PORT = 0;
	/**
	 * Description put on the Gateway EMR created at discovery time for every ISXC server.
	 */
	private static final String ISXC_SERVER_DESCRIPTION = "APC InfraStruXure Server";
	/**
	 * ISXCHandler compares an EMR's machine type against this value to decide whether it polls
	 * that EMR.
	 */
	public static final String MANUFACTURER_APC = "APC";
	private static final String ISXC_URL_PROTOCOL = "http://";
	/**
	 * Access URLs must end in exactly ":80/". parseAddressFromAccessInfoString searches for this
	 * suffix, so any change here must keep both sides in step.
	 */
	private static final String ISXC_URL_PORT_STRING = ":80/";
	
	/**
	 * Hashtable to store all known ISXC server IP addresses/hostnames along with
	 * the communication handler for the ISXC server (ISXC v6.0 or ISXC v5.1).
	 * This map ensures that only one communication handler lookup per ISXC
	 * server is made.
	 */
	private static Hashtable<String, ISXCCommHandlerI> isxcServerHandlerMap_m = new Hashtable<String, ISXCCommHandlerI>();
	
	/**
	 * Method to retrieve (as necessary) the appropriate communication handler
	 * for the ISXC server.  If a handler is already known for the address it
	 * is returned; otherwise the ISXC v6.0 comm handler is used if it supports
	 * the address, else the ISXC v5.1 comm handler is used.
	 * 
	 * @param address (String) The ISXC server IP address/hostname.
	 * @return (ISXCCommHandlerI) The appropriate communication handler for the ISXC server.
	 */
	public static synchronized ISXCCommHandlerI getISXCCommHandler(String address) {
		
		// The map is read and then filled inside one synchronized method. Concurrent callers
		// therefore never probe the same server twice or store two different handlers for it.
		ISXCCommHandlerI rc = null;
		
		// A null address is rejected here. Hashtable.get throws NullPointerException on a null
		// key.
		rc = isxcServerHandlerMap_m.get(address);
		if (rc == null) {
			
			//  See if the ISXC server in question is supported by the ISXC v6.0 handler
			ISXCV60CommHandler v60CommHandler = ISXCV60CommHandler.getInstance();
			// The v6.0 probe is tried first. Any address it rejects gets the v5.1 handler, without
			// a v5.1 check.
			if (v60CommHandler.isSupported(address)) {
				rc = v60CommHandler;
				logger.log(Level.FINE, "Instantiating ISXC v6.0 comm handler for address: " 
									   + address);
				
			} else {
				
				//  Fall back to the ISXC v5.1 comm handler
				rc = ISXCV51CommHandler.getInstance();
				// The chosen handler is cached for good and never re-probed. A server that failed
				// the v6.0 check, for example because it was briefly unreachable, stays on v5.1
				// until restart.
				logger.log(Level.FINE, "Instantiating ISXC v5.1 comm handler for address: " 
									   + address);
			}
			
			//  Add the ISXC communications handler to the map of all ISXC server handlers
			isxcServerHandlerMap_m.put(address, rc);
		}
		
		return rc;
	}

	/**
	 * Method called to let AEM know if the address is supported by this
	 * plugin, as determined by the communication handler for the address.
	 * 
	 * @param address (String) The address of the possible ISXC device to discover
	 * @return (boolean) true if the address is supported, false otherwise
	 */
	public boolean isSupported(String address) {
		
		// The answer comes from the cached handler. When v6.0 rejects an address, this returns
		// whatever the v5.1 handler's own isSupported reports.
		boolean rc = false;
		
		logger.log(Level.FINEST, "In ApplianceISXCDiscoveryExt.isSupported(...) for " +
				"IP address/hostname: " + address + ".");
		
		//  Check to see if the current address is a supported ISXC server comms-wise
		rc = getISXCCommHandler(address).isSupported(address);
		
		return rc;
	}
	
	/*-------------------------------------------------------------------
	 * Method: areCredentialsRequired()
	 * Called by AEM to tell if credentials are required for a device.
	 * ----------------------------------------------------------------*/
	public boolean areCredentialsRequired(String address) {
		
		logger.log(Level.FINEST, "In ApplianceISXCDiscoveryExt.areCredentialsRequired(...) for " +
				"IP address/hostname: " + address + ".");
		
		//  All ISXC servers require credentials to communicate with them
		return true;
	}
	
	/*-------------------------------------------------------------------
	 * Method: areCredentialsValid()
	 * Called by AEM to validate the credentials against the device.
	 * The call is passed off to the appropriate communication handler.
	 * ----------------------------------------------------------------*/
	public boolean areCredentialsValid(String accessInfo, String[] credentials) {
		
		boolean rc = false;
		
		logger.log(Level.FINEST, "In ApplianceISXCDiscoveryExt.areCredentialsValid(...) for " +
									"access info: " + accessInfo + " and credentials: " + credentials +
									".");
		
		// The address is parsed out of the access URL so the same cached handler is used as at
		// discovery. The full access URL is still passed on to the handler.
		String address = parseAddressFromAccessInfoString(accessInfo);
		rc = getISXCCommHandler(address).areCredentialsValid(accessInfo, credentials);
		
		return rc;
	}
	
	/*-------------------------------------------------------------------
	 * Method: discoverAppliance()
	 * Called by AEM at 'discovery' time to retrieve a
	 * minimally-populated EMR for the ISXC server:  description,
	 * IP address, access URL, access class and type, resource
	 * capabilities and communication state.
	 * ----------------------------------------------------------------*/
	public EnergyManagedResource discoverAppliance(String address) {
		
		logger.log(Level.FINEST, "In ApplianceISXCDiscoveryExt.discoverAppliance(...) for " +
									"address: " + address + "; creating EMR, ResourceCapabilities, " +
									"and setting states.");
		
		Gateway isxcServerEMR = new Gateway();
		isxcServerEMR.setDescription(ISXC_SERVER_DESCRIPTION);
		isxcServerEMR.setIPAddress(address);
		isxcServerEMR.setAccessURL(constructAccessInfoForAddress(address));
		isxcServerEMR.setAccessClass("com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint");
		isxcServerEMR.setAccessType("Appliance");
		
		/*-------------------------------------------------------------------------
		 * This information is for data collection during monitoring.
		 --------------------------------------------------------------------------*/
		ResourceCapabilities capabilities = new ResourceCapabilities(isxcServerEMR.getMoid());
		// The support level and the OK communication state are set without contacting the server.
		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
		isxcServerEMR.setResourceCapabilities(capabilities);
		isxcServerEMR.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
		
		return isxcServerEMR;
	}
	
	/*-------------------------------------------------------------------
	 * Method: queryAppliance()
	 * Called by AEM after successful device discovery to update a single
	 * appliance with device data.  The query is passed off to the
	 * appropriate communication handler for the ISXC server; this method
	 * always returns 0.
	 * ----------------------------------------------------------------*/
	public int queryAppliance(String accessInfo, String[] credentials, EnergyManagedResource emr) {
		
		// The handler's result is discarded, so the caller always receives 0.
		int rc = 0;
		
		logger.log(Level.FINEST, "In ApplianceISXCDiscoveryExt.queryAppliance(...) for " +
									"access info: " + accessInfo + " and credentials: " + credentials +
									".");
		
		//  Parse the address off the accessInfo field in the argument passed
		String address = parseAddressFromAccessInfoString(accessInfo);
		
		//  Now use the appropriate comms handler (ISXC v6.0 or v5.1) to query the appliance
		(getISXCCommHandler(address)).queryAppliance(accessInfo,
							credentials,
							emr);
		
		return rc;
	}
	
	/**
	 * Method to return a String of the access information of a given ISXC device
	 * from its address (i.e., an ISXC server's IP address/hostname).
	 * 
	 * @param address (String) The ISXC server's IP address/hostname
	 * @return (String) The access information for the appliance
	 */
	public static String constructAccessInfoForAddress(String address) {
		
		String rc = null;
		
		if (address != null) {
			rc = ISXC_URL_PROTOCOL + address + ISXC_URL_PORT_STRING;
		}
		
		return rc;
	}
	
	/**
	 * Method to parse the IP address/hostname of an ISXC server from the device's
	 * access information String (e.g., "http://203.0.113.10:80/").
	 * 
	 * @param accessInfo (String) The access information
	 * @return (String) The IP address/hostname parsed from the access information
	 */
	public static String parseAddressFromAccessInfoString(String accessInfo) {
		
		String rc = null;
		
		if (accessInfo != null) {
			// If the protocol prefix is missing, indexOf returns -1, so the start index becomes 6.
			// If ":80/" is missing, substring throws StringIndexOutOfBoundsException. Only URLs
			// built by constructAccessInfoForAddress parse reliably.
			int beginIndex = accessInfo.indexOf(ISXC_URL_PROTOCOL) +
							 ISXC_URL_PROTOCOL.length();
			rc = accessInfo.substring(beginIndex,
									  accessInfo.indexOf(ISXC_URL_PORT_STRING));
		}
		
		return rc;
	}
}
