package standin.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.snmp.FamilyJobs.one;
import static standin.snmp.FamilyJobs.url;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;

/**
 * The SNMP extension for a device is chosen by its sysObjectID, and the first extension
 * registered for it is the one used, both when the device is discovered and for its lite query.
 * Two extensions of this test are registered for a system OID of their own.
 */
public class SNMPExtensionSelectionTest {

	/**
	 * Each test has its own address and system OID, so one test never finds the other test's
	 * resource in the shared server.
	 */
	private static final String ADDRESS = "127.0.0.40";
	private static final String SYSTEM_OID = "1.3.6.1.4.1.99999.30";
	private static final String PART_ADDRESS = "127.0.0.45";
	private static final String PART_OID = "1.3.6.1.4.1.99999.31";

	/** Simple class names of the extensions whose lite query ran. */
	static final List<String> liteQueries = new CopyOnWriteArrayList<String>();

	private static AemServerExample aem;

	/**
	 * An extension that builds a PDU named after its class and asks for sysName in its lite query.
	 */
	public abstract static class Recorder implements SNMPDiscoveryExtI {
		/**
		 * The PDU is named after the subclass, which is how the tests tell which extension handled
		 * the device.
		 */
		public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {
			IPDU pdu = new IPDU();
			pdu.setName(getClass().getSimpleName());
			pdu.setAccessType("SNMP");
			pdu.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
			pdu.setAccessURL(url(deviceData.getIpAddress()));
			return pdu;
		}

		public SNMPDiscoveryInfo getDiscoveryInfo() {
			return new SNMPDiscoveryInfo(new String[] { "1.3.6.1.2.1.1.5.0" });
		}

		public int processResponseData(SNMPPDU rsp) {
			// The registry creates the extension instances from their class names, so their calls
			// can only be seen through this static list.
			liteQueries.add(getClass().getSimpleName());
			return 0;
		}

		public void setEMR(EnergyManagedResource emr) {
		}

		public int getPort(String systemIDOID) {
			return 161;
		}
	}

	public static class First extends Recorder {
	}

	public static class Second extends Recorder {
	}

	public static class ServerPart extends Recorder {
	}

	public static class PowerUnitPart extends Recorder {
	}

	/**
	 * Adds the two extensions, in this order, and one with an element for servers and one for
	 * power units to the registry the start built (with its key, as a bundle of the server would
	 * be added).
	 */
	@BeforeClass
	public static void registerTheExtensions() throws Exception {
		aem = AemServerExample.startShared();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// addContribution only accepts a contribution with the token the registry was created
		// with, so that token is read from the registry's private field.
		Field key = registry.getClass().getDeclaredField("masterToken");
		key.setAccessible(true);
		// First is added before Second, and both are for SYSTEM_OID. The first test depends on
		// this order.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.2\"?><plugin>"
				+ extension(First.class) + extension(Second.class)
				// an extension with an element for servers, which no discovery of the start selects,
				// and one for power units
				+ "<extension point=\"com.ibm.aem.server.devicediscovery.deviceDiscovery\"><snmp class=\"" + ServerPart.class.getName()
				+ "\" systemOIDs=\"" + PART_OID + "\" resourceType=\"Server\"/><snmp class=\"" + PowerUnitPart.class.getName() + "\" systemOIDs=\""
				+ PART_OID + "\" resourceType=\"PowerUnit\"/></extension></plugin>";
		String name = "standin.snmp.selection";
		// The contribution is not persisted. If it is refused, the failure shows here rather than
		// later as a wrong selection.
		assertTrue(registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), ContributorFactorySimple.createContributor(name),
				false, name, null, key.get(registry)));
	}

	private static String extension(Class<?> c) {
		// Each call makes a separate extension with a single snmp element of the PowerUnit type.
		return "<extension point=\"com.ibm.aem.server.devicediscovery.deviceDiscovery\"><snmp class=\"" + c.getName() + "\" systemOIDs=\"" + SYSTEM_OID
				+ "\" resourceType=\"PowerUnit\"/></extension>";
	}

	@Test
	public void theFirstExtensionForTheSystemOIDDiscoversTheDeviceAndRunsItsLiteQuery() throws Exception {
		SNMPDeviceStandIn device = new SNMPDeviceStandIn(ADDRESS, SNMPDeviceStandIn.SNMP_PORT, SNMPDeviceStandIn.readTable(new StringReader(
				"1.3.6.1.2.1.1.1.0 s test device\n1.3.6.1.2.1.1.2.0 o " + SYSTEM_OID + "\n1.3.6.1.2.1.1.3.0 t 100\n"
						+ "1.3.6.1.2.1.1.4.0 s lab admin\n1.3.6.1.2.1.1.5.0 s selection-1\n1.3.6.1.2.1.1.6.0 s lab\n")));
		device.start();
		try {
			aem.discoverSNMP("public", 161, ADDRESS);
			assertEquals("First", one(aem, ADDRESS, ResourceType.IPDU, IPDU.class).getName());

			assertEquals("query status", 5, aem.query(url(ADDRESS)));
			assertTrue(liteQueries.contains("First"));
			// Second also matches SYSTEM_OID and the PowerUnit type, but it is never asked.
			assertFalse(liteQueries.contains("Second"));
		} finally {
			device.stop();
		}
	}

	/**
	 * The class of the element whose resource type and system OIDs matched handles the device,
	 * not the class of the extension's first element.
	 */
	@Test
	public void theElementThatMatchedDiscoversTheDevice() throws Exception {
		SNMPDeviceStandIn device = new SNMPDeviceStandIn(PART_ADDRESS, SNMPDeviceStandIn.SNMP_PORT, SNMPDeviceStandIn.readTable(new StringReader(
				"1.3.6.1.2.1.1.1.0 s test device\n1.3.6.1.2.1.1.2.0 o " + PART_OID + "\n1.3.6.1.2.1.1.3.0 t 100\n"
						+ "1.3.6.1.2.1.1.4.0 s lab admin\n1.3.6.1.2.1.1.5.0 s selection-2\n1.3.6.1.2.1.1.6.0 s lab\n")));
		device.start();
		try {
			aem.discoverSNMP("public", 161, PART_ADDRESS);
			// ServerPart's element comes first in the extension, but it has the Server type.
			assertEquals("PowerUnitPart", one(aem, PART_ADDRESS, ResourceType.IPDU, IPDU.class).getName());
		} finally {
			device.stop();
		}
	}
}
