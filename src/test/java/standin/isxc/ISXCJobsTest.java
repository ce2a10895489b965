/*
 * Runs the ISXC appliance jobs against two ISXCServerStandIn servers, one per release, started
 * once for the class, and checks what discovery, access, query and polling store. The tests share
 * progress through the done set: upTo runs each step at most once per address and always in order,
 * so any test may run first and later tests reuse the stored gateway and children. Helpers look
 * children up by name and sensors by unique ID on the stored gateway. Polled values that may take
 * one of several readings are checked with assertOneOf.
 */
package standin.isxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.appliance.ApplianceJobs.DELTA;
import static standin.appliance.ApplianceJobs.avgPowerOut;
import static standin.appliance.ApplianceJobs.environment;
import static standin.appliance.ApplianceJobs.gateway;
import static standin.appliance.ApplianceJobs.latest;

import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.PowerData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CoolingUnit;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.aem.vendor.isxc.comm.ISXCV51CommHandler;
import com.ibm.aem.vendor.isxc.comm.ISXCV60CommHandler;
import com.ibm.aem.vendor.isxc.devicediscovery.ApplianceISXCDiscoveryExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.appliance.ApplianceJobs;

/**
 * ISXC jobs J11/J12 through the start, once against a 5.1 stand-in (127.0.0.70, data isxc-5.1.xml) and
 * once against a 6.0 one (127.0.0.71, isxc-6.0.xml): discovery, request access, query and one polling
 * round of the gateway's children. Each test runs the steps before its own once per address. Wrong
 * and right credentials are tried in both orders on addresses of their own (.72, .73).
 */
public class ISXCJobsTest {

	private static final String V51 = "127.0.0.70";
	private static final String V60 = "127.0.0.71";
	private static final String USER = "apc";
	private static final String PASSWORD = "apc";

	private static final int DISCOVERED = 1, ACCESSED = 2, QUERIED = 3, POLLED = 4;

	private static AemServerExample ex;
	private static ISXCServerStandIn isxc51;
	private static ISXCServerStandIn isxc60;
	/**
	 * A key is added only after that step's assertions pass, so a step that failed is tried again
	 * by the next test that needs it.
	 */
	private static final Set<String> done = new HashSet<String>();

	@BeforeClass
	public static void start() throws Exception {
		// The server is shared with other test classes, so everything below is looked up by this
		// class's addresses.
		ex = AemServerExample.startShared();
		isxc51 = new ISXCServerStandIn(V51, "5.1");
		isxc51.start();
		isxc60 = new ISXCServerStandIn(V60, "6.0");
		isxc60.start();
	}

	@AfterClass
	public static void stop() {
		isxc51.stop();
		isxc60.stop();
	}

	private static String url(String address) {
		return "http://" + address + ":80/";
	}

	/** Runs discovery, access, query and one polling round of the children up to the step, each once per address. */
	private static synchronized void upTo(String address, int step) throws Exception {
		// The method is synchronized on the class so tests running concurrently cannot run a step
		// twice for one address. Discovery is checked first whatever the step.
		if (!done.contains(address + DISCOVERED)) {
			ApplianceJobs.discover(ex, address);
			done.add(address + DISCOVERED);
		}
		if (step >= ACCESSED && !done.contains(address + ACCESSED)) {
			// 0 is the status these tests expect from a granted access.
			assertEquals(0, ex.requestAccess(url(address), USER, PASSWORD));
			done.add(address + ACCESSED);
		}
		if (step >= QUERIED && !done.contains(address + QUERIED)) {
			// 5 is the status these tests expect from a completed query.
			assertEquals(5, ex.query(url(address)));
			done.add(address + QUERIED);
		}
		if (step >= POLLED && !done.contains(address + POLLED)) {
			// Polls every stored child of the gateway once, and each poll must report true.
			for (AccessPoint child : gateway(ex, address).getResources()) {
				assertTrue("polled " + child.getName(), ex.getPollingEngine().poll(child));
			}
			done.add(address + POLLED);
		}
	}

	/**
	 * Children with the same name overwrite each other here, which is why query compares the map's
	 * size with the expected count.
	 */
	private static Map<String, AccessPoint> children(String address) {
		Map<String, AccessPoint> byName = new HashMap<String, AccessPoint>();
		for (AccessPoint ap : gateway(ex, address).getResources()) {
			byName.put(ap.getName(), ap);
		}
		return byName;
	}

	/**
	 * The cast to SensorNode fails for a child that holds no sensors, and a missing ID fails with
	 * an AssertionError naming the child.
	 */
	private static PhysicalSensor sensor(AccessPoint node, String uniqueID) {
		for (PhysicalSensor s : ((SensorNode) node).getSensors()) {
			if (uniqueID.equals(s.getUniqueID())) {
				return s;
			}
		}
		throw new AssertionError("no sensor " + uniqueID + " on " + node.getName());
	}

	/** The stored events about the moid with the text (alarms) or the key (sensor states). */
	private static List<EventData> events(long moid, String textOrKey) {
		List<EventData> list = new ArrayList<EventData>();
		for (EventData e : ex.getHostDBService().getEvents()) {
			// The argument is on the left of both equals calls, so an event with a null text or
			// key is simply skipped. The moid must match as well.
			if (e.getMoid() == moid && (textOrKey.equals(e.getEventText()) || textOrKey.equals(e.getEventKey()))) {
				list.add(e);
			}
		}
		return list;
	}

	/**
	 * Passes when actual is within DELTA of any expected value, e.g. 4610.0 against {4520, 4610,
	 * 4480}. With no expected values it always fails.
	 */
	private static void assertOneOf(float actual, float... expected) {
		for (float f : expected) {
			if (Math.abs(f - actual) < DELTA) {
				return;
			}
		}
		throw new AssertionError(actual + " not one of " + Arrays.toString(expected));
	}

	private void discovery(String address, Class<?> handler) throws Exception {
		upTo(address, DISCOVERED);
		Gateway gw = gateway(ex, address);
		assertNotNull(gw);
		assertEquals(url(address), gw.getAccessURL());
		assertEquals("APC InfraStruXure Server", gw.getDescription());
		assertEquals("Appliance", gw.getAccessType());
		// The handler is the one ApplianceISXCDiscoveryExt holds for the address after discovery,
		// checked by class.
		assertTrue(handler.isInstance(ApplianceISXCDiscoveryExt.getISXCCommHandler(address)));
	}

	@Test(timeout = 60000)
	public void discoveryOf51PicksTheV51Handler() throws Exception {
		discovery(V51, ISXCV51CommHandler.class);
	}

	@Test(timeout = 60000)
	public void discoveryOf60PicksTheV60Handler() throws Exception {
		discovery(V60, ISXCV60CommHandler.class);
	}

	/**
	 * The main address only needs its stored credentials checked. The tries go to a server of
	 * their own at wrongAddress so that V51 and V60 keep their state.
	 */
	private void access(String address, String wrongAddress, String release) throws Exception {
		upTo(address, ACCESSED);
		assertArrayEquals(new String[] { USER, PASSWORD }, ApplianceCredentialUtils.retrieveCredentials(url(address)));
		ISXCServerStandIn other = new ISXCServerStandIn(wrongAddress, release);
		other.start();
		try {
			ApplianceJobs.discover(ex, wrongAddress);
			// The trace runs as follows: a wrong password gives 4 and stores nothing; the right
			// one gives 0; an unknown user then gives 4 but leaves the right credentials stored;
			// the query then succeeds with them.
			assertEquals(4, ex.requestAccess(url(wrongAddress), USER, "wrong"));
			assertNull(ApplianceCredentialUtils.retrieveCredentials(url(wrongAddress)));
			assertEquals(0, ex.requestAccess(url(wrongAddress), USER, PASSWORD));
			assertEquals(4, ex.requestAccess(url(wrongAddress), "nobody", "nothing"));
			assertArrayEquals(new String[] { USER, PASSWORD }, ApplianceCredentialUtils.retrieveCredentials(url(wrongAddress)));
			assertEquals(5, ex.query(url(wrongAddress)));
		} finally {
			// Stopped in finally so the address's server ends even when an assertion fails.
			other.stop();
		}
	}

	@Test(timeout = 60000)
	public void accessTo51ChecksTheCredentials() throws Exception {
		access(V51, "127.0.0.72", "5.1");
	}

	@Test(timeout = 60000)
	public void accessTo60ChecksTheCredentials() throws Exception {
		access(V60, "127.0.0.73", "6.0");
	}

	/** Checks what both releases build alike; returns the children by name. */
	private Map<String, AccessPoint> query(String address, int count) throws Exception {
		// Every child must carry the appliance's access URL and machine type and have its own
		// stored record.
		upTo(address, QUERIED);
		Map<String, AccessPoint> children = children(address);
		assertEquals(children.keySet().toString(), count, children.size());
		for (AccessPoint child : children.values()) {
			assertEquals("APC", child.getMachineType());
			assertEquals(url(address), child.getAccessURL());
			assertNotNull(ex.getDBService().getResourceData(child.getMoid(), false));
		}
		return children;
	}

	@Test(timeout = 60000)
	public void queryOf51BuildsTheChildDevicesWithSensors() throws Exception {
		// Five children for 5.1 are checked by name below, and the count guards against a
		// duplicate name hiding one.
		Map<String, AccessPoint> children = query(V51, 5);
		Gateway gw = gateway(ex, V51);
		assertEquals("ZA0905001234", gw.getSerial());
		assertEquals("AP9475", gw.getModel());
		IPDU pdu = (IPDU) children.get("PDU Row A");
		assertEquals("51-pdu-1", pdu.getUniqueID());
		assertEquals("APC PDU", pdu.getDescription());
		assertEquals("PD0907001101", pdu.getSerial());
		assertEquals(PhysicalSensor.SensorType.TYPE_CURRENT, sensor(pdu, "51-pdu-1-neutral").getSensorType());
		assertEquals(1, pdu.getSensors().length);
		assertTrue(children.get("UPS Row A") instanceof UPS);
		assertTrue(children.get("InRow RC 1") instanceof CoolingUnit);
		MeteringUnit emu = (MeteringUnit) children.get("Environmental Monitor Rack 3");
		assertEquals(4, emu.getSensors().length);
		assertEquals(PhysicalSensor.SensorType.TYPE_DEW_POINT, sensor(emu, "51-emu-1-dewpoint").getSensorType());
		assertEquals("Dew Point", sensor(emu, "51-emu-1-dewpoint").getName());
		// the NetBotz appliance itself is left out; its sensor pod takes its place
		MeteringUnit pod = (MeteringUnit) children.get("Sensor Pod 150");
		assertEquals("APC NetBotz Sensor Pod", pod.getDescription());
		assertEquals(PhysicalSensor.SensorType.TYPE_HUMIDITY, sensor(pod, "51-pod-1-humidity").getSensorType());
		// The appliance must not be stored under its own name.
		assertNull(children.get("NetBotz Rack Appliance 1"));
	}

	@Test(timeout = 60000)
	public void queryOf60BuildsTheChildDevicesWithSensors() throws Exception {
		Map<String, AccessPoint> children = query(V60, 6);
		// two InfraStruXure devices: the one without a parent is the server
		assertEquals("ZA1001006001", gateway(ex, V60).getSerial());
		assertEquals("APC Rack PDU", children.get("Rack PDU 3A").getDescription());
		assertEquals(PhysicalSensor.SensorType.TYPE_TEMPERATURE,
				sensor(children.get("Rack PDU 3A"), "60-rpdu-1-inlet").getSensorType());
		MeteringUnit meter = (MeteringUnit) children.get("Main Meter");
		assertEquals("APC PowerLogic Power Meter", meter.getDescription());
		assertEquals(PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION, sensor(meter, "60-pm-1-kw").getSensorType());
		assertEquals(2, ((MeteringUnit) children.get("Sensor Pod 120")).getSensors().length);
		assertTrue(children.get("InRow RC 2") instanceof CoolingUnit);
		// The site entry must not appear among the children.
		assertNull(children.get("ISX Central Site 2"));
	}

	@Test(timeout = 60000)
	public void pollingOf51StoresPowerEnvironmentAndAlarms() throws Exception {
		// The query runs first so the child count is checked before polling adds data.
		query(V51, 5);
		upTo(V51, POLLED);
		Map<String, AccessPoint> children = children(V51);
		AccessPoint pdu = children.get("PDU Row A");
		// Any one of the three readings is accepted.
		assertOneOf(avgPowerOut(ex, pdu.getMoid()), 4520, 4610, 4480);
		PhysicalSensor neutral = sensor(pdu, "51-pdu-1-neutral");
		assertOneOf(neutral.getLastValue(), 12.5f, 12.8f);
		assertEquals(1, events(neutral.getMoid(), "ISXC_SENSOR_WARNING_STATE").size());
		assertEquals(1, events(pdu.getMoid(), "Neutral current above warning threshold").size());

		UPS ups = (UPS) children.get("UPS Row A");
		assertEquals(12000f, avgPowerOut(ex, ups.getMoid()), DELTA); // three output phases added up
		assertEquals(100f, ups.getBatteryLifePercent(), DELTA);
		assertEquals(25f, ups.getBatteryTemp(), DELTA); // 77 F
		assertEquals(42, ups.getBatteryTime());

		AccessPoint crac = children.get("InRow RC 1");
		assertEquals(27.5f, environment(ex, crac.getMoid()).getAmbientTemp(), DELTA);
		assertEquals(18.0f, environment(ex, crac.getMoid()).getExhaustTemp(), DELTA);
		assertEquals(45.0f, environment(ex, crac.getMoid()).getHumidityPercentage(), DELTA);

		AccessPoint emu = children.get("Environmental Monitor Rack 3");
		assertOneOf(environment(ex, sensor(emu, "51-emu-1-temp").getMoid()).getAmbientTemp(), 22.5f, 22.7f);
		// The tolerance is 0.01 rather than DELTA because the value is converted from Fahrenheit:
		// (71.6 − 32) × 5/9 = 22.0, and float rounding may miss by more than 0.001.
		assertEquals(22.0f, environment(ex, sensor(emu, "51-emu-1-exttemp").getMoid()).getAmbientTemp(), 0.01f); // 71.6 F
		assertEquals(38f, environment(ex, sensor(emu, "51-emu-1-humidity").getMoid()).getHumidityPercentage(), DELTA);
		assertEquals(7.6f, environment(ex, sensor(emu, "51-emu-1-dewpoint").getMoid()).getDewPoint(), DELTA);
	}

	@Test(timeout = 60000)
	public void pollingOf60StoresPowerEnvironmentAndAlarms() throws Exception {
		query(V60, 6);
		upTo(V60, POLLED);
		Map<String, AccessPoint> children = children(V60);
		assertOneOf(avgPowerOut(ex, children.get("PDU Row B").getMoid()), 5120, 5260, 5010);
		assertOneOf(avgPowerOut(ex, children.get("Rack PDU 3A").getMoid()), 2300, 2350);
		assertEquals(23.0f, environment(ex, sensor(children.get("Rack PDU 3A"), "60-rpdu-1-inlet").getMoid()).getAmbientTemp(), DELTA);

		UPS ups = (UPS) children.get("UPS Row B");
		assertOneOf(avgPowerOut(ex, ups.getMoid()), 18400, 18650);
		assertEquals(97f, ups.getBatteryLifePercent(), DELTA);
		assertEquals(26f, ups.getBatteryTemp(), DELTA);
		assertEquals(35, ups.getBatteryTime());

		AccessPoint crac = children.get("InRow RC 2");
		// (82.4 − 32) × 5/9 = 28.0, so the looser tolerance covers float rounding.
		assertEquals(28.0f, environment(ex, crac.getMoid()).getAmbientTemp(), 0.01f); // 82.4 F
		// (64.4 − 32) × 5/9 = 18.0.
		assertEquals(18.0f, environment(ex, crac.getMoid()).getExhaustTemp(), 0.01f); // 64.4 F
		assertEquals(47.5f, environment(ex, crac.getMoid()).getHumidityPercentage(), DELTA);

		AccessPoint meter = children.get("Main Meter");
		// A reading of 12.4 kW is stored as 12400.
		assertOneOf(avgPowerOut(ex, meter.getMoid()), 12400, 12600); // kW * 1000
		// The meter's sensor stores TYPE_AC_POWER_DATA, not the output type that avgPowerOut
		// reads, so latest is called directly.
		PowerData meterSensor = (PowerData) latest(ex, sensor(meter, "60-pm-1-kw").getMoid(),
				AbstractData.AbstractDataType.TYPE_AC_POWER_DATA);
		assertOneOf(meterSensor.getAvgPower(), 12400, 12600);

		AccessPoint pod = children.get("Sensor Pod 120");
		PhysicalSensor podTemp = sensor(pod, "60-pod-1-temp");
		assertEquals(31.0f, environment(ex, podTemp.getMoid()).getAmbientTemp(), DELTA);
		// The sensor's state is found by key on the sensor, while the alarm below is found by text
		// on the pod.
		assertEquals(1, events(podTemp.getMoid(), "ISXC_SENSOR_ERROR_STATE").size());
		assertEquals(1, events(pod.getMoid(), "Pod temperature above critical threshold").size());
		// Only checks that at least one such alarm exists, not how many.
		assertFalse(events(children.get("PDU Row B").getMoid(), "Neutral current above warning threshold").isEmpty());
	}

	/** CRITICAL, ERROR and FAILURE alarms are critical, WARNING a warning, INFORMATIONAL harmless; RESOLVED ones resolve. */
	@Test(timeout = 60000)
	public void alarmSeveritiesFollowTheMappingRule() throws Exception {
		// Both addresses are queried and polled first, because the rule rows span both releases.
		query(V51, 5);
		upTo(V51, POLLED);
		query(V60, 6);
		upTo(V60, POLLED);
		// Each row holds the address, the child's name, the alarm text, and the expected severity
		// and category.
		Object[][] rule = {
			{ V51, "PDU Row A", "Neutral current above warning threshold", EventData.Severity.WARNING, EventData.Category.ALERT },
			{ V51, "UPS Row A", "Battery module needs replacement", EventData.Severity.CRITICAL, EventData.Category.ALERT },
			{ V51, "InRow RC 1", "Air filter replaced", EventData.Severity.HARMLESS, EventData.Category.RESOLUTION },
			{ V60, "UPS Row B", "Output overload", EventData.Severity.CRITICAL, EventData.Category.ALERT },
			{ V60, "InRow RC 2", "Condensate pump failure", EventData.Severity.CRITICAL, EventData.Category.ALERT },
		};
		for (Object[] r : rule) {
			// Exactly one event must match each row's text on that child.
			List<EventData> found = events(children((String) r[0]).get(r[1]).getMoid(), (String) r[2]);
			assertEquals(r[2].toString(), 1, found.size());
			assertEquals(r[2].toString(), r[3], found.get(0).getSeverity());
			assertEquals(r[2].toString(), r[4], found.get(0).getCategory());
		}
	}
}
