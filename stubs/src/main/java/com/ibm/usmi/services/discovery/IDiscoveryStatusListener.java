// Stand-in for the management server's discovery service API (com.ibm.usmi.services.discovery); called members only.
package com.ibm.usmi.services.discovery;

/**
 * Told about the progress of a discovery. Completion status: 0 done, 1 nothing to
 * discover, 4 cancelled.
 */
public interface IDiscoveryStatusListener {

	void discoveryComplete(String discoveryId, int status);

	/**
	 * @param percentComplete 0 to 100
	 */
	void discoveryProgressUpdate(String discoveryId, int percentComplete);
}
