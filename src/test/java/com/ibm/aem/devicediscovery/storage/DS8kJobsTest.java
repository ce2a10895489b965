package com.ibm.aem.devicediscovery.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.appliance.ApplianceJobs.DELTA;
import static standin.appliance.ApplianceJobs.environment;
import static standin.appliance.ApplianceJobs.events;
import static standin.appliance.ApplianceJobs.gateway;
import static standin.appliance.ApplianceJobs.latest;

import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.polling.PowerData;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.StorageDevice;
import com.ibm.storage.ess.ni.server.NIServerTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.appliance.ApplianceJobs;
import standin.storage.StorageInventory;

/**
 * Storage-facility jobs J18/J19 through the two starts: the NI server (the storage facilities A
 * and B of the RMC stand-in's storage-facility.txt) and the energy-management start. Discovery
 * stores the management console as a locked gateway; access needs an NI account; the query links
 * the stored storage devices to the console by the serial of their facility image; one polling
 * round stores each linked device's temperatures, power and I/O rate.
 */
public class DS8kJobsTest {

	/**
	 * Discovery, access and the gateway lookups all use the NI server's host.
	 */
	private static final String ADDRESS = NIServerTestSupport.HOST;
	private static final String URL = "ESSNI://" + ADDRESS + ":1718";
	private static final String USER = "aemmon";
	/**
	 * Credentials of the account readied in start().
	 */
	private static final String PASSWORD = "aemm0npass";

	private static AemServerExample ex;
	/** Image IBM.2107-951.75ABC01 of facility A. */
	private static StorageDevice imageA1;
	/** Image IBM.2107-961.13XYZ01 of facility B. */
	private static StorageDevice imageB1;
	/** The serial of image A2 without the model: no image ID is "IBM.2107-75ABC02". */
	private static StorageDevice noImage;

	@BeforeClass
	public static void start() throws Exception {
		NIServerTestSupport.start();
		// The account with the "Monitor" role must exist before any access request.
		NIServerTestSupport.readyAccount(USER, PASSWORD, new String[] { "Monitor" });
		// One shared server serves all tests, so its state carries over from test to test in any
		// order.
		ex = AemServerExample.startShared();
		imageA1 = store("951.75ABC01");
		imageB1 = store("961.13XYZ01");
		// An image serial without its model: no image ID matches it.
		noImage = store("75ABC02");
	}

	/** Stores a storage device as the server's inventory holds it before the console is queried. */
	private static StorageDevice store(String serial) throws Exception {
		return StorageInventory.store(ex.getDBService(), serial);
	}

	private static Gateway discovered() throws Exception {
		// Discovers only once per shared server. The locked state is checked only right after
		// discovery, because a successful access unlocks the gateway.
		if (gateway(ex, ADDRESS) == null) {
			ApplianceJobs.discover(ex, ADDRESS);
			// the console needs credentials: it is stored locked
			assertEquals("Locked", gateway(ex, ADDRESS).getAccessState());
		}
		Gateway gw = gateway(ex, ADDRESS);
		assertNotNull("gateway of " + ADDRESS, gw);
		return gw;
	}

	private static Gateway queried() throws Exception {
		Gateway gw = discovered();
		// 0 is the result after which the gateway reads "Unlocked" (see the discovery test).
		assertEquals(0, ex.requestAccess(URL, USER, PASSWORD));
		assertEquals(5, ex.query(URL));
		return gw;
	}

	private static StorageDevice stored(StorageDevice device) {
		// Reads the device back from the DB service so the assertions see what query and polling
		// stored.
		return (StorageDevice) ex.getDBService().getResourceData(device.getMoid(), false);
	}

	@Test
	public void discoveryStoresTheConsoleAndAccessChecksTheCredentials() throws Exception {
		Gateway gw = discovered();
		assertEquals(URL, gw.getAccessURL());
		assertEquals("Appliance", gw.getAccessType());

		// A wrong password and an unknown user both give 4. Only the right pair gives 0 and
		// unlocks the gateway.
		assertEquals(4, ex.requestAccess(URL, USER, "wrongpass"));
		assertEquals(4, ex.requestAccess(URL, "nosuchuser", PASSWORD));
		assertEquals(0, ex.requestAccess(URL, USER, PASSWORD));
		assertEquals("Unlocked", gateway(ex, ADDRESS).getAccessState());
	}

	@Test
	public void queryLinksTheStorageDevicesOfTheFacilityImages() throws Exception {
		Gateway gw = queried();
		StorageDevice a1 = stored(imageA1);
		// A linked device's HMC OID is the gateway's moid. An unlinked one holds -1.
		assertEquals(Long.valueOf(gw.getMoid()), a1.getHmcOID());
		assertTrue(a1.getResourceCapabilities().isPowerMeteringCapable());
		assertEquals("IBM.2107-951.75ABC00", DS8kDiscoveryExt.getFacilityID("951.75ABC01").toString());
		assertEquals(Long.valueOf(gw.getMoid()), stored(imageB1).getHmcOID());
		assertEquals("IBM.2107-961.13XYZ00", DS8kDiscoveryExt.getFacilityID("961.13XYZ01").toString());
	}

	@Test
	public void aStoredDeviceMatchesTheImageWhoseIdIsTheTypePrefixAndItsSerial() throws Exception {
		Gateway gw = queried();
		// image ID "IBM.2107-951.75ABC01" less "IBM.2107-" is the serial of the stored device
		assertEquals(Long.valueOf(gw.getMoid()), stored(imageA1).getHmcOID());
		// "IBM.2107-951.75ABC02" less "IBM.2107-" is "951.75ABC02": a serial without the model does not match
		assertEquals(Long.valueOf(-1), stored(noImage).getHmcOID());
		assertFalse(stored(noImage).getResourceCapabilities().isPowerMeteringCapable());
		assertNull(DS8kDiscoveryExt.getFacilityID("75ABC02"));
	}

	@Test
	public void onePollingRoundStoresEachLinkedDevicesTemperaturesPowerAndIOUsage() throws Exception {
		Gateway gw = queried();
		assertPolled(imageA1, 27f, 35f, 5300f, 123456789012L);
		assertPolled(imageB1, 25f, 33f, 4100f, 9876543210L);

		// not linked to the console: nothing to connect to
		assertTrue(ex.getPollingEngine().poll(stored(noImage)));
		assertNull(environment(ex, noImage.getMoid()));

		// linked to the console, but no facility holds an image with its serial: no facility's values
		StorageDevice unknown = store("75ABC09");
		// Links the device by hand and stores the link before polling.
		unknown.setHmcOID(Long.valueOf(gw.getMoid()));
		ex.getDBService().setResourceData(unknown);
		assertTrue(ex.getPollingEngine().poll(stored(unknown)));
		assertNull(environment(ex, unknown.getMoid()));
	}

	/**
	 * opsPerHr is a long because 123456789012 is beyond the int range of 2147483647.
	 */
	private static void assertPolled(StorageDevice device, float avgTemp, float maxTemp, float avgPower, long opsPerHr) {
		assertTrue(ex.getPollingEngine().poll(stored(device)));
		long moid = device.getMoid();
		EnvironmentData env = environment(ex, moid);
		assertNotNull("environment data of " + device, env);
		// Float values are compared within DELTA.
		assertEquals(avgTemp, env.getAmbientTemp(), DELTA);
		assertEquals(maxTemp, env.getAmbientTempMax(), DELTA);
		PowerData power = (PowerData) latest(ex, moid, AbstractData.AbstractDataType.TYPE_AC_POWER_DATA);
		assertNotNull("power data of " + device, power);
		assertEquals(avgPower, power.getAvgPower(), DELTA);
		StorageDevice polled = stored(device);
		assertEquals(opsPerHr, polled.getOpsPerHr());
		// A measured poll marks the device SUPPORTED and leaves polling active.
		assertEquals(ResourceCapabilities.SupportLevel.SUPPORTED, polled.getResourceCapabilities().getSupportLevel());
		assertTrue(polled.isPollingActive());
		// measured data: no unsupported-firmware event
		assertEquals(0, events(ex, moid, "AEM_RESOURCE_UNSUPPORTED_FIRMWARE").size());
	}
}
