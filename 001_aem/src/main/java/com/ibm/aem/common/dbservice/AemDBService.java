/*
 * Keeps discovered resources, polling collections and events in memory; each public method is
 * synchronized, so every use of the shared maps holds the service's lock. setResourceData first
 * looks for the stored access point that a new resource stands for. It then walks the resource
 * tree through store, which gives out moids, records each parent link and reuses the moids of old
 * children. Last, it drops the descendants that no longer appear. The discovery overload also
 * builds the management server resource and the remote service access point for an access URL,
 * which later plain stores of the owning resource refresh. Polling reads follow the parent links
 * to reach descendants.
 */
package com.ibm.aem.common.dbservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;

/**
 * In-memory database service. Resources are kept as stored, by moid, together with the moid of
 * the resource above each one; moids are given in ascending order from 1. A resource stored
 * without a moid takes over the moid of the stored resource it stands for: a top-level access
 * point with the same class, access URL and unique ID (without one, with the same index), or a
 * resource below with the same parent that is the same part (EnergyManagedResource.isSameResource).
 * A power distribution unit stored
 * without a unique ID, whose access URL, index and name are those of a stored one with a unique ID
 * (a link tower named by the outlet groups found for it), hands its outlet groups to the stored
 * one. Resources that were below a stored resource and are no longer below it when it is stored
 * again are dropped.
 */
public class AemDBService implements AemDBServiceI {

	private static final Logger logger = Logger.getLogger("com.ibm.aem.common.dbservice");

	private static final String RSAP_TYPE = "RemoteServiceAccessPoint";

	/**
	 * Holds the stored objects by moid; a LinkedHashMap, so lookups that scan it return the first
	 * match in order of first store, since storing an existing moid again keeps its place.
	 */
	private final Map<Long, EnergyManagedResource> resources = new LinkedHashMap<Long, EnergyManagedResource>();
	/**
	 * Parent moid of each stored resource, 0 for top level; kept with exactly the keys of
	 * resources, and the only record of the tree used for descendant walks.
	 */
	private final Map<Long, Long> parentOf = new HashMap<Long, Long>();
	private final Map<String, ResourceInstance> rsaps = new HashMap<String, ResourceInstance>();
	/**
	 * The moid of the resource whose discovery last built the access point for the URL; a later
	 * discovery with the same URL takes it over.
	 */
	private final Map<String, Long> rsapOwners = new HashMap<String, Long>();
	private final Map<Long, List<AbstractDataCollection>> pollingData = new HashMap<Long, List<AbstractDataCollection>>();
	private final List<EventData> events = new ArrayList<EventData>();
	/**
	 * Next moid to give out, kept above every moid stored so far by store.
	 */
	private long nextMoid = 1;

	public AemDBService() {
	}

	public synchronized void setResourceData(EnergyManagedResource emr) throws AEMException {
		if (emr == null) {
			throw new AEMException("No resource to store");
		}
		// Only a resource without a moid is matched against stored access points; one that brings
		// a moid is stored under it as is.
		if (emr.getMoid() == 0) {
			EnergyManagedResource stored = findStoredAccessPoint(emr);
			// A power distribution unit without a unique ID that matched a stored one with an ID
			// merges into it: its outlet groups are added to the stored object, and the stored
			// object, not the new one, is stored again below.
			if (stored instanceof IPDU && emr.getUniqueID() == null && stored.getUniqueID() != null) {
				for (PowerUnitOutletGroup group : ((IPDU) emr).getOutletGroups()) {
					((IPDU) stored).addOutletGroup(group);
				}
				// The caller's object also gets the moid, so the discovery overload, which keeps
				// using its own reference, builds its resource ids with the stored moid.
				emr.setMoid(stored.getMoid());
				emr = stored;
			} else if (stored != null) {
				emr.setMoid(stored.getMoid());
			}
		}
		long parentMoid = 0;
		Set<Long> before = new HashSet<Long>();
		// A known moid keeps its old parent link and supplies the old descendant set; a moid not
		// yet stored is stored at top level.
		if (emr.getMoid() != 0 && resources.containsKey(emr.getMoid())) {
			Long parent = parentOf.get(emr.getMoid());
			parentMoid = (parent == null) ? 0 : parent.longValue();
			collectDescendants(emr.getMoid(), before);
		}
		Set<Long> stored = new HashSet<Long>();
		store(emr, parentMoid, stored);
		// Whatever was below before but was not reached in this store is no longer part of the
		// tree. Example: a PDU with outlet groups 6 and 7 is stored again with only the group
		// matching 6, so 7 is removed.
		before.removeAll(stored);
		for (Long gone : before) {
			resources.remove(gone);
			parentOf.remove(gone);
		}
		// Runs before the discovery overload records its access point, so on the first discovery
		// of a URL there is no owner yet and nothing is refreshed.
		updateRSAP(emr);
		logger.log(Level.FINEST, "Stored " + emr);
	}

	public synchronized void setResourceData(EnergyManagedResource emr, ResourceCollection collection,
			BasicDiscoveryModuleAttributes attributes) throws AEMException {
		setResourceData(emr);
		// Stores the resource even when it is not an access point with a URL; only then are no
		// management server resources built.
		if (!(emr instanceof AccessPoint) || ((AccessPoint) emr).getAccessURL() == null) {
			return;
		}
		AccessPoint accessPoint = (AccessPoint) emr;
		String accessURL = accessPoint.getAccessURL();
		String usmiType = emr.getType().getUSMItype();
		try {
			// The resource id joins the management server type and the moid that the store just
			// gave, for example type:12 for moid 12.
			ResourceInstance resource = new ResourceInstance(usmiType + ":" + emr.getMoid(), emr.getName(), usmiType);
			resource.setProperty(new Property("OID", Long.valueOf(emr.getMoid())));
			resource.setProperty(new Property("AEMAccessURL", accessURL));
			if (attributes != null && attributes.getDiscoveryInstanceId() != null) {
				resource.setProperty(new Property("DiscoveryInstanceId", attributes.getDiscoveryInstanceId()));
			}
			ResourceInstance rsap = new ResourceInstance(RSAP_TYPE + ":" + accessURL, accessURL, RSAP_TYPE);
			rsap.setProperty(new Property("AccessInfo", accessURL));
			setRSAPStates(rsap, accessPoint);
			if (collection != null) {
				collection.addResourceInstance(usmiType, resource);
				collection.addResourceInstance(RSAP_TYPE, rsap);
			}
			// Kept even without a collection, so getRSAPbyAccessInfo and later refreshes work
			// either way.
			rsaps.put(accessURL, rsap);
			rsapOwners.put(accessURL, Long.valueOf(emr.getMoid()));
		} catch (ResourceCollectionException e) {
			throw new AEMException("Could not build the resources for " + accessURL, e);
		}
	}

	/**
	 * The deep flag makes no difference, because stored objects keep their children themselves.
	 */
	public synchronized EnergyManagedResource getResourceData(long moid, boolean deep) {
		return resources.get(Long.valueOf(moid));
	}

	public synchronized EnergyManagedResource getResourceData(long moid, EnergyManagedResource.ResourceType type, boolean deep) {
		EnergyManagedResource emr = resources.get(Long.valueOf(moid));
		return (emr != null && emr.getType() == type) ? emr : null;
	}

	public synchronized EnergyManagedResource getBaseResource(long moid, EnergyManagedResource.ResourceType type) {
		return getResourceData(moid, type, false);
	}

	public synchronized List<EnergyManagedResource> getAllResourceData(EnergyManagedResource.ResourceType type) {
		List<EnergyManagedResource> list = new ArrayList<EnergyManagedResource>();
		for (EnergyManagedResource emr : resources.values()) {
			if (emr.getType() == type) {
				list.add(emr);
			}
		}
		return list;
	}

	/**
	 * Returns the first match in store order; a null usmiType never matches.
	 */
	public synchronized EnergyManagedResource getResourceBySerialNumber(String serialNumber, String usmiType, boolean deep) {
		if (serialNumber == null) {
			return null;
		}
		for (EnergyManagedResource emr : resources.values()) {
			if (serialNumber.equals(emr.getSerial()) && emr.getType().getUSMItype().equals(usmiType)) {
				return emr;
			}
		}
		return null;
	}

	public synchronized ResourceInstance getRSAPbyAccessInfo(String accessInfo) {
		return rsaps.get(accessInfo);
	}

	public synchronized void addPollingData(List<AbstractDataCollection> data) {
		if (data == null) {
			return;
		}
		for (AbstractDataCollection collection : data) {
			addPollingData(collection);
		}
	}

	/**
	 * Stores a collection under its moid; events carried in its data are stored as events too,
	 * for the collection's resource unless they name one.
	 */
	public synchronized void addPollingData(AbstractDataCollection collection) {
		if (collection == null) {
			return;
		}
		// Collections are kept per moid in the order added, and none are ever removed here.
		Long moid = Long.valueOf(collection.getMoid());
		List<AbstractDataCollection> list = pollingData.get(moid);
		if (list == null) {
			list = new ArrayList<AbstractDataCollection>();
			pollingData.put(moid, list);
		}
		list.add(collection);
		for (AbstractData data : collection.getAllData()) {
			for (EventData event : data.getEvents()) {
				// An event without a moid is tied to the resource of the collection that carried
				// it.
				if (event.getMoid() == 0) {
					event.setMoid(collection.getMoid());
				}
				addEventData(event);
			}
		}
	}

	public synchronized List<AbstractDataCollection> getPollingDataMostRecent(long moid, AbstractData.AbstractDataType dataType,
			boolean deep) {
		List<Long> moids = new ArrayList<Long>();
		moids.add(Long.valueOf(moid));
		// The descendants come from the parent links, so they follow the tree as last stored and
		// after the resource itself in no set order.
		if (deep) {
			Set<Long> below = new HashSet<Long>();
			collectDescendants(moid, below);
			moids.addAll(below);
		}
		List<AbstractDataCollection> result = new ArrayList<AbstractDataCollection>();
		for (Long m : moids) {
			AbstractDataCollection latest = null;
			List<AbstractDataCollection> list = pollingData.get(m);
			if (list != null) {
				for (AbstractDataCollection collection : list) {
					// With a data type, collections lacking that kind of data are skipped, so a
					// moid may add nothing to the result.
					if (dataType != null && collection.getData(dataType) == null) {
						continue;
					}
					// With >=, a tie on stop time goes to the collection added later.
					if (latest == null || collection.getTimeStop() >= latest.getTimeStop()) {
						latest = collection;
					}
				}
			}
			if (latest != null) {
				result.add(latest);
			}
		}
		return result;
	}

	public synchronized void addEventData(EventData eventData) {
		if (eventData != null) {
			events.add(eventData);
		}
	}

	/**
	 * @return the events stored so far, oldest first
	 */
	public synchronized List<EventData> getEvents() {
		return new ArrayList<EventData>(events);
	}

	/**
	 * @return the collections stored for the moid, in the order they were added
	 */
	public synchronized List<AbstractDataCollection> getPollingData(long moid) {
		List<AbstractDataCollection> list = pollingData.get(Long.valueOf(moid));
		return (list == null) ? new ArrayList<AbstractDataCollection>() : new ArrayList<AbstractDataCollection>(list);
	}

	/**
	 * Gives moids depth first, parent before children, and adds each moid reached to stored, which
	 * setResourceData uses to find the dropped ones.
	 */
	private void store(EnergyManagedResource emr, long parentMoid, Set<Long> stored) {
		if (emr.getMoid() == 0) {
			emr.setMoid(nextMoid++);
		} else if (emr.getMoid() >= nextMoid) {
			nextMoid = emr.getMoid() + 1;
		}
		Long moid = Long.valueOf(emr.getMoid());
		resources.put(moid, emr);
		// Storing a resource under a new parent moves it, because the old link is replaced.
		parentOf.put(moid, Long.valueOf(parentMoid));
		stored.add(moid);

		if (parentMoid != 0) {
			EnergyManagedResource parent = resources.get(Long.valueOf(parentMoid));
			if (emr instanceof PhysicalSensor) {
				((PhysicalSensor) emr).setSensorNodeMoid(parentMoid);
			} else if (emr instanceof MeteringUnit && parent instanceof CommAgent) {
				((MeteringUnit) emr).setCommAgentMoid(parentMoid);
			}
		}

		EnergyManagedResource[] children = emr.getChildren();
		// The old children are read from the parent links before the new children are stored, so
		// they describe the tree as it was.
		List<EnergyManagedResource> previous = new ArrayList<EnergyManagedResource>();
		for (Map.Entry<Long, Long> entry : parentOf.entrySet()) {
			if (entry.getValue().equals(moid)) {
				previous.add(resources.get(entry.getKey()));
			}
		}
		// Moids already used in this store, or brought by a sibling, may not be handed to another
		// child, so two new children never share one old moid.
		Set<Long> taken = new HashSet<Long>(stored);
		for (EnergyManagedResource child : children) {
			if (child.getMoid() != 0) {
				taken.add(Long.valueOf(child.getMoid()));
			}
		}
		for (EnergyManagedResource child : children) {
			if (child.getMoid() != 0) {
				continue;
			}
			// A new child takes the moid of the first old child that is still free and
			// isSameResource says is the same part; otherwise store gives it a new moid.
			for (EnergyManagedResource old : previous) {
				if (old != null && !taken.contains(Long.valueOf(old.getMoid())) && old.isSameResource(child)) {
					child.setMoid(old.getMoid());
					taken.add(Long.valueOf(old.getMoid()));
					break;
				}
			}
		}
		for (EnergyManagedResource child : children) {
			store(child, emr.getMoid(), stored);
		}
	}

	/**
	 * The add guard stops the walk from visiting a moid twice, and an entry that is its own parent
	 * is skipped.
	 */
	private void collectDescendants(long moid, Set<Long> into) {
		Long key = Long.valueOf(moid);
		for (Map.Entry<Long, Long> entry : parentOf.entrySet()) {
			if (entry.getValue().equals(key) && !entry.getKey().equals(key) && into.add(entry.getKey())) {
				collectDescendants(entry.getKey().longValue(), into);
			}
		}
	}

	/**
	 * A match must be of the same class, at top level and with the same access URL. Example: a
	 * stored PDU with unique ID null and index 2 matches a new PDU with no unique ID and index 2.
	 * A PDU without an ID can also match a stored one that has an ID when its index and its
	 * non-null name are the same.
	 */
	private EnergyManagedResource findStoredAccessPoint(EnergyManagedResource emr) {
		if (!(emr instanceof AccessPoint) || ((AccessPoint) emr).getAccessURL() == null) {
			return null;
		}
		String accessURL = ((AccessPoint) emr).getAccessURL();
		for (EnergyManagedResource stored : resources.values()) {
			Long parent = parentOf.get(Long.valueOf(stored.getMoid()));
			if (stored.getClass() == emr.getClass() && (parent == null || parent.longValue() == 0)
					&& accessURL.equals(((AccessPoint) stored).getAccessURL())
					&& (stored.getUniqueID() == null ? emr.getUniqueID() == null && stored.getIndex() == emr.getIndex() : (stored.getUniqueID().equals(emr.getUniqueID())
							|| (emr.getUniqueID() == null && emr instanceof IPDU && stored.getIndex() == emr.getIndex()
									&& stored.getName() != null && stored.getName().equals(emr.getName()))))) {
				return stored;
			}
		}
		return null;
	}

	private void updateRSAP(EnergyManagedResource emr) throws AEMException {
		if (!(emr instanceof AccessPoint)) {
			return;
		}
		String accessURL = ((AccessPoint) emr).getAccessURL();
		Long owner = (accessURL == null) ? null : rsapOwners.get(accessURL);
		// Only the resource recorded as the owner of the URL refreshes the access point's states.
		if (owner == null || owner.longValue() != emr.getMoid()) {
			return;
		}
		try {
			setRSAPStates(rsaps.get(accessURL), (AccessPoint) emr);
		} catch (ResourceCollectionException e) {
			throw new AEMException("Could not update the access point of " + accessURL, e);
		}
	}

	/**
	 * A missing communication state is written as the unknown state.
	 */
	private static void setRSAPStates(ResourceInstance rsap, AccessPoint accessPoint) throws ResourceCollectionException {
		rsap.setProperty(new Property("AccessType", accessPoint.getAccessType()));
		rsap.setProperty(new Property("AccessState", accessPoint.getAccessState()));
		AccessPoint.CommunicationState state = accessPoint.getCommunicationState();
		rsap.setProperty(new Property("CommunicationState",
				Short.valueOf(state == null ? AccessPoint.CommunicationState.COMM_STATE_UNKNOWN.getShort() : state.getShort())));
	}
}
