// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;

/**
 * Selects relationships of one type whose source and target pass the given filters.
 */
public class RelationshipFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String relationshipType;
	private ResourceFilter source = null;
	private ResourceFilter target = null;

	public RelationshipFilter(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public void setSourceResourceFilter(ResourceFilter source) {
		this.source = source;
	}

	public void setTargetResourceFilter(ResourceFilter target) {
		this.target = target;
	}

	/**
	 * @param rel the relationship
	 * @param sourceResource its source resource (null if unknown)
	 * @param targetResource its target resource (null if unknown)
	 */
	public boolean matches(RelationshipInstance rel, ResourceInstance sourceResource, ResourceInstance targetResource) {
		if (rel == null || (relationshipType != null && !relationshipType.equalsIgnoreCase(rel.getRelationshipType()))) {
			return false;
		}
		return (source == null || source.matches(sourceResource)) && (target == null || target.matches(targetResource));
	}

	public String toString() {
		return "RelationshipFilter[" + relationshipType + ", source=" + source + ", target=" + target + "]";
	}
}
