package standin.smartworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.appliance.ApplianceJobs.DELTA;
import static standin.appliance.ApplianceJobs.avgPowerOut;
import static standin.appliance.ApplianceJobs.children;
import static standin.appliance.ApplianceJobs.environment;
import static standin.appliance.ApplianceJobs.sensor;

import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor.SensorType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.appliance.ApplianceJobs;

/**
 * SmartWorks jobs J9/J10 through the start against the SmartWorks pod stand-in (XML-RPC with the
 * SmartNet challenge login): discovery stores a locked gateway, a wrong password is refused,
 * access with the pod's user lets the query store one IPDU per SmartWatt and one unit with the
 * SmartSense sensors, and one polling round stores their readings.
 */
public class SmartWorksJobsTest {

	/**
	 * Own loopback address, so children found under it belong to this pod only.
	 */
	private static final String ADDRESS = "127.0.0.54";
	private static final String URL = "http://" + ADDRESS + ":80";

	private static AemServerExample ex;
	private static SmartWorksStandIn device;

	@BeforeClass
	public static void start() throws Exception {
		ex = AemServerExample.startShared();
		device = SmartWorksStandIn.fromResource(ADDRESS, "smartworks.txt");
		device.start();
	}

	@AfterClass
	public static void stop() {
		device.stop();
	}

	@Test
	public void discoveryAccessQueryAndOnePollingRound() throws Exception {
		ApplianceJobs.discoverGateway(ex, ADDRESS, URL, "Locked");

		// 4 is the refusal status; the refusal does not block the right password next.
		assertEquals(4, ex.requestAccess(URL, "smartadmin", "wrong"));
		assertEquals(0, ex.requestAccess(URL, "smartadmin", "pod2pass"));
		assertEquals(5, ex.query(URL));

		// Keyed by serial: two SmartWatts with one serial would collapse to one entry and fail the
		// size check.
		Map<String, IPDU> watts = new HashMap<String, IPDU>();
		for (IPDU pdu : children(ex, ADDRESS, IPDU.class)) {
			watts.put(pdu.getSerial(), pdu);
		}
		assertEquals(2, watts.size());
		List<MeteringUnit> units = children(ex, ADDRESS, MeteringUnit.class);
		assertEquals(1, units.size());
		MeteringUnit unit = units.get(0);
		// the TH sensor has temperature, dew point and humidity; the other temperature only
		assertEquals(4, unit.getSensors().length);
		// One sensor id yields three sensors, told apart by type.
		long temp = sensor(unit, "2E0000000D4E5F03", SensorType.TYPE_TEMPERATURE).getMoid();
		long dew = sensor(unit, "2E0000000D4E5F03", SensorType.TYPE_DEW_POINT).getMoid();
		long trh = sensor(unit, "2E0000000D4E5F03", SensorType.TYPE_HUMIDITY).getMoid();
		long temp2 = sensor(unit, "2E0000000D4E5F04", SensorType.TYPE_TEMPERATURE).getMoid();

		// Polling the unit stores the sensor readings only; each SmartWatt is its own IPDU and is
		// polled separately below.
		assertTrue(ex.getPollingEngine().poll(unit));
		assertEquals(22.4f, environment(ex, temp).getAmbientTemp(), DELTA);
		assertEquals(10.9f, environment(ex, dew).getDewPoint(), DELTA);
		assertEquals(47.5f, environment(ex, trh).getHumidityPercentage(), DELTA);
		assertEquals(24.1f, environment(ex, temp2).getAmbientTemp(), DELTA);

		IPDU watt = watts.get("8F0000000A1B2C01");
		assertTrue(ex.getPollingEngine().poll(watt));
		assertEquals(1480f, avgPowerOut(ex, watt.getMoid()), DELTA);
		// The same 1480 W is stored on the SmartWatt and on its first sensor.
		assertEquals(1480f, avgPowerOut(ex, watt.getSensors()[0].getMoid()), DELTA);
	}
}
