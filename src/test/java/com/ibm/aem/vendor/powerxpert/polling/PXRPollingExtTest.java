/*
 * Runs the PowerXpert polling job against a reporting database and checks what it stores. Setup
 * points the database server name at localhost unless it is already set, starts the shared example
 * server, and stores the resource hierarchy. Storing the hierarchy yields the access URL that
 * every resource in it carries. Each test polls, then reads back the latest stored collections
 * through the helpers. find picks a resource by type and name under that URL, and last and
 * lastCollection walk the host database's polling data for that resource.
 */
package com.ibm.aem.vendor.powerxpert.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnit;
import com.ibm.aem.common.resource.SensorNode;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.powerxpert.PowerXpertResources;

/**
 * The PowerXpert polling job through the example start, against the stand-in reporting database
 * (stubs/src/main/resources/standin/powerxpert/pxs-reporting.sql): each reading over the hour is
 * base, base + step, base + 2 * step, so minimum, average and maximum are known.
 */
public class PXRPollingExtTest {

	/**
	 * The tolerance for converted temperatures and for percentages; power values are compared
	 * within 1 W instead.
	 */
	private static final float DELTA = 0.01f;

	private static AemServerExample example;
	private static String accessUrl;

	@BeforeClass
	public static void startAndStoreTheHierarchy() throws Exception {
		// The server name is set only if the property is missing, so a run can supply a different
		// database server; it is set before the server starts.
		if (System.getProperty("com.ibm.aem.powerxpert.database.serverName") == null) {
			System.setProperty("com.ibm.aem.powerxpert.database.serverName", "localhost");
		}
		example = AemServerExample.startShared();
		// find compares resources against this URL, so resources belonging to other access points
		// in the shared server are never matched.
		accessUrl = PowerXpertResources.store("pxreport", "pxr-secret");
	}

	@Test
	public void onePollingRoundStoresPowerAndCoolingData() {
		example.poll();

		// UPS: kW avg 42 -> 42000 W; highest phase maximum (B) 125 A; rating 200 A
		PowerUnit ups = (PowerUnit) find(EnergyManagedResource.ResourceType.UPS, "UPS-1");
		ACPowerDataOut upsPower = (ACPowerDataOut) last(ups, AbstractData.AbstractDataType.TYPE_AC_POWER_DATA_OUT);
		assertEquals(42000f, upsPower.getAvgPower(), 1f);
		assertEquals(41000f, upsPower.getMinPower(), 1f);
		assertEquals(43000f, upsPower.getMaxPower(), 1f);
		assertEquals(125f, ups.getAmperageUsed(), DELTA);
		assertEquals(200, ups.getAmperageCapacity());

		// PDU with inlet 68..70 F, exhaust 86..90 F, humidity 40..42 %
		SensorNode pdu = (SensorNode) find(EnergyManagedResource.ResourceType.IPDU, "PDU-1A");
		assertEquals(18500f, ((ACPowerDataOut) last(pdu, AbstractData.AbstractDataType.TYPE_AC_POWER_DATA_OUT)).getAvgPower(), 1f);
		EnvironmentData pduEnvironment = (EnvironmentData) last(pdu, AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
		// Fahrenheit is converted to Celsius: an inlet average of 69 F gives (69 - 32) * 5 / 9 =
		// 20.556, its minimum of 68 F gives 20.0, and an exhaust maximum of 90 F gives 32.222.
		assertEquals(20.556f, pduEnvironment.getAmbientTemp(), DELTA);
		assertEquals(20.0f, pduEnvironment.getAmbientTempMin(), DELTA);
		assertEquals(32.222f, pduEnvironment.getExhaustTempMax(), DELTA);
		assertEquals(41f, pduEnvironment.getHumidityPercentage(), DELTA);

		// its sensors: branch circuit (12 A highest maximum of a 20 A rating, 2.5 kW) and rack (71 F, 43 %)
		assertEquals(12f, sensor(pdu, PhysicalSensor.SensorType.TYPE_CURRENT).getLastValue(), DELTA);
		assertEquals(20, sensor(pdu, PhysicalSensor.SensorType.TYPE_CURRENT).getMaxValue());
		assertEquals(2500f, sensor(pdu, PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION).getLastValue(), 1f);
		// The rack temperature of 71 F becomes (71 - 32) * 5 / 9 = 21.667 C; the humidity is
		// stored unchanged.
		assertEquals(21.667f, sensor(pdu, PhysicalSensor.SensorType.TYPE_TEMPERATURE).getLastValue(), DELTA);
		assertEquals(43f, sensor(pdu, PhysicalSensor.SensorType.TYPE_HUMIDITY).getLastValue(), DELTA);

		// a PDU with two sides: one resource per side, each with its own readings
		assertEquals(6500f, ((ACPowerDataOut) last(find(EnergyManagedResource.ResourceType.IPDU, "PDU-1B (Left)"),
				AbstractData.AbstractDataType.TYPE_AC_POWER_DATA_OUT)).getAvgPower(), 1f);
		// Each side of the PDU is stored as its own resource, with the side in parentheses in its
		// name, and each side has a different average power.
		assertEquals(5500f, ((ACPowerDataOut) last(find(EnergyManagedResource.ResourceType.IPDU, "PDU-1B (Right)"),
				AbstractData.AbstractDataType.TYPE_AC_POWER_DATA_OUT)).getAvgPower(), 1f);

		// cooling: return air 75..77 F as ambient, supply air 57..59 F as exhaust, humidity 45..47 %
		EnvironmentData crac1 = (EnvironmentData) last(find(EnergyManagedResource.ResourceType.COOLING_UNIT, "CRAC-1"),
				AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
		// Return air averages 76 F, which gives 24.444 C, and peaks at 77 F, which gives 25.0 C.
		// Supply air averages 58 F, which gives 14.444 C. Humidity averages 46 % and peaks at 47
		// %.
		assertEquals(24.444f, crac1.getAmbientTemp(), DELTA);
		assertEquals(25.0f, crac1.getAmbientTempMax(), DELTA);
		assertEquals(14.444f, crac1.getExhaustTemp(), DELTA);
		assertEquals(46f, crac1.getHumidityPercentage(), DELTA);
		assertEquals(47f, crac1.getHumidityPercentageMax(), DELTA);
		// Celsius readings are stored as read
		EnvironmentData crac2 = (EnvironmentData) last(find(EnergyManagedResource.ResourceType.COOLING_UNIT, "CRAC-2"),
				AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA);
		assertEquals(24.5f, crac2.getAmbientTemp(), DELTA);
		assertEquals(14.5f, crac2.getExhaustTemp(), DELTA);
	}

	@Test
	public void windowStartsAtTheLastPollAndSpansAtMostOneHour() {
		EnergyManagedResource crac = find(EnergyManagedResource.ResourceType.COOLING_UNIT, "CRAC-2");
		// Whole seconds, the same unit the test compares against timeLastPolled and the collection
		// start and stop times.
		int now = (int) (System.currentTimeMillis() / 1000);

		// The last poll was 600 s ago, within the hour, so the window starts exactly there. After
		// the poll, timeLastPolled equals the stop time of the window.
		crac.setTimeLastPolled(now - 600);
		assertTrue(example.getPollingEngine().poll(crac));
		AbstractDataCollection collection = lastCollection(crac);
		assertEquals(now - 600, collection.getTimeStart());
		assertEquals(collection.getTimeStop(), crac.getTimeLastPolled());

		// more than an hour since the last poll: the window is the last five minutes
		crac.setTimeLastPolled(now - 7200);
		// 7200 s is more than 3600 s, so the older start is dropped and the window becomes the 300
		// s that end at its stop time.
		assertTrue(example.getPollingEngine().poll(crac));
		collection = lastCollection(crac);
		assertEquals(collection.getTimeStop() - 300, collection.getTimeStart());
	}

	/**
	 * Scans every stored resource of the given type. If nothing matches, it throws AssertionError
	 * naming the type, the name and the URL, so the test fails clearly instead of with a
	 * NullPointerException.
	 */
	private static EnergyManagedResource find(EnergyManagedResource.ResourceType type, String name) {
		for (EnergyManagedResource emr : example.getDBService().getAllResourceData(type)) {
			if (accessUrl.equals(((AccessPoint) emr).getAccessURL()) && name.equals(emr.getName())) {
				return emr;
			}
		}
		throw new AssertionError("no " + type + " " + name + " of " + accessUrl + " stored");
	}

	private static PhysicalSensor sensor(SensorNode node, PhysicalSensor.SensorType type) {
		for (PhysicalSensor sensor : node.getSensors()) {
			if (sensor.getSensorType() == type) {
				return sensor;
			}
		}
		throw new AssertionError("no " + type + " sensor on " + node.getName());
	}

	/**
	 * Returns the final element of the list that getPollingData returns; an empty list fails the
	 * test with the resource's name.
	 */
	private static AbstractDataCollection lastCollection(EnergyManagedResource emr) {
		List<AbstractDataCollection> collections = example.getHostDBService().getPollingData(emr.getMoid());
		assertTrue("no polling data for " + emr.getName(), collections.size() > 0);
		return collections.get(collections.size() - 1);
	}

	/**
	 * Walks backwards from the final collection, because a collection need not hold every data
	 * type; the first one that has the type is the latest data of that type.
	 */
	private static AbstractData last(EnergyManagedResource emr, AbstractData.AbstractDataType type) {
		List<AbstractDataCollection> collections = example.getHostDBService().getPollingData(emr.getMoid());
		for (int i = collections.size() - 1; i >= 0; i--) {
			AbstractData data = collections.get(i).getData(type);
			if (data != null) {
				return data;
			}
		}
		throw new AssertionError("no " + type + " for " + emr.getName());
	}
}
