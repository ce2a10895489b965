package com.ibm.aem.vendor.isxc.comm;

import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;

import java.util.List;

/**
 * Contract shared by the ISXC v6.0 and v5.1 communication handlers. A single instance is cached
 * per ISXC server address and reused for discovery, credential checks, queries and polling of that
 * server.
 */
public interface ISXCCommHandlerI {
	
	/**
	 * Method to identify whether or not the ISXC device is supported by this
	 * handler.
	 * 
	 * @param address (String) The IP address or hostname of the device.
	 * @return (boolean) true if the device is supported by this handler, false otherwise
	 */
	public boolean isSupported(String address);
	
	/**
	 * Method to validate the credentials of the device.
	 * 
	 * @param accessInfo (String) The access information (e.g., URL) of the device.
	 * @param credentials (String[]) The credentials (e.g., username, password) of the device.
	 * @return (boolean) true if the credentials are valid, false otherwise.
	 */
	public boolean areCredentialsValid(String accessInfo,
									   String[] credentials);
	
	/**
	 * Method to retrieve the ISXC device data.
	 * 
	 * @param accessInfo (String) The access information (e.g., URL) of the device.
	 * @param credentials (String[]) The credentials (e.g., username, password) of the device.
	 * @param emr (EnergyManagedResource) The ISXC device EMR to be updated with the queried data.
	 * @return (int) The result of the query.
	 */
	public int queryAppliance(String accessInfo,
							  String[] credentials,
							  EnergyManagedResource emr);
	
	/**
	 * Method to poll an ISXC device on the ISXC server.
	 * 
	 * @param accessPoint (AccessPoint)  The access point of the ISXC device.  Note that the
	 * 									 AccessURL is that of the ISXC server, not the device.
	 * @param timeStopDataPointValue (int) The timestamp (in seconds) to associate with the
	 * 									   polled data.
	 * @return (List<AbstractDataCollection>) A list of the polling data for the ISXC device.
	 */
	public List<AbstractDataCollection> pollISXCDevice(AccessPoint accessPoint,
												 	   int timeStopDataPointValue);
}
