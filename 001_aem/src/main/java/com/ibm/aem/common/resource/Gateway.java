package com.ibm.aem.common.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * An appliance gateway found by appliance discovery, with the access points reached through it.
 */
public class Gateway extends AccessPoint {

	private static final long serialVersionUID = 1L;

	private String IPAddress = null;
	private String advancedDiscoveryID = null;
	/**
	 * Holds access points of any kind.
	 */
	private final List<AccessPoint> resources = new ArrayList<AccessPoint>();

	public Gateway() {
		super(ResourceType.GATEWAY);
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public void setIPAddress(String IPAddress) {
		this.IPAddress = IPAddress;
	}

	/**
	 * @return id of the discovery run that found this gateway
	 */
	public String getAdvancedDiscoveryID() {
		return advancedDiscoveryID;
	}

	public void setAdvancedDiscoveryID(String advancedDiscoveryID) {
		this.advancedDiscoveryID = advancedDiscoveryID;
	}

	public synchronized void addResource(AccessPoint resource) {
		// A resource matching one already listed replaces it and takes over its moid.
		addOrReplace(resources, resource);
	}

	public synchronized AccessPoint[] getResources() {
		return resources.toArray(new AccessPoint[resources.size()]);
	}

	/**
	 * Only direct access points; their own sensors and nodes are not included.
	 */
	public EnergyManagedResource[] getChildren() {
		return getResources();
	}
}
