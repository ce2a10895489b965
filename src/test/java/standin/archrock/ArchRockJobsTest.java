package standin.archrock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.appliance.ApplianceJobs.DELTA;
import static standin.appliance.ApplianceJobs.avgPowerOut;
import static standin.appliance.ApplianceJobs.children;
import static standin.appliance.ApplianceJobs.environment;
import static standin.appliance.ApplianceJobs.events;
import static standin.appliance.ApplianceJobs.sensor;

import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor.SensorType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.appliance.ApplianceJobs;

/**
 * Arch Rock PhyNet jobs J7/J8 through the start against the PhyNet stand-in (REST with Basic
 * authentication): discovery stores a locked gateway, access with the server's user lets the
 * query store the hub with the nodes' sensors and one IPDU per power node (4.0.1 and 3.X), and
 * one polling round stores the readings and the low-battery warning.
 */
public class ArchRockJobsTest {

	private static final String ADDRESS = "127.0.0.53";
	private static final String URL = "http://" + ADDRESS + ":80";
	private static final String A1 = "00173b000011a201";
	private static final String A2 = "00173b000011a202";

	private static AemServerExample ex;
	private static PhyNetStandIn device;

	@BeforeClass
	public static void start() throws Exception {
		ex = AemServerExample.startShared();
		device = PhyNetStandIn.fromResources(ADDRESS);
		device.start();
	}

	@AfterClass
	public static void stop() {
		device.stop();
	}

	@Test
	public void discoveryAccessQueryAndOnePollingRound() throws Exception {
		ApplianceJobs.discoverGateway(ex, ADDRESS, URL, "Locked");

		assertEquals(0, ex.requestAccess(URL, "phynet", "rock4me"));
		assertEquals(5, ex.query(URL));

		List<MeteringUnit> hubs = children(ex, ADDRESS, MeteringUnit.class);
		assertEquals(1, hubs.size());
		MeteringUnit hub = hubs.get(0);
		assertEquals(4, hub.getSensors().length);
		long t1 = sensor(hub, A1, SensorType.TYPE_TEMPERATURE).getMoid();
		long h1 = sensor(hub, A1, SensorType.TYPE_HUMIDITY).getMoid();
		long t2 = sensor(hub, A2, SensorType.TYPE_TEMPERATURE).getMoid();
		Map<String, IPDU> pdus = new HashMap<String, IPDU>();
		for (IPDU pdu : children(ex, ADDRESS, IPDU.class)) {
			pdus.put(pdu.getName(), pdu);
		}
		assertEquals(2, pdus.size());
		assertEquals("4.0.1", pdus.get("PDU feed A").getSoftwareVersion());
		assertEquals("3.X", pdus.get("PDU feed B").getSoftwareVersion());

		assertTrue(ex.getPollingEngine().poll(hub));
		// hundredths of degrees F, stored in C
		assertEquals(22.5f, environment(ex, t1).getAmbientTemp(), DELTA);
		assertEquals(41.5f, environment(ex, h1).getHumidityPercentage(), DELTA);
		assertEquals(24.5f, environment(ex, t2).getAmbientTemp(), DELTA);
		// node A2 reports 2550 mV: below the warning level, above the critical one
		assertEquals(1, events(ex, hub.getMoid(), "EVENT_ARCH_ROCK_NODE_VOLTAGE_WARNING").size());
		assertEquals(0, events(ex, hub.getMoid(), "EVENT_ARCH_ROCK_NODE_VOLTAGE_CRITICAL").size());

		// tenths of W per phase: 1234 + 876 + 441, and 560 + 430 + 210
		for (IPDU pdu : pdus.values()) {
			assertTrue(ex.getPollingEngine().poll(pdu));
		}
		assertEquals(2551f, avgPowerOut(ex, pdus.get("PDU feed A").getMoid()), DELTA);
		assertEquals(2551f, avgPowerOut(ex, pdus.get("PDU feed A").getSensors()[0].getMoid()), DELTA);
		assertEquals(1200f, avgPowerOut(ex, pdus.get("PDU feed B").getMoid()), DELTA);
	}

	/**
	 * A gateway that does not answer the temperature query: the query still stores the rest. A node
	 * name holding an entity reaches the parser in several chunks and is stored whole.
	 */
	@Test
	public void queryWithoutTemperatures() throws Exception {
		String address = "127.0.0.57";
		String url = "http://" + address + ":80";
		Properties settings = new Properties();
		settings.load(PhyNetStandIn.class.getResourceAsStream("phynet.properties"));
		Map<String, String> answers = new HashMap<String, String>();
		for (String name : new String[] { "metadata.get-name", "events.readLast-HumidityReadEvent", "events.readLast-MultiElectricalDemand",
				"events.readLast-ElectricalDemand1", "events.readLast-ElectricalDemand2", "events.readLast-ElectricalDemand3",
				"events.readLast-NodeStatsEvent" }) {
			try (InputStream in = PhyNetStandIn.class.getResourceAsStream(name + ".xml")) {
				answers.put(name, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		answers.put("metadata.get-name", answers.get("metadata.get-name").replace("PDU feed B", "PDU feed B &amp; C"));
		PhyNetStandIn noTemperatures = new PhyNetStandIn(address, settings, answers);
		noTemperatures.start();
		try {
			ApplianceJobs.discoverGateway(ex, address, url, "Locked");
			assertEquals(0, ex.requestAccess(url, "phynet", "rock4me"));
			assertEquals(5, ex.query(url));
			// the two humidity sensors and the two power nodes
			assertEquals(2, children(ex, address, MeteringUnit.class).get(0).getSensors().length);
			List<String> names = new ArrayList<String>();
			for (IPDU pdu : children(ex, address, IPDU.class)) {
				names.add(pdu.getName());
			}
			assertEquals(2, names.size());
			assertTrue(names.toString(), names.contains("PDU feed B & C"));
		} finally {
			noTemperatures.stop();
		}
	}
}
