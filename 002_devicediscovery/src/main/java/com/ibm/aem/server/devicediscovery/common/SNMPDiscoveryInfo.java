package com.ibm.aem.server.devicediscovery.common;

/**
 * This class represents the discovery information that this protocol is
 * interested in obtaining.
 */
public class SNMPDiscoveryInfo
{
	
	private String[] oidsToRequest_m = null;
	/**
	 * Default request type is 160; the setter allows only 161 as the alternative.
	 */
	private int requestType_m = 160; 
	
	
	/**
	 * Construct a protocol object without any data to request
	 */
	public SNMPDiscoveryInfo() {
	}
	
	
	/**
	 * Construct a protocol object that requests a list of OIDs
	 * @param oids The list of OIDs that should be requested
	 */
	public SNMPDiscoveryInfo(String[] oids) {
		// The array is stored as given, not copied; null means no OIDs to request.
		oidsToRequest_m = oids;
	}
	
	
	/**
	 * Construct a protocol object that requests a list of OIDs
	 * @param oids The list of OIDs that should be requested
	 * @param requestType The type of request that should be made
	 */
	public SNMPDiscoveryInfo(String[] oids, int requestType) {
		oidsToRequest_m = oids;
		this.setRequestType(requestType);
	}
	
	
	/**
	 * Get the OIDs that should be retrieved
	 * @return An array of OIDs as String objects that should be retrieved
	 */
	public String[] getDiscoveryOIDs() {
		return oidsToRequest_m;
	}

	
	/**
	 * Set the OIDs that should be retrieved
	 * @param newOIDs The array of OIDs (as String) that should be retrieved
	 */
	public void setDiscoveryOIDs(String[] newOIDs) {
		oidsToRequest_m = newOIDs;
	}
	
	
	/**
	 * Get the SNMP request type that should be used to retrieve the OIDs
	 * @return The request type, either 161 or the default 160
	 */
	public int getRequestType() {
		return requestType_m;
	}
	
	
	/**
	 * Set the request type that should be used to retrieve the OIDs.
	 * Any value other than 161 falls back to 160.
	 */
	public void setRequestType(int requestType) {
		// Any value other than 161, including 160 itself, leaves the field at 160.
		switch(requestType) {
			case 161:
				requestType_m = requestType;
				break;
			default:
				requestType_m = 160;
		}
	}
}
