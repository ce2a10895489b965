// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;

/**
 * Status code of an operation on resources of one type.
 */
public class ResourceListStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String resourceType;
	private int status = 0;

	public ResourceListStatus(String resourceType) {
		this.resourceType = resourceType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String toString() {
		return "ResourceListStatus[" + resourceType + ", " + status + "]";
	}
}
