/*
 * Exercises the RMC layer through NIConfigServiceAgent's query, modify, action and EKM query
 * methods, called directly on a trivial subclass. Before every test the RMC device data is
 * reloaded from storage-facility.txt, so changes never carry over between tests. Each query passes
 * a converter that turns RMC attributes into resource objects, and each modify or action uses the
 * same converter to turn them back. A change is always checked by querying the device again. The
 * facility and image helpers select a resource by id and assert that exactly one matches.
 */
package com.ibm.storage.ess.ni.agent.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIEKMServerConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIStorageFacilityConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIStoragePlexConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDAConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcApiAdapter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.application.resource.NIDeviceAdapterFRU;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeLocal;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIStorageFacilityImpl;
import com.ibm.rsct.util.CtInt32;

import standin.rmc.RmcStandIn;

/**
 * Rules of the RMC layer the agents rest on, against the storage-facility stand-in
 * (stubs: standin/rmc/storage-facility.txt).
 */
public class NIRmcRulesTest {

	/**
	 * The RMC resource class names that these queries, modifies and actions run against.
	 */
	private static final String SF = "IBM.EssStorageFacility";
	private static final String SFI = "IBM.EssStorageFacilityImage";
	private static final String PLEX = "IBM.EssStoragePlex";
	/**
	 * Array attributes of the plex: index i of each array describes key-server slot i + 1.
	 */
	private static final String[] EKM_ATTRS = { "EKM_Port_ID", "EKM_IP_Address", "EKM_Port_Status", "EKM_Port_Number",
			"EKM_Port_Condition", "EKM_Path_Status", "EKM_Last_Successful_Access" };
	/** 0xBE740006, INTERNAL_ERROR_RMC */
	private static final int INTERNAL_ERROR_RMC = 0xBE740006;

	/** The agents' base class, whose methods the tests call directly. */
	private static class Agent extends NIConfigServiceAgent {
	}

	/**
	 * A new agent is created for each test instance, so no agent state is carried from one test to
	 * the next.
	 */
	private final Agent agent = new Agent();

	@Before
	public void freshDevice() {
		// Reloading the device data undoes any modify or action from an earlier test.
		RmcStandIn.reload();
	}

	/**
	 * The id uses index 0 and an MTMS string. The helper asserts success and exactly one match
	 * before returning the facility.
	 */
	private NIStorageFacility facility(String mtms) throws Exception {
		NIConfigQueryResult r = agent.executeQuery(SF, agent.createIdQueryString(
				new NIResourceID[] { new NIStorageFacilityID(mtms, 0) }, new NIStorageFacilityConverter()),
				new NIStorageFacilityConverter(), false, true);
		assertTrue(r.isSuccessful());
		assertEquals(1, r.getResourceList().size());
		return (NIStorageFacility) r.getResourceList().get(0);
	}

	/**
	 * Runs against the remote session, as the image queries in the tests do, and asserts exactly
	 * one match.
	 */
	private NIESS image(String mtms) throws Exception {
		NIConfigQueryResult r = agent.executeQuery(SFI, agent.createIdQueryString(new NIResourceID[] { new NIESSID(mtms) },
				new NIESSConverter()), new NIESSConverter(), NIMcSessionManager.remoteSession);
		assertEquals(1, r.getResourceList().size());
		return (NIESS) r.getResourceList().get(0);
	}

	@Test
	public void facilityIdModelAndOrderTypeComeFromTheMtmsAttributes() throws Exception {
		// A null selection returns every facility; the device file holds two of them.
		NIConfigQueryResult r = agent.executeQuery(SF, null, new NIStorageFacilityConverter(), false, true);
		assertEquals(2, r.getResourceList().size());
		NIStorageFacility sf = (NIStorageFacility) r.getResourceList().get(0);
		assertEquals(new NIStorageFacilityID("IBM.2107-951.75ABC00", 0), sf.getID());
		assertEquals("951", sf.getModel());
		assertEquals("2421", sf.getOrderMachineType());
		// class attribute, appended to every resource
		assertEquals("IBM", sf.getManufacturer());
	}

	@Test
	public void imageIdIsTheMtmsWithTheHexNodeNameAndCarriesTheDynamicState() throws Exception {
		// The selection is restricted to the images of one facility, which has two.
		NIConfigQueryResult r = agent.executeQuery(SFI,
				new NIESSConverter().toSelectStringWithSF(new NIStorageFacilityID("IBM.2107-951.75ABC00", 0)),
				new NIESSConverter(), NIMcSessionManager.remoteSession);
		List images = r.getResourceList();
		assertEquals(2, images.size());
		NIESS a1 = (NIESS) images.get(0);
		assertEquals("IBM.2107-951.75ABC01", a1.getID().toString());
		assertEquals(0x5005076303FFC1A5L, ((NIESSID) a1.getID()).getWWNN());
		assertEquals(NIESSState.STATE_IPLED, a1.getState());
		// The first image has no allowed ESSNet volume group, while the second's is group 7 of its
		// own image id.
		assertNull(a1.getAllowedEssNetCS());
		NIESS a2 = (NIESS) images.get(1);
		assertEquals(new NIVolumeGroupID((NIESSID) a2.getID(), 7), a2.getAllowedEssNetCS());
	}

	@Test
	public void anIdWithoutModelSelectsTheImageWhoseMtmsHasOne() throws Exception {
		assertEquals("Image A2", image("IBM.2107-75ABC02").getUserName());
	}

	@Test
	public void aSelectionMatchingNothingIsAnEmptySuccess() throws Exception {
		// A selection that matches nothing still succeeds, with an empty list, so callers must
		// test the size rather than the success flag.
		NIConfigQueryResult r = agent.executeQuery(SF, agent.createIdQueryString(
				new NIResourceID[] { new NIStorageFacilityID("IBM.2107-75NONE0", 0) }, new NIStorageFacilityConverter()),
				new NIStorageFacilityConverter());
		assertTrue(r.isSuccessful());
		assertEquals(0, r.getResourceList().size());
	}

	@Test
	public void plexNotificationSettingsConvert() throws Exception {
		NIConfigQueryResult r = agent.executeQuery(PLEX, null, new NIStoragePlexConverter());
		NIStoragePlex plex = (NIStoragePlex) r.getResourceList().get(0);
		assertEquals("plex1", plex.getUserName());
		assertTrue(plex.isSNMPEnabled());
		assertArrayEquals(new String[] { "127.0.2.20", "127.0.2.21" }, plex.getSNMPAddresses());
		assertFalse(plex.isEmailNotifyEnabled());
		// With email relays unset, the result is an empty array, not null; null only appears when
		// the attribute was not queried at all, as in the next test.
		assertArrayEquals(new String[0], plex.getEmailRelayIPAddresses());
	}

	@Test
	public void aQueryOfOneAttributeStillBuildsThePlex() throws Exception {
		// Only storagePlexUserName is requested, so the converter must still build a plex while
		// the other fields stay unset.
		NIConfigQueryResult r = agent.executeQuery(PLEX, null, new String[] { "storagePlexUserName" }, null, null,
				new NIStoragePlexConverter(), NIMcSessionManager.localSession, true, true);
		assertTrue(r.isSuccessful());
		NIStoragePlex plex = (NIStoragePlex) r.getResourceList().get(0);
		assertEquals("plex1", plex.getUserName());
		assertNull(plex.getSNMPAddresses());
	}

	@Test
	public void aModifyIsKeptByTheDevice() throws Exception {
		// The plex is read before the facility is renamed and written back unchanged afterwards;
		// that plex modify must also succeed.
		NIStoragePlex plex = (NIStoragePlex) agent.executeQuery(PLEX, null, new NIStoragePlexConverter())
				.getResourceList().get(0);
		NIStorageFacility sf = facility("IBM.2107-961.13XYZ00");
		sf.setUserName("Renamed");
		assertTrue(agent.executeModify(SF, sf, new NIStorageFacilityConverter()).isSuccessful());
		assertEquals("Renamed", facility("IBM.2107-961.13XYZ00").getUserName());
		// Renaming one facility leaves the other facility's name unchanged.
		assertEquals("Facility A", facility("IBM.2107-951.75ABC00").getUserName());
		assertTrue(agent.executeModify(PLEX, plex, new NIStoragePlexConverter()).isSuccessful());
	}

	@Test
	public void scheduledPowerTimesKeepTheirMeaningThroughQueryAndModify() throws Exception {
		NIStorageFacility sf = facility("IBM.2107-951.75ABC00");
		assertArrayEquals(new String[] { "Mon 07:00", "Thu 07:00" }, sf.getPowerOnTimes());
		assertArrayEquals(new String[] { "Wed 19:00", "Fri 19:00" }, sf.getPowerOffTimes());
		// Only the power-on times are replaced; the power-off times read back unchanged after the
		// modify.
		sf.setPowerOnTimes(new String[] { "Tue 06:00" });
		agent.executeModify(SF, sf, new NIStorageFacilityConverter());
		sf = facility("IBM.2107-951.75ABC00");
		assertArrayEquals(new String[] { "Tue 06:00" }, sf.getPowerOnTimes());
		assertArrayEquals(new String[] { "Wed 19:00", "Fri 19:00" }, sf.getPowerOffTimes());
	}

	@Test
	public void anRmcErrorBecomesAFailedResultWithAnRasCode() throws Exception {
		// The id names a facility the device does not have. The modify comes back as a failed
		// result carrying the RAS code, rather than as an exception.
		NIStorageFacility sf = new NIStorageFacilityImpl(new NIStorageFacilityID("IBM.2107-75NONE0", 0), null, "x",
				"", 0, null, null, 0, null, null, false, null);
		NIConfigResult r = agent.executeModify(SF, sf, new NIStorageFacilityConverter());
		assertFalse(r.isSuccessful());
		assertEquals(INTERNAL_ERROR_RMC, r.getCode());
	}

	@Test
	public void powerActionsChangeTheFacility() throws Exception {
		NIStorageFacilityConverter conv = new NIStorageFacilityConverter();
		NIStorageFacility sf = facility("IBM.2107-951.75ABC00");
		assertTrue(agent.executeAction(SF, sf.getID(), conv, "manualPowerOff", conv.toPowerOffAction()).isSuccessful());
		assertEquals(1, facility("IBM.2107-951.75ABC00").getPowerState());
		// The action's result is not checked here; the requested mode is verified by querying the
		// facility again.
		agent.executeAction(SF, sf.getID(), conv, "requestPowerControlMode",
				conv.toRequestPowerControlAction(NISFPowerControlModeLocal.Option));
		assertEquals(NISFPowerControlModeLocal.Option, facility("IBM.2107-951.75ABC00").getRequestedPowerMode());
	}

	@Test
	public void smartTierSettingGoesThroughTheRsControlsAction() throws Exception {
		NIESSConverter conv = new NIESSConverter();
		NIESS a1 = image("IBM.2107-951.75ABC01");
		assertEquals(1, a1.isSmartTierEnabled());
		// The single updateRsControls action with -1 changes both the smart-tier value and the
		// monitoring value that are read back.
		assertTrue(agent.executeAction(SFI, a1.getID(), conv, "updateRsControls", conv.toSetSmartTierEnablement(-1),
				NIMcSessionManager.remoteSession).isSuccessful());
		assertEquals(-1, image("IBM.2107-951.75ABC01").isSmartTierEnabled());
		assertEquals(-1, image("IBM.2107-951.75ABC01").isSmartTierMonitoringEnabled());
	}

	@Test
	public void keyServersAreTheSlotsOfThePlexArrays() throws Exception {
		// There are four slots, and list index i holds NIEKMServerID(i + 1). The fourth slot is
		// unconfigured and has no last-access date.
		List servers = agent.executeEkmQuery(PLEX, null, EKM_ATTRS, new NIEKMServerConverter(),
				NIMcSessionManager.localSession).getResourceList();
		assertEquals(4, servers.size());
		NIEKMServer first = (NIEKMServer) servers.get(0);
		assertEquals(new NIEKMServerID(1), first.getID());
		assertEquals("127.0.2.10", first.getIP());
		assertEquals(NIEKMServer.ACTIVE_CONDITION, first.getCondition());
		assertEquals(2024, first.getLastSuccessfulAccessDate().get(Calendar.YEAR));
		assertEquals(NIEKMServer.PORT_UNCONFIGURED, ((NIEKMServer) servers.get(3)).getPortStatus());
		assertNull(((NIEKMServer) servers.get(3)).getLastSuccessfulAccessDate());
	}

	@Test
	public void keyServerActionsConfigureAndClearASlot() throws Exception {
		NIEKMServerConverter conv = new NIEKMServerConverter();
		// Slot 3, which sits at list index 2 in query results.
		NIEKMServerImpl s = new NIEKMServerImpl(new NIEKMServerID(3), "127.0.2.12", 3801, 2, 0, 0, null);
		assertTrue(agent.executeAction(PLEX, s.getID(), conv, "configureEKMPort", conv.toConfigureEkmPortAction(s))
				.isSuccessful());
		// The last-access date is sent by its own action, after the port has been configured, and
		// is then read back as non-null.
		s.setLastSuccessfulAccessDate(Calendar.getInstance());
		agent.executeAction(PLEX, s.getID(), conv, "setLastSuccessfulAccess", conv.toModifyEkmLastAccessAction(s));
		NIEKMServer third = (NIEKMServer) agent.executeEkmQuery(PLEX, null, EKM_ATTRS, conv,
				NIMcSessionManager.localSession).getResourceList().get(2);
		assertEquals("127.0.2.12", third.getIP());
		assertEquals(NIEKMServer.PORT_CONFIGURED, third.getPortStatus());
		assertEquals(NIEKMServer.UNKNOWN_STATUS, third.getPathSummaryStatus());
		assertTrue(third.getLastSuccessfulAccessDate() != null);
		// Deconfiguring reuses the configureEKMPort action with only the slot id, and the slot
		// reads back as unconfigured.
		agent.executeAction(PLEX, s.getID(), conv, "configureEKMPort", conv.toDeconfigureEkmPortAction(new NIEKMServerID(3)));
		third = (NIEKMServer) agent.executeEkmQuery(PLEX, null, EKM_ATTRS, conv, NIMcSessionManager.localSession)
				.getResourceList().get(2);
		assertEquals(NIEKMServer.PORT_UNCONFIGURED, third.getPortStatus());
	}

	@Test
	public void deviceAdaptersConvertWithPairAndLogicalName() throws Exception {
		// The device file holds four device adapters; the second one carries logical name iss010
		// and pair 0.
		List das = agent.executeQuery("IBM.EssDA", null, new NIDAConverter()).getResourceList();
		assertEquals(4, das.size());
		NIDeviceAdapterFRU second = (NIDeviceAdapterFRU) das.get(1);
		assertEquals("iss010", second.getLogicalName());
		assertEquals(0, second.getDeviceAdapterPairID());
		assertEquals(9, ((NIDeviceAdapterFRU) das.get(3)).getFRUState());
	}

	@Test
	public void aLostSessionFailsOneCallAndIsThenReEstablished() throws Exception {
		// This first query makes sure the local session exists before its handle is ended directly
		// through McApi.
		agent.executeQuery(PLEX, null, new NIStoragePlexConverter());
		com.ibm.rsct.rmcjni.McApi.endSession_BP(NIMcSessionManager.getSession(NIMcSessionManager.localSession)
				.getSavedSessionHandle());
		// The first call on the dead session fails with INTERNAL_ERROR_RMC, and the call after it
		// succeeds on a re-established session.
		NIConfigQueryResult lost = agent.executeQuery(PLEX, null, new NIStoragePlexConverter());
		assertFalse(lost.isSuccessful());
		assertEquals(INTERNAL_ERROR_RMC, lost.getCode());
		assertTrue(agent.executeQuery(PLEX, null, new NIStoragePlexConverter()).isSuccessful());
	}

	@Test
	public void optionCodesConvertBothWays() {
		// State codes 0 to 3 go to NIESSState and back to the same CtInt32 value.
		for (int code = 0; code <= 3; code++) {
			assertEquals(code, ((CtInt32) NItoMcConverter.fromESSState(NIOptionConverter.toNIESSState(code))).getData());
		}
		assertEquals(0, ((CtInt32) NItoMcConverter.fromSfPowerMode(NIOptionConverter.toNISFPowerControlMode(0))).getData());
		// A null value converts to -1.
		assertEquals(-1, NIfromMcConverter.toInteger(null));
	}

	@Test
	public void aCommandOnAPartitionGivesItsExitCode() throws Exception {
		File root = Files.createTempDirectory("nirmc-partitions").toFile();
		// While this property is set, commands on a partition act on files under the temporary
		// directory.
		System.setProperty(RmcStandIn.PARTITION_ROOT_PROPERTY, root.getPath());
		try {
			// The test expects LPAR 9117-MMA*10ABCDE-V1 to map to the directory
			// 9117-MMA/10ABCDE/001 under the root.
			File dir = new File(root, "9117-MMA/10ABCDE/001/var/adm/ras/appfw");
			dir.mkdirs();
			Files.write(new File(dir, "heat.data").toPath(), "heat".getBytes());
			String lpar = "9117-MMA*10ABCDE-V1";
			// The copy succeeds with exit code 0, and the doubled slash in the target path still
			// resolves to mm/h1.
			assertEquals(0, NIMcApiAdapter.runCommandOnLpar(lpar,
					"cp -f /var/adm/ras/appfw/heat.data /var/adm/ras/mm//h1", "essni.log"));
			assertTrue(new File(root, "9117-MMA/10ABCDE/001/var/adm/ras/mm/h1").isFile());
			// A source file that does not exist gives exit code 1.
			assertEquals(1, NIMcApiAdapter.runCommandOnLpar(lpar, "cp -f /var/adm/ras/none /var/adm/ras/mm//h2",
					"essni.log"));
		} finally {
			// Cleared in the finally block so that a failed assertion does not leave later tests
			// using this directory.
			System.clearProperty(RmcStandIn.PARTITION_ROOT_PROPERTY);
		}
	}
}
