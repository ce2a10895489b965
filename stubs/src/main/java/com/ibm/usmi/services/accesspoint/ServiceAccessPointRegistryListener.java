// Stand-in for the management server's service access point API (com.ibm.usmi.services.accesspoint); called members only.
package com.ibm.usmi.services.accesspoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the service access points of the SAP registry: it is told when one is
 * added or removed, and gives the one to use for a protocol.
 */
public class ServiceAccessPointRegistryListener {

	private final List<IServiceAccessPoint> accessPoints = new ArrayList<IServiceAccessPoint>();

	public ServiceAccessPointRegistryListener() {
	}

	public synchronized void serviceAccessPointAdded(IServiceAccessPoint sap) {
		if (sap != null && !accessPoints.contains(sap)) {
			accessPoints.add(sap);
		}
	}

	public synchronized void serviceAccessPointRemoved(IServiceAccessPoint sap) {
		accessPoints.remove(sap);
	}

	/**
	 * @param protocol the protocol (access type), compared case-insensitively
	 * @return of the access points for the protocol, the one with the highest query weight; null if there is none
	 */
	public synchronized IServiceAccessPoint getServiceAccessPoint(String protocol) {
		IServiceAccessPoint best = null;
		for (IServiceAccessPoint sap : accessPoints) {
			if (protocol != null && protocol.equalsIgnoreCase(sap.getProtocol())
					&& (best == null || sap.getWeighting(IServiceAccessPoint.QUERY_WEIGHT) > best.getWeighting(IServiceAccessPoint.QUERY_WEIGHT))) {
				best = sap;
			}
		}
		return best;
	}
}
