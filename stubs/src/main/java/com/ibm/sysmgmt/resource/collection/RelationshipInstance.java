// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;

/**
 * A typed relationship from a source resource to a target resource, e.g.
 * PowerUnit "accessedVia" RemoteServiceAccessPoint.
 */
public class RelationshipInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String relationshipType;
	private final ResourceReference source;
	private final ResourceReference target;

	public RelationshipInstance(String relationshipType, ResourceReference source, ResourceReference target) {
		this.relationshipType = relationshipType;
		this.source = source;
		this.target = target;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public ResourceReference getSource() {
		return source;
	}

	public ResourceReference getTarget() {
		return target;
	}

	public String toString() {
		return source + " " + relationshipType + " " + target;
	}
}
