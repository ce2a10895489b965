package com.ibm.aem.common.dbservice;

import java.util.List;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;

/**
 * The energy-management database service: the resources found by discovery (each with a moid
 * given on first store), the data collected by polling, and events. Registered as an OSGi
 * service under this interface's name.
 */
public interface AemDBServiceI {

	/**
	 * Stores a resource with all resources below it. Resources without a moid get one; a
	 * resource stored before is replaced.
	 */
	void setResourceData(EnergyManagedResource emr) throws AEMException;

	/**
	 * Stores a resource found by discovery, and adds to the collection the management server
	 * resource for it and for its remote service access point (keyed by the access URL).
	 */
	void setResourceData(EnergyManagedResource emr, ResourceCollection collection, BasicDiscoveryModuleAttributes attributes)
			throws AEMException;

	/**
	 * @param deep whether the resources below are wanted as well; stored resources always keep them
	 * @return the resource with the moid, or null
	 */
	EnergyManagedResource getResourceData(long moid, boolean deep);

	/**
	 * @return the resource with the moid if it is of the given type, else null
	 */
	EnergyManagedResource getResourceData(long moid, EnergyManagedResource.ResourceType type, boolean deep);

	/**
	 * @return the resource with the moid if it is of the given type, else null
	 */
	EnergyManagedResource getBaseResource(long moid, EnergyManagedResource.ResourceType type);

	/**
	 * @return all stored resources of the type
	 */
	List<EnergyManagedResource> getAllResourceData(EnergyManagedResource.ResourceType type);

	/**
	 * @param usmiType the management server's resource type name (see ResourceType.getUSMItype)
	 * @return the resource with the serial number and type, or null
	 */
	EnergyManagedResource getResourceBySerialNumber(String serialNumber, String usmiType, boolean deep);

	/**
	 * @return the remote service access point stored for the access URL, or null
	 */
	ResourceInstance getRSAPbyAccessInfo(String accessInfo);

	/**
	 * Stores each collection in list order; a null list adds nothing.
	 */
	void addPollingData(List<AbstractDataCollection> pollingData);

	/**
	 * Stores one collection. Events in its data are also stored as events, and those without a
	 * moid take the collection's moid.
	 */
	void addPollingData(AbstractDataCollection pollingData);

	/**
	 * @param dataType only collections holding data of this kind; null for any
	 * @param deep whether the most recent collections of the resources below are wanted as well
	 * @return the most recent collection stored for the moid (and with deep, for each resource
	 *         below it)
	 */
	List<AbstractDataCollection> getPollingDataMostRecent(long moid, AbstractData.AbstractDataType dataType, boolean deep)
			throws AEMException;

	/**
	 * Adds an event after those stored so far; null is ignored.
	 */
	void addEventData(EventData eventData);
}
