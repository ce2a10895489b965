// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;

/**
 * Base of the criteria that select resources or relationships.
 */
public abstract class ResourceCollectionCriteria implements Serializable {

	private static final long serialVersionUID = 1L;
}
