// Stand-in for the management server's discovery service API (com.ibm.usmi.services.discovery); called members only.
package com.ibm.usmi.services.discovery;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;

/**
 * Told about the progress of a query or extended discovery.
 */
public interface IExtendedDiscoveryStatusListener {

	void discoveryComplete(String requestId, ResourceCollectionStatus status);

	void discoveryProgressUpdate(String requestId, ResourceCollectionStatus status);
}
