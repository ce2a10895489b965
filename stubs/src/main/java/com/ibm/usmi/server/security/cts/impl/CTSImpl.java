// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.impl;

import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory credential trust service.
 */
public class CTSImpl implements ICTS {

	private static final CTSImpl instance = new CTSImpl();

	private static class Registry implements IAuthRegistry {
		final String id;
		final String type;
		final List<String> identityIds = new ArrayList<String>();
		final CTSImpl cts;

		Registry(CTSImpl cts, String id, String type) {
			this.cts = cts;
			this.id = id;
			this.type = type;
		}

		public String getRegistryId() {
			return id;
		}

		public List<IIdentity> getAllIdentities() {
			synchronized (cts) {
				List<IIdentity> list = new ArrayList<IIdentity>();
				for (String iid : identityIds) {
					IIdentity i = cts.identities.get(iid);
					if (i != null) {
						list.add(i);
					}
				}
				return list;
			}
		}
	}

	private static class Identity implements IIdentity {
		final String id;
		final String user;
		final ICredential credential;
		final String registryId;

		Identity(String id, String user, ICredential credential, String registryId) {
			this.id = id;
			this.user = user;
			this.credential = credential;
			this.registryId = registryId;
		}

		public String getIdentityId() {
			return id;
		}

		public String getUserPrincipal() {
			return user;
		}

		public ICredential getCredential() {
			return credential;
		}
	}

	private static class Mapping implements IMapping {
		final String id;
		final IIdentity source;
		final IIdentity target;
		final String targetService;
		final String type;

		Mapping(String id, IIdentity source, IIdentity target, String targetService, String type) {
			this.id = id;
			this.source = source;
			this.target = target;
			this.targetService = targetService;
			this.type = type;
		}

		public String getMappingId() {
			return id;
		}

		public IIdentity getSourceUserIdentity() {
			return source;
		}

		public IIdentity getTargetUserIdentity() {
			return target;
		}
	}

	private final Map<String, Registry> registries = new LinkedHashMap<String, Registry>();
	private final Map<String, IIdentity> identities = new LinkedHashMap<String, IIdentity>();
	private final Map<String, Mapping> mappings = new LinkedHashMap<String, Mapping>();
	/** target service -> registry ids */
	private final Map<String, List<String>> targets = new LinkedHashMap<String, List<String>>();
	private long nextId = 1;

	public CTSImpl() {
	}

	/**
	 * @return the service of this process
	 */
	public static ICTS getInstance() {
		return instance;
	}

	public synchronized String addAuthRegistry(String registryId, char[] password, String registryType) throws CTSException {
		if (registryId == null || registries.containsKey(registryId)) {
			throw new CTSException("Auth registry exists or has no id: " + registryId);
		}
		registries.put(registryId, new Registry(this, registryId, registryType));
		return registryId;
	}

	public synchronized IAuthRegistry getAuthRegistry(String registryId, String registryType) throws CTSException {
		Registry r = registries.get(registryId);
		return (r != null && (registryType == null || registryType.equals(r.type))) ? r : null;
	}

	public synchronized IAuthRegistry getAuthRegistryById(String registryId) throws CTSException {
		return registries.get(registryId);
	}

	public synchronized void removeAuthRegistry(String registryId) throws CTSException {
		Registry r = registries.remove(registryId);
		if (r == null) {
			throw new CTSException("No auth registry " + registryId);
		}
		for (String iid : new ArrayList<String>(r.identityIds)) {
			removeIdentity(iid);
		}
		for (List<String> ids : targets.values()) {
			ids.remove(registryId);
		}
	}

	public synchronized void associateTargetServiceToAuthRegistry(String targetService, String registryId, boolean isDefault)
			throws CTSException {
		if (!registries.containsKey(registryId)) {
			throw new CTSException("No auth registry " + registryId);
		}
		List<String> ids = targets.get(targetService);
		if (ids == null) {
			ids = new ArrayList<String>();
			targets.put(targetService, ids);
		}
		ids.remove(registryId);
		if (isDefault) {
			ids.add(0, registryId);
		} else {
			ids.add(registryId);
		}
	}

	public synchronized List<IAuthRegistry> getAllAuthRegistriesByTargetService(String targetService) throws CTSException {
		List<IAuthRegistry> list = new ArrayList<IAuthRegistry>();
		List<String> ids = targets.get(targetService);
		if (ids != null) {
			for (String id : ids) {
				list.add(registries.get(id));
			}
		}
		return list;
	}

	public synchronized String addIdentity(String userPrincipal, ICredential credential, String registryId) throws CTSException {
		Registry r = registries.get(registryId);
		if (r == null) {
			throw new CTSException("No auth registry " + registryId);
		}
		String id = "identity-" + (nextId++);
		identities.put(id, new Identity(id, userPrincipal, credential, registryId));
		r.identityIds.add(id);
		return id;
	}

	public synchronized IIdentity getIdentityById(String identityId) throws CTSException {
		return identities.get(identityId);
	}

	/**
	 * Removes the identity and the mappings that use it.
	 */
	public synchronized void removeIdentity(String identityId) throws CTSException {
		Identity i = (Identity) identities.remove(identityId);
		if (i == null) {
			throw new CTSException("No identity " + identityId);
		}
		Registry r = registries.get(i.registryId);
		if (r != null) {
			r.identityIds.remove(identityId);
		}
		for (Iterator<Mapping> it = mappings.values().iterator(); it.hasNext();) {
			Mapping m = it.next();
			if (m.source == i || m.target == i) {
				it.remove();
			}
		}
	}

	public synchronized String addMapping(IIdentity source, IIdentity target, String targetService, String mappingType)
			throws CTSException {
		if (source == null || target == null) {
			throw new CTSException("A mapping needs a source and a target identity");
		}
		String id = "mapping-" + (nextId++);
		mappings.put(id, new Mapping(id, source, target, targetService, mappingType));
		return id;
	}

	public synchronized void removeMapping(String mappingId) throws CTSException {
		if (mappings.remove(mappingId) == null) {
			throw new CTSException("No mapping " + mappingId);
		}
	}

	public synchronized IMapping getMapping(String sourcePrincipal, String targetService, int credentialType, String mappingType)
			throws CTSException {
		for (Mapping m : mappings.values()) {
			if (matches(m, sourcePrincipal, targetService, mappingType) && m.target.getCredential() != null
					&& m.target.getCredential().getCredentialType() == credentialType) {
				return m;
			}
		}
		return null;
	}

	/**
	 * @param mappingType the type; null for any type
	 * @return the mappings from the source principal to the target service
	 */
	public synchronized List<IMapping> getMapping(String sourcePrincipal, String targetService, String mappingType)
			throws CTSException {
		List<IMapping> list = new ArrayList<IMapping>();
		for (Mapping m : mappings.values()) {
			if (matches(m, sourcePrincipal, targetService, mappingType)) {
				list.add(m);
			}
		}
		return list;
	}

	private static boolean matches(Mapping m, String sourcePrincipal, String targetService, String mappingType) {
		return eq(sourcePrincipal, m.source.getUserPrincipal()) && eq(targetService, m.targetService)
				&& (mappingType == null || mappingType.equals(m.type));
	}

	private static boolean eq(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}
}
