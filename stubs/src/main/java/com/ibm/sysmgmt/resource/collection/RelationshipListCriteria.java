// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.util.Arrays;

/**
 * Selects relationships passing at least one of its filters.
 */
public class RelationshipListCriteria extends ResourceCollectionCriteria {

	private static final long serialVersionUID = 1L;

	private RelationshipFilter[] filters = new RelationshipFilter[0];

	public RelationshipListCriteria() {
	}

	public void setRelationshipFilters(RelationshipFilter[] filters) {
		this.filters = (filters == null) ? new RelationshipFilter[0] : filters;
	}

	/**
	 * @see RelationshipFilter#matches(RelationshipInstance, ResourceInstance, ResourceInstance)
	 */
	public boolean matches(RelationshipInstance rel, ResourceInstance sourceResource, ResourceInstance targetResource) {
		for (RelationshipFilter f : filters) {
			if (f != null && f.matches(rel, sourceResource, targetResource)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return "RelationshipListCriteria" + Arrays.toString(filters);
	}
}
