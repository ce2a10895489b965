// Stand-in for the management server's resource caching service (com.ibm.sysmgmt.resource.caching); called members only.
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * In-memory resource caching service. Resources are kept by type and id;
 * listeners are told, on the calling thread, about added resources and
 * relationships and changed resources that match their criteria.
 */
public class BaseResourceCachingService implements ResourceCachingService {

	private static final Logger logger = Logger.getLogger("com.ibm.sysmgmt.resource.caching");

	/** Notify on creation only. */
	public static final int NOTIFY_ON_CREATE = 1;
	/** Notify on change only. */
	public static final int NOTIFY_ON_CHANGE = 3;
	/** Notify on every event. */
	public static final int NOTIFY_ON_ALL = 5;

	private static class Registration {
		ResourceCachingListener listener;
		ResourceCollectionCriteria criteria;
		int mode;
	}

	private final Map<String, ResourceInstance> resources = new LinkedHashMap<String, ResourceInstance>();
	private final List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();
	private final List<Registration> registrations = new ArrayList<Registration>();

	public BaseResourceCachingService() {
	}

	private static String key(String type, String id) {
		return type + "\u0000" + id;
	}

	/**
	 * Registers a listener for the resources (ResourceListCriteria) or relationships
	 * (RelationshipListCriteria) that match the criteria.
	 * @param mode NOTIFY_ON_CREATE, NOTIFY_ON_CHANGE or NOTIFY_ON_ALL
	 */
	public synchronized void registerListener(ResourceCachingListener listener, ResourceCollectionCriteria criteria, int mode)
			throws ResourceCachingException {
		if (listener == null || criteria == null) {
			throw new ResourceCachingException("A listener and criteria are required");
		}
		if (mode != NOTIFY_ON_CREATE && mode != NOTIFY_ON_CHANGE && mode != NOTIFY_ON_ALL) {
			throw new ResourceCachingException("Unknown notification mode " + mode);
		}
		Registration r = new Registration();
		r.listener = listener;
		r.criteria = criteria;
		r.mode = mode;
		registrations.add(r);
	}

	public synchronized ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException {
		if (criteria == null) {
			throw new ResourceCachingException("No criteria");
		}
		List<ResourceInstance> out = new ArrayList<ResourceInstance>();
		for (ResourceInstance ri : resources.values()) {
			if (criteria.matches(ri)) {
				out.add(ri);
			}
		}
		return out.toArray(new ResourceInstance[out.size()]);
	}

	public synchronized ResourceInstance[] getRelatedResources(ResourceReference source, String relationshipType,
			String targetResourceType) throws ResourceCachingException {
		if (source == null) {
			throw new ResourceCachingException("No source resource");
		}
		List<ResourceInstance> out = new ArrayList<ResourceInstance>();
		for (RelationshipInstance rel : relationships) {
			if (!sameResource(rel.getSource(), source)) {
				continue;
			}
			if (relationshipType != null && !relationshipType.equalsIgnoreCase(rel.getRelationshipType())) {
				continue;
			}
			ResourceInstance target = lookup(rel.getTarget());
			if (target != null && (targetResourceType == null || targetResourceType.equalsIgnoreCase(target.getResourceType()))) {
				out.add(target);
			}
		}
		return out.toArray(new ResourceInstance[out.size()]);
	}

	/**
	 * Adds resources, replacing any with the same type and id, and tells the listeners.
	 */
	public void addResources(ResourceInstance[] added) {
		List<Registration> regs;
		synchronized (this) {
			for (ResourceInstance ri : added) {
				resources.put(key(ri.getResourceType(), ri.getResourceId()), ri);
			}
			regs = new ArrayList<Registration>(registrations);
		}
		for (Registration r : regs) {
			if (r.mode == NOTIFY_ON_CHANGE || !(r.criteria instanceof ResourceListCriteria)) {
				continue;
			}
			List<ResourceInstance> match = new ArrayList<ResourceInstance>();
			for (ResourceInstance ri : added) {
				if (((ResourceListCriteria) r.criteria).matches(ri)) {
					match.add(ri);
				}
			}
			if (!match.isEmpty()) {
				notifyListener(r, match.toArray(new ResourceInstance[match.size()]), null);
			}
		}
	}

	/**
	 * Replaces a stored resource with the given one and tells the listeners.
	 * @throws ResourceCachingException when no resource of that type and id is stored
	 */
	public void changeResource(ResourceInstance changed) throws ResourceCachingException {
		ResourceInstance old;
		List<Registration> regs;
		synchronized (this) {
			String k = key(changed.getResourceType(), changed.getResourceId());
			old = resources.get(k);
			if (old == null) {
				throw new ResourceCachingException("No resource " + changed.getResourceType() + " " + changed.getResourceId());
			}
			resources.put(k, changed);
			regs = new ArrayList<Registration>(registrations);
		}
		for (Registration r : regs) {
			if (r.mode == NOTIFY_ON_CREATE || !(r.criteria instanceof ResourceListCriteria)) {
				continue;
			}
			if (((ResourceListCriteria) r.criteria).matches(changed)) {
				notifyListener(r, new ResourceInstance[] { old }, new ResourceInstance[] { changed });
			}
		}
	}

	/**
	 * Adds relationships and tells the listeners.
	 */
	public void addRelationships(RelationshipInstance[] added) {
		List<Registration> regs;
		synchronized (this) {
			for (RelationshipInstance rel : added) {
				relationships.add(rel);
			}
			regs = new ArrayList<Registration>(registrations);
		}
		for (Registration r : regs) {
			if (r.mode == NOTIFY_ON_CHANGE || !(r.criteria instanceof RelationshipListCriteria)) {
				continue;
			}
			List<RelationshipInstance> match = new ArrayList<RelationshipInstance>();
			for (RelationshipInstance rel : added) {
				ResourceInstance s;
				ResourceInstance t;
				synchronized (this) {
					s = lookup(rel.getSource());
					t = lookup(rel.getTarget());
				}
				if (((RelationshipListCriteria) r.criteria).matches(rel, s, t)) {
					match.add(rel);
				}
			}
			if (!match.isEmpty()) {
				try {
					r.listener.relationshipsAdded(match.toArray(new RelationshipInstance[match.size()]));
				} catch (RuntimeException e) {
					logger.log(Level.SEVERE, "Resource caching listener failed", e);
				}
			}
		}
	}

	private void notifyListener(Registration r, ResourceInstance[] first, ResourceInstance[] second) {
		try {
			if (second == null) {
				r.listener.resourcesAdded(first);
			} else {
				r.listener.resourcesChanged(first, second);
			}
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Resource caching listener failed", e);
		}
	}

	private ResourceInstance lookup(ResourceReference ref) {
		return (ref == null) ? null : resources.get(key(ref.getResourceType(), ref.getResourceId()));
	}

	private static boolean sameResource(ResourceReference a, ResourceReference b) {
		if (a == null || b == null) {
			return false;
		}
		return eq(a.getResourceType(), b.getResourceType()) && eq(a.getResourceId(), b.getResourceId());
	}

	private static boolean eq(String a, String b) {
		return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
	}
}
