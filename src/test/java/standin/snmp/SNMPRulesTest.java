package standin.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDeviceDiscoveryProtocol;
import com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionSerializer;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.aem.AemServerExample;

/**
 * The SNMP rules the discovery and polling jobs rest on, through the service access point:
 * a device that does not answer, and the SNMPv3 credentials handed to a rediscovery.
 */
public class SNMPRulesTest {

	private static final String DEVICE = "127.0.0.20";

	/**
	 * A device that answers another community than the stored one does not answer: the service
	 * access point's ping times out, reports 3 and communication state 1, and wakes its waiter.
	 */
	@Test
	public void timeoutIsReportedAsNoResponse() throws Exception {
		AemServerExample aem = AemServerExample.startShared();
		FamilyJobs.discover(aem, DEVICE, "apc.oids").stop();
		System.setProperty("standin.snmp.community", "private");
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource(DEVICE, "apc.oids");
		System.clearProperty("standin.snmp.community");
		device.start();
		try {
			PropertyHintList hints = new PropertyHintList();
			// The EMR hint names the stored PDU that the access point pings.
			hints.setAttributeValue("EMR", FamilyJobs.one(aem, DEVICE, ResourceType.IPDU, IPDU.class));
			// The 60000 ms interval is the bound the last assertion measures against: a return
			// well inside it shows the time-out, not the interval, ended the wait.
			hints.setAttributeValue("Ping Interval", Long.valueOf(60000));
			long start = System.currentTimeMillis();
			ResourceCollectionStatus status = new SNMPDeviceServiceAccessPoint().query(FamilyJobs.url(DEVICE), 1, hints);
			assertEquals(3, status.getOverallStatus());
			assertEquals(Integer.valueOf(1), hints.getAttributeValue("Communication State"));
			assertTrue("woken by the time-out", System.currentTimeMillis() - start < 60000);
		} finally {
			device.stop();
		}
	}

	@Test
	public void v3ContextNameAndEngineIdKeptUnderTheirOwnNames() throws Exception {
		String engineId = "80001f8804737461";
		final SNMPV3Credentials credentials = new SNMPV3Credentials("profile1", "SHA", "authpass1", "AES", "privpass1", "ctxA", engineId);
		// the credentials the service access point hands to a rediscovery keep them under their own names
		Field clientService = DeviceDiscoveryActivator.class.getDeclaredField("_csService");
		clientService.setAccessible(true);
		// The previous service is kept both to delegate other URLs to it and to put it back in the
		// finally block.
		final IUsmiClientService previous = (IUsmiClientService) clientService.get(null);
		final String accessURL = "snmp://" + DEVICE + ":161";
		clientService.set(null, new IUsmiClientService() {
			public List<IIdentity> getCredentials(String accessInfo, String protocol, List<Integer> credentialTypes) {
				// Only the exact access URL built above gets the v3 identity; any other URL goes
				// to the previous service, or yields null when none was set.
				if (!accessURL.equals(accessInfo)) {
					return (previous == null) ? null : previous.getCredentials(accessInfo, protocol, credentialTypes);
				}
				return Collections.<IIdentity>singletonList(new IIdentity() {
					public String getIdentityId() {
						return "identity-v3";
					}

					public String getUserPrincipal() {
						return "admin";
					}

					public ICredential getCredential() {
						return credentials;
					}
				});
			}

			public void removeAllCredentials(String accessInfo, String protocol) {
				if (previous != null) {
					previous.removeAllCredentials(accessInfo, protocol);
				}
			}
		});
		try {
			// The method is private, so it is reached by reflection on a fresh access point.
			Method protocolsFor = SNMPDeviceServiceAccessPoint.class.getDeclaredMethod("getProtocolsForSNMPDiscovery", String.class);
			protocolsFor.setAccessible(true);
			SNMPDeviceDiscoveryProtocol[] protocols = (SNMPDeviceDiscoveryProtocol[]) protocolsFor.invoke(new SNMPDeviceServiceAccessPoint(),
					accessURL);
			assertTrue(protocols.length > 0);
			ResourceInstance stored = null;
			// The property's value is a String array whose first entry is a serialized resource
			// instance; if no protocol property has this name, stored stays null and the next
			// assertion fails.
			for (Property p : protocols[0].getProperties()) {
				if (p.getName().equals("SNMPv3Credentials")) {
					String[] data = (String[]) p.getValueObject();
					stored = ResourceCollectionSerializer.deserialize(data[0].getBytes(StandardCharsets.UTF_8));
				}
			}
			assertNotNull(stored);
			assertEquals("ctxA", stored.getProperty("ContextName").getValue());
			assertEquals(engineId, stored.getProperty("ContextEngineId").getValue());
			assertEquals("authpass1", stored.getProperty("AuthenticationPassword").getValue());
			assertEquals("privpass1", stored.getProperty("PrivacyPassword").getValue());
		} finally {
			// Restoring the static field keeps the other tests on the shared server using the
			// original client service.
			clientService.set(null, previous);
		}
	}
}
