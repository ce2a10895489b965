// Stand-in for the management server's discovery service API (com.ibm.usmi.services.discovery); called members only.
package com.ibm.usmi.services.discovery;

import com.ibm.sysmgmt.resource.collection.Property;

import java.io.Serializable;

/**
 * A discovery protocol with its properties (e.g. "IPv4Address" String[], credentials).
 */
public class DiscoveryProtocol implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String protocolId;
	private Property[] properties = null;

	public DiscoveryProtocol() {
		this(null);
	}

	public DiscoveryProtocol(String protocolId) {
		this.protocolId = (protocolId == null) ? getClass().getName() : protocolId;
	}

	public String getProtocolId() {
		return protocolId;
	}

	public Property[] getProperties() {
		return properties;
	}

	public void setProperties(Property[] properties) {
		this.properties = properties;
	}
}
