// Stand-in for the management server's manageable endpoint kernel (com.ibm.usmi.kernel.manageableendpoint); called members only.
package com.ibm.usmi.kernel.manageableendpoint;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the manageable endpoints (MEPs) reached through service access points.
 * The MEP's state lives in the properties of its resource instance ("AccessState",
 * "CommunicationState", ...). A query goes to the service access point of the first
 * remote service access point (RSAP) of the resource whose AccessType has one, with
 * the RSAP's AccessInfo and the MEP's hint list; the MEP then updates itself from
 * the hints and the listener gets the status.
 */
public abstract class DefaultSAPManageableEndpoint implements IManageableElement {

	private static final Logger mepLogger = Logger.getLogger("com.ibm.usmi.kernel.manageableendpoint");

	/** Internal id of the resource. */
	protected long oid = 0;

	private final ResourceInstance resourceInstance;
	private final String[] imageURLs;
	private final String resourceBundleLocation;
	private final IManageableEndpointFactory factory;
	private volatile boolean encryptionEnabled = false;

	public DefaultSAPManageableEndpoint(ResourceInstance resourceInstance, String[] imageURLs, String resourceBundleLocation,
			IManageableEndpointFactory factory) {
		this.resourceInstance = resourceInstance;
		this.imageURLs = imageURLs;
		this.resourceBundleLocation = resourceBundleLocation;
		this.factory = factory;
		if (resourceInstance != null) {
			oid = resourceInstance.getResourceReference().getInternalId();
		}
	}

	/**
	 * @return the hints handed to the service access point on a query
	 */
	public abstract PropertyHintList getPropertyHintListForQuery();

	/**
	 * Updates the MEP after a query, from the hint lists the service access point filled in.
	 */
	public abstract void updateAfterQuery(ArrayList<PropertyHintList> propertyLists);

	/**
	 * @return the listener that knows the service access points
	 */
	public abstract ServiceAccessPointRegistryListener getServiceAccessPointRegistryListener();

	/**
	 * @return the pool queries run on; null to run them on the calling thread
	 */
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return null;
	}

	public ResourceInstance getResourceInstance() {
		return resourceInstance;
	}

	public String getGUID() {
		return (resourceInstance == null) ? null : resourceInstance.getResourceId();
	}

	public String getName() {
		return (resourceInstance == null) ? null : resourceInstance.getResourceName();
	}

	public String getAccessState() {
		Property p = getProperty("AccessState", Locale.getDefault());
		return (p == null) ? null : p.getValue();
	}

	public void setAccessState(String state) {
		putProperty(new Property("AccessState", state, 1));
	}

	public void setCommunicationState(int state) {
		putProperty(new Property("CommunicationState", Integer.valueOf(state), 10));
	}

	private void putProperty(Property p) {
		try {
			setProperty(p);
		} catch (ResourceCollectionException e) {
			mepLogger.log(Level.SEVERE, "Could not set " + p.getName() + " of " + getName(), e);
		}
	}

	public boolean isEncryptionEnabled() {
		return encryptionEnabled;
	}

	public void setEncryptionEnabled(boolean enabled) {
		encryptionEnabled = enabled;
	}

	/**
	 * @return the property of the resource; null if it has none
	 */
	public Property getProperty(String propertyId, Locale locale) {
		return (resourceInstance == null) ? null : resourceInstance.getProperty(propertyId);
	}

	public void setProperty(Property property) throws ResourceCollectionException {
		if (resourceInstance == null) {
			throw new ResourceCollectionException("MEP has no resource instance");
		}
		resourceInstance.setProperty(property);
	}

	/**
	 * Sets the property; with persist TRUE the resource is also changed in the resource caching service.
	 */
	public void setPropertyData(Property property, Boolean persist) throws ResourceCollectionException {
		setProperty(property);
		if (Boolean.TRUE.equals(persist)) {
			try {
				changeResource(resourceInstance);
			} catch (ResourceCachingException e) {
				throw new ResourceCollectionException("Could not store property " + property.getName(), e);
			}
		}
	}

	/**
	 * Sets the qualifiers (localized display names) of the properties; this stand-in
	 * keeps no qualifiers, it only checks the properties.
	 * @throws ResourceCollectionException when a property is null or has no name
	 */
	public void setPropertyQualifiers(Property[] properties, Locale locale) throws ResourceCollectionException {
		if (properties == null) {
			throw new ResourceCollectionException("No properties to qualify");
		}
		for (Property p : properties) {
			if (p == null || p.getName() == null) {
				throw new ResourceCollectionException("Property without a name for " + getName());
			}
		}
	}

	/**
	 * Stores the changed resource in the resource caching service of the factory.
	 * @throws ResourceCachingException when there is no such service or it does not hold the resource
	 */
	public void changeResource(ResourceInstance resource) throws ResourceCollectionException, ResourceCachingException {
		if (resource == null) {
			throw new ResourceCollectionException("No resource instance to change");
		}
		ResourceCachingService rcs = cachingService();
		if (!(rcs instanceof BaseResourceCachingService)) {
			throw new ResourceCachingException("No resource caching service to change " + resource.getResourceId());
		}
		((BaseResourceCachingService) rcs).changeResource(resource);
	}

	/**
	 * Unregisters the MEP.
	 */
	public void delete() {
		USMSManageableElementService.getInstance().unregisterElement(this);
	}

	/**
	 * @return the RSAPs the resource is "accessedVia"; null if there are none or they cannot be read
	 */
	public List<ResourceInstance> getServiceAccessPoints() {
		ResourceCachingService rcs = cachingService();
		if (rcs == null || resourceInstance == null) {
			return null;
		}
		try {
			ResourceInstance[] saps = rcs.getRelatedResources(resourceInstance.getResourceReference(), "accessedVia",
					"RemoteServiceAccessPoint");
			return (saps == null || saps.length == 0) ? null : Arrays.asList(saps);
		} catch (ResourceCachingException e) {
			mepLogger.log(Level.SEVERE, "Could not read the access points of " + getName(), e);
			return null;
		}
	}

	/**
	 * Queries the endpoint, on the pool of {@link #getThreadPoolExecutor()} when there is one.
	 * @param level 1 ping, 2 lite query, 3 full query
	 * @param listener told the status (3 when no service access point could be used); may be null
	 */
	public void query(final int level, final String requestId, final IExtendedDiscoveryStatusListener listener) {
		Runnable work = new Runnable() {
			public void run() {
				runQuery(level, requestId, listener);
			}
		};
		ThreadPoolExecutor pool = getThreadPoolExecutor();
		if (pool != null) {
			pool.execute(work);
		} else {
			work.run();
		}
	}

	private void runQuery(int level, String requestId, IExtendedDiscoveryStatusListener listener) {
		ResourceCollectionStatus status = new ResourceCollectionStatus();
		status.setOverallStatus(3);
		try {
			ServiceAccessPointRegistryListener registry = getServiceAccessPointRegistryListener();
			List<ResourceInstance> rsaps = getServiceAccessPoints();
			IServiceAccessPoint sap = null;
			String accessInfo = null;
			if (registry != null && rsaps != null) {
				for (ResourceInstance rsap : rsaps) {
					Property type = rsap.getProperty("AccessType");
					Property info = rsap.getProperty("AccessInfo");
					IServiceAccessPoint s = (type == null) ? null : registry.getServiceAccessPoint(type.getValue());
					if (s != null && info != null && info.getValue() != null) {
						sap = s;
						accessInfo = info.getValue();
						break;
					}
				}
			}
			if (sap == null) {
				mepLogger.warning("No service access point to query " + getName());
			} else {
				PropertyHintList hints = getPropertyHintListForQuery();
				ResourceCollectionStatus answer = sap.query(accessInfo, level, hints);
				if (answer != null) {
					status = answer;
				}
				ArrayList<PropertyHintList> lists = new ArrayList<PropertyHintList>();
				lists.add(hints);
				updateAfterQuery(lists);
			}
		} catch (RuntimeException e) {
			mepLogger.log(Level.SEVERE, "Query of " + getName() + " failed", e);
		}
		if (listener != null) {
			listener.discoveryComplete(requestId, status);
		}
	}

	private ResourceCachingService cachingService() {
		return (factory instanceof DefaultManageableEndpointFactory) ? ((DefaultManageableEndpointFactory) factory).resourceCachingService
				: null;
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + getGUID() + ", oid=" + oid + ", images=" + Arrays.toString(imageURLs)
				+ ", bundle=" + resourceBundleLocation + "]";
	}
}
