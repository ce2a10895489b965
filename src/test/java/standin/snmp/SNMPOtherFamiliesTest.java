package standin.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.snmp.FamilyJobs.await;
import static standin.snmp.FamilyJobs.discover;
import static standin.snmp.FamilyJobs.last;
import static standin.snmp.FamilyJobs.one;
import static standin.snmp.FamilyJobs.poll;
import static standin.snmp.FamilyJobs.power;
import static standin.snmp.FamilyJobs.stored;
import static standin.snmp.FamilyJobs.url;

import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.SwitchDevice;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.snmp.client.helpers.SNMPResourceHelper;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

import standin.aem.AemServerExample;

/**
 * Raritan, SynapSense, Juniper and Potencia through the start against their SNMP device
 * stand-ins (tables in stubs/src/main/resources/standin/snmp/), and the Potencia PDU found by
 * its SLP service advertisement.
 */
public class SNMPOtherFamiliesTest {

	private static final String POTENCIA_SERVICE = "service:management-hardware.IBM:snmp-power-unit-mib";

	private static AemServerExample aem;

	@BeforeClass
	public static void startExample() throws Exception {
		aem = AemServerExample.startShared();
	}

	@Test
	public void raritanDominionPX() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.35", "raritan.oids");
		try {
			assertEquals("query status", 5, aem.query(url("127.0.0.35")));
			IPDU pdu = one(aem, "127.0.0.35", ResourceType.IPDU, IPDU.class);
			assertEquals("DPCR8-15", pdu.getModel());
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(2, groups.length);
			assertEquals(15, groups[0].getAmperageCapacity());
			assertEquals("web server", groups[0].getOutlets()[0].getDescription());
			assertEquals(PowerUnitOutlet.OutletState.OFF, groups[1].getOutlets()[0].getOutletState());

			poll(aem, pdu);
			assertEquals(180f, power(aem, pdu.getMoid()), 0.01f);
			EnvironmentData env = last(aem, pdu.getMoid(), EnvironmentData.class);
			assertEquals(22f, env.getAmbientTemp().floatValue(), 0.01f);
			assertEquals(40f, env.getHumidityPercentage().floatValue(), 0.01f);
			assertEquals(180f, power(aem, groups[0].getMoid()), 0.01f);
			// Group 1's outlet is OFF, so all 180 W of the PDU belongs to group 0.
			assertEquals(0f, power(aem, groups[1].getMoid()), 0.01f);
			// 1500 mA
			assertEquals(2f, groups[0].getAmperageUsed(), 0.01f);
		} finally {
			device.stop();
		}
	}

	/**
	 * SynapSense has no discovery extension: the start's synapsense command stores the gateway and
	 * its sensor node 7 as the server holds them, and the node is polled.
	 */
	@Test
	public void synapSenseSensorNode() throws Exception {
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource("127.0.0.36", "synapsense.oids");
		device.start();
		try {
			MeteringUnit node = (MeteringUnit) aem.storeSynapSense("public", "127.0.0.36", "7").getSensorNodes()[0];

			poll(aem, node);
			PhysicalSensor[] sensors = node.getSensors();
			// 71.6 F
			assertEquals(22f, last(aem, sensors[0].getMoid(), EnvironmentData.class).getAmbientTemp().floatValue(), 0.01f);
			assertEquals(45.5f, last(aem, sensors[1].getMoid(), EnvironmentData.class).getHumidityPercentage().floatValue(), 0.01f);
			// 2.9 V at or below the minimum of 3.0 V
			EventData[] events = last(aem, sensors[2].getMoid(), EnvironmentData.class).getEvents();
			assertEquals(1, events.length);
			assertEquals("EVENT_SYNAPSENSE_NODE_BATTERY_LOW", events[0].getEventKey());

			// an SNMPv2c reply without sensor 2's value: that sensor gets no reading, the others are stored
			ResourceInstance v2c = new ResourceInstance("", null, "SNMPCredentials");
			v2c.setProperty(new Property("Community", "public"));
			v2c.setProperty(new Property("Version", "2"));
			// Stored under the device's URL, so the next poll of the node asks with SNMPv2c.
			aem.getClientService().storeCredential("snmp://127.0.0.36:161", v2c);
			// Counts are taken before the second poll because readings from earlier polls stay in
			// the shared server's database.
			int temperatures = aem.getHostDBService().getPollingData(sensors[0].getMoid()).size();
			int humidities = aem.getHostDBService().getPollingData(sensors[1].getMoid()).size();
			// Sensor 2 is sensors[1], the humidity sensor, so the humidity count does not grow
			// while the temperature count does.
			device.remove("1.3.6.1.4.1.29078.1.1.3.3.1.1.13.2.7");
			poll(aem, node);
			assertEquals(temperatures + 1, aem.getHostDBService().getPollingData(sensors[0].getMoid()).size());
			assertEquals(humidities, aem.getHostDBService().getPollingData(sensors[1].getMoid()).size());
		} finally {
			device.stop();
		}
	}

	/**
	 * The switch module discovers the switch; the start's query hands it to its manageable
	 * endpoint query, which loads it by moid and queries it, reading the device's system group
	 * again.
	 */
	@Test
	public void juniperSwitchAndItsMEPQuery() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.37", "juniper.oids");
		try {
			SwitchDevice sw = one(aem, "127.0.0.37", ResourceType.SWITCH_DEVICE, SwitchDevice.class);
			assertEquals("Juniper_127.0.0.37", sw.getUniqueID());
			assertEquals("1.3.6.1.4.1.2636.1.1.1.2.33", sw.getSNMPOid());
			assertTrue(stored(aem, "127.0.0.37", ResourceType.IPDU).isEmpty());

			device.set("1.3.6.1.2.1.1.5.0", new OctetString("juniper-sw-1-renamed"));
			assertEquals("handed to the manageable endpoint query", 0, aem.query(url("127.0.0.37")));
			// The read happens after query has returned 0, so the test waits for it rather than
			// checking at once.
			await("the query's read of the system group", 20000, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return "juniper-sw-1-renamed".equals(SNMPResourceHelper.parseDeviceData(url("127.0.0.37")).getSystemSubTree().getSysName());
				}
			});
		} finally {
			device.stop();
		}
	}

	/**
	 * Counts every stored configuration-change event for the moid. Events from earlier queries
	 * stay in the server, so callers compare a count taken before with one taken after.
	 */
	private static int configurationChanges(long moid) {
		int n = 0;
		for (EventData event : aem.getHostDBService().getEvents()) {
			if ("EVENT_HARDWARE_CONFIGURATION_CHANGE".equals(event.getEventKey()) && event.getMoid() == moid) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void potenciaPDU() throws Exception {
		SNMPDeviceStandIn device = discover(aem, "127.0.0.38", "potencia.oids");
		try {
			assertEquals("query status", 5, aem.query(url("127.0.0.38")));
			IPDU pdu = one(aem, "127.0.0.38", ResourceType.IPDU, IPDU.class);
			assertEquals("PDU-Potencia-1", pdu.getName());
			assertEquals("5897", pdu.getMachineType());
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(2, groups.length);
			assertEquals("db server", groups[1].getOutlets()[0].getName());
			assertEquals(PowerUnitOutlet.OutletState.OFF, groups[1].getOutlets()[0].getOutletState());
			// a temperature and a humidity sensor for the external monitor
			assertEquals(2, pdu.getSensors().length);

			poll(aem, pdu);
			// the first poll is dated from the buffer entries read, not from 1970
			AbstractDataCollection first = aem.getHostDBService().getPollingData(pdu.getMoid()).get(0);
			// Times are in seconds. Dating from 1970 would give a span of decades, not under one
			// day.
			assertTrue(first.getTimeStop() - first.getTimeStart() < 24 * 3600);
			ACPowerDataOut total = last(aem, pdu.getMoid(), ACPowerDataOut.class);
			assertEquals(300f, total.getAvgPower().floatValue(), 0.01f);
			assertEquals(370f, total.getMaxPower().floatValue(), 0.01f);
			assertEquals(100f, power(aem, groups[0].getMoid()), 0.01f);
			assertEquals(200f, power(aem, groups[1].getMoid()), 0.01f);
			assertEquals(2f, groups[1].getAmperageUsed(), 0.01f);
			for (PhysicalSensor sensor : pdu.getSensors()) {
				EnvironmentData env = last(aem, sensor.getMoid(), EnvironmentData.class);
				if (sensor.getSensorType() == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {
					assertEquals(23f, env.getAmbientTemp().floatValue(), 0.01f);
				} else {
					assertEquals(41f, env.getHumidityPercentage().floatValue(), 0.01f);
				}
			}
			// the buffer position read is kept for the next poll
			assertEquals(240, pdu.getBufferTag());

			// 37 new entries at 5 minutes fill 3 intervals (30 entries); the 7 left over are read again next time
			device.set("1.3.6.1.4.1.2.6.223.3.0", new Integer32(277));
			poll(aem, pdu);
			// 240 + 3 * 10 = 270. The 7 entries from 271 to 277 are not yet counted.
			assertEquals(270, pdu.getBufferTag());

			// after a query that found the monitor count unchanged, a second monitor is reported as a change
			int changes = configurationChanges(pdu.getMoid());
			// The monitor count goes from 1 to 2.
			device.set("1.3.6.1.4.1.2.6.223.9.1.0", new Integer32(2));
			assertEquals("query status", 5, aem.query(url("127.0.0.38")));
			assertEquals(changes + 1, configurationChanges(pdu.getMoid()));
		} finally {
			device.stop();
		}
	}

	/**
	 * The host's SLP discovery hands the advertisement's attributes to the extension for the
	 * advertised service type and stores the PDU it returns.
	 */
	@Test
	public void potenciaPDUFromItsSLPAdvertisement() throws Exception {
		// Two IPv4 addresses are listed, and the PDU is found under the first one, 127.0.0.39.
		List<EnergyManagedResource> found = aem.discoverSLP(POTENCIA_SERVICE, "(type=PDU),(serial-number=1000123),(manufacturer=IBM),"
				+ "(machinetype=5897),(model=46M4002),(name=potencia-slp),(description=PDU+ found by SLP),(IPv4Address=127.0.0.39,10.0.0.39),"
				+ "(firmware-level=1.2.3)");
		assertEquals(1, found.size());
		IPDU pdu = one(aem, "127.0.0.39", ResourceType.IPDU, IPDU.class);
		assertEquals("potencia-slp", pdu.getName());
		assertEquals("5897", pdu.getMachineType());
		assertEquals("1.2.3", pdu.getSoftwareVersion());
		assertEquals("1.3.6.1.4.1.2.6.223", pdu.getSNMPOid());
		assertNotNull(aem.getDBService().getResourceData(pdu.getMoid(), false));

		// another service type, or a device that is not a PDU, gives nothing
		assertTrue(aem.discoverSLP("service:printer", "(type=PDU),(name=p),(IPv4Address=127.0.0.42)").isEmpty());
		assertTrue(aem.discoverSLP(POTENCIA_SERVICE, "(type=UPS),(name=u),(IPv4Address=127.0.0.42)").isEmpty());
		assertTrue(stored(aem, "127.0.0.42", ResourceType.IPDU).isEmpty());
	}
}
