// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One resource: an id, a type and named properties. Its internal id is the value
 * of its "OID" property (0 when it has none).
 */
public class ResourceInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String resourceId;
	private final String resourceType;
	private String resourceName;
	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

	/**
	 * @param resourceId id of the resource
	 * @param resourceName display name; may be null
	 * @param resourceType type of the resource
	 */
	public ResourceInstance(String resourceId, String resourceName, String resourceType) {
		this.resourceId = resourceId;
		this.resourceName = resourceName;
		this.resourceType = resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceType() {
		return resourceType;
	}

	/**
	 * @return the name given at construction, else the value of the "Name" property
	 */
	public synchronized String getResourceName() {
		if (resourceName == null) {
			Property p = properties.get("Name");
			if (p != null) {
				return p.getValue();
			}
		}
		return resourceName;
	}

	public synchronized Property getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Adds the property, replacing one of the same name.
	 * @throws ResourceCollectionException when the property or its name is null
	 */
	public synchronized void setProperty(Property property) throws ResourceCollectionException {
		if (property == null || property.getName() == null) {
			throw new ResourceCollectionException("Property without a name for resource " + resourceId);
		}
		properties.put(property.getName(), property);
	}

	synchronized List<Property> properties() {
		return new ArrayList<Property>(properties.values());
	}

	public ResourceReference getResourceReference() {
		long internalId = 0;
		Property oid = getProperty("OID");
		if (oid != null && oid.getValueObject() != null) {
			try {
				internalId = Long.parseLong(oid.getValue().trim());
			} catch (NumberFormatException e) {
				internalId = 0;
			}
		}
		return new ResourceReference(resourceType, resourceId, internalId);
	}

	public synchronized String toString() {
		return "ResourceInstance[type=" + resourceType + ", id=" + resourceId + ", name=" + resourceName + ", properties="
				+ properties.values() + "]";
	}
}
