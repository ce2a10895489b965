/*
 * Runs each management-console agent job end to end against the one server that
 * NIServerTestSupport starts on loopback. Setup for the class starts the server, puts an
 * Administrator account in place with a password that need not be changed, and logs it in once.
 * Every test then calls services through that shared client's proxies. Tests that create key
 * servers, accounts, policies or persistent-data indexes delete them again, so their names do not
 * clash on later runs of the test methods in any order.
 */
package com.ibm.storage.ess.ni.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMHeartbeatThread;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIPersistentDataReadResult;
import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportClient;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIStorageFacilityImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;
import com.ibm.storage.ess.ni.results.NIPersistentDataReadResultImpl;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ekm.EKMKeyServerStandIn;

/**
 * The jobs of the NI server's management-console agents, each run by a client of the NI client
 * library against the server started on loopback, with the storage facilities of the RMC stand-in's
 * data file.
 */
public class NIServerJobsTest
{
    /**
     * readyAccount marks this password as already changed, so the admin can call services right
     * after logging in.
     */
    private static final String ADMIN = "nsadmin";
    private static final String ADMIN_PASSWORD = "adm1npass";

    /**
     * This is compared with getID().toString() of each facility returned by the server.
     */
    private static final String FACILITY_B = "IBM.2107-961.13XYZ00";

    private static NIServerTestSupport.Client admin;

    /**
     * JUnit gives each test method a new, empty folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception
    {
        // start() returns at once if the server already runs, so this class can share a server
        // started by another test class.
        NIServerTestSupport.start();
        // An account already in the repository is left as it is, so a rerun keeps the same admin.
        NIServerTestSupport.readyAccount(ADMIN, ADMIN_PASSWORD, new String[] { "Administrator" });
        // connect accepts return codes 0 and 1 and throws on any other.
        admin = NIServerTestSupport.connect(ADMIN, ADMIN_PASSWORD);
    }

    @AfterClass
    public static void disconnect()
    {
        // admin is null if setup failed before connect, and the null check avoids a
        // NullPointerException masking that failure.
        if (admin != null)
            admin.close();
    }

    @Test
    public void storagePlexFacilitiesAndImagesAreQueried() throws Exception
    {
        NIConfigQueryResult plexes = admin.domain().getStoragePlex();
        assertTrue(plexes.isSuccessful());
        // The counts of 1 plex, 2 facilities and 3 images come from the data file the server
        // reads, which no test here changes.
        assertEquals(1, plexes.getResourceList().size());
        assertEquals("plex1", ((NIStoragePlex) plexes.getResourceList().get(0)).getUserName());

        NIConfigQueryResult facilities = admin.domain().getStorageFacilities();
        assertTrue(facilities.isSuccessful());
        assertEquals(2, facilities.getResourceList().size());

        NIConfigQueryResult images = admin.domain().getESSs();
        assertTrue(images.isSuccessful());
        assertEquals(3, images.getResourceList().size());
    }

    @Test
    public void storageFacilityIsModifiedAndPoweredOnAndOff() throws Exception
    {
        // A copy is read from the server so the modify request carries all of its current fields.
        NIStorageFacilityImpl facility = facilityB();
        facility.setUserName("Facility B2");
        assertTrue(admin.domain().modifyStorageFacility(facility).isSuccessful());
        // The facility is read again so the check sees what the server stored, not the local
        // object.
        assertEquals("Facility B2", facilityB().getUserName());

        assertTrue(admin.domain().manualPowerOn(facility).isSuccessful());
        // The expected power-state values are 0 after power on and 1 after power off.
        assertEquals(0, facilityB().getPowerState());
        assertTrue(admin.domain().manualPowerOff(facility).isSuccessful());
        assertEquals(1, facilityB().getPowerState());
    }

    private static NIStorageFacilityImpl facilityB() throws Exception
    {
        // This is a raw List because getResourceList() is used untyped here; elements are cast one
        // by one.
        List list = admin.domain().getStorageFacilities().getResourceList();
        for (Iterator i = list.iterator(); i.hasNext();)
        {
            NIStorageFacility facility = (NIStorageFacility) i.next();
            if (facility.getID().toString().equals(FACILITY_B))
                return (NIStorageFacilityImpl) facility;
        }
        // The failure message includes the whole list, so a changed ID in the data file shows up
        // in the test output.
        throw new AssertionError("no facility " + FACILITY_B + " in " + list);
    }

    @Test
    public void managementLevelIsQueried() throws Exception
    {
        // the console's version script stand-in, installed where the agent runs it, prints its data's level
        File bin = new File("/opt/esshmc/bin");
        // The return value is ignored; if the folder cannot be created, the copy below throws
        // instead.
        bin.mkdirs();
        // The script and its data file are copied from the test classpath, replacing copies from
        // earlier runs.
        for (String name : new String[] { "rsCdaGetHmcVrmf.sh", "rsCdaGetHmcVrmf.txt" })
            Files.copy(getClass().getResourceAsStream("/standin/console/" + name), new File(bin, name).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The agent runs the script as a program, so without the executable bit the query cannot
        // get the level.
        new File(bin, "rsCdaGetHmcVrmf.sh").setExecutable(true);
        // The expected level is the one held in the copied data file.
        assertEquals("7.9.30.12", admin.domain().getManagementLevel().toString());
    }

    @Test
    public void keyServerIsCreatedListedModifiedAndDeletedAndTheHeartbeatMarksItsPath() throws Exception
    {
        // A listener on loopback port 3801 that the server's heartbeat connects to.
        EKMKeyServerStandIn keyServer = new EKMKeyServerStandIn(NIServerTestSupport.HOST, 3801);
        keyServer.start();
        try
        {
            NIEKMServerID id = new NIEKMServerID(3);
            NIEKMServerImpl server = new NIEKMServerImpl(id, NIServerTestSupport.HOST, 3801, 2, 1, 40, null);
            // Creating the key server forces a ping, and per the helper's rule that ping only
            // wakes the heartbeat while it sleeps.
            waitForHeartbeatToSleep();
            assertTrue(admin.domain().createEkmServer(server).isSuccessful());

            // A second key server with its own ID and port is expected to be refused with the
            // given code.
            NIConfigResult duplicate = admin.domain().createEkmServer(
                new NIEKMServerImpl(new NIEKMServerID(4), NIServerTestSupport.HOST, 3802, 2, 1, 40, null));
            assertFalse(duplicate.isSuccessful());
            assertEquals(0xBE74F019, duplicate.getCode());

            assertTrue(idsOf(admin.domain().getEkmServers()).contains("3"));
            // Status 1 is expected once the heartbeat has reached the listener; the connection
            // count confirms a real connection was made.
            assertEquals(1, waitForPathStatus(id, 1).getPathSummaryStatus());
            assertTrue(keyServer.getConnectionCount() > 0);

            // The server's own record is reread so modifyEkmServer sends every other field
            // unchanged.
            NIEKMServerImpl moved = (NIEKMServerImpl) keyServer(id);
            // Nothing listens on this port, so after the forced ping the path status is expected
            // to become 30.
            moved.setPort(closedPort());
            waitForHeartbeatToSleep();
            assertTrue(admin.domain().modifyEkmServer(moved).isSuccessful());
            assertEquals(30, waitForPathStatus(id, 30).getPathSummaryStatus());

            assertTrue(admin.domain().deleteEkmServer(id).isSuccessful());
            assertFalse(idsOf(admin.domain().getEkmServers()).contains("3"));
        }
        finally
        {
            // The listener is stopped even when an assertion fails, so port 3801 is free for later
            // runs.
            keyServer.stop();
        }
    }

    /**
     * EKM numbers are turned into strings so callers can test membership with contains("3").
     */
    private static List idsOf(NIConfigQueryResult result)
    {
        String[] ids = new String[result.getResourceList().size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = Integer.toString(((NIEKMServerID) ((NIEKMServer) result.getResourceList().get(i)).getID()).getEKMNumber());
        return Arrays.asList(ids);
    }

    private static NIEKMServer keyServer(NIEKMServerID id) throws Exception
    {
        // The query asks for one ID, so the first element is the server wanted; an empty list
        // would throw IndexOutOfBoundsException.
        NIConfigQueryResult result = admin.domain().getEkmServers(new NIEKMServerID[] { id });
        assertTrue(result.isSuccessful());
        return (NIEKMServer) result.getResourceList().get(0);
    }

    /**
     * A forced ping only wakes the heartbeat while it sleeps between rounds.
     */
    private static void waitForHeartbeatToSleep() throws InterruptedException
    {
        NIEKMHeartbeatThread heartbeat = NIEKMHeartbeatThread.getNIEKMHeartbeatThread();
        // Waits at most 300 × 100 ms = 30 s for TIMED_WAITING and returns quietly on timeout,
        // leaving the next assertion to report the failure.
        for (int i = 0; i < 300 && heartbeat.getState() != Thread.State.TIMED_WAITING; i++)
            Thread.sleep(100);
    }

    private static NIEKMServer waitForPathStatus(NIEKMServerID id, int status) throws Exception
    {
        NIEKMServer server = keyServer(id);
        // Polls for up to 30 s and returns the last record read even if the status never came. The
        // caller's assertEquals then shows the actual status.
        for (int i = 0; i < 300 && server.getPathSummaryStatus() != status; i++)
        {
            Thread.sleep(100);
            server = keyServer(id);
        }
        return server;
    }

    private static int closedPort() throws Exception
    {
        // Port 0 lets the system pick a free port on HOST. Once the socket is closed, nothing of
        // this test listens there.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(NIServerTestSupport.HOST));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test
    public void userAccountsAreAdministeredOverTheWire() throws Exception
    {
        NIUserAccountImpl account = new NIUserAccountImpl("nsuser1", "f1rstpass", new String[] { "Monitor" });
        assertTrue(admin.security().addUserAccount(account).isSuccessful());
        // Adding the same account name again is expected to fail.
        NISecurityResult duplicate = admin.security().addUserAccount(account);
        assertFalse(duplicate.isSuccessful());

        assertTrue(admin.security().queryUserAccount("nsuser1").isSuccessful());
        assertTrue(admin.security().queryUserAccounts().toString().contains("nsuser1"));

        assertTrue(admin.security().lockUserAccount("nsuser1").isSuccessful());
        try
        {
            // If the locked account does log in, the session is closed before fail() so it does
            // not stay connected.
            NIServerTestSupport.connect("nsuser1", "f1rstpass").close();
            fail("a locked account logged in");
        }
        catch (NIAuthenticationFailureException expected)
        {
        }
        // The account is unlocked before its own login below, which would otherwise throw.
        assertTrue(admin.security().unlockUserAccount("nsuser1").isSuccessful());

        // A new account must change its password before anything else.
        NIServerTestSupport.Client user = NIServerTestSupport.connect("nsuser1", "f1rstpass");
        try
        {
            // The user changes its own password over its own session, which clears the must-change
            // state set at creation.
            assertTrue(user.security().modifyUserAccountPassword("nsuser1", "sec0ndpass").isSuccessful());
        }
        finally
        {
            user.close();
        }
        // A login with the new password throws if the change did not take effect; close() releases
        // the session at once.
        NIServerTestSupport.connect("nsuser1", "sec0ndpass").close();

        assertTrue(admin.security().deleteUserAccount("nsuser1").isSuccessful());
        // After deletion the query for the name is expected to report failure rather than throw.
        assertFalse(admin.security().queryUserAccount("nsuser1").isSuccessful());
    }

    @Test
    public void policiesAreAdministeredOverTheWire() throws Exception
    {
        NIPolicyQueryResult active = admin.security().getActivePolicy();
        assertTrue(active.isSuccessful());
        // The first policy in the active-policy result is expected to be marked active.
        assertTrue(((NIAuthenticationPolicy) active.getPolicys().get(0)).isActive());

        NIAuthenticationPolicyID id = new NIAuthenticationPolicyID("nsPolicy");
        NIPolicyResult created = admin.security().createPolicy(new NIEssAuthenticationPolicyImpl("nsPolicy"));
        // The result's text is the failure message, so a refused create shows the server's reason.
        assertTrue(created.toString(), created.isSuccessful());
        assertTrue(namesOf(admin.security().getPolicys()).contains("nsPolicy"));

        // Creating a local policy is expected to be refused with the code below, while the other
        // policy kind above is accepted.
        NIPolicyResult local = admin.security().createPolicy(new NILocalAuthenticationPolicyImpl(
            new NIAuthenticationPolicyID("nsLocal")));
        assertFalse(local.isSuccessful());
        assertEquals(-1099689702, local.getCode());

        assertTrue(admin.security().deletePolicy(id).isSuccessful());
        assertFalse(namesOf(admin.security().getPolicys()).contains("nsPolicy"));
    }

    /**
     * The helper asserts the query succeeded before reading names, so a failed query is not
     * mistaken for an absent policy.
     */
    private static List namesOf(NIPolicyQueryResult result)
    {
        assertTrue(result.isSuccessful());
        String[] names = new String[result.getPolicys().size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((NIAuthenticationPolicyID) ((NIAuthenticationPolicy) result.getPolicys().get(i)).getID()).getPolicyName();
        return Arrays.asList(names);
    }

    @Test
    public void auditLogIsExportedAndFetched() throws Exception
    {
        File target = new File(folder.getRoot(), "audit.txt");
        // The export result is handed, together with the host, to the download client, which uses
        // it to fetch the file.
        NIAuditLogResult result = admin.security().exportAuditLogFile(ADMIN, target);
        assertTrue(result.isSuccessful());
        NIAuditLogResultImpl keyAndPort = (NIAuditLogResultImpl) result;

        NIExportFileResult fetched = new NIAuditLogExportClient(InetAddress.getByName(NIServerTestSupport.HOST), keyAndPort)
            .exportFile(target, true);
        assertTrue(fetched.isSuccessful());
        String log = new String(Files.readAllBytes(target.toPath()), StandardCharsets.US_ASCII);
        // Entry code 1000 renders as "User login" (see NIServerRulesTest), so this checks that the
        // admin's login was logged.
        assertTrue(log, log.contains(",1000,") && log.contains(ADMIN));

        // A key serves one download only.
        NIExportFileResult again = new NIAuditLogExportClient(InetAddress.getByName(NIServerTestSupport.HOST), keyAndPort)
            .exportFile(new File(folder.getRoot(), "again.txt"), true);
        assertFalse(again.isSuccessful());
        // The second download with the same result is expected to fail with code 2.
        assertEquals(2, again.getCode());
    }

    @Test
    public void auditLogFilesAreExportedThroughTheFileManagementAgent() throws Exception
    {
        File dir = folder.newFolder("offload");
        NIESSID image = new NIESSID("IBM.2107-951.75ABC01");
        // Two results are expected for "auditLogs"; only the first is checked, and its file
        // audit.log must name the admin.
        NIExportFileResult[] results = admin.fileManagement().exportFile(image, "auditLogs", dir, false);
        assertEquals(2, results.length);
        assertTrue(results[0].toString(), results[0].isSuccessful());
        assertTrue(new String(Files.readAllBytes(new File(dir, "audit.log").toPath()), StandardCharsets.US_ASCII)
            .contains(ADMIN));

        NIExportFileResult[] unknown = admin.fileManagement().exportFile(image, "noSuchFiles", dir, false);
        // An unknown file kind is expected to give a single failing result with the code below,
        // not an exception.
        assertEquals(1, unknown.length);
        assertFalse(unknown[0].isSuccessful());
        assertEquals(-1099688444, unknown[0].getCode());
    }

    @Test
    public void persistentDataIsSavedReadListedAndRemoved() throws Exception
    {
        byte[] data = "settings of the test".getBytes(StandardCharsets.US_ASCII);
        // The third argument, true, saves the index as recoverable.
        assertTrue(admin.persistentData().savePersistentData(data, "nsIndex1", true).isSuccessful());

        NIPersistentDataReadResult read = admin.persistentData().retrievePersistentData("nsIndex1");
        assertTrue(read.isSuccessful());
        assertTrue(Arrays.equals(data, ((NIPersistentDataReadResultImpl) read).getData()));
        // getIndexes is asked with "nsIndex" and must list the saved index.
        assertTrue(Arrays.asList(admin.persistentData().getIndexes("nsIndex")).contains("nsIndex1"));

        // removePersistentData returns nothing, so the read that follows is what checks the
        // removal.
        admin.persistentData().removePersistentData("nsIndex1");
        NIPersistentDataReadResult gone = admin.persistentData().retrievePersistentData("nsIndex1");
        assertFalse(gone.isSuccessful());
        // Reading a removed index is expected to fail with this code.
        assertEquals(0xBE810100, gone.getCode());

        // an index saved again as recoverable reads back the new data, not the unrecoverable copy
        byte[] newer = "newer settings".getBytes(StandardCharsets.US_ASCII);
        assertTrue(admin.persistentData().savePersistentData(data, "nsIndex3", false).isSuccessful());
        assertTrue(admin.persistentData().savePersistentData(newer, "nsIndex3", true).isSuccessful());
        NIPersistentDataReadResult moved = admin.persistentData().retrievePersistentData("nsIndex3");
        assertTrue(Arrays.equals(newer, ((NIPersistentDataReadResultImpl) moved).getData()));
        // The index is removed so later runs start without it.
        admin.persistentData().removePersistentData("nsIndex3");

        try
        {
            // An index holding "../" is expected to make the call throw NIServerException rather
            // than return a failed result.
            admin.persistentData().savePersistentData(data, "../nsIndex2", true);
            fail("an index with a path was saved");
        }
        catch (NIServerException expected)
        {
        }
    }

    @Test
    public void deviceAdaptersOfAnImageAreQueried() throws Exception
    {
        NIConfigQueryResult adapters = admin.physicalConfiguration().getDeviceAdapterFRUs(new NIESSID("IBM.2107-951.75ABC01"));
        assertTrue(adapters.isSuccessful());
        assertEquals(4, adapters.getResourceList().size());
        // An image with no device adapters is expected to give a successful, empty list rather
        // than a failure.
        assertEquals(0, admin.physicalConfiguration().getDeviceAdapterFRUs(new NIESSID("IBM.2107-961.13XYZ01"))
            .getResourceList().size());
    }

    @Test
    public void connectedClientsAreListed() throws Exception
    {
        NIClientDescriptor[] clients = admin.essni().getConnectedClients();
        boolean found = false;
        for (int i = 0; i < clients.length; i++)
            found |= clients[i] != null && ADMIN.equals(clients[i].getUserName());
        assertTrue(Arrays.asList(clients).toString(), found);
    }
}
