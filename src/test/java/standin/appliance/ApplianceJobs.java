package standin.appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.polling.PowerData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.SensorNode;

import java.util.ArrayList;
import java.util.List;

import standin.aem.AemServerExample;

/**
 * Look-ups the appliance job tests share: the stored gateway of an address, its children, and
 * what one polling round stored for a resource. The DB is shared by the tests of the JVM, so
 * everything is looked up by the test's own address.
 */
public final class ApplianceJobs {

	private ApplianceJobs() {
	}

	/** The stored gateway with the IP address, or null. */
	public static Gateway gateway(AemServerExample ex, String address) {
		// Scans every stored gateway; each resource of type GATEWAY is cast to Gateway, and the
		// first with the address is returned.
		for (EnergyManagedResource emr : ex.getDBService().getAllResourceData(EnergyManagedResource.ResourceType.GATEWAY)) {
			if (address.equals(((Gateway) emr).getIPAddress())) {
				return (Gateway) emr;
			}
		}
		return null;
	}

	/** The gateway's stored children of the class. */
	public static <T extends AccessPoint> List<T> children(AemServerExample ex, String address, Class<T> type) {
		Gateway gw = gateway(ex, address);
		// Fails here with the address, rather than with a NullPointerException below, when
		// discovery stored no gateway.
		assertNotNull("gateway of " + address, gw);
		List<T> list = new ArrayList<T>();
		for (AccessPoint ap : gw.getResources()) {
			if (type.isInstance(ap)) {
				// A child held by the gateway must also be stored under its own moid.
				assertNotNull("stored " + ap, ex.getDBService().getResourceData(ap.getMoid(), false));
				list.add(type.cast(ap));
			}
		}
		return list;
	}

	/** The node's sensor with the serial and type. */
	public static PhysicalSensor sensor(SensorNode node, String serial, PhysicalSensor.SensorType type) {
		for (PhysicalSensor s : node.getSensors()) {
			// One serial can carry several sensors, one per type, so both must match.
			if (serial.equals(s.getSerial()) && s.getSensorType() == type) {
				return s;
			}
		}
		throw new AssertionError("no " + type + " sensor " + serial + " on " + node);
	}

	/** The data of the type stored for the moid by the latest polling round; null if none. */
	public static AbstractData latest(AemServerExample ex, long moid, AbstractData.AbstractDataType type) {
		AbstractData found = null;
		// Keeps the last match in the order the DB returns the collections, so a later round's
		// data replaces an earlier one's.
		for (AbstractDataCollection c : ex.getHostDBService().getPollingData(moid)) {
			AbstractData d = c.getData(type);
			if (d != null) {
				found = d;
			}
		}
		return found;
	}

	public static EnvironmentData environment(AemServerExample ex, long moid) {
		return (EnvironmentData) latest(ex, moid, AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
	}

	public static float avgPowerOut(AemServerExample ex, long moid) {
		PowerData d = (PowerData) latest(ex, moid, AbstractData.AbstractDataType.TYPE_AC_POWER_DATA_OUT);
		// Checked first, so a missing round fails with the moid instead of a NullPointerException
		// on getAvgPower.
		assertNotNull("power data of moid " + moid, d);
		return d.getAvgPower().floatValue();
	}

	/** The stored events with the key for the moid. */
	public static List<EventData> events(AemServerExample ex, long moid, String key) {
		List<EventData> list = new ArrayList<EventData>();
		for (EventData e : ex.getHostDBService().getEvents()) {
			if (e.getMoid() == moid && key.equals(e.getEventKey())) {
				list.add(e);
			}
		}
		return list;
	}

	/** Discovers the address through the start and checks the discovery completed. */
	public static void discover(AemServerExample ex, String address) throws InterruptedException {
		// Only the first status is read; a run that returns no status ends with
		// NoSuchElementException.
		assertEquals(Integer.valueOf(0), ex.discoverAppliances(address).values().iterator().next());
	}

	/**
	 * Discovers the address through the start and checks the stored gateway's access URL and
	 * access state.
	 */
	public static Gateway discoverGateway(AemServerExample ex, String address, String accessURL, String accessState) throws InterruptedException {
		discover(ex, address);
		Gateway gw = gateway(ex, address);
		assertNotNull("gateway of " + address, gw);
		assertEquals(accessURL, gw.getAccessURL());
		assertEquals(accessState, gw.getAccessState());
		return gw;
	}

	/**
	 * Absolute tolerance for stored float readings.
	 */
	public static final float DELTA = 0.001f;
}
