/*
 * Checks password-protected access to one appliance in the shared example server. The before-class
 * setup starts the shared server and starts a device at ADDRESS loaded from ha7.txt. It then
 * discovers that device once, so both tests begin with exactly one gateway stored for the address.
 * The static fields ex and device are shared between the tests. The first test ends by revoking
 * access, which leaves the gateway Locked again, just as discovery left it.
 */
package com.ibm.aem.server.devicediscovery.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;
import standin.appliance.ApplianceJobs;
import standin.ha7.HA7StandIn;

/**
 * Appliance access through ApplianceServiceAccessPoint and ApplianceCredentialUtils with the
 * credentials-service stand-in, on an HA7Net stand-in that wants a login: a wrong password is
 * refused, stores nothing and leaves the gateway locked and unqueried; the right one is stored
 * and lets the query through; revoking removes it and locks the gateway. An address already discovered is skipped.
 */
public class ApplianceAccessTest {

	private static final String ADDRESS = "127.0.0.55";
	private static final String URL = "http://" + ADDRESS + ":80";

	/**
	 * Shared by both tests, so credentials or resources that one test leaves behind are visible to
	 * the other.
	 */
	private static AemServerExample ex;
	private static HA7StandIn device;

	@BeforeClass
	public static void start() throws Exception {
		ex = AemServerExample.startShared();
		device = HA7StandIn.fromResource(ADDRESS, "ha7.txt");
		device.start();
		// Runs exactly once, before any test; the second test depends on this earlier discovery to
		// prove that a repeat is skipped.
		ApplianceJobs.discover(ex, ADDRESS);
	}

	@AfterClass
	public static void stop() {
		// Only the device is stopped here; the example server obtained from startShared is left
		// running.
		device.stop();
	}

	@Test
	public void wrongPasswordLeavesTheGatewayLockedAndRightOneIsStoredUntilRevoked() throws Exception {
		Gateway gw = ApplianceJobs.gateway(ex, ADDRESS);
		// With no credentials stored yet, the device's login requirement keeps the freshly
		// discovered gateway Locked.
		assertEquals("Locked", gw.getAccessState());

		// requestAccess returns 4 for the refused login and 0 for the accepted one further down; a
		// refusal must not write anything to the credential store.
		assertEquals(4, ex.requestAccess(URL, "admin", "guess"));
		assertNull(ApplianceCredentialUtils.retrieveCredentials(URL));
		assertEquals("Locked", ApplianceJobs.gateway(ex, ADDRESS).getAccessState());
		// The query result is ignored on purpose: what matters is that the locked gateway gains no
		// resources.
		ex.query(URL);
		assertEquals(0, ApplianceJobs.gateway(ex, ADDRESS).getResources().length);

		assertEquals(0, ex.requestAccess(URL, "admin", "ha7secret"));
		assertArrayEquals(new String[] { "admin", "ha7secret" }, ApplianceCredentialUtils.retrieveCredentials(URL));
		assertEquals("Unlocked", ApplianceJobs.gateway(ex, ADDRESS).getAccessState());
		// Once the credentials are stored, the query reaches the device and returns 5, and exactly
		// one resource is stored under the gateway.
		assertEquals(5, ex.query(URL));
		assertEquals(1, ApplianceJobs.gateway(ex, ADDRESS).getResources().length);

		assertEquals(0, ex.revokeAccess(URL));
		assertNull(ApplianceCredentialUtils.retrieveCredentials(URL));
		assertEquals("Locked", ApplianceJobs.gateway(ex, ADDRESS).getAccessState());
	}

	@Test
	public void anAddressAlreadyDiscoveredIsSkipped() throws Exception {
		Gateway before = ApplianceJobs.gateway(ex, ADDRESS);
		// Counts the GET / requests the device has received so far; a repeat discovery that probed
		// the device again would raise this count.
		int probes = device.getRequestCount("GET /");

		ApplianceJobs.discover(ex, ADDRESS);

		int gateways = 0;
		// Counts every stored gateway whose IP is ADDRESS; a count of two would mean the repeat
		// discovery stored a duplicate.
		for (EnergyManagedResource emr : ex.getDBService().getAllResourceData(EnergyManagedResource.ResourceType.GATEWAY)) {
			if (ADDRESS.equals(((Gateway) emr).getIPAddress())) {
				gateways++;
			}
		}
		assertEquals(1, gateways);
		// assertSame demands the very same gateway object, so the repeat discovery must not have
		// replaced the stored gateway with a new equal one.
		assertSame(before, ApplianceJobs.gateway(ex, ADDRESS));
		assertEquals(probes, device.getRequestCount("GET /"));
	}
}
