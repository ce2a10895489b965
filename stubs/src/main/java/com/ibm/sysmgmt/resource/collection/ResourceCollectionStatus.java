// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;

/**
 * Overall status code of a query or discovery.
 */
public class ResourceCollectionStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int overallStatus = 0;

	public ResourceCollectionStatus() {
	}

	public int getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(int overallStatus) {
		this.overallStatus = overallStatus;
	}

	public String toString() {
		return "ResourceCollectionStatus[" + overallStatus + "]";
	}
}
