package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEventListener;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.client.extensions.services.NICSInvocationHandler;
import com.ibm.storage.ess.ni.client.extensions.services.NIConfigInvocationHandler;
import com.ibm.storage.ess.ni.client.extensions.services.NIFastCCWServiceImpl;
import com.ibm.storage.ess.ni.client.extensions.services.NIPerfServiceInvocationHandler;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.results.NISledRunnerClassReportResultImpl;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.eventManager.NISnmpTrapTest;
import com.ibm.storage.ess.ni.eventManager.snmp.NISNMPManager;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.server.NIServerTestSupport;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import standin.ekm.EKMKeyServerStandIn;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of the storage-server nodes: the NI server of the test JVM and the two nodes of storage
 * image IBM.2107-951.75ABC01 (NINodeTestSupport), each job run by a client of the NI client library
 * logged in to the server.
 */
public class NINodeJobsTest
{
    private static final String ADMIN = "nodeadmin";
    private static final String PASSWORD = "n0deadmin";
    private static final NIESSID ESS = new NIESSID(NINodeTestSupport.IMAGE);

    private static NIServerTestSupport.Client client;

    @BeforeClass
    public static void start() throws Exception
    {
        NINodeTestSupport.start();
        NIServerTestSupport.readyAccount(ADMIN, PASSWORD, new String[] { "Administrator" });
        client = NIServerTestSupport.connect(ADMIN, PASSWORD);
        // both node caches have their LSS information once each node answers for its own LSS
        assertTrue(soonSuccessful(new NIVolumeID[] { volume(0, 0), volume(0x11, 0x10) }).isSuccessful());
    }

    /**
     * @return the result of the first FlashCopy query of the volumes that succeeds within 30 s (a
     *         node whose cache does not know the current LSS ownership yet asks its microcode for
     *         an LSS it does not own and gets 0x62), or the last one
     */
    private static NIConfigQueryResult soonSuccessful(NIVolumeID[] volumes) throws Exception
    {
        // The deadline is fixed before the first query; each failed attempt sleeps 500 ms, so the
        // loop can run a little past 30 s and then returns the last failing result.
        long end = System.currentTimeMillis() + 30000;
        NIConfigQueryResult result = flashCopy().getFlashCopies(volumes);
        while (!result.isSuccessful() && System.currentTimeMillis() < end)
        {
            Thread.sleep(500);
            result = flashCopy().getFlashCopies(volumes);
        }
        return result;
    }

    @AfterClass
    public static void stop()
    {
        if (client != null)
            client.close();
        NINodeTestSupport.stop();
    }

    /**
     * Each call creates a new proxy implementing only the given interface, with invocations routed
     * to the handler.
     */
    private static Object proxy(Class service, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(NINodeJobsTest.class.getClassLoader(), new Class[] { service }, handler);
    }

    private static NILogicalConfigurationService logicalConfig()
    {
        return (NILogicalConfigurationService) proxy(NILogicalConfigurationService.class,
            new NIConfigInvocationHandler(client.communication));
    }

    private static NIFlashCopyService flashCopy()
    {
        return (NIFlashCopyService) proxy(NIFlashCopyService.class, new NICSInvocationHandler(client.communication));
    }

    /**
     * LSS and volume numbers are usually written in hex by the callers, so volume(0x11, 0x10) is
     * the volume shown as 11.10.
     */
    private static NIVolumeID volume(int lss, int vol)
    {
        return new NIVolumeID(new NILSSID(ESS, lss), vol);
    }

    /**
     * Formats each relationship as source LSS.volume-target LSS.volume in two-digit hex, e.g.
     * source LSS 0x10 vol 0 with target LSS 0x11 vol 0x10 becomes "10.00-11.10". Sorting makes the
     * comparison independent of the order in which the two nodes' shares were combined. Any entry
     * that is not an NIRelationshipImpl throws ClassCastException.
     */
    private static List<String> relationships(NIConfigQueryResult result)
    {
        List<String> pairs = new ArrayList<String>();
        for (Object o : result.getResourceList())
        {
            NIRelationshipImpl r = (NIRelationshipImpl) o;
            NIVolumeID s = (NIVolumeID) r.getResourcePair().getSource();
            NIVolumeID t = (NIVolumeID) r.getResourcePair().getTarget();
            pairs.add(String.format("%02x.%02x-%02x.%02x", s.getLSS().getLSSNumber(), s.getVolNumber(),
                t.getLSS().getLSSNumber(), t.getVolNumber()));
        }
        Collections.sort(pairs);
        return pairs;
    }

    @Test
    public void logicalConfigurationQueryOfLSSsAndVolumes() throws Exception
    {
        // Each LSS becomes "<hex number>:<configured devices>", sorted as strings.
        NIConfigQueryResult lsss = logicalConfig().getLogicalSubsystems(ESS);
        assertTrue(lsss.isSuccessful());
        List<String> numbers = new ArrayList<String>();
        for (Object o : lsss.getResourceList())
            numbers.add(Integer.toHexString(((NILSS) o).getLSSNumber()) + ":" + ((NILSS) o).getConfiguredDevices());
        Collections.sort(numbers);
        // String order puts "1:8" last because ':' sorts after '0' and '1'.
        assertEquals("[0:16, 10:4, 11:5, 1:8]", numbers.toString());

        // LSS 1 must list 8 volumes, matching the "1:8" entry above.
        assertEquals(8, logicalConfig().getVolumes(new NILSSID(ESS, 1)).getResourceList().size());
        // Of the three volumes asked for, exactly two must come back; one of them is on server 1's
        // LSS 11, so this answer also needs both nodes.
        NIConfigQueryResult volumes = logicalConfig().getVolumes(new NIVolumeID[] { volume(0, 15), volume(0, 16), volume(0x11, 0x10) });
        assertEquals(2, volumes.getResourceList().size());
    }

    @Test
    public void copyServicesQueryIsSplitByOwnershipAndCombined() throws Exception
    {
        // 00.xx belong to server 0, 11.10 to server 1: each node answers for its own volumes
        NIConfigQueryResult result = flashCopy().getFlashCopies(new NIVolumeID[] { volume(0, 0), volume(0, 1), volume(0x11, 0x10) });
        // The code goes into the failure message so a rejected query shows why.
        assertTrue("code " + result.getCode(), result.isSuccessful());
        // The first two pairs are answered by server 0 and the third by server 1, so this list
        // checks that the shares are combined into one result.
        assertEquals("[00.00-01.00, 00.01-01.01, 10.00-11.10]", relationships(result).toString());
    }

    @Test
    public void lssOwnershipIsAnsweredFromTheCacheAndRefreshedOnAPeerUpdate() throws Exception
    {
        NIVolumeID[] lss11 = { volume(0x11, 0x10) };
        // Confirms that server 1 answers for LSS 11 before ownership moves.
        assertTrue(flashCopy().getFlashCopies(lss11).isSuccessful());
        // server 0 takes LSS 11: the debug file of the nodes says so, then the microcode of server
        // 0 takes it and tells server 0 only; server 0 reads the debug file again, server 1 does
        // when server 0 tells it of its update
        NINodeTestSupport.setDebugOwner(0x11, 0);
        // The microcode change must answer "ok"; soonSuccessful then retries while server 1's
        // cache is updated through its peer.
        assertEquals("ok", NINodeTestSupport.control(0, "lssowner 11 0"));
        try
        {
            NIConfigQueryResult result = soonSuccessful(lss11);
            assertTrue("code 0x" + Integer.toHexString(result.getCode()), result.isSuccessful());
            assertEquals("[10.00-11.10]", relationships(result).toString());
        }
        finally
        {
            // Gives LSS 11 back to server 1 in the file and the microcode, then waits until the
            // query succeeds again, so later tests see the starting ownership; the control answer
            // is not checked here.
            NINodeTestSupport.setDebugOwner(0x11, 1);
            NINodeTestSupport.control(1, "lssowner 11 1");
            assertTrue(soonSuccessful(lss11).isSuccessful());
        }
    }

    @Test
    public void extentPoolChangeRaisesTrap223AndAnEventAtASubscribedClient() throws Exception
    {
        final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
        // Port 0 lets the system choose a free UDP port; its number is passed to the trap sender
        // below.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        Snmp receiver = new Snmp(transport);
        // Every PDU that arrives is queued for the test thread, whichever SNMP command it is.
        receiver.addCommandResponder(new CommandResponder()
        {
            public <A extends Address> void processPdu(CommandResponderEvent<A> e)
            {
                received.add(e.getPDU());
            }
        });
        // The receiver must listen before the pool change is triggered, or the trap could arrive
        // before anyone reads it.
        receiver.listen();
        final BlockingQueue<NIEvent> events = new LinkedBlockingQueue<NIEvent>();
        NIExtentPoolChangedEventListener listener = new NIExtentPoolChangedEventListener()
        {
            public void process(NIEvent event)
            {
                events.add(event);
            }
        };
        try
        {
            // The trap port and a loopback trap destination are set before the change, and the
            // client subscribes first, so both the trap and the event have a receiver.
            System.setProperty(NISNMPManager.TRAP_PORT_PROPERTY, Integer.toString(transport.getListenAddress().getPort()));
            NISNMPManager.getMMSNMPManager().setTrapInformation(NISnmpTrapTest.plex(true, new String[] { "127.0.0.1" }));
            client.communication.getEventService().addListener(listener);

            // Changes extent pool 0's status from 0 to 1 on server 0's microcode; the event must
            // report exactly that old and new status.
            assertEquals("ok", NINodeTestSupport.control(0, "poolstatus 0 1"));

            // poll returns null after 30 s, which assertNotNull reports as a missing event.
            NIEvent event = events.poll(30, TimeUnit.SECONDS);
            assertNotNull("event received", event);
            NIExtentPoolChangedEvent changed = (NIExtentPoolChangedEvent) event;
            assertEquals(0, changed.getOldResource().getExtentStatus());
            assertEquals(1, changed.getNewResource().getExtentStatus());
            assertEquals(0, ((NIExtentPoolID) changed.getNewResource().getID()).getExtentPoolNumber());

            PDU trap = (PDU) received.poll(30, TimeUnit.SECONDS);
            assertNotNull("trap received", trap);
            // The trap text is read from the variable under the text OID prefix with suffix 223.
            String text = trap.getVariable(new OID(NISNMPManager.TRAP_TEXT_OID_PREFIX + ".223")).toString();
            assertTrue(text, text.contains("Extent Pool ID: P0\nLimit: 100%\nThreshold:  90%\nStatus: 1"));
        }
        finally
        {
            // Undoes each setup step even if an assertion failed; the pool status reset's answer
            // is not checked.
            client.communication.getEventService().removeListener(listener);
            receiver.close();
            System.clearProperty(NISNMPManager.TRAP_PORT_PROPERTY);
            NINodeTestSupport.control(0, "poolstatus 0 0");
        }
    }

    @Test
    public void keyRequestOfADeviceAdapterIsRelayedToTheKeyServerAndAnswered() throws Exception
    {
        EKMKeyServerStandIn keyServer = new EKMKeyServerStandIn("127.0.0.5", 3811);
        keyServer.start();
        NIEKMServerID id = new NIEKMServerID(4);
        try
        {
            // The key server entry must be created on the server before any node can relay to id
            // 4.
            assertTrue(client.domain().createEkmServer(new NIEKMServerImpl(id, "127.0.0.5", 3811, 2, 1, 40, null)).isSuccessful());
            // open a socket to key server 4 through HMC 1, send a key request (a length-prefixed
            // key-server message; the stand-in key server echoes it), close
            assertEquals("answer 0 0 -", NINodeTestSupport.control(0, "ekm 1 4 1 -"));
            String answer = NINodeTestSupport.control(0, "ekm 3 4 1 000000084b45595245513031");
            assertEquals("answer 0 0 000000084b45595245513031", answer);
            assertEquals("answer 0 0 -", NINodeTestSupport.control(0, "ekm 2 4 1 -"));
            assertTrue(keyServer.getConnectionCount() > 0);
        }
        finally
        {
            client.domain().deleteEkmServer(id);
            keyServer.stop();
        }
    }

    @Test
    public void fastCCWStreamWritesAndReadsAVolume() throws Exception
    {
        // The stream is opened for the whole image and closed in finally.
        NIFastCCWIOStream stream = new NIFastCCWServiceImpl(client.communication).getFastCCWIOStream(ESS);
        try
        {
            // Each write is followed by a read of the reply; the second reply ends with the five
            // bytes sent by the first write, so the data survives a round trip through the volume.
            stream.write(new byte[] { 5, 0, 1, 't', 'r', 'a', 'c', 'k' });
            assertArrayEquals(new byte[] { 5, 0, 1, 0 }, stream.read());
            stream.write(new byte[] { 6, 0, 1 });
            assertArrayEquals(new byte[] { 6, 0, 1, 0, 't', 'r', 'a', 'c', 'k' }, stream.read());
            stream.write(new byte[] { 6, 2, 0 });
            assertArrayEquals("LSS 02 has no volumes", new byte[] { 6, 2, 0, 1 }, stream.read());
        }
        finally
        {
            stream.close();
        }
    }

    @Test
    public void sledRunnerReportIsCoalescedFromBothNodes() throws Exception
    {
        NIPerformanceService performance = (NIPerformanceService) proxy(NIPerformanceService.class,
            new NIPerfServiceInvocationHandler(client.communication));
        // The result array can be longer than the number of reports.
        NISledRunnerResult[] reports = performance.getSledRunnerClassReports(ESS, 300);
        List<String> classes = new ArrayList<String>();
        // Stops at the first null entry, as the array may be padded with nulls.
        for (int i = 0; i < reports.length && reports[i] != null; i++)
        {
            NISledRunnerClassReportResultImpl r = (NISledRunnerClassReportResultImpl) reports[i];
            // Each class becomes "index:IOPS/response time" so the classes from both nodes can be
            // compared as one sorted list.
            classes.add(r.getClassIndex() + ":" + r.getAvgIops() + "/" + r.getAvgRespTime());
        }
        Collections.sort(classes);
        // class 1 is reported by both servers: IOPS summed, response time weighted by IOPS
        assertEquals("[1:400/3.5, 2:50/1.0, 3:10/0.5]", classes.toString());
    }
}
