// Stand-in for the management server's discovery service API (com.ibm.usmi.services.discovery); called members only.
package com.ibm.usmi.services.discovery;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Describes a discovery module: its id, protocols, resource types and manageable component types.
 */
public class DiscoveryModuleDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String moduleId;
	private final DiscoveryProtocol[] protocols;
	private final String[] resourceTypes;
	private final String[] componentTypes;

	public DiscoveryModuleDefinition(String moduleId, DiscoveryProtocol[] protocols, String[] resourceTypes, String[] componentTypes) {
		this.moduleId = moduleId;
		this.protocols = protocols;
		this.resourceTypes = resourceTypes;
		this.componentTypes = componentTypes;
	}

	public String toString() {
		return "DiscoveryModuleDefinition[" + moduleId + ", protocols=" + (protocols == null ? 0 : protocols.length)
				+ ", resourceTypes=" + Arrays.toString(resourceTypes) + ", componentTypes=" + Arrays.toString(componentTypes) + "]";
	}
}
