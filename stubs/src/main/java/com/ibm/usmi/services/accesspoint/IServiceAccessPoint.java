// Stand-in for the management server's service access point API (com.ibm.usmi.services.accesspoint); called members only.
package com.ibm.usmi.services.accesspoint;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IExecutableExtension;

/**
 * A service access point (SAP): the way to reach endpoints over one protocol.
 * It is created from an extension and gets its configuration through
 * {@link IExecutableExtension#setInitializationData}.
 */
public interface IServiceAccessPoint extends IExecutableExtension {

	/** Weight type of access requests. */
	int ACCESS_WEIGHT = 10;
	/** Weight type of queries. */
	int QUERY_WEIGHT = 20;

	String getProtocol();

	/**
	 * @param weightType ACCESS_WEIGHT or QUERY_WEIGHT
	 */
	int getWeighting(int weightType);

	int getDefaultPort();

	/**
	 * @param accessInfo the endpoint, e.g. "snmp://ip:161"
	 * @param level 1 ping, 2 lite query, 3 full query
	 * @param propertyList hints in and results out
	 */
	ResourceCollectionStatus query(String accessInfo, int level, PropertyHintList propertyList);

	void query(ResourceCollectionCriteria criteria, String requestId, IExtendedDiscoveryStatusListener listener);

	int requestAccess(String accessInfo, String userId, String password, PropertyHintList propertyList);

	int revokeAccess(String accessInfo);

	List getProperties(List propertyIds, Locale locale);

	List getPropertyIDList();

	Property getProperty(String propertyId, Locale locale);
}
