/*
 * Checks the shared example server in three ways: the four activators start and hand out the
 * example's own services, an appliance discovery of an address where nothing answers completes and
 * stores no gateway, and an SNMP discovery request reaches both SNMP discovery modules through a
 * responder the test runs itself. The server comes from AemServerExample.startShared and is kept
 * in a static field, so its DB may already hold other tests' resources. For that reason, counts
 * are taken before acting and lookups go by this test's own addresses.
 */
package standin.aem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint;
import com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint;
import com.ibm.aem.server.devicediscovery.common.SNMPPowerUnitServerDiscoveryModule;
import com.ibm.aem.server.devicediscovery.common.SNMPSwitchDeviceDiscoveryModule;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The jobs of the example that plays the management server's part.
 */
public class AemServerExampleTest {

	/** No device answers here (127.0.0.90-99 are left free by the address table). */
	private static final String SILENT_ADDRESS = "127.0.0.99";
	/** The test's own SNMP responder listens here. */
	private static final String RESPONDER_ADDRESS = "127.0.0.98";

	/**
	 * Set once by startExample before any test runs, and read by all three tests.
	 */
	private static AemServerExample example;

	@BeforeClass
	public static void startExample() throws Exception {
		example = AemServerExample.startShared();
	}

	@Test
	public void theFourActivatorsStartAndFindTheirServices() throws Exception {
		// Maps each activator's class name to a state string, and each of the four must read
		// "started".
		Map<String, String> states = example.activatorStates();
		for (String activator : new String[] { "com.ibm.aem.common.Activator", "com.ibm.aem.polling.Activator",
				DeviceDiscoveryActivator.class.getName(), "com.ibm.aem.vendor.Activator" }) {
			assertEquals(activator, "started", states.get(activator));
		}

		// assertSame rather than assertEquals: each activator must return the very DB service
		// object the example holds, not an equal one.
		assertSame(example.getDBService(), com.ibm.aem.common.Activator.getAemDbService(false));
		assertSame(example.getDBService(), com.ibm.aem.polling.Activator.getAemDBService(false));
		assertSame(example.getDBService(), DeviceDiscoveryActivator.getAemDBService(false));
		assertTrue(DeviceDiscoveryActivator.getResourceCachingService(false) instanceof BaseResourceCachingService);
		assertSame(example.getClientService(), DeviceDiscoveryActivator.getClientService(false));
		assertNotNull(DeviceDiscoveryActivator.getCTSService(false));
		assertTrue(DeviceDiscoveryActivator.getUSMiDiscoveryService(false) instanceof HostDiscoveryService);
		// the service access points come from the registry built from the plugin.xml files
		assertTrue(DeviceDiscoveryActivator.getDeviceDiscoverySAPListener(false).getServiceAccessPoint("SNMP") instanceof SNMPDeviceServiceAccessPoint);
		assertTrue(DeviceDiscoveryActivator.getDeviceDiscoverySAPListener(false).getServiceAccessPoint("Appliance") instanceof ApplianceServiceAccessPoint);

		// the vendor activator is reached by name: it tracks the DB service, publishes the SOAP
		// message handler and adds the PowerXpert listener to the event router
		Class<?> vendor = Class.forName("com.ibm.aem.vendor.Activator");
		// The vendor activator is reached through reflection, and invoke with a null target calls
		// its static getter with false.
		assertSame(example.getDBService(), vendor.getMethod("getAemDBService", boolean.class).invoke(null, Boolean.FALSE));
		assertNotNull(example.getBundleContext().getServiceReference("com.ibm.pvcws.soap.handler.Handler"));
		HostEventRouterService router = example.getEventRouter();
		// The listener may be added after start, so the test waits up to 10 seconds on the
		// router's monitor. The timed wait re-checks the list even without a notify, and Math.max
		// keeps the timeout at least 1 ms, because wait(0) would block with no limit once the
		// deadline is reached.
		long end = System.currentTimeMillis() + 10000;
		synchronized (router) {
			while (router.getListeners().isEmpty() && System.currentTimeMillis() < end) {
				router.wait(Math.max(1, end - System.currentTimeMillis()));
			}
		}
		// getInstance is compared through contains, so the router must hold that very instance.
		Object listener = Class.forName("com.ibm.aem.vendor.powerxpert.event.PXREventListener").getMethod("getInstance").invoke(null);
		assertTrue(router.getListeners().contains(listener));
	}

	@Test
	public void applianceDiscoveryOfAnAddressWithoutDeviceCompletesAndStoresNothing() throws Exception {
		// Taken before discovery so the check below compares counts instead of assuming an empty
		// DB.
		int before = example.listResources().size();

		Map<String, Integer> statuses = example.discoverAppliances(SILENT_ADDRESS);

		// The result holds one status per run, and a single entry with status 0 is the completed
		// discovery.
		assertEquals(1, statuses.size());
		assertEquals(Integer.valueOf(0), statuses.values().iterator().next());
		assertEquals(before, example.listResources().size());
		for (EnergyManagedResource emr : example.getDBService().getAllResourceData(EnergyManagedResource.ResourceType.GATEWAY)) {
			assertFalse(SILENT_ADDRESS.equals(((Gateway) emr).getIPAddress()));
		}
	}

	@Test
	public void snmpDiscoveryRequestReachesTheDiscoveryModule() throws Exception {
		final List<String> requests = new ArrayList<String>();
		// Port 0 lets the system pick a free UDP port, which is read back from getListenAddress
		// after listen.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(RESPONDER_ADDRESS), 0));
		Snmp responder = new Snmp(transport);
		responder.addCommandResponder(new CommandResponder() {
			public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
				PDU request = event.getPDU();
				synchronized (requests) {
					// Records the community (the security name) and the bindings for the checks
					// below. The lock is needed because the responder runs on the transport's
					// thread while the test thread later reads the list.
					requests.add(new String(event.getSecurityName()) + " " + request.getVariableBindings());
				}
				// answers the system group with a sysObjectID no extension claims
				PDU response = (PDU) request.clone();
				response.setType(PDU.RESPONSE);
				for (VariableBinding vb : response.getVariableBindings()) {
					if (vb.getOid().equals(new OID("1.3.6.1.2.1.1.2.0"))) {
						vb.setVariable(new OID("1.3.6.1.4.1.99999.1"));
					} else if (vb.getOid().equals(new OID("1.3.6.1.2.1.1.3.0"))) {
						vb.setVariable(new TimeTicks(1));
					} else {
						vb.setVariable(new OctetString("x"));
					}
				}
				try {
					event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
							event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
							event.getStateReference(), new StatusInformation());
				} catch (Exception e) {
					// processPdu cannot throw checked exceptions, so a failed send is rethrown
					// unchecked.
					throw new RuntimeException(e);
				}
				// Marks the event handled so no other command responder answers it.
				event.setProcessed(true);
			}
		});
		// Must come before discoverSNMP, or the modules' requests would find no listener.
		transport.listen();
		Map<String, Integer> statuses;
		try {
			statuses = example.discoverSNMP("testcommunity", transport.getListenAddress().getPort(), RESPONDER_ADDRESS);
		} finally {
			// Closing in finally frees the UDP port even when discovery throws.
			responder.close();
		}

		assertEquals(Integer.valueOf(0), statusOf(statuses, SNMPPowerUnitServerDiscoveryModule.class.getName()));
		assertEquals(Integer.valueOf(0), statusOf(statuses, SNMPSwitchDeviceDiscoveryModule.class.getName()));
		// each module asked the device for its system group with the community given
		assertEquals(2, requests.size());
		for (String request : requests) {
			assertTrue(request, request.startsWith("testcommunity "));
			assertTrue(request, request.contains("1.3.6.1.2.1.1.2.0"));
		}
		// the device's sysObjectID is not claimed by any extension: nothing is stored for it
		for (String line : example.listResources()) {
			assertFalse(line, line.contains(RESPONDER_ADDRESS));
		}
	}

	/**
	 * Returns the first status whose key starts with the module's class name followed by ":", or
	 * null. Including the colon keeps a module whose name merely begins with another's from
	 * matching. A null result then fails the assertEquals against 0.
	 */
	private static Integer statusOf(Map<String, Integer> statuses, String moduleId) {
		for (Map.Entry<String, Integer> e : statuses.entrySet()) {
			if (e.getKey().startsWith(moduleId + ":")) {
				return e.getValue();
			}
		}
		return null;
	}
}
