// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;

/**
 * Identifies a resource: its type, its id and its internal (numeric) id.
 */
public class ResourceReference implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String resourceType;
	private final String resourceId;
	private final long internalId;

	public ResourceReference(String resourceType, String resourceId, long internalId) {
		this.resourceType = resourceType;
		this.resourceId = resourceId;
		this.internalId = internalId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public long getInternalId() {
		return internalId;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ResourceReference)) {
			return false;
		}
		ResourceReference r = (ResourceReference) o;
		return internalId == r.internalId && eq(resourceType, r.resourceType) && eq(resourceId, r.resourceId);
	}

	private static boolean eq(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	public int hashCode() {
		return (int) (internalId ^ (internalId >>> 32)) + ((resourceId == null) ? 0 : resourceId.hashCode());
	}

	public String toString() {
		return resourceType + ":" + resourceId + "#" + internalId;
	}
}
