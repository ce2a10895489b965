// Stand-in for the management server's resource caching service (com.ibm.sysmgmt.resource.caching); called members only.
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

/**
 * The resource caching service (RCS): the store of resources and their relationships.
 */
public interface ResourceCachingService {

	/**
	 * @param source the resource the relationships start from
	 * @param relationshipType e.g. "hosts", "accessedVia"
	 * @param targetResourceType type of the related resources; null for any type
	 * @return the related resources; empty if there are none
	 */
	ResourceInstance[] getRelatedResources(ResourceReference source, String relationshipType, String targetResourceType)
			throws ResourceCachingException;

	/**
	 * @return the resources selected by the criteria; empty if there are none
	 */
	ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;
}
