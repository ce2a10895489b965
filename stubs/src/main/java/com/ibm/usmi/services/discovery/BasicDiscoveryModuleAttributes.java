// Stand-in for the management server's discovery service API (com.ibm.usmi.services.discovery); called members only.
package com.ibm.usmi.services.discovery;

import java.io.Serializable;

/**
 * What one discovery asks of one module: the module id, the selected protocols
 * (with their properties, e.g. addresses and credentials) and resource types, and
 * the id of the discovery instance.
 */
public class BasicDiscoveryModuleAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String moduleId;
	private String[] selectedResourceTypes = null;
	private DiscoveryProtocol[] selectedProtocols = null;
	private String discoveryInstanceId = null;

	public BasicDiscoveryModuleAttributes(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String[] getSelectedResourceTypes() {
		return selectedResourceTypes;
	}

	public void setSelectedResourceTypes(String[] selectedResourceTypes) {
		this.selectedResourceTypes = selectedResourceTypes;
	}

	public DiscoveryProtocol[] getSelectedProtocols() {
		return selectedProtocols;
	}

	public void setSelectedProtocols(DiscoveryProtocol[] selectedProtocols) {
		this.selectedProtocols = selectedProtocols;
	}

	/**
	 * @return the id of the discovery these attributes belong to; null before it started
	 */
	public String getDiscoveryInstanceId() {
		return discoveryInstanceId;
	}

	public void setDiscoveryInstanceId(String discoveryInstanceId) {
		this.discoveryInstanceId = discoveryInstanceId;
	}
}
