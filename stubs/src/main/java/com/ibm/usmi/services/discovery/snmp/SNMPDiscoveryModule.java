// Stand-in for the management server's SNMP discovery module (com.ibm.usmi.services.discovery.snmp); called members only, its own discovery work done for real.
package com.ibm.usmi.services.discovery.snmp;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionSerializer;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.UnicastThreadPool;
import com.ibm.sysmgmt.utils.UnicastThreadPoolListener;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.DiscoveryModuleDefinition;
import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.IDiscoveryModule;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the SNMP discovery modules. A discovery takes the addresses (given, or
 * from the selected protocols' "IPv4Address" property) and the credentials of the
 * selected protocols, and runs the subclass's thread pool, which discovers each
 * address with a {@link SNMPDiscoveryQueueElement}. The listener gets the progress
 * in percent of addresses done and then the completion status: 0 done, 1 no
 * addresses, 4 cancelled.
 */
public abstract class SNMPDiscoveryModule implements IDiscoveryModule {

	private static final Logger moduleLogger = Logger.getLogger("com.ibm.usmi.services.discovery.snmp");
	private static final AtomicLong discoveryCount = new AtomicLong();

	private final Map<String, UnicastThreadPool> runningPools = new ConcurrentHashMap<String, UnicastThreadPool>();

	public SNMPDiscoveryModule() {
	}

	public abstract String getModuleIdentifier();

	public abstract String[] getSupportedResourceTypes();

	public abstract String[] getSupportedManageableComponentTypes();

	public abstract SNMPDiscoveryProtocol[] getSupportedProtocols();

	/**
	 * @return a new pool that discovers the given addresses
	 */
	public abstract UnicastThreadPool getSNMPThreadPool(List<String> ipAddresses, UnicastThreadPoolListener listener,
			List<SNMPConfigurationData> config, BasicDiscoveryModuleAttributes attributes);

	public DiscoveryModuleDefinition getModuleDefinition() {
		return new DiscoveryModuleDefinition(getModuleIdentifier(), getSupportedProtocols(), getSupportedResourceTypes(),
				getSupportedManageableComponentTypes());
	}

	public String discover(String[] addresses, BasicDiscoveryModuleAttributes attributes, final IDiscoveryStatusListener listener) {
		final String discoveryId = getModuleIdentifier() + ":" + System.currentTimeMillis() + ":" + discoveryCount.incrementAndGet();
		if (attributes == null) {
			attributes = new BasicDiscoveryModuleAttributes(getModuleIdentifier());
		}
		if (attributes.getDiscoveryInstanceId() == null) {
			attributes.setDiscoveryInstanceId(discoveryId);
		}
		DiscoveryProtocol[] protocols = attributes.getSelectedProtocols();
		if (protocols == null || protocols.length == 0) {
			protocols = getSupportedProtocols();
		}
		if (protocols == null) {
			protocols = new DiscoveryProtocol[0];
		}

		List<String> ips = new ArrayList<String>();
		if (addresses != null) {
			ips.addAll(Arrays.asList(addresses));
		} else {
			for (DiscoveryProtocol p : protocols) {
				for (String ip : strings(property(p, "IPv4Address"))) {
					if (!ips.contains(ip)) {
						ips.add(ip);
					}
				}
			}
		}

		List<SNMPConfigurationData> config = new ArrayList<SNMPConfigurationData>();
		for (DiscoveryProtocol p : protocols) {
			SNMPDiscoveryProtocol filters = (p instanceof SNMPDiscoveryProtocol) ? (SNMPDiscoveryProtocol) p : null;
			List<String> include = null;
			List<String> exclude = null;
			if (filters != null) {
				include = filters.getIncludeOIDs();
				exclude = filters.getExcludeOIDs();
			} else {
				include = supportedIncludeOIDs();
			}
			int port = 161;
			Property portProp = property(p, "SNMPPort");
			if (portProp != null && portProp.getValue() != null) {
				try {
					port = Integer.parseInt(portProp.getValue().trim());
				} catch (NumberFormatException e) {
					moduleLogger.warning("Ignoring SNMPPort " + portProp.getValue());
				}
			}
			for (String name : new String[] { "SNMPCredentials", "SNMPv3Credentials" }) {
				for (String serialized : strings(property(p, name))) {
					try {
						ResourceInstance cred = ResourceCollectionSerializer.deserialize(serialized.getBytes(StandardCharsets.UTF_8));
						config.add(new SNMPConfigurationData(cred, port, include, exclude));
					} catch (ResourceCollectionException e) {
						moduleLogger.log(Level.WARNING, "Ignoring unreadable " + name + " of discovery " + discoveryId, e);
					}
				}
			}
		}

		if (ips.isEmpty()) {
			if (listener != null) {
				listener.discoveryComplete(discoveryId, 1);
			}
			return discoveryId;
		}
		UnicastThreadPool pool = getSNMPThreadPool(ips, new UnicastThreadPoolListener() {
			public void addressComplete(String address, int completed, int total) {
				if (listener != null) {
					listener.discoveryProgressUpdate(discoveryId, (completed * 100) / total);
				}
			}

			public void poolComplete(boolean cancelled) {
				runningPools.remove(discoveryId);
				if (listener != null) {
					listener.discoveryComplete(discoveryId, cancelled ? 4 : 0);
				}
			}
		}, config, attributes);
		runningPools.put(discoveryId, pool);
		pool.start();
		return discoveryId;
	}

	/**
	 * Stops a running discovery; addresses not started yet are skipped.
	 */
	public void cancel(String discoveryId) {
		UnicastThreadPool pool = (discoveryId == null) ? null : runningPools.get(discoveryId);
		if (pool != null) {
			pool.cancel();
		}
	}

	/**
	 * @return the include OIDs of all supported protocols; null when one of them keeps every device
	 */
	private List<String> supportedIncludeOIDs() {
		SNMPDiscoveryProtocol[] supported = getSupportedProtocols();
		if (supported == null) {
			return null;
		}
		List<String> all = new ArrayList<String>();
		for (SNMPDiscoveryProtocol p : supported) {
			List<String> include = p.getIncludeOIDs();
			if (include == null) {
				return null;
			}
			all.addAll(include);
		}
		return all;
	}

	private static Property property(DiscoveryProtocol protocol, String name) {
		Property[] props = (protocol == null) ? null : protocol.getProperties();
		if (props != null) {
			for (Property p : props) {
				if (p != null && name.equals(p.getName())) {
					return p;
				}
			}
		}
		return null;
	}

	private static List<String> strings(Property p) {
		List<String> list = new ArrayList<String>();
		Object v = (p == null) ? null : p.getValueObject();
		if (v instanceof String[]) {
			for (String s : (String[]) v) {
				if (s != null) {
					list.add(s);
				}
			}
		} else if (v instanceof String) {
			list.add((String) v);
		}
		return list;
	}
}
