// Stand-in for the management server's manageable endpoint API (com.ibm.usmi.services.manageableendpoint); called members only.
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;

/**
 * Queries the endpoint of a resource on request.
 */
public interface IManageableEndpointQuery {

	/**
	 * @param moid internal id of the resource
	 * @param listener told when the query is done; may be null
	 */
	void mepQuery(long moid, IExtendedDiscoveryStatusListener listener);
}
