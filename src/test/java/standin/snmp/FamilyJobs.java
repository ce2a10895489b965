package standin.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.powerunit.PowerUnitManageableEndpoint;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.aem.AemServerExample;

/**
 * What the SNMP family tests of the Eaton, Raritan, SynapSense, Juniper and Potencia code share:
 * device stand-ins on their own loopback addresses, discovery and polling through the start, and
 * lookups of the stored resources and data.
 */
final class FamilyJobs {

	/**
	 * Static helpers only; no instances.
	 */
	private FamilyJobs() {
	}

	static String url(String address) {
		// Port 161 matches discoverSNMP below; stored() compares this exact string, so any other
		// form finds nothing.
		return "snmp://" + address + ":161";
	}

	/**
	 * Starts the stand-in with the table and discovers it with community "public". A power unit
	 * found gets its manageable endpoint on a thread of the factory: waits for it, so that a
	 * query goes through the endpoint, after its first one.
	 * @return the stand-in, to be stopped by the caller
	 */
	static SNMPDeviceStandIn discover(final AemServerExample aem, final String address, String table) throws Exception {
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource(address, table);
		// Started before discovery, which queries the device.
		device.start();
		try {
			aem.discoverSNMP("public", 161, address);
			for (ResourceType type : new ResourceType[] { ResourceType.COMM_AGENT, ResourceType.IPDU, ResourceType.UPS }) {
				for (final EnergyManagedResource emr : stored(aem, address, type)) {
					// Up to 20 s for each resource of the three types; other types are not waited
					// on.
					await("the endpoint of " + emr, 20000, new Callable<Boolean>() {
						public Boolean call() throws Exception {
							return endpoint(emr) != null;
						}
					});
				}
			}
			// An endpoint existing does not mean its first lite query has ended, so that is waited
			// for too.
			awaitLiteQuery(aem, address);
		} catch (Exception | Error e) {
			device.stop();
			throw e;
		}
		return device;
	}

	/**
	 * @return the power unit endpoint registered for the resource's resource instance, or null
	 */
	static PowerUnitManageableEndpoint endpoint(EnergyManagedResource emr) throws Exception {
		for (ResourceInstance ri : DeviceDiscoveryActivator.getResourceCachingService(false).getResources(new ResourceListCriteria("PowerUnit"))) {
			// Resource instances are matched to the resource by internal id against its moid.
			if (ri.getResourceReference().getInternalId() != emr.getMoid()) {
				continue;
			}
			for (IManageableElement element : USMSManageableElementService.getInstance().getByGUID(ri.getResourceId())) {
				// The first element of the endpoint class wins.
				if (element instanceof PowerUnitManageableEndpoint) {
					return (PowerUnitManageableEndpoint) element;
				}
			}
		}
		return null;
	}

	/**
	 * @return the stored resources of the type with the access URL of the address
	 */
	static List<EnergyManagedResource> stored(AemServerExample aem, String address, ResourceType type) {
		List<EnergyManagedResource> found = new ArrayList<EnergyManagedResource>();
		for (EnergyManagedResource emr : aem.getDBService().getAllResourceData(type)) {
			// Only access points with exactly this URL match.
			if (emr instanceof AccessPoint && url(address).equals(((AccessPoint) emr).getAccessURL())) {
				found.add(emr);
			}
		}
		return found;
	}

	/**
	 * @return the one stored resource of the type with the access URL of the address
	 */
	static <T extends EnergyManagedResource> T one(AemServerExample aem, String address, ResourceType type, Class<T> c) {
		List<EnergyManagedResource> found = stored(aem, address, type);
		// Fails when none or several are stored, naming the type and address.
		assertEquals("stored " + type + " at " + address, 1, found.size());
		return c.cast(found.get(0));
	}

	/** One polling round of the resource, through the start's polling engine. */
	static void poll(AemServerExample aem, EnergyManagedResource emr) {
		assertTrue("a polling extension took " + emr, aem.getPollingEngine().poll(emr));
	}

	/** @return the data of the class in the last collection stored for the moid */
	static <T extends AbstractData> T last(AemServerExample aem, long moid, Class<T> type) {
		List<AbstractDataCollection> data = aem.getHostDBService().getPollingData(moid);
		assertTrue("polling data for moid " + moid, data.size() > 0);
		// Only the newest collection is searched, and the first data of the class in it wins.
		for (AbstractData d : data.get(data.size() - 1).getAllData()) {
			if (type.isInstance(d)) {
				return type.cast(d);
			}
		}
		// The message lists the data that was there.
		throw new AssertionError("no " + type.getSimpleName() + " for moid " + moid + ": " + data);
	}

	static float power(AemServerExample aem, long moid) {
		return last(aem, moid, ACPowerDataOut.class).getAvgPower().floatValue();
	}

	/**
	 * Waits until the power units discovered at the address are in communication and their parts
	 * are stored: the manageable endpoint does both when its first lite query ends, and a query
	 * or poll of the test must not overlap that one.
	 */
	static void awaitLiteQuery(AemServerExample aem, String address) throws Exception {
		// Up to 60 s, checking every 10 ms; the unit list is read again on each pass, since the
		// lite query may store more units.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			List<EnergyManagedResource> units = stored(aem, address, ResourceType.IPDU);
			units.addAll(stored(aem, address, ResourceType.UPS));
			boolean done = true;
			for (EnergyManagedResource unit : units) {
				// a unit the lite query stores itself (a link tower) has no access state and is not queried
				done &= ((AccessPoint) unit).getAccessState() == null
						|| ((AccessPoint) unit).getCommunicationState() == AccessPoint.CommunicationState.COMM_STATE_OK && isStored(unit);
			}
			if (done) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the power units at " + address + " were not queried");
	}

	/** @return true when the resource and all parts below it have moids */
	private static boolean isStored(EnergyManagedResource emr) {
		// Moid 0 means not yet stored.
		if (emr.getMoid() == 0) {
			return false;
		}
		for (EnergyManagedResource child : emr.getChildren()) {
			if (!isStored(child)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Waits until the condition holds (work done on the start's own threads).
	 */
	static void await(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// A null result counts as false. The condition is checked before the deadline, so it runs
		// at least once; an exception it throws ends the wait at once.
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
