package standin.sitescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.polling.AbstractData.AbstractDataType;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CoolingUnit;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.server.devicediscovery.sitescan.handler.EvalMessageHandler;
import com.ibm.pvcws.soap.handler.Handler;
import com.ibm.pvcws.soap.handler.HandlerDescriber;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.ServiceReference;

import standin.aem.AemServerExample;

/**
 * The SiteScan jobs through the start, against the SiteScan stand-in (one address per test, as
 * the DB is shared by the JVM): discovery, access, query, one polling round, and the alarm and
 * unit rules SiteScanHandler applies to the values; and the SOAP message handler the vendor
 * activator registers.
 */
public class SiteScanJobsTest {

	private static final String USER = "sitescan";
	private static final String PASSWORD = "evalpw";

	/**
	 * Shared with the other test classes in the JVM, which is why the helpers below filter by
	 * address.
	 */
	private static AemServerExample ex;

	@BeforeClass
	public static void startServer() throws Exception {
		ex = AemServerExample.startShared();
	}

	private static String url(String address) {
		return "http://" + address + ":80";
	}

	/**
	 * Scans every stored gateway and returns null when none has the address, so callers either
	 * assert non-null or fail on the dereference.
	 */
	private static Gateway gateway(String address) {
		for (EnergyManagedResource emr : ex.getDBService().getAllResourceData(EnergyManagedResource.ResourceType.GATEWAY)) {
			if (address.equals(((Gateway) emr).getIPAddress())) {
				return (Gateway) emr;
			}
		}
		return null;
	}

	/** The gateway's children, by name. */
	private static Map<String, AccessPoint> children(String address) {
		// A later resource with the same name replaces an earlier one, so the map can hold fewer
		// entries than the gateway has resources.
		Map<String, AccessPoint> byName = new HashMap<String, AccessPoint>();
		for (AccessPoint ap : gateway(address).getResources()) {
			byName.put(ap.getName(), ap);
		}
		return byName;
	}

	/** Discovers the stand-in at the address, gets access and queries it. */
	private static void discoverAndQuery(String address) throws Exception {
		// Only one address is discovered, so the map's first value is that address's result.
		// Access must follow discovery and come before the query, because the gateway is created
		// locked.
		assertEquals(Integer.valueOf(0), ex.discoverAppliances(address).values().iterator().next());
		assertEquals(0, ex.requestAccess(url(address), USER, PASSWORD));
		assertEquals(5, ex.query(url(address)));
	}

	private static AbstractDataCollection latest(EnergyManagedResource emr) {
		// The last entry is treated as the newest round; an empty list fails with the resource in
		// the message instead of throwing an index error.
		List<AbstractDataCollection> data = ex.getHostDBService().getPollingData(emr.getMoid());
		assertTrue("no data for " + emr, data.size() > 0);
		return data.get(data.size() - 1);
	}

	private static float power(EnergyManagedResource emr) {
		// The data of the requested type is cast directly, so a round that stored a different type
		// fails with a cast or null error.
		return ((ACPowerDataOut) latest(emr).getData(AbstractDataType.TYPE_AC_POWER_DATA_OUT)).getAvgPower().floatValue();
	}

	private static EnvironmentData environment(EnergyManagedResource emr) {
		return (EnvironmentData) latest(emr).getData(AbstractDataType.TYPE_ENVIRONMENT_DATA);
	}

	@Test(timeout = 60000)
	public void discoveryBuildsTheGateway() throws Exception {
		SiteScanStandIn siteScan = SiteScanStandIn.fromResource("127.0.0.82", "sitescan.gql");
		siteScan.start();
		try {
			assertEquals(Integer.valueOf(0), ex.discoverAppliances("127.0.0.82").values().iterator().next());
			Gateway gw = gateway("127.0.0.82");
			assertNotNull(gw);
			assertEquals(url("127.0.0.82"), gw.getAccessURL());
			assertEquals("Appliance", gw.getAccessType());
			assertEquals("Locked", gw.getAccessState());
			// Before access the gateway is locked and has no children; only the query adds them.
			assertEquals(0, gw.getResources().length);
		} finally {
			siteScan.stop();
		}
	}

	@Test(timeout = 60000)
	public void accessChecksTheCredentials() throws Exception {
		SiteScanStandIn siteScan = SiteScanStandIn.fromResource("127.0.0.83", "sitescan.gql");
		siteScan.start();
		try {
			ex.discoverAppliances("127.0.0.83");
			// A refused password leaves the gateway open to a later attempt with the right one.
			assertEquals(4, ex.requestAccess(url("127.0.0.83"), USER, "wrong"));
			assertEquals(0, ex.requestAccess(url("127.0.0.83"), USER, PASSWORD));
		} finally {
			siteScan.stop();
		}
	}

	@Test(timeout = 60000)
	public void queryBuildsTheChildren() throws Exception {
		SiteScanStandIn siteScan = SiteScanStandIn.fromResource("127.0.0.84", "sitescan.gql");
		siteScan.start();
		try {
			discoverAndQuery("127.0.0.84");
			Map<String, AccessPoint> children = children("127.0.0.84");
			assertEquals(5, children.size());

			CoolingUnit crac = (CoolingUnit) children.get("CRAC 1");
			assertEquals("C10", crac.getMachineType());
			assertEquals("crac1", crac.getUniqueID());
			assertEquals("DS-070", crac.getModel());
			assertEquals("CR-1001", crac.getSerial());
			assertEquals("PMP", children.get("PDU 1").getMachineType());
			assertTrue(children.get("UPS 1") instanceof UPS);
			assertEquals(16, ((MeteringUnit) children.get("Sensor hub 1")).getSensors().length);
			IPDU panel = (IPDU) children.get("Panel room");
			assertEquals("ldm-main", panel.getMachineType());
			assertEquals(2, panel.getSensors().length);
			for (AccessPoint ap : children.values()) {
				assertEquals(url("127.0.0.84"), ap.getAccessURL());
				assertEquals(3, ap.getTimeLastRefreshed()); // SiteScan level 3
			}
		} finally {
			siteScan.stop();
		}
	}

	/** A folder (no definition) beside a breaker panel's breakers does not stop the query. */
	@Test(timeout = 60000)
	public void queryOfAPanelWithAFolderBesideItsBreakers() throws Exception {
		String data;
		try (InputStream in = SiteScanStandIn.class.getClassLoader().getResourceAsStream(SiteScanStandIn.RESOURCE_DIR + "sitescan.gql")) {
			data = new String(in.readAllBytes(), StandardCharsets.UTF_8) + "\n/trees/geographic/#hq/#panels/#spare.display-name = Spare\n";
		}
		// Built from a Reader instead of fromResource, so the modified text is served.
		SiteScanStandIn siteScan = new SiteScanStandIn("127.0.0.88", SiteScanStandIn.HTTP_PORT, new StringReader(data));
		siteScan.start();
		try {
			discoverAndQuery("127.0.0.88");
			// The panel still has exactly its two breakers, so the folder is neither counted as a
			// breaker nor made to end the query with an error.
			assertEquals(2, ((IPDU) children("127.0.0.88").get("Panel room")).getSensors().length);
		} finally {
			siteScan.stop();
		}
	}

	@Test(timeout = 60000)
	public void pollingRoundStoresEachChildsValues() throws Exception {
		SiteScanStandIn siteScan = SiteScanStandIn.fromResource("127.0.0.85", "sitescan.gql");
		siteScan.start();
		try {
			discoverAndQuery("127.0.0.85");
			Map<String, AccessPoint> children = children("127.0.0.85");
			// One round over this gateway's resources (pollAll would also visit other tests' devices).
			for (AccessPoint ap : children.values()) {
				assertTrue(ex.getPollingEngine().poll(ap));
			}

			// 72.5 is taken as degrees F (40 and above) and stored in degrees C.
			assertEquals(22.5f, environment(children.get("CRAC 1")).getExhaustTemp().floatValue(), 0.01f);
			assertEquals(45f, environment(children.get("CRAC 1")).getHumidityPercentage().floatValue(), 0.01f);
			// kW to W
			assertEquals(12500f, power(children.get("PDU 1")), 0.01f);
			IPDU panel = (IPDU) children.get("Panel room");
			// The panel's 8200 W is its own reading and not the sum of its breakers, which would
			// be 1200 + 950 = 2150 W.
			assertEquals(8200f, power(panel), 0.01f);
			assertEquals(1200f, power(panel.getSensors()[0]), 0.01f);
			assertEquals(950f, power(panel.getSensors()[1]), 0.01f);

			// The UPS in the map was read before the round, so the stored copy is fetched again to
			// see the battery and capacity fields the poll wrote.
			UPS ups = (UPS) ex.getDBService().getResourceData(children.get("UPS 1").getMoid(), false);
			assertEquals(3000f, power(ups), 0.01f);
			assertEquals(24f, environment(ups).getAmbientTemp().floatValue(), 0.01f);
			assertEquals(98f, ups.getBatteryLifePercent(), 0.01f);
			assertEquals(25L, ups.getBatteryTime()); // 25.7 truncated
			assertEquals(6000f, ups.getTotalPowerCapacity(), 0.01f); // 3000 W at 50 %
			assertEquals(50f, ups.getRemainingPowerCapacityPercent(), 0.01f);

			// Sensor index i: temperature at bs(2i-1), humidity at bs(2i).
			for (PhysicalSensor sensor : ((MeteringUnit) children.get("Sensor hub 1")).getSensors()) {
				EnvironmentData env = environment(sensor);
				if (sensor.getSensorType() == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {
					// For example, index 3 expects 23.5 degrees ambient, while a humidity sensor
					// with index 3 expects 43 percent.
					assertEquals(20 + sensor.getIndex() + 0.5f, env.getAmbientTemp().floatValue(), 0.01f);
				} else {
					assertEquals(40f + sensor.getIndex(), env.getHumidityPercentage().floatValue(), 0.01f);
				}
			}
		} finally {
			siteScan.stop();
		}
	}

	/**
	 * Counts all stored events that match both the key and the moid, across the whole shared host
	 * DB.
	 */
	private static int events(String key, long moid) {
		int n = 0;
		for (EventData event : ex.getHostDBService().getEvents()) {
			if (key.equals(event.getEventKey()) && event.getMoid() == moid) {
				n++;
			}
		}
		return n;
	}

	@Test(timeout = 60000)
	public void alarmsRaiseEventsOnceAndClear() throws Exception {
		SiteScanStandIn siteScan = SiteScanStandIn.fromResource("127.0.0.86", "sitescan.gql");
		siteScan.start();
		try {
			discoverAndQuery("127.0.0.86");
			Map<String, AccessPoint> children = children("127.0.0.86");
			AccessPoint ups = children.get("UPS 1");
			AccessPoint crac = children.get("CRAC 1");

			// GXT2 value 6 is the overload alarm (slot 23); a Celsius reading below 40 is kept.
			siteScan.set("/#ups1/overload/present_value", "1");
			assertTrue(ex.getPollingEngine().poll(ups));
			assertEquals(1, events("EVENT_SITESCAN_OVERLOAD", ups.getMoid()));
			// The UPS stores its alarms as bits in this field, so only slot 23 set gives 1 << 23 =
			// 8388608.
			assertEquals(1 << 23, ex.getDBService().getResourceData(ups.getMoid(), false).getTimeLastReset());
			// The CRAC is polled right after the UPS, to check that this second poll neither
			// repeats the UPS event nor converts a reading below 40.
			siteScan.set("/#crac1/ret_temp/present_value", "21.0");
			assertTrue(ex.getPollingEngine().poll(crac));
			assertEquals(21f, environment(crac).getExhaustTemp().floatValue(), 0.01f);
			// The next device's poll does not carry the UPS's event again.
			assertEquals(1, events("EVENT_SITESCAN_OVERLOAD", ups.getMoid()));

			// Cleared by an exact "0": the bit goes away, and the event is not stored again.
			siteScan.set("/#ups1/overload/present_value", "0");
			assertTrue(ex.getPollingEngine().poll(ups));
			// The field returns to zero once the alarm value is exactly "0".
			assertEquals(0, ex.getDBService().getResourceData(ups.getMoid(), false).getTimeLastReset());
			assertEquals(1, events("EVENT_SITESCAN_OVERLOAD", ups.getMoid()));

			// C10 value 4 is the high-humidity alarm (slot 3).
			siteScan.set("/#crac1/high_humd/present_value", "1");
			assertTrue(ex.getPollingEngine().poll(crac));
			assertEquals(1, events("EVENT_SITESCAN_HIGH_HUMIDITY", crac.getMoid()));
			// Only the alarm that was set raises an event; the CRAC's other alarm slots stay
			// silent.
			assertEquals(0, events("EVENT_SITESCAN_LOW_TEMPERATURE", crac.getMoid()));
		} finally {
			siteScan.stop();
		}
	}

	@Test
	public void vendorActivatorRegistersTheEvalMessageHandler() throws Exception {
		// Exactly one HandlerDescriber service is registered, and its CLIENT_HANDLER_LIST property
		// names the SiteScan handler class.
		ServiceReference<?>[] refs = ex.getBundleContext().getServiceReferences(HandlerDescriber.class.getName(), null);
		assertNotNull(refs);
		assertEquals(1, refs.length);
		assertEquals("[com.ibm.aem.server.devicediscovery.sitescan.EvalMessageHandler]", String.valueOf(refs[0].getProperty("CLIENT_HANDLER_LIST")));
		// The registered service object is itself the message handler, typed both as
		// EvalMessageHandler and as the SOAP Handler.
		Object handler = ex.getBundleContext().getService(refs[0]);
		assertTrue(handler instanceof EvalMessageHandler);
		assertTrue(handler instanceof Handler);
	}
}
