package standin.linkhube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.appliance.ApplianceJobs.DELTA;
import static standin.appliance.ApplianceJobs.children;
import static standin.appliance.ApplianceJobs.environment;
import static standin.appliance.ApplianceJobs.events;
import static standin.appliance.ApplianceJobs.sensor;

import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor.SensorType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.appliance.ApplianceJobs;

/**
 * LinkHub-E jobs J3/J4 through the start against the LinkHub-E stand-in (data linkhube.txt, TCP
 * port 10001 through LinkHubEClient): discovery stores an unlocked gateway, the query the hub
 * with its sensors, and one polling round their readings and the sensor-error event.
 */
public class LinkHubEJobsTest {

	private static final String ADDRESS = "127.0.0.51";
	private static final String URL = "telnet://" + ADDRESS + ":10001";

	private static AemServerExample ex;
	private static LinkHubEStandIn device;

	@BeforeClass
	public static void start() throws Exception {
		ex = AemServerExample.startShared();
		device = LinkHubEStandIn.fromResource(ADDRESS, "linkhube.txt");
		device.start();
	}

	@AfterClass
	public static void stop() {
		device.stop();
	}

	@Test
	public void discoveryQueryAndOnePollingRound() throws Exception {
		ApplianceJobs.discoverGateway(ex, ADDRESS, URL, "Unlocked");

		assertEquals(5, ex.query(URL));
		List<MeteringUnit> hubs = children(ex, ADDRESS, MeteringUnit.class);
		assertEquals(1, hubs.size());
		MeteringUnit hub = hubs.get(0);
		assertEquals("LinkHubE " + ADDRESS, hub.getName());
		assertEquals(4, hub.getSensors().length);
		long t28 = sensor(hub, "5A0000031D2E7F28", SensorType.TYPE_TEMPERATURE).getMoid();
		long t26 = sensor(hub, "9E0000011A6C3B26", SensorType.TYPE_TEMPERATURE).getMoid();
		long h26 = sensor(hub, "9E0000011A6C3B26", SensorType.TYPE_HUMIDITY).getMoid();
		long bad = sensor(hub, "410000042B9D1E28", SensorType.TYPE_TEMPERATURE).getMoid();

		assertTrue(ex.getPollingEngine().poll(hub));
		assertEquals(20.75f, environment(ex, t28).getAmbientTemp(), DELTA);
		assertEquals(24.25f, environment(ex, t26).getAmbientTemp(), DELTA);
		assertEquals(51.0f, environment(ex, h26).getHumidityPercentage(), DELTA);
		// 85 is the 1-Wire sensor's error reading: no value, one event for the hub
		assertNull(environment(ex, bad));
		assertEquals(1, events(ex, hub.getMoid(), "ONE_WIRE_SENSORS_TEMP_ERROR").size());
	}

	/** A hub that echoes each command and ends its lines with LF alone: both lines come in one read. */
	@Test
	public void discoveryOfHubWithNewlineEndings() throws Exception {
		String address = "127.0.0.58";
		try (ServerSocket hub = new ServerSocket(10001, 5, InetAddress.getByName(address))) {
			Thread answering = new Thread(() -> {
				while (!hub.isClosed()) {
					try (Socket s = hub.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							s.getOutputStream().write((line + "\nD=5A0000031D2E7F28\n").getBytes(StandardCharsets.US_ASCII));
						}
					} catch (IOException e) {
						// closed
					}
				}
			});
			answering.setDaemon(true);
			answering.start();
			ApplianceJobs.discoverGateway(ex, address, "telnet://" + address + ":10001", "Unlocked");
		}
	}
}
