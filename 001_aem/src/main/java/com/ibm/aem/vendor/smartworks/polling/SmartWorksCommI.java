package com.ibm.aem.vendor.smartworks.polling;

import java.util.Vector;

/**
 * The SmartWorks XML-RPC verbs the discovery extension and the polling handler use. Each returns
 * the verb's reply array, or null when the request failed.
 */
public interface SmartWorksCommI {

	/**
	 * SmartNet.Find: element 0 is the status, device records (DeviceType, ROMID) start at element 2.
	 */
	public Object[] smartNetFind(Vector deviceParentID);

	/**
	 * SmartSenseTH.Read: element 2 holds Temperature, DewPoint and TRH.
	 */
	public Object[] smartSenseTHRead(String romID);

	/**
	 * SmartWatt.Read: element 2 holds AvgWatts.
	 */
	public Object[] smartWattRead(String romID);
}
