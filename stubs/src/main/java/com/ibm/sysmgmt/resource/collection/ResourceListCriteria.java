// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects resources: of one type (or any type), passing a query string, and
 * passing at least one of the added filters (when there are any).
 */
public class ResourceListCriteria extends ResourceCollectionCriteria {

	private static final long serialVersionUID = 1L;

	private final String resourceType;
	private String queryString = null;
	private final List<ResourceFilter> filters = new ArrayList<ResourceFilter>();

	public ResourceListCriteria() {
		this(null);
	}

	public ResourceListCriteria(String resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * @param queryString conditions {@code Name = value} joined by AND
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public void addResourceFilter(ResourceFilter filter) {
		filters.add(filter);
	}

	/**
	 * @return true if the resource is selected by these criteria
	 */
	public boolean matches(ResourceInstance resource) {
		if (resource == null) {
			return false;
		}
		if (resourceType != null && !resourceType.equalsIgnoreCase(resource.getResourceType())) {
			return false;
		}
		if (!Query.matches(queryString, resource)) {
			return false;
		}
		if (filters.isEmpty()) {
			return true;
		}
		for (ResourceFilter f : filters) {
			if (f != null && f.matches(resource)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return "ResourceListCriteria[type=" + resourceType + ", query=" + queryString + ", filters=" + filters + "]";
	}
}
