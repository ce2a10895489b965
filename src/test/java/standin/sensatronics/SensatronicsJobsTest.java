package standin.sensatronics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.appliance.ApplianceJobs.DELTA;
import static standin.appliance.ApplianceJobs.children;
import static standin.appliance.ApplianceJobs.environment;
import static standin.appliance.ApplianceJobs.sensor;

import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor.SensorType;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.appliance.ApplianceJobs;

/**
 * Sensatronics jobs J5/J6 through the start against the Sensatronics stand-in (xmlconfig.xml,
 * xmldata.xml): discovery stores an unlocked gateway, the query the unit with its connected
 * probes, and one polling round their readings (Fahrenheit probes in Celsius).
 */
public class SensatronicsJobsTest {

	private static final String ADDRESS = "127.0.0.52";
	private static final String URL = "http://" + ADDRESS + ":80";

	private static AemServerExample ex;
	private static SensatronicsStandIn device;

	@BeforeClass
	public static void start() throws Exception {
		ex = AemServerExample.startShared();
		device = SensatronicsStandIn.fromResources(ADDRESS);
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
		List<MeteringUnit> units = children(ex, ADDRESS, MeteringUnit.class);
		assertEquals(1, units.size());
		MeteringUnit unit = units.get(0);
		assertEquals("E4-300127", unit.getSerial());
		assertEquals("E4", unit.getModel());
		// probe 4 reads -99.9 (not connected) and is left out
		assertEquals(3, unit.getSensors().length);
		// Probes are looked up by their index as a string together with the sensor type, so probe
		// 2 is found only as a humidity sensor.
		long inletF = sensor(unit, "1", SensorType.TYPE_TEMPERATURE).getMoid();
		long humidity = sensor(unit, "2", SensorType.TYPE_HUMIDITY).getMoid();
		long exhaustC = sensor(unit, "3", SensorType.TYPE_TEMPERATURE).getMoid();

		assertTrue(ex.getPollingEngine().poll(unit));
		assertEquals(22.0f, environment(ex, inletF).getAmbientTemp(), DELTA);
		assertEquals(38.5f, environment(ex, humidity).getHumidityPercentage(), DELTA);
		assertEquals(31.0f, environment(ex, exhaustC).getAmbientTemp(), DELTA);
		// The check asks for at least two requests rather than an exact count, so it only requires
		// that the data page was read more than once across the query and the polling round.
		assertTrue(device.getRequestCount("/xmldata") >= 2);
	}
}
