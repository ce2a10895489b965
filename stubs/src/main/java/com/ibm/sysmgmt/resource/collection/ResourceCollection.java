// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Resource instances to be created together, each filed under a resource type.
 */
public class ResourceCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ResourceInstance> instances = new ArrayList<ResourceInstance>();

	public ResourceCollection() {
	}

	/**
	 * @param resourceType the type the instance is filed under
	 * @param instance the instance
	 */
	public synchronized void addResourceInstance(String resourceType, ResourceInstance instance) {
		instances.add(instance);
	}

	/**
	 * @return the instances in the order they were added
	 */
	public synchronized List<ResourceInstance> getResourceInstances() {
		return new ArrayList<ResourceInstance>(instances);
	}
}
