/*
 * Checks the mechanisms beneath the jobs one by one. NIACKManager redrive is tested with Nacks
 * collecting each NACK the manager raises. Session resumption is tested by
 * NICommunicationClient.connect with an old token, with Collector capturing what the server
 * replays. NIHandler and NIInitiator framing runs over a plain loopback socket pair, with Recorder
 * capturing what the handler reports. The shared server's answer to each requested version and
 * NICodeVersion negotiation are also checked. Each ACK test builds its own manager and kills it at
 * the end; the token and version tests use the server from start().
 */
package com.ibm.storage.ess.ni.communication;

import static com.ibm.storage.ess.ni.communication.NILoopbackServer.LOOPBACK;
import static com.ibm.storage.ess.ni.communication.NILoopbackServer.PASSWORD;
import static com.ibm.storage.ess.ni.communication.NILoopbackServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.communication.extensions.NIHandler;
import com.ibm.storage.ess.ni.communication.extensions.NIHandlerMonitor;
import com.ibm.storage.ess.ni.communication.extensions.NIHeartbeatCommunication;
import com.ibm.storage.ess.ni.communication.extensions.NIInitiator;
import com.ibm.storage.ess.ni.communication.extensions.NILowLevelCommunication;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.common.NIConnectionCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NITokenUnavailableException;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolChangedEventImpl;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.util.ackManager.NIACKManager;
import com.ibm.storage.ess.ni.util.ackManager.NIACKTask;
import com.ibm.storage.ess.ni.util.ackManager.NINACKProcessor;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: ACK/NACK redrive, resuming a session with its client token, and
 * the framing and version exchange of the client wire and of the message router.
 */
public class NICommunicationRulesTest
{
    private static NILoopbackServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // Same shared instance as the jobs tests get; startShared builds it only once per JVM.
        server = NILoopbackServer.startShared();
    }

    // ACK/NACK redrive (NIACKManager)

    /** the tasks a manager gave up on, with whether they were flushed */
    private static final class Nacks implements NINACKProcessor
    {
        /**
         * Unbounded, so processNACK never blocks the manager's thread; each entry is {task,
         * Boolean flushed}.
         */
        final BlockingQueue<Object[]> nacked = new LinkedBlockingQueue<Object[]>();

        public void processNACK(NIACKTask task, boolean flushed)
        {
            nacked.add(new Object[] { task, Boolean.valueOf(flushed) });
        }

        Object[] next() throws InterruptedException
        {
            // Waits up to 5 s and returns null when no NACK came.
            return nacked.poll(5L, TimeUnit.SECONDS);
        }
    }

    @Test
    public void unacknowledgedTaskIsNackedAtItsDeadline() throws Exception
    {
        Nacks nacks = new Nacks();
        NIACKManager manager = new NIACKManager();
        NIACKTask task = new NIACKTask(new NICommandID(), nacks);
        long scheduled = System.currentTimeMillis();
        // A 100 ms deadline with no ACK ever sent, so the NACK must come from the manager's own
        // timing, with flushed false.
        manager.scheduleACK(task, 100L);
        Object[] nack = nacks.next();
        assertSame(task, nack[0]);
        assertEquals(Boolean.FALSE, nack[1]);
        // Guards against an early NACK: at least the scheduled 100 ms must have passed.
        assertTrue(System.currentTimeMillis() - scheduled >= 100L);
        // Each test creates and kills its own manager, so no manager outlives its test.
        manager.kill();
    }

    @Test
    public void acknowledgedTaskIsNotNacked() throws Exception
    {
        Nacks nacks = new Nacks();
        NIACKManager manager = new NIACKManager();
        NIACKTask acked = new NIACKTask(new NICommandID(), nacks);
        NIACKTask lateAck = new NIACKTask(new NICommandID(), nacks);
        NIACKTask sentinel = new NIACKTask(new NICommandID(), nacks);
        manager.scheduleACK(acked, 100L);
        // an ACK that arrives before its task is scheduled is kept and consumes the task
        manager.ackReceived(lateAck.getCommandID());
        manager.scheduleACK(lateAck, 150L);
        // The sentinel is the only task never acknowledged, and its 250 ms deadline is later than
        // both 100 and 150 ms.
        manager.scheduleACK(sentinel, 250L);
        manager.ackReceived(acked.getCommandID());
        // deadlines are handled in order, so the sentinel comes after both deadlines have passed
        assertSame(sentinel, nacks.next()[0]);
        // A non-waiting poll is enough: any NACK for acked or lateAck would have been queued
        // before the sentinel's.
        assertNull(nacks.nacked.poll());
        manager.kill();
    }

    @Test
    public void taskScheduledAgainReplacesTheWaitingOne() throws Exception
    {
        Nacks nacks = new Nacks();
        NIACKManager manager = new NIACKManager();
        NICommandID id = new NICommandID();
        NIACKTask first = new NIACKTask(id, nacks);
        NIACKTask again = new NIACKTask(id, nacks);
        NIACKTask sentinel = new NIACKTask(new NICommandID(), nacks);
        manager.scheduleACK(first, 100L);
        // Same command ID as first, so this replaces the waiting task instead of adding a second
        // one that the single ACK below would leave uncovered.
        manager.scheduleACK(again, 150L);
        manager.scheduleACK(sentinel, 200L);
        // the ACK of the command covers the task that replaced the first one
        manager.ackReceived(id);
        // Only the sentinel arrives, so neither first nor again was nacked.
        assertSame(sentinel, nacks.next()[0]);
        assertNull(nacks.nacked.poll());
        manager.kill();
    }

    @Test
    public void flushNacksEveryWaitingTaskAtOnce() throws Exception
    {
        Nacks nacks = new Nacks();
        NIACKManager manager = new NIACKManager();
        NIACKTask one = new NIACKTask(new NICommandID(), nacks);
        NIACKTask two = new NIACKTask(new NICommandID(), nacks);
        // 60 s deadlines are far beyond the test's run time, so any NACK seen here must come from
        // flush.
        manager.scheduleACK(one, 60000L);
        manager.scheduleACK(two, 60000L);
        manager.flush();
        // No waiting poll: flush must have delivered both NACKs, flushed true, by the time it
        // returns.
        Object[] first = nacks.nacked.poll();
        Object[] second = nacks.nacked.poll();
        assertNotNull(second);
        assertEquals(Boolean.TRUE, first[1]);
        assertEquals(Boolean.TRUE, second[1]);
        // The two entries are different tasks, so each waiting task was nacked once rather than
        // one of them twice.
        assertTrue(first[0] != second[0]);
        manager.kill();
    }

    // client-token reconnect

    /** collects what a connection's executor is given */
    private static final class Collector extends NICommunicationExecutor
    {
        final BlockingQueue<NICommunication> got = new LinkedBlockingQueue<NICommunication>();

        /**
         * Stores each communication so the test can read it from its own channel; nothing is
         * returned to the sender.
         */
        protected NICommunication executeImpl(NICommunication communication)
        {
            got.add(communication);
            return null;
        }

        NICommunication next() throws InterruptedException
        {
            // Waits up to 10 s; null means nothing was delivered.
            return got.poll(10L, TimeUnit.SECONDS);
        }
    }

    /**
     * Waits until the server counts the session as connected (event socket attached), or as
     * disconnected after its sockets died.
     */
    private static void awaitConnected(NIClientConnectionToken token, boolean connected) throws InterruptedException
    {
        // Polls every 20 ms for up to 5 s, then asserts the last state seen.
        long deadline = System.currentTimeMillis() + 5000L;
        while (state(token) != connected && System.currentTimeMillis() < deadline)
            Thread.sleep(20L);
        assertEquals(connected, state(token));
    }

    private static boolean state(NIClientConnectionToken token)
    {
        // A session counts as connected only if it is both listed among connected clients and has
        // status 1; either alone is not enough.
        return server.isConnected(token) && server.connection(token).getConnectionStatus() == 1;
    }

    @Test
    public void clientResumesItsSessionWithItsTokenAndGetsWhatWasQueued() throws Exception
    {
        // Version 10 plus openEvents gives a fully attached session, so awaitConnected can first
        // see it become true.
        NIRawClient lost = NIRawClient.connect(USER, PASSWORD, null, 10).openEvents();
        NIClientConnectionToken token = lost.token;
        awaitConnected(token, true);
        lost.drop();
        // The session must show as away before anything is sent, so the two sends below have to be
        // held for the token rather than delivered.
        awaitConnected(token, false);

        // an event and a response for the client while it is away are kept for it
        NIExtentPoolChangedEventImpl event = new NIExtentPoolChangedEventImpl(null, null);
        server.comm.send(token, event);
        NICommand response = new NICommand(NIDomainService.class.getMethod("getStorageFacilities"), new Object[0]);
        // The response's client ID is the token, as a response belonging to this session would
        // carry.
        response.getID().setClientID(token);
        response.setResponseData("answered while away");
        server.comm.send(token, response);

        Collector events = new Collector();
        Collector responses = new Collector();
        // A full client with separate executors for events and responses, so each replayed item is
        // checked on the channel it should come in on.
        NICommunicationClient client = new NICommunicationClient(LOOPBACK, new NIAuthenticationInfo(USER, PASSWORD), events, responses);
        // connect with the old token must return that same token, showing the session was resumed
        // and not replaced by a new one.
        assertEquals(token, client.connect(token));
        try
        {
            // Compared by ID, since what arrives is the copy read off the wire, not the object
            // that was sent.
            assertEquals(event.getID(), ((NIExtentPoolChangedEventImpl) events.next()).getID());
            NICommand replayed = (NICommand) responses.next();
            assertEquals(response.getID(), replayed.getID());
            assertEquals("answered while away", replayed.retrieveResponseData());
            // After the replay the server again reports status 1 for the resumed session.
            assertEquals(1, server.connection(token).getConnectionStatus());
        }
        finally
        {
            client.disconnect();
        }
    }

    @Test
    public void tokenOfALiveConnectionIsNotGivenToAnother() throws Exception
    {
        NIRawClient live = NIRawClient.connect(USER, PASSWORD, null, 10).openEvents();
        try
        {
            // the server heartbeats the live connection, which answers, so the token stays with it
            NICommunicationClient other = new NICommunicationClient(LOOPBACK, new NIAuthenticationInfo(USER, PASSWORD),
                new Collector(), new Collector());
            // other is a second client offering the token of a session that is still live.
            assertThrows(NITokenUnavailableException.class, () -> other.connect(live.token));
            // The refused attempt leaves the live session's status at 1.
            assertEquals(1, server.connection(live.token).getConnectionStatus());
        }
        finally
        {
            live.drop();
        }
    }

    @Test
    public void clientDisconnectsBeforeOpeningItsEventConnection() throws Exception
    {
        // the server echoes the disconnection although the session has no event connection yet
        NIRawClient.connect(USER, PASSWORD, null, 10).disconnect();
    }

    // framing and version exchange

    /** a communication that cannot be serialized */
    private static final class Unsendable extends NICommunication
    {
        private static final long serialVersionUID = 1L;
        /**
         * A plain Object field makes this communication fail to serialize, which the framing test
         * relies on.
         */
        @SuppressWarnings("unused")
        private final Object notSerializable = new Object();
    }

    /** records what an NIHandler reports, in order; a connection communication switches it to zipped */
    private static final class Recorder extends NICommunicationExecutor implements NIHandlerMonitor
    {
        /**
         * One queue for every report, so the test can check their relative order.
         */
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();

        public void handleConnectionProblem(NIHandler handler)
        {
            seen.add("problem");
        }

        public void handleUnsupportedCommunication(NIHandler handler)
        {
            seen.add("unsupported");
        }

        public void handleLowLevelCommunication(NILowLevelCommunication communication, NIHandler handler)
        {
            // The reading side switches on the connection communication itself, mirroring
            // initiator.goZipped() on the sending side; frames after it are read as zipped.
            if (communication instanceof NIConnectionCommunication)
                handler.goZipped();
            seen.add(communication);
        }

        public void communicationReceived(NICommunication communication, NIHandler handler)
        {
            // Only a marker; the command itself arrives afterwards through executeImpl.
            seen.add("announced");
        }

        protected NICommunication executeImpl(NICommunication communication)
        {
            seen.add(communication);
            return null;
        }

        Object next() throws InterruptedException
        {
            // Waits up to 5 s; null when the handler reported nothing.
            return seen.poll(5L, TimeUnit.SECONDS);
        }
    }

    @Test
    public void framingKeepsOrderAcrossTheSwitchToZippedAndSkipsWhatCannotBeSent() throws Exception
    {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough for the single
        // connection, which accept takes after out has connected.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            Socket out = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            Socket in = listener.accept())
        {
            Recorder recorder = new Recorder();
            NIHandler handler = new NIHandler(in, null, "test handler");
            // The monitor and executor are set before start(), so no frame is read without them.
            handler.setMonitor(recorder);
            handler.setExecutor(recorder);
            handler.start();
            // The initiator writes on out, the other end of the connection the handler reads.
            NIInitiator initiator = new NIInitiator(out, "test initiator");

            // low-level communications go to the monitor only; commands are announced, then executed
            initiator.send(new NIHeartbeatCommunication());
            // A heartbeat is low-level: it reaches the monitor only, with no announcement and no
            // execution.
            assertTrue(recorder.next() instanceof NIHeartbeatCommunication);
            NICommand plain = new NICommand(NIDomainService.class.getMethod("getStorageFacilities"), new Object[0]);
            initiator.send(plain);
            assertEquals("announced", recorder.next());
            assertEquals(plain.getID(), ((NICommand) recorder.next()).getID());

            // both ends switch after the connection communication, as client and server do
            initiator.send(new NIConnectionCommunication(null, null, 10));
            // Switching right after the send leaves the connection communication itself unzipped,
            // matching the handler, which switches when it reads it.
            initiator.goZipped();
            assertTrue(recorder.next() instanceof NIConnectionCommunication);
            // Twenty commands after the switch check that zipped frames keep their send order,
            // each announced and then executed.
            NICommand[] zipped = new NICommand[20];
            for (int i = 0; i < zipped.length; i++)
            {
                zipped[i] = new NICommand(NIDomainService.class.getMethod("getStorageFacilities"), new Object[0]);
                initiator.send(zipped[i]);
            }
            for (int i = 0; i < zipped.length; i++)
            {
                assertEquals("announced", recorder.next());
                assertEquals(zipped[i].getID(), ((NICommand) recorder.next()).getID());
            }

            // what cannot be serialized is refused on the sending side and skipped on the reading side
            assertThrows(NIUnsupportedException.class, () -> initiator.send(new Unsendable()));
            assertEquals("unsupported", recorder.next());
            // A normal command after the refused one checks that the stream is still in step.
            initiator.send(plain);
            assertEquals("announced", recorder.next());
            assertEquals(plain.getID(), ((NICommand) recorder.next()).getID());
            handler.setDisconnecting();
        }
    }

    @Test
    public void serverAnswersEachVersionWithTheFeaturesItTurnsOn() throws Exception
    {
        // Each pair is {version asked, version answered}: 0 is answered with 0, and each even
        // version n from 2 to 10 with n + 1.
        int[][] askedAndAnswered = { { 0, 0 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 8, 9 }, { 10, 11 } };
        for (int i = 0; i < askedAndAnswered.length; i++)
        {
            int asked = askedAndAnswered[i][0];
            // A new raw client for each version, dropped in finally before the next one connects.
            NIRawClient client = NIRawClient.connect(USER, PASSWORD, null, asked).openEvents();
            try
            {
                assertEquals("version " + asked, askedAndAnswered[i][1], client.reply.getVersionCode());
                // Response ACKs are on exactly when the asked version is 6 or higher.
                assertEquals("version " + asked, asked >= 6, server.connection(client.token).doesResponseACKs());
                // a command goes back and forth on the streams as agreed (zipped from version 2 on)
                NICommand sent = client.sendQuery();
                NICommand response = client.nextResponse(10000L);
                assertNotNull("version " + asked, response);
                assertEquals(sent.getID(), response.getID());
                // Acknowledged only where the server expects ACKs, as a client of that version
                // would.
                if (asked >= 6)
                    client.ack(response.getID());
            }
            finally
            {
                client.drop();
            }
        }
    }

    @Test
    public void messageRouterNodesAgreeOnTheCapabilitiesBothHave() throws Exception
    {
        // The local code version must support both 4 and 8, or the negotiation checks below would
        // prove nothing.
        NICodeVersion mine = NIMessageRouterMetaData.getCodeVersion();
        assertTrue(mine.supports(4L) && mine.supports(8L));
        // Against a peer with only 4, the result keeps 4 and drops 8, so it holds just what both
        // sides support.
        NICodeVersion withOlder = mine.negotiate(new NICodeVersion(4L, null));
        assertTrue(withOlder.supports(4L));
        assertFalse(withOlder.supports(8L));
        // Against a peer with 0, the result does not support 4.
        assertFalse(mine.negotiate(new NICodeVersion(0L, null)).supports(4L));
    }
}
