// Stand-in for the management server's resource caching service (com.ibm.sysmgmt.resource.caching); called members only.
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

/**
 * Told by the resource caching service about changes that match the criteria it was registered with.
 */
public interface ResourceCachingListener {

	void resourcesAdded(ResourceInstance[] resources);

	void resourcesChanged(ResourceInstance[] oldResources, ResourceInstance[] newResources);

	void resourcesRemoved(ResourceInstance[] resources);

	void relationshipsAdded(RelationshipInstance[] relationships);

	void relationshipsChanged(RelationshipInstance[] oldRelationships, RelationshipInstance[] newRelationships);

	void relationshipsRemoved(RelationshipInstance[] relationships);
}
