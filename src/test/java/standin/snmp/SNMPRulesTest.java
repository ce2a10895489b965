package standin.snmp;

import static org.junit.Assert.assertArrayEquals;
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
import com.ibm.usmi.snmp.client.SNMP;
import com.ibm.usmi.snmp.client.SNMPContext;
import com.ibm.usmi.snmp.client.SNMPEntity;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SNMPv3Profile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;

import standin.aem.AemServerExample;

/**
 * The SNMP rules the discovery and polling jobs rest on, through the SNMP client replacement and
 * the SNMP device stand-in.
 */
public class SNMPRulesTest {

	private static final String DEVICE = "127.0.0.20";

	private static final String NAME_COLUMN = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.2";
	private static final String LAST_OID = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.7.2";

	/**
	 * Sends one request and waits for its observer.
	 */
	private static SNMPPDU send(String address, SNMPContext context, int version, int type, String... oids) throws InterruptedException {
		final CountDownLatch called = new CountDownLatch(1);
		SNMPPDU request = new SNMPPDU(type, new Observer() {
			public void update(Observable o, Object arg) {
				called.countDown();
			}
		});
		request.setVersion(version);
		for (String oid : oids) {
			request.AddVblItem(0, oid);
		}
		SNMPEntity target = new SNMPEntity(address);
		target.SetPort(0);
		assertEquals(1, SNMP.getInstance().SubmitPDU(new SNMPEntity("127.0.0.1"), target, context, request));
		assertTrue("the observer is called", called.await(30, TimeUnit.SECONDS));
		return request;
	}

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
			hints.setAttributeValue("EMR", FamilyJobs.one(aem, DEVICE, ResourceType.IPDU, IPDU.class));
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
	public void getNextWalkEndsAtTheEndOfTheSubtree() throws Exception {
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource(DEVICE, "apc.oids");
		device.start();
		try {
			// one GETNEXT a round, as the lite query walks a table, until the answer leaves the subtree
			List<String> names = new ArrayList<String>();
			String oid = NAME_COLUMN;
			while (true) {
				SNMPPDU rsp = send(DEVICE, new SNMPContext("public"), 1, SNMPPDU.GETNEXT, oid).GetResponsePDU();
				assertNotNull(rsp);
				assertEquals(0, rsp.GetError());
				oid = rsp.GetVblItemName(1);
				if (!oid.startsWith(NAME_COLUMN + ".")) {
					break;
				}
				names.add(rsp.GetVblString(1));
			}
			assertEquals(Arrays.asList("Outlet 1", "Outlet 2"), names);
			assertEquals("1.3.6.1.4.1.318.1.1.12.3.5.1.1.7.1", oid);

			// past the last OID of the device: noSuchName in SNMPv1, endOfMibView in SNMPv2c
			SNMPPDU v1 = send(DEVICE, new SNMPContext("public"), 1, SNMPPDU.GETNEXT, LAST_OID).GetResponsePDU();
			assertEquals(2, v1.GetError());
			SNMPPDU v2 = send(DEVICE, new SNMPContext("public"), 2, SNMPPDU.GETNEXT, LAST_OID).GetResponsePDU();
			assertEquals(0, v2.GetError());
			assertEquals(SNMPPDU.END_OF_MIB_VIEW, v2.GetVblItemType(1));
		} finally {
			device.stop();
		}
	}

	@Test
	public void v3ContextNameAndEngineIdKeptUnderTheirOwnNames() throws Exception {
		SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource(DEVICE, "apc.oids");
		device.addUser("admin", AuthSHA.ID, "authpass1", PrivAES128.ID, "privpass1");
		device.start();
		String engineId = hex(device.getEngineID());
		final SNMPV3Credentials credentials = new SNMPV3Credentials("profile1", "SHA", "authpass1", "AES", "privpass1", "ctxA", engineId);
		try {
			// a request with the credentials carries the context name and engine id as such
			SNMPv3Profile profile = new SNMPv3Profile();
			profile.setUserName("admin");
			profile.setAuthProtocol(SNMPv3Profile.mapAuthenticationProtocol(credentials.getAuthenticationprotocol()));
			profile.setAuthPassword(SNMPv3Profile.encrypt(credentials.getAuthenticationPassword().getBytes()));
			profile.setPrivProtocol(SNMPv3Profile.mapPrivacyProtocol(credentials.getPrivacyprotocol()));
			profile.setPrivPassword(SNMPv3Profile.encrypt(credentials.getPrivacypassword().getBytes()));
			profile.setContextName(credentials.getContextName());
			profile.setContextEngineID(credentials.getContextEngineId());
			SNMPPDU rsp = send(DEVICE, new SNMPContext(profile), 3, SNMPPDU.GET, "1.3.6.1.2.1.1.5.0").GetResponsePDU();
			assertNotNull(rsp);
			assertEquals("apc-pdu-1", rsp.GetVblString(1));
			assertEquals("ctxA", device.getLastContextName());
			assertArrayEquals(device.getEngineID(), device.getLastContextEngineID());
		} finally {
			device.stop();
		}

		// the credentials the service access point hands to a rediscovery keep them under their own names
		Field clientService = DeviceDiscoveryActivator.class.getDeclaredField("_csService");
		clientService.setAccessible(true);
		final IUsmiClientService previous = (IUsmiClientService) clientService.get(null);
		final String accessURL = "snmp://" + DEVICE + ":161";
		clientService.set(null, new IUsmiClientService() {
			public List<IIdentity> getCredentials(String accessInfo, String protocol, List<Integer> credentialTypes) {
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
			Method protocolsFor = SNMPDeviceServiceAccessPoint.class.getDeclaredMethod("getProtocolsForSNMPDiscovery", String.class);
			protocolsFor.setAccessible(true);
			SNMPDeviceDiscoveryProtocol[] protocols = (SNMPDeviceDiscoveryProtocol[]) protocolsFor.invoke(new SNMPDeviceServiceAccessPoint(),
					accessURL);
			assertTrue(protocols.length > 0);
			ResourceInstance stored = null;
			for (Property p : protocols[0].getProperties()) {
				if (p.getName().equals("SNMPv3Credentials")) {
					String[] data = (String[]) p.getValueObject();
					stored = ResourceCollectionSerializer.deserialize(data[0].getBytes(StandardCharsets.UTF_8));
				}
			}
			assertNotNull(stored);
			assertEquals("ctxA", stored.getProperty("ContextName").getValue());
			assertEquals(engineId, stored.getProperty("ContextEngineId").getValue());
		} finally {
			clientService.set(null, previous);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
