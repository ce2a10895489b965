/*
 * Drives PollingEngine with recording extensions over PDUs stored in the shared example server's
 * DB service. Each test stores a PDU under its own name and builds an engine around its own
 * extensions, then calls pollAll over the whole store or poll on the one PDU. The tests pin down
 * which extensions are asked, that only the first accepting one runs, that a resource with polling
 * off is skipped, and that an accepting extension runs preProcess, process, postProcess and
 * cleanup with its resource and DB service set.
 */
package com.ibm.aem.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.polling.handler.SNMPPollingExtI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.aem.AemServerExample;

/**
 * The polling engine gives a stored resource to the extension whose isSupported accepts it and
 * runs that extension's three phases in order.
 */
public class PollingEngineTest {

	/**
	 * Set once for the class from the shared example server; the same instance is expected back
	 * from an extension's getDbService.
	 */
	private static AemDBServiceI db;

	/**
	 * Records what the engine does with the resource it watches; of the other stored resources
	 * it accepts none.
	 */
	private static class RecordingExtension extends AppliancePollingExtI {
		final List<String> calls = new ArrayList<String>();
		final long watchedMoid;
		final boolean accepts;
		EnergyManagedResource polledEmr;
		AemDBServiceI polledDb;

		RecordingExtension(long watchedMoid, boolean accepts) {
			this.watchedMoid = watchedMoid;
			this.accepts = accepts;
		}

		/**
		 * pollAll offers every resource in the shared store, including those stored by other
		 * tests, so the moid filter keeps the record to the one PDU this extension watches; the
		 * test expects getMoid to return that moid already here, so the engine binds the resource
		 * before asking.
		 */
		public boolean isSupported(EnergyManagedResource emr) {
			if (emr.getMoid() != watchedMoid) {
				return false;
			}
			calls.add("isSupported " + getMoid());
			return accepts;
		}

		public void preProcess() {
			calls.add("preProcess " + getMoid());
			// Captured to check that the engine set the resource and the DB service on the
			// extension before its first phase.
			polledEmr = getEmr();
			polledDb = getDbService();
		}

		public void process() {
			calls.add("process " + getMoid());
		}

		public void postProcess() {
			calls.add("postProcess " + getMoid());
		}

		public void cleanup() {
			calls.add("cleanup " + getMoid());
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// the engine gets the DB service from the polling activator, started by the example
		db = AemServerExample.startShared().getDBService();
	}

	private static IPDU storedPDU(String name, boolean pollingActive) throws Exception {
		IPDU pdu = new IPDU();
		pdu.setName(name);
		pdu.setAccessURL("test://" + name);
		pdu.setPollingActive(pollingActive);
		db.setResourceData(pdu);
		return pdu;
	}

	@Test
	public void theExtensionThatAcceptsTheResourceRunsItsThreePhasesInOrder() throws Exception {
		IPDU pdu = storedPDU("PollingEngineTest-1", true);
		long moid = pdu.getMoid();
		RecordingExtension declining = new RecordingExtension(moid, false);
		RecordingExtension accepting = new RecordingExtension(moid, true);

		new PollingEngine(Arrays.asList(declining, accepting)).pollAll();

		// The declining extension is only asked; on the accepting one, cleanup follows postProcess
		// as a fifth recorded call.
		assertEquals(Arrays.asList("isSupported " + moid), declining.calls);
		assertEquals(Arrays.asList("isSupported " + moid, "preProcess " + moid, "process " + moid, "postProcess " + moid,
				"cleanup " + moid), accepting.calls);
		assertSame(pdu, accepting.polledEmr);
		assertSame(db, accepting.polledDb);
	}

	@Test
	public void onlyTheFirstAcceptingExtensionPollsAResource() throws Exception {
		IPDU pdu = storedPDU("PollingEngineTest-2", true);
		RecordingExtension first = new RecordingExtension(pdu.getMoid(), true);
		RecordingExtension second = new RecordingExtension(pdu.getMoid(), true);

		// poll returns true once a resource is polled; first's five calls are the full run from
		// isSupported to cleanup, and second is never even asked.
		assertTrue(new PollingEngine(Arrays.asList(first, second)).poll(pdu));

		assertEquals(5, first.calls.size());
		assertEquals(0, second.calls.size());
	}

	@Test
	public void aResourceWithPollingOffIsNotOffered() throws Exception {
		IPDU pdu = storedPDU("PollingEngineTest-3", false);
		RecordingExtension accepting = new RecordingExtension(pdu.getMoid(), true);

		// With polling off, poll returns false and no extension is asked about the resource.
		assertFalse(new PollingEngine(Arrays.asList(accepting)).poll(pdu));

		assertEquals(0, accepting.calls.size());
	}

	/** An SNMP extension that only records being asked. */
	private static class AskedSNMPExtension extends SNMPPollingExtI {
		boolean asked = false;

		public boolean isSupported(EnergyManagedResource emr) {
			asked = true;
			return false;
		}

		public List<SNMPOid> getPreProcessOids() { return null; }
		public void preProcess(List<SNMPOid> answers) { }
		public List<SNMPOid> getProcessOids() { return null; }
		public void process(List<SNMPOid> answers) { }
		public List<SNMPOid> getPostProcessOids() { return null; }
		public void postProcess(List<SNMPOid> answers) { }
	}

	@Test
	public void anSNMPExtensionIsOnlyOfferedTheSystemOIDsItIsRegisteredFor() throws Exception {
		IPDU pdu = storedPDU("PollingEngineTest-4", true);
		// The URL and the OID are set on the object after it was stored; poll is handed this
		// object directly.
		pdu.setAccessURL("snmp://127.0.0.254:161");
		pdu.setSNMPOid("1.3.6.1.4.1.99.1");
		AskedSNMPExtension other = new AskedSNMPExtension();
		AskedSNMPExtension own = new AskedSNMPExtension();
		// Keyed by identity, so two instances of the same class stay distinct keys whatever equals
		// they inherit.
		Map<Object, List<String>> systemOIDs = new IdentityHashMap<Object, List<String>>();
		systemOIDs.put(other, Collections.singletonList("1.3.6.1.4.1.99.2"));
		systemOIDs.put(own, Arrays.asList("1.3.6.1.4.1.99.2", "1.3.6.1.4.1.99.1"));

		// The PDU's system OID ends in .99.1, which only own lists, so only own is asked.
		new PollingEngine(Arrays.asList(other, own), systemOIDs).poll(pdu);

		assertFalse(other.asked);
		assertTrue(own.asked);
	}
}
