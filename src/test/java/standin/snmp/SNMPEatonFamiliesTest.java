package standin.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.snmp.FamilyJobs.await;
import static standin.snmp.FamilyJobs.discover;
import static standin.snmp.FamilyJobs.endpoint;
import static standin.snmp.FamilyJobs.last;
import static standin.snmp.FamilyJobs.one;
import static standin.snmp.FamilyJobs.poll;
import static standin.snmp.FamilyJobs.power;
import static standin.snmp.FamilyJobs.url;

import com.ibm.aem.common.polling.ACPowerData;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.server.devicediscovery.eaton.SNMPEatonPWSwitchedPollingExt;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

import standin.aem.AemServerExample;

/**
 * The Eaton families through the start against their SNMP device stand-ins (tables in
 * stubs/src/main/resources/standin/snmp/eaton-*.oids): discovery, the lite query that builds
 * panels, breakers, outlets and sensors, one polling round; the RPP gateway's manageable endpoint
 * query; and the ePDU of the discovery bundle, whose manageable endpoint the factory makes and
 * queries on discovery.
 */
public class SNMPEatonFamiliesTest {

	private static AemServerExample aem;

	@BeforeClass
	public static void startExample() throws Exception {
		aem = AemServerExample.startShared();
	}

	/**
	 * Fails with an AssertionError instead of returning null.
	 */
	private static SensorNode panel(CommAgent agent, String uniqueID) {
		for (SensorNode node : agent.getSensorNodes()) {
			if (uniqueID.equals(node.getUniqueID())) {
				return node;
			}
		}
		throw new AssertionError("no panel " + uniqueID);
	}

	private static PhysicalSensor sensor(SensorNode node, String uniqueID) {
		for (PhysicalSensor s : node.getSensors()) {
			if (uniqueID.equals(s.getUniqueID())) {
				return s;
			}
		}
		throw new AssertionError("no sensor " + uniqueID + " on " + node);
	}

	/**
	 * Waits until the first lite query of the gateway at the address, run by its manageable
	 * endpoint on discovery, has stored the panels and breakers.
	 * @return the stored gateway
	 */
	private static CommAgent panelsStored(String address) throws Exception {
		final long moid = one(aem, address, ResourceType.COMM_AGENT, CommAgent.class).getMoid();
		await("the panels of " + address, 20000, new Callable<Boolean>() {
			public Boolean call() {
				// Read from the store on each check, since the endpoint's lite query writes there
				// on its own thread.
				SensorNode[] panels = ((CommAgent) aem.getDBService().getResourceData(moid, true)).getSensorNodes();
				// No panels yet means keep waiting.
				boolean stored = panels.length > 0;
				for (SensorNode panel : panels) {
					// A panel counts as stored when it and its last sensor have moids; a panel
					// without sensors would throw here.
					stored &= panel.getMoid() != 0 && panel.getSensors()[panel.getSensors().length - 1].getMoid() != 0;
				}
				return stored;
			}
		});
		return (CommAgent) aem.getDBService().getResourceData(moid, true);
	}

	@Test
	public void rppGatewayPanelsAndBreakers() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.30", "eaton-rpp.oids");
		try {
			CommAgent agent = panelsStored("127.0.0.30");
			assertEquals("Eaton EMS-RPP", agent.getModel());
			assertEquals("http://127.0.0.30/", agent.getURL());
			assertEquals(ResourceCapabilities.SupportLevel.SUPPORTED, agent.getResourceCapabilities().getSupportLevel());
			assertEquals(2, agent.getSensorNodes().length);
			MeteringUnit panel1 = (MeteringUnit) panel(agent, "1");
			assertEquals(2, panel1.getSensors().length);
			assertEquals("Rack A2", sensor(panel1, "1p2b").getName());
			assertEquals("Rack B1", sensor(panel(agent, "2"), "2p1b").getName());

			poll(aem, panel1);
			assertEquals(3000f, power(aem, panel1.getMoid()), 0.01f);
			// the three phases of each breaker summed
			assertEquals(600f, power(aem, sensor(panel1, "1p1b").getMoid()), 0.01f);
			assertEquals(1500f, power(aem, sensor(panel1, "1p2b").getMoid()), 0.01f);
		} finally {
			device.stop();
		}
	}

	/**
	 * The start's query hands the gateway to its manageable endpoint query, which loads it by its
	 * moid and queries it: a breaker renamed on the device is renamed in the store.
	 */
	@Test
	public void rppMEPQueryLoadsTheGatewayByMoidAndQueriesIt() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.41", "eaton-rpp.oids");
		try {
			final CommAgent agent = panelsStored("127.0.0.41");
			assertEquals("Rack B1", sensor(panel(agent, "2"), "2p1b").getName());

			device.set("1.3.6.1.4.1.534.6.6.4.1.3.1.1.2.2.1", new OctetString("Rack B1 (storage)"));
			// 0 rather than 5: the query is handed to the endpoint and runs on another thread,
			// hence the wait.
			assertEquals("handed to the manageable endpoint query", 0, aem.query(url("127.0.0.41")));
			await("the renamed breaker", 20000, new Callable<Boolean>() {
				public Boolean call() {
					CommAgent stored = (CommAgent) aem.getDBService().getResourceData(agent.getMoid(), true);
					return "Rack B1 (storage)".equals(sensor(panel(stored, "2"), "2p1b").getName());
				}
			});
		} finally {
			device.stop();
		}
	}

	@Test
	public void powerwareMonitoredPDU() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.31", "eaton-pw-monitored.oids");
		try {
			assertEquals("query status", 5, aem.query(url("127.0.0.31")));
			IPDU pdu = one(aem, "127.0.0.31", ResourceType.IPDU, IPDU.class);
			assertEquals("PWMonitored-A", pdu.getName());
			assertEquals("1.12", pdu.getSoftwareVersion());
			assertEquals("http://127.0.0.31:80/", pdu.getURL());
			PhysicalSensor[] sensors = pdu.getSensors();
			// the transformers up to the first one not present
			assertEquals(2, sensors.length);

			poll(aem, pdu);
			assertNotEquals("first poll's start", 0, lastCollection(pdu.getMoid()).getTimeStart());
			// Read from the sensor as the query stored it, so the expected power follows the
			// device's voltage.
			float volts = sensors[0].getVoltage();
			// deciamps times volts over 10
			assertEquals(52 * volts / 10, power(aem, sensors[0].getMoid()), 0.01f);
			assertEquals(31 * volts / 10, power(aem, sensors[1].getMoid()), 0.01f);
			// 83 = 52 + 31, the two transformers' current together.
			assertEquals(83 * volts / 10, power(aem, pdu.getMoid()), 0.01f);
		} finally {
			device.stop();
		}
	}

	@Test
	public void powerwareSwitchedPDU() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.32", "eaton-pw-switched.oids");
		try {
			assertEquals("query status", 5, aem.query(url("127.0.0.32")));
			IPDU pdu = one(aem, "127.0.0.32", ResourceType.IPDU, IPDU.class);
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(3, groups.length);
			PowerUnitOutlet[] second = groups[1].getOutlets();
			assertEquals(2, second.length);
			assertEquals(3, second[0].getIndex());
			assertEquals(PowerUnitOutlet.OutletState.OFF, second[0].getOutletState());
			assertEquals(PowerUnitOutlet.OutletState.ON, second[1].getOutletState());

			// Turns the first outlet of the second group from OFF to ON, checked after the poll.
			device.set("1.3.6.1.4.1.20677.2.6.3.3.0", new Integer32(1));
			poll(aem, pdu);
			assertEquals(1700f, power(aem, pdu.getMoid()), 0.01f);
			// group load divided by the square root of 2
			assertEquals(999f, power(aem, groups[0].getMoid()), 0.01f);
			assertEquals(499f, power(aem, groups[1].getMoid()), 0.01f);
			assertEquals(200f, power(aem, groups[2].getMoid()), 0.01f);
			// -1 fails the asserts if either value is missing. The data without an ambient
			// temperature is taken as humidity; if several match, the last wins.
			float temperature = -1, humidity = -1;
			AbstractDataCollection pduData = lastCollection(pdu.getMoid());
			for (AbstractData d : pduData.getAllData()) {
				if (d instanceof EnvironmentData && ((EnvironmentData) d).getAmbientTemp() != null) {
					temperature = ((EnvironmentData) d).getAmbientTemp().floatValue();
				} else if (d instanceof EnvironmentData) {
					humidity = ((EnvironmentData) d).getHumidityPercentage().floatValue();
				}
			}
			assertEquals(23f, temperature, 0.01f);
			assertEquals(45f, humidity, 0.01f);
			// The outlet was taken from the PDU before the poll; it shows ON because the poll
			// updates the objects of the resource passed to it.
			assertEquals(PowerUnitOutlet.OutletState.ON, second[0].getOutletState());
			// switching the outlet whose status is read at row 3 sets the state at row 3
			SNMPOid set = new SNMPEatonPWSwitchedPollingExt().getSetOutletStateOID(second[0], PowerUnitOutlet.OutletState.OFF);
			// Written under a different OID from the one the status is read at, with 2 for OFF.
			assertEquals(Integer.valueOf(2), set.getVals().get("1.3.6.1.4.1.20677.2.6.2.3.0"));
		} finally {
			device.stop();
		}
	}

	private static AbstractDataCollection lastCollection(long moid) {
		List<AbstractDataCollection> data = aem.getHostDBService().getPollingData(moid);
		assertFalse("polling data for moid " + moid, data.isEmpty());
		return data.get(data.size() - 1);
	}

	@Test
	public void powerwareUPS() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.33", "eaton-ups.oids");
		try {
			assertEquals("query status", 5, aem.query(url("127.0.0.33")));
			UPS ups = one(aem, "127.0.0.33", ResourceType.UPS, UPS.class);
			assertEquals("Powerware 9130", ups.getModel());
			assertEquals("02.14", ups.getSoftwareVersion());
			PhysicalSensor[] sensors = ups.getSensors();
			assertEquals(2, sensors.length);

			poll(aem, ups);
			for (PhysicalSensor sensor : sensors) {
				// 1100 + 800 = 1900, the UPS total below.
				assertEquals(sensor.getIndex() == 0 ? 1100f : 800f, power(aem, sensor.getMoid()), 0.01f);
			}
			assertEquals(1900f, power(aem, ups.getMoid()), 0.01f);
			// input: 5.7 A x 230 V + 4.3 A x 230 V
			assertEquals(2300f, last(aem, ups.getMoid(), ACPowerData.class).getAvgPower().floatValue(), 0.1f);
			assertEquals(24f, last(aem, ups.getMoid(), EnvironmentData.class).getAmbientTemp().floatValue(), 0.01f);
			assertEquals(97f, ups.getBatteryLifePercent(), 0.01f);
		} finally {
			device.stop();
		}
	}

	/**
	 * The discovery bundle's own ePDU extension: discovery stores the PDU, the manageable endpoint
	 * factory makes its endpoint, registers it with the element service and runs its first query,
	 * which builds the outlet groups and probe sensors.
	 */
	@Test
	public void ePDUGetsItsEndpointAndFirstQueryOnDiscovery() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.34", "eaton-epdu.oids");
		try {
			final long moid = one(aem, "127.0.0.34", ResourceType.IPDU, IPDU.class).getMoid();
			// The endpoint's first query runs on discovery, not on a query of the test, so it is
			// waited for.
			await("the first query of the endpoint", 20000, new Callable<Boolean>() {
				public Boolean call() {
					IPDU stored = (IPDU) aem.getDBService().getResourceData(moid, true);
					// Waits until groups are stored (first group has a moid) and the probe sensors
					// exist.
					return stored.getOutletGroups().length > 0 && stored.getOutletGroups()[0].getMoid() != 0 && stored.getSensors().length > 0;
				}
			});
			IPDU pdu = (IPDU) aem.getDBService().getResourceData(moid, true);
			assertNotNull("endpoint registered", endpoint(pdu));
			assertEquals("39M2816", pdu.getModel());
			// Compared exactly: this extension stores no trailing slash, unlike the RPP and
			// Powerware URLs.
			assertEquals("http://127.0.0.34:80", pdu.getURL());
			// model SP4 C13: six groups of two outlets, a humidity and a temperature probe
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(6, groups.length);
			assertEquals("J3", groups[1].getOutlets()[0].getUniqueID());
			assertEquals(2, pdu.getSensors().length);
			assertTrue(pdu.getResourceCapabilities().isPowerMeteringCapable());
		} finally {
			device.stop();
		}
	}

	/**
	 * Two ePDUs of the same model, queried one after the other; the second leaves its HTTP server
	 * and probe OIDs unanswered: it gets neither the web address nor the probe sensors of the first.
	 */
	@Test
	public void ePDUKeepsNoValuesOfAnotherEPDUOfItsModel() throws Exception {
		// The first ePDU is discovered, queried and stopped; its stored values stay in the shared
		// server.
		discover(aem, "127.0.0.43", "eaton-epdu.oids").stop();
		// Not made through discover(), so values can be removed before it starts.
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource("127.0.0.44", "eaton-epdu.oids");
		for (String oid : new String[] { "1.3.6.1.4.1.534.6.6.2.1.2.3.1.1.0", "1.3.6.1.4.1.534.6.6.2.1.2.3.6.1.0", "1.3.6.1.4.1.534.6.6.2.1.2.3.6.2.0",
				"1.3.6.1.4.1.534.6.6.2.1.4.1.1.1.0" }) {
			device.remove(oid);
		}
		device.start();
		try {
			aem.discoverSNMP("public", 161, "127.0.0.44");
			FamilyJobs.awaitLiteQuery(aem, "127.0.0.44");
			IPDU pdu = (IPDU) aem.getDBService().getResourceData(one(aem, "127.0.0.44", ResourceType.IPDU, IPDU.class).getMoid(), true);
			assertEquals(6, pdu.getOutletGroups().length);
			// Null, not the first ePDU's address.
			assertNull(pdu.getURL());
			assertEquals(0, pdu.getSensors().length);
		} finally {
			device.stop();
		}
	}
}
