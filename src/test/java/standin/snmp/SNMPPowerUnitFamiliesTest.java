package standin.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

import standin.aem.AemServerExample;

import static standin.snmp.FamilyJobs.awaitLiteQuery;
import static standin.snmp.FamilyJobs.last;
import static standin.snmp.FamilyJobs.one;
import static standin.snmp.FamilyJobs.poll;
import static standin.snmp.FamilyJobs.power;
import static standin.snmp.FamilyJobs.stored;
import static standin.snmp.FamilyJobs.url;

/**
 * Each power-unit family of com.ibm.aem.vendor.powerunits through the start against its SNMP device
 * stand-in (table in stubs/src/main/resources/standin/snmp/): discovery (initial data, then the
 * lite query that builds outlets, groups and sensors) and one polling round of the family's
 * resources.
 */
public class SNMPPowerUnitFamiliesTest {

	private static AemServerExample aem;

	@BeforeClass
	public static void startExample() throws Exception {
		// Runs once before any test; the tests keep their stored resources apart by using distinct
		// device addresses.
		aem = AemServerExample.startShared();
	}

	/**
	 * Starts the stand-in, discovers it with community "public" and waits for the lite query
	 * that discovery starts on the device's manageable endpoint.
	 * @return the stand-in, to be stopped by the caller
	 */
	private static SNMPDeviceStandIn discover(String address, String table) throws Exception {
		// The device must be started before discoverSNMP, since discovery sends its SNMP requests
		// to this address.
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource(address, table);
		device.start();
		aem.discoverSNMP("public", 161, address);
		// Discovery only stores the initial data; outlets, groups and sensors come from the lite
		// query, so lookups before this wait could find them missing.
		awaitLiteQuery(aem, address);
		return device;
	}

	private static float temperature(long moid) {
		// Reads the last EnvironmentData stored for the resource and unboxes its ambient
		// temperature for comparison with a float delta.
		return last(aem, moid, EnvironmentData.class).getAmbientTemp().floatValue();
	}

	private static PowerUnitOutlet outlet(PowerUnitOutletGroup group) {
		// Every group is expected to hold exactly one outlet, so each call also checks the
		// one-outlet-per-group mapping.
		assertEquals(1, group.getOutlets().length);
		return group.getOutlets()[0];
	}

	@Test
	public void apcRackPDU() throws Exception {
		SNMPDeviceStandIn device = discover("127.0.0.10", "apc.oids");
		try {
			IPDU pdu = one(aem, "127.0.0.10", ResourceType.IPDU, IPDU.class);
			assertEquals("AP7830", pdu.getModel());
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(2, groups.length);
			assertEquals("Outlet 1", outlet(groups[0]).getName());
			assertEquals("Outlet 2", outlet(groups[1]).getName());
			assertEquals(16, groups[0].getAmperageCapacity());

			poll(aem, pdu);
			// The PDU's own reading, checked separately from the outlet groups below.
			assertEquals(1850f, power(aem, pdu.getMoid()), 0.01f);
			// 4.7 A -> 5 A, 3.2 A -> 3 A at 208 V and power factor 0.950
			assertEquals(988f, power(aem, groups[0].getMoid()), 0.01f);
			assertEquals(592f, power(aem, groups[1].getMoid()), 0.01f);
		} finally {
			device.stop();
		}
	}

	@Test
	public void avocentPMPDU() throws Exception {
		SNMPDeviceStandIn device = discover("127.0.0.11", "avocent.oids");
		try {
			IPDU pdu = one(aem, "127.0.0.11", ResourceType.IPDU, IPDU.class);
			assertEquals("1", pdu.getUniqueID());
			assertEquals(2, pdu.getOutletGroups().length);
			PhysicalSensor[] sensors = pdu.getSensors();
			assertEquals(2, sensors.length);

			poll(aem, pdu);
			// The PDU total equals the sum of its two groups: 120.0 + 225.6 = 345.6 W.
			assertEquals(345.6f, power(aem, pdu.getMoid()), 0.01f);
			assertEquals(120.0f, power(aem, pdu.getOutletGroups()[0].getMoid()), 0.01f);
			assertEquals(225.6f, power(aem, pdu.getOutletGroups()[1].getMoid()), 0.01f);
			assertEquals(23f, temperature(sensors[0].getMoid()), 0.01f);
			assertEquals(25f, temperature(sensors[1].getMoid()), 0.01f);
		} finally {
			device.stop();
		}
	}

	/** Firmware 2.0 is newer than the required 1.3 although its minor part is lower. */
	@Test
	public void avocentPMPDUWithNewerMajorFirmware() throws Exception {
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource("127.0.0.22", "avocent.oids");
		// Both firmware OIDs are set to 2.0.1 before start, so discovery and the lite query read
		// only the changed value.
		device.set("1.3.6.1.4.1.10418.17.2.1.7.0", new OctetString("2.0.1"));
		device.set("1.3.6.1.4.1.10418.17.2.5.3.1.7.1.1", new OctetString("2.0.1"));
		device.start();
		try {
			aem.discoverSNMP("public", 161, "127.0.0.22");
			awaitLiteQuery(aem, "127.0.0.22");
			IPDU pdu = one(aem, "127.0.0.22", ResourceType.IPDU, IPDU.class);
			// The groups are still built and the version stored is the one set above, read back as
			// "2.0.1".
			assertEquals(2, pdu.getOutletGroups().length);
			assertEquals("2.0.1", pdu.getSoftwareVersion());
		} finally {
			device.stop();
		}
	}

	@Test
	public void geistEMPDU() throws Exception {
		SNMPDeviceStandIn device = discover("127.0.0.12", "geist-em.oids");
		try {
			IPDU pdu = one(aem, "127.0.0.12", ResourceType.IPDU, IPDU.class);
			assertEquals("GeistEM1_2", pdu.getUniqueID());
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(4, groups.length);
			assertEquals("Server 1", outlet(groups[0]).getName());
			assertEquals("Server 4", outlet(groups[3]).getName());

			poll(aem, pdu);
			// (5.2 A + 3.8 A) and the outlets' currents at the global 120 V, power factor 1
			assertEquals(1080f, power(aem, pdu.getMoid()), 0.01f);
			// At 120 V and power factor 1 these are 1.2 A × 120 = 144 W and 2.5 A × 120 = 300 W.
			assertEquals(144f, power(aem, groups[0].getMoid()), 0.01f);
			assertEquals(300f, power(aem, groups[3].getMoid()), 0.01f);
		} finally {
			device.stop();
		}
	}

	@Test
	public void geistEMPDUWithAnOutletCountNotAMultipleOfFour() throws Exception {
		// three outlets: the one outlet phase reads four rows
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource("127.0.0.18", "geist-em.oids");
		// The outlet count is set to 3 to match the table rows left after the removal below.
		device.set("1.3.6.1.4.1.21239.3.1.7.0", new Integer32(3));
		for (int column = 1; column <= 5; column++) {
			// Row 4 is removed from each of the five columns, so a four-row read finds only three
			// rows and must still yield three groups.
			device.remove("1.3.6.1.4.1.21239.3.3.1." + column + ".4");
		}
		device.start();
		try {
			aem.discoverSNMP("public", 161, "127.0.0.18");
			awaitLiteQuery(aem, "127.0.0.18");
			IPDU pdu = one(aem, "127.0.0.18", ResourceType.IPDU, IPDU.class);
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(3, groups.length);
			// The last of the three groups keeps the name from row 3.
			assertEquals("Server 3", outlet(groups[2]).getName());
		} finally {
			device.stop();
		}
	}

	@Test
	public void geistV2PDU() throws Exception {
		SNMPDeviceStandIn device = discover("127.0.0.13", "geist-v2.oids");
		try {
			IPDU pdu = one(aem, "127.0.0.13", ResourceType.IPDU, IPDU.class);
			assertEquals("GeistV2A_00:19:85:00:22:33", pdu.getUniqueID());
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(2, groups.length);
			assertEquals("Group A", groups[0].getName());
			assertEquals("Outlet 1", outlet(groups[0]).getName());
			assertEquals(PowerUnitOutlet.OutletState.ON, outlet(groups[1]).getOutletState());
			PhysicalSensor[] sensors = pdu.getSensors();
			assertEquals(2, sensors.length);

			poll(aem, pdu);
			assertEquals(300f, power(aem, groups[0].getMoid()), 0.01f);
			assertEquals(480f, power(aem, groups[1].getMoid()), 0.01f);
			assertEquals(22f, temperature(sensors[0].getMoid()), 0.01f);
			assertEquals(24f, temperature(sensors[1].getMoid()), 0.01f);
		} finally {
			device.stop();
		}
	}

	@Test
	public void geistV3PDU() throws Exception {
		SNMPDeviceStandIn device = discover("127.0.0.14", "geist-v3.oids");
		try {
			IPDU pdu = one(aem, "127.0.0.14", ResourceType.IPDU, IPDU.class);
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(2, groups.length);
			assertTrue(outlet(groups[0]).isSwitchable());
			// Unlike the v2 table, this one reports its second outlet as OFF.
			assertEquals(PowerUnitOutlet.OutletState.OFF, outlet(groups[1]).getOutletState());
			PhysicalSensor[] sensors = pdu.getSensors();
			assertEquals(2, sensors.length);

			poll(aem, pdu);
			assertEquals(150f, power(aem, groups[0].getMoid()), 0.01f);
			assertEquals(230f, power(aem, groups[1].getMoid()), 0.01f);
			assertEquals(21f, temperature(sensors[0].getMoid()), 0.01f);
			assertEquals(23f, temperature(sensors[1].getMoid()), 0.01f);
		} finally {
			device.stop();
		}
	}

	@Test
	public void serverTechPDU() throws Exception {
		SNMPDeviceStandIn device = discover("127.0.0.15", "servertech.oids");
		try {
			// the master tower and the link tower, stored once with the outlet group found for it
			List<EnergyManagedResource> towers = stored(aem, "127.0.0.15", ResourceType.IPDU);
			assertEquals(2, towers.size());
			// The list order is not relied on: the tower whose index is 1 is taken as the master
			// and the other as the link tower.
			IPDU pdu = (IPDU) towers.get(towers.get(0).getIndex() == 1 ? 0 : 1);
			IPDU link = (IPDU) towers.get(towers.get(0).getIndex() == 1 ? 1 : 0);
			assertEquals("2_1", link.getUniqueID());
			assertEquals("TowerB_Outlet1", outlet(link.getOutletGroups()[0]).getName());
			// The link tower is polled on its own, before the master, and its total is checked
			// first.
			poll(aem, link);
			assertEquals(270f, power(aem, link.getMoid()), 0.01f);

			assertEquals("CW-8H1-C20M", pdu.getModel());
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(2, groups.length);
			assertEquals("TowerA_Outlet1", outlet(groups[0]).getName());
			assertEquals("1.1.2", outlet(groups[1]).getUniqueID());
			// a temperature and a humidity sensor per environmental sensor
			PhysicalSensor[] sensors = pdu.getSensors();
			assertEquals(4, sensors.length);

			poll(aem, pdu);
			assertEquals(1080f, power(aem, pdu.getMoid()), 0.01f);
			assertEquals(PowerUnitOutlet.OutletState.ON, outlet(groups[0]).getOutletState());
			for (PhysicalSensor sensor : sensors) {
				EnvironmentData env = last(aem, sensor.getMoid(), EnvironmentData.class);
				if (sensor.getSensorType() == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {
					// The unique ID ending selects the expected value: sensor 1.1 reads 23.5 C and
					// 45 %, the other 24.1 C and 47 %.
					assertEquals(sensor.getUniqueID().endsWith("1.1") ? 23.5f : 24.1f, env.getAmbientTemp().floatValue(), 0.01f);
				} else {
					assertEquals(sensor.getUniqueID().endsWith("1.1") ? 45f : 47f, env.getHumidityPercentage().floatValue(), 0.01f);
				}
			}

			// sensor 1.1 set to Fahrenheit: 77.0 degrees (in tenths) is 25 C
			device.set("1.3.6.1.4.1.1718.3.2.5.1.13.1.1", new Integer32(1));
			// Worked case: 770 tenths is 77.0 F, and (77.0 − 32) × 5 / 9 = 25 C; both values are
			// set before the next poll reads them.
			device.set("1.3.6.1.4.1.1718.3.2.5.1.6.1.1", new Integer32(770));
			poll(aem, pdu);
			for (PhysicalSensor sensor : sensors) {
				// Only the temperature sensor of 1.1 changed; the other sensors are not checked
				// again.
				if (sensor.getSensorType() == PhysicalSensor.SensorType.TYPE_TEMPERATURE && sensor.getUniqueID().endsWith("1.1")) {
					assertEquals(25f, temperature(sensor.getMoid()), 0.01f);
				}
			}
		} finally {
			device.stop();
		}
	}

	/** A POPS tower reports power per outlet: each outlet group's power is stored under that group. */
	@Test
	public void serverTechPOPSGroupPower() throws Exception {
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource("127.0.0.21", "servertech.oids");
		// Both towers get model strings set before start, so discovery reads them instead of the
		// table's models.
		device.set("1.3.6.1.4.1.1718.3.2.1.1.7.1", new OctetString("CWG-16V2A313A1"));
		device.set("1.3.6.1.4.1.1718.3.2.1.1.7.2", new OctetString("CXG-16V2A313A1"));
		for (String outlet : new String[] { "1.1.1", "1.1.2", "2.1.1" }) {
			// For each outlet, column 12 is set to 10 and column 14 to 100, or to 200 for outlet
			// 1.1.2.
			device.set("1.3.6.1.4.1.1718.3.2.3.1.12." + outlet, new Integer32(10));
			device.set("1.3.6.1.4.1.1718.3.2.3.1.14." + outlet, new Integer32(outlet.endsWith("2") ? 200 : 100));
		}
		device.start();
		try {
			aem.discoverSNMP("public", 161, "127.0.0.21");
			awaitLiteQuery(aem, "127.0.0.21");
			List<EnergyManagedResource> towers = stored(aem, "127.0.0.21", ResourceType.IPDU);
			IPDU pdu = (IPDU) towers.get(towers.get(0).getIndex() == 1 ? 0 : 1);
			poll(aem, pdu);
			PowerUnitOutletGroup[] groups = pdu.getOutletGroups();
			assertEquals(100f, power(aem, groups[0].getMoid()), 0.01f);
			// The groups' stored power matches column 14 directly: 100 W for 1.1.1 and 200 W for
			// 1.1.2.
			assertEquals(200f, power(aem, groups[1].getMoid()), 0.01f);
		} finally {
			device.stop();
		}
	}

	@Test
	public void rittal() throws Exception {
		SNMPDeviceStandIn device = discover("127.0.0.16", "rittal.oids");
		try {
			IPDU pdu = one(aem, "127.0.0.16", ResourceType.IPDU, IPDU.class);
			assertEquals("PSM-Strip-1", pdu.getName());
			// Besides the IPDU, the device yields one comm agent whose single sensor node is a
			// metering unit holding the temperature and humidity sensors.
			List<EnergyManagedResource> agents = stored(aem, "127.0.0.16", ResourceType.COMM_AGENT);
			assertEquals(1, agents.size());
			SensorNode[] nodes = ((CommAgent) agents.get(0)).getSensorNodes();
			assertEquals(1, nodes.length);
			MeteringUnit unit = (MeteringUnit) nodes[0];
			PhysicalSensor[] sensors = unit.getSensors();
			assertEquals(2, sensors.length);

			poll(aem, pdu);
			// feeds of 2 kW and 1 kW
			assertEquals(3000f, power(aem, pdu.getMoid()), 0.01f);
			// The metering unit is polled separately; the PDU poll above is checked only for
			// power.
			poll(aem, unit);
			assertEquals(24f, temperature(sensors[0].getMoid()), 0.01f);
			assertEquals(41f, last(aem, sensors[1].getMoid(), EnvironmentData.class).getHumidityPercentage().floatValue(), 0.01f);
		} finally {
			device.stop();
		}
	}

	@Test
	public void rittalPowerUnitsKeepTheirDevicesAddress() throws Exception {
		// a second metered power unit (device 3) on the first device
		SNMPDeviceStandIn first = SNMPDeviceStandIn.fromResource("127.0.0.19", "rittal.oids");
		first.set("1.3.6.1.4.1.2606.4.2.2.0", new Integer32(3));
		first.set("1.3.6.1.4.1.2606.4.2.5.1.0", new Integer32(10));
		first.set("1.3.6.1.4.1.2606.4.2.5.2.0", new OctetString("PSM-Strip-2"));
		// These four OIDs describe a second metered unit on the first device, so that device
		// should store two IPDUs.
		first.set("1.3.6.1.4.1.2606.4.2.5.3.0", new Integer32(40012346));
		first.start();
		SNMPDeviceStandIn second = null;
		try {
			aem.discoverSNMP("public", 161, "127.0.0.19");
			awaitLiteQuery(aem, "127.0.0.19");
			// The second device is discovered only after the first has finished its lite query.
			second = discover("127.0.0.20", "rittal.oids");
			// the first device queried again after the second one was discovered
			assertEquals("query status", 5, aem.query(url("127.0.0.19")));
			assertEquals(2, stored(aem, "127.0.0.19", ResourceType.IPDU).size());
			assertEquals(1, stored(aem, "127.0.0.20", ResourceType.IPDU).size());
		} finally {
			first.stop();
			// Null when discovering the second device threw before assigning it, so only the first
			// is stopped.
			if (second != null) {
				second.stop();
			}
		}
	}

	@Test
	public void urawaUPS() throws Exception {
		SNMPDeviceStandIn device = discover("127.0.0.17", "urawa.oids");
		try {
			List<EnergyManagedResource> upss = stored(aem, "127.0.0.17", ResourceType.UPS);
			assertEquals(1, upss.size());
			UPS ups = (UPS) upss.get(0);
			assertEquals("UPS3000 HV", ups.getModel());
			PhysicalSensor[] sensors = ups.getSensors();
			assertEquals(2, sensors.length);

			// a firmware change is reported as an event with the polled data
			device.set("1.3.6.1.2.1.33.1.1.3.0", new OctetString("01.03"));
			// The firmware OID is changed before this poll, so this round reads the new version.
			poll(aem, ups);
			assertEquals(2100f, power(aem, ups.getMoid()), 0.01f);
			assertEquals(26f, temperature(ups.getMoid()), 0.01f);
			for (PhysicalSensor sensor : sensors) {
				// Sensor index 0 reads 1200 W and the other 900 W; together they make the UPS
				// total of 2100 W checked above.
				assertEquals(sensor.getIndex() == 0 ? 1200f : 900f, power(aem, sensor.getMoid()), 0.01f);
			}
			assertEquals("01.03", ups.getSoftwareVersion());
			EventData changed = null;
			// Scans all stored events and keeps the last one with this UPS's moid and the
			// software-change key; null means none was stored.
			for (EventData event : aem.getHostDBService().getEvents()) {
				if (event.getMoid() == ups.getMoid() && "EVENT_PDU_SOFTWARE_CHANGED".equals(event.getEventKey())) {
					changed = event;
				}
			}
			assertNotNull("software change event", changed);
		} finally {
			device.stop();
		}
	}
}
