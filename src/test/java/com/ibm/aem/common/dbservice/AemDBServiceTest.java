/*
 * Checks the DB service's store and lookups: resources come back by type and by moid, a device
 * stored as SNMP discovery stores it is found through its access URL and its collection, and
 * storing a device again under the same URL and index reuses its moid and its entry. Each test
 * builds its own AemDBService, so nothing stored in one test is seen by another.
 */
package com.ibm.aem.common.dbservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The DB service gives back what discovery stored: by type (polling and appliance discovery
 * read it so) and by access URL (the manageable endpoint factory reads the access point so).
 */
public class AemDBServiceTest {

	/**
	 * Shared by every PDU that snmpPDU builds; in the rediscovery tests a second PDU with this URL
	 * counts as the same device unless its index differs.
	 */
	private static final String SNMP_URL = "snmp://10.1.1.1:161";

	private static IPDU snmpPDU(String name) {
		IPDU pdu = new IPDU();
		pdu.setName(name);
		pdu.setAccessType("SNMP");
		pdu.setAccessURL(SNMP_URL);
		return pdu;
	}

	/** Stored as SNMP discovery stores a device: with a collection and the discovery's attributes. */
	private static ResourceCollection storeAsSNMPDiscovery(AemDBService db, IPDU pdu) throws Exception {
		// The collection is returned so a test can read the resource instances the service adds to
		// it, such as the PowerUnit entry that carries the moid.
		ResourceCollection collection = new ResourceCollection();
		BasicDiscoveryModuleAttributes attributes = new BasicDiscoveryModuleAttributes("module");
		attributes.setDiscoveryInstanceId("discovery-1");
		db.setResourceData(pdu, collection, attributes);
		return collection;
	}

	@Test
	public void resourcesStoredByDiscoveryAreReturnedByType() throws Exception {
		AemDBService db = new AemDBService();
		Gateway gateway = new Gateway();
		gateway.setName("gateway");
		gateway.setAccessURL("http://10.1.1.2:80");
		IPDU behindGateway = new IPDU();
		behindGateway.setName("behind gateway");
		gateway.addResource(behindGateway);
		// Only the gateway is stored directly; the IPDU query below still returns the PDU added to
		// it, so storing a gateway also stores the resources it holds.
		db.setResourceData(gateway);
		IPDU pdu = snmpPDU("snmp pdu");
		storeAsSNMPDiscovery(db, pdu);

		assertEquals(Arrays.<EnergyManagedResource>asList(gateway), db.getAllResourceData(ResourceType.GATEWAY));
		List<EnergyManagedResource> pdus = db.getAllResourceData(ResourceType.IPDU);
		assertEquals(2, pdus.size());
		assertEquals(true, pdus.contains(behindGateway) && pdus.contains(pdu));
		assertNotEquals(0, pdu.getMoid());
		assertNotEquals(pdu.getMoid(), behindGateway.getMoid());
		// A lookup by moid checks the type too: the gateway's moid asked for as an IPDU gives
		// null.
		assertSame(pdu, db.getResourceData(pdu.getMoid(), ResourceType.IPDU, false));
		assertNull(db.getResourceData(gateway.getMoid(), ResourceType.IPDU, false));
	}

	@Test
	public void aResourceStoredBySNMPDiscoveryIsFoundByItsAccessURL() throws Exception {
		AemDBService db = new AemDBService();
		IPDU pdu = snmpPDU("snmp pdu");
		ResourceCollection collection = storeAsSNMPDiscovery(db, pdu);

		ResourceInstance rsap = db.getRSAPbyAccessInfo(SNMP_URL);
		assertEquals(SNMP_URL, rsap.getProperty("AccessInfo").getValue());
		assertEquals("SNMP", rsap.getProperty("AccessType").getValue());
		// An access URL that nothing was stored under gives null rather than an instance.
		assertNull(db.getRSAPbyAccessInfo("snmp://10.1.1.9:161"));
		// the collection carries the resource with its moid, for the manageable endpoint factory
		ResourceInstance resource = null;
		for (ResourceInstance ri : collection.getResourceInstances()) {
			if (ri.getResourceType().equals("PowerUnit")) {
				resource = ri;
			}
		}
		// If the collection held no PowerUnit instance, resource stays null and this line fails
		// with a NullPointerException instead of an assertion message.
		assertEquals(pdu.getMoid(), resource.getResourceReference().getInternalId());
	}

	@Test
	public void aDeviceDiscoveredAgainKeepsItsMoidAndIsStoredOnceAndAnotherIndexIsAnotherDevice() throws Exception {
		AemDBService db = new AemDBService();
		IPDU first = snmpPDU("first");
		storeAsSNMPDiscovery(db, first);
		IPDU again = snmpPDU("again");
		storeAsSNMPDiscovery(db, again);

		IPDU linkTower = snmpPDU("link tower");
		linkTower.setIndex((short) 2);
		storeAsSNMPDiscovery(db, linkTower);

		assertEquals(first.getMoid(), again.getMoid());
		assertNotEquals(again.getMoid(), linkTower.getMoid());
		// The list holds again rather than first, so the rediscovered object replaces the stored
		// one, and link tower with index 2 is a second entry.
		assertEquals(Arrays.<EnergyManagedResource>asList(again, linkTower), db.getAllResourceData(ResourceType.IPDU));
	}

	@Test
	public void aDeviceDiscoveredAgainWithoutItsUniqueIDKeepsItsMoid() throws Exception {
		AemDBService db = new AemDBService();
		IPDU queried = snmpPDU("pdu");
		queried.setUniqueID("PDU1_2");
		storeAsSNMPDiscovery(db, queried);

		IPDU again = snmpPDU("pdu");
		ResourceCollection collection = storeAsSNMPDiscovery(db, again);
		// The first PDU carried a unique ID and the second none; the moid still carries over, both
		// on the object and in the new collection's PowerUnit entry.
		assertEquals(queried.getMoid(), again.getMoid());
		for (ResourceInstance ri : collection.getResourceInstances()) {
			if (ri.getResourceType().equals("PowerUnit")) {
				assertEquals(queried.getMoid(), ri.getResourceReference().getInternalId());
			}
		}
	}
}
