// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects resources by type (null for any type), by internal ids and by a query
 * string (see {@link ResourceListCriteria#setQueryString(String)}).
 */
public class ResourceFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String resourceType;
	private final String[] resourceIds;
	private final String queryString;
	private final List<Long> internalIds = new ArrayList<Long>();

	public ResourceFilter(String resourceType) {
		this(resourceType, null, null);
	}

	/**
	 * @param resourceType type of the resources; null for any type
	 * @param resourceIds ids of the resources; null for any id
	 * @param queryString condition on the properties; null for none
	 */
	public ResourceFilter(String resourceType, String[] resourceIds, String queryString) {
		this.resourceType = resourceType;
		this.resourceIds = resourceIds;
		this.queryString = queryString;
	}

	public void addInternalId(long internalId) {
		internalIds.add(Long.valueOf(internalId));
	}

	/**
	 * @return true if the resource passes every condition of this filter
	 */
	public boolean matches(ResourceInstance resource) {
		if (resource == null) {
			return false;
		}
		if (resourceType != null && !resourceType.equalsIgnoreCase(resource.getResourceType())) {
			return false;
		}
		if (resourceIds != null) {
			boolean found = false;
			for (String id : resourceIds) {
				if (id != null && id.equals(resource.getResourceId())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		if (!internalIds.isEmpty() && !internalIds.contains(Long.valueOf(resource.getResourceReference().getInternalId()))) {
			return false;
		}
		return Query.matches(queryString, resource);
	}

	public String toString() {
		return "ResourceFilter[type=" + resourceType + ", ids=" + internalIds + ", query=" + queryString + "]";
	}
}
