package standin.ha7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.appliance.ApplianceJobs.DELTA;
import static standin.appliance.ApplianceJobs.children;
import static standin.appliance.ApplianceJobs.environment;
import static standin.appliance.ApplianceJobs.events;
import static standin.appliance.ApplianceJobs.sensor;

import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor.SensorType;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.appliance.ApplianceJobs;

/**
 * HA7Net jobs J1/J2 through the start against the HA7Net stand-in (data ha7.txt): discovery
 * stores a locked gateway, access with the device's user unlocks the query, which stores the hub
 * with its sensors, and one polling round stores their readings and the sensor-error event.
 */
public class HA7JobsTest {

	private static final String ADDRESS = "127.0.0.50";
	private static final String URL = "http://" + ADDRESS + ":80";

	private static AemServerExample ex;
	private static HA7StandIn device;

	@BeforeClass
	public static void start() throws Exception {
		ex = AemServerExample.startShared();
		device = HA7StandIn.fromResource(ADDRESS, "ha7.txt");
		device.start();
	}

	@AfterClass
	public static void stop() {
		device.stop();
	}

	@Test
	public void discoveryAccessQueryAndOnePollingRound() throws Exception {
		Gateway gw = ApplianceJobs.discoverGateway(ex, ADDRESS, URL, "Locked");
		// A locked gateway has no children until access is granted and the query has run.
		assertEquals(0, gw.getResources().length);

		assertEquals(0, ex.requestAccess(URL, "admin", "ha7secret"));
		// The query has to follow access; 5 is what successful queries return throughout these
		// tests.
		assertEquals(5, ex.query(URL));

		List<MeteringUnit> hubs = children(ex, ADDRESS, MeteringUnit.class);
		assertEquals(1, hubs.size());
		MeteringUnit hub = hubs.get(0);
		assertEquals("HA7 Hub", hub.getUniqueID());
		assertEquals(4, hub.getSensors().length);
		// Looked up by serial and type, because one serial here carries both a temperature and a
		// humidity sensor.
		long t28 = sensor(hub, "3B0000021C7A2F28", SensorType.TYPE_TEMPERATURE).getMoid();
		long t26 = sensor(hub, "D20000001F4E8B26", SensorType.TYPE_TEMPERATURE).getMoid();
		long h26 = sensor(hub, "D20000001F4E8B26", SensorType.TYPE_HUMIDITY).getMoid();
		long bad = sensor(hub, "7C00000225A1C428", SensorType.TYPE_TEMPERATURE).getMoid();

		assertTrue(ex.getPollingEngine().poll(hub));
		assertEquals(21.5f, environment(ex, t28).getAmbientTemp(), DELTA);
		assertEquals(23.0f, environment(ex, t26).getAmbientTemp(), DELTA);
		assertEquals(44.5f, environment(ex, h26).getHumidityPercentage(), DELTA);
		// 85 is the 1-Wire sensor's error reading: no value, one event for the hub
		assertNull(environment(ex, bad));
		assertEquals(1, events(ex, hub.getMoid(), "ONE_WIRE_SENSORS_TEMP_ERROR").size());
		// Confirms the temperatures were read through the device's POST request.
		assertTrue(device.getRequestCount("POST /1Wire/ReadTemperature.html") > 0);
	}
}
