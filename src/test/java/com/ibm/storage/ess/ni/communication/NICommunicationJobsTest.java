/*
 * Drives the shared loopback NI server through a client's whole jobs. They are: connecting and
 * disconnecting NIServices; a domain query whose facilities assertFacilities checks; a call to a
 * service the agent lacks, rejected through a reliable client and a dynamic proxy; redelivery of
 * an unacknowledged response to a raw client; delivery of an event to a registered listener; and
 * refusal of a wrong password. Tests that count connections use an account of their own from
 * server.account, so clients of USER opened by other tests do not change the count. Every test
 * that connects disconnects or drops its client in a finally block or before it returns, because
 * the server is shared by all tests.
 */
package com.ibm.storage.ess.ni.communication;

import static com.ibm.storage.ess.ni.communication.NILoopbackServer.LOOPBACK;
import static com.ibm.storage.ess.ni.communication.NILoopbackServer.PASSWORD;
import static com.ibm.storage.ess.ni.communication.NILoopbackServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.client.extensions.services.NIHMCServiceInvocationHandler;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClientImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolChangedEventImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the NI client and server over loopback, against the test JVM's NI server (see
 * {@link NILoopbackServer}): log in, run a command through command router, message router and
 * agent, get an unacknowledged response again, receive an event, and be refused with a wrong
 * password.
 */
public class NICommunicationJobsTest
{
    /**
     * Set once by start(). startShared hands the same instance to every class that calls it, so
     * any session a test leaves open is seen by the other tests.
     */
    private static NILoopbackServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // startShared is synchronized and builds the server only on its first call, so running
        // both communication test classes in one JVM starts it once.
        server = NILoopbackServer.startShared();
    }

    /**
     * Logs in as the shared USER; tests that count connections use the two-argument form with
     * their own account instead.
     */
    private static NIServices services(String password)
    {
        return services(USER, password);
    }

    private static NIServices services(String user, String password)
    {
        // Only builds the services object; nothing goes over the wire until connect() is called on
        // it.
        return new NIServices(new NIServicesInfo(LOOPBACK), new NIAuthenticationInfo(user, password));
    }

    /**
     * The facilities the HMC agent's domain service reads from the RMC stand-in.
     */
    static void assertFacilities(NIConfigQueryResult result)
    {
        assertTrue(result.isSuccessful());
        // An empty list would let the loop below pass without checking anything, so at least one
        // resource is required.
        assertTrue(result.getResourceList().size() > 0);
        for (int i = 0; i < result.getResourceList().size(); i++)
        {
            // Every resource is cast to NIStorageFacility, so a result holding another resource
            // type fails with ClassCastException rather than an assertion.
            NIStorageFacility facility = (NIStorageFacility) result.getResourceList().get(i);
            assertTrue(facility.getID().toString().startsWith("IBM.2107-"));
        }
    }

    /**
     * The server keeps a client that disconnects for 5 s, so the wait is longer.
     */
    private void awaitConnectedClientsOf(String user, int count) throws InterruptedException
    {
        // Polls every 20 ms for up to 10 s; if the deadline passes, the final assert reports the
        // count last seen rather than hanging.
        long deadline = System.currentTimeMillis() + 10000L;
        while (server.connectedClientsOf(user) != count && System.currentTimeMillis() < deadline)
            Thread.sleep(20L);
        assertEquals(count, server.connectedClientsOf(user));
    }

    @Test
    public void clientConnectsAndLogsIn() throws Exception
    {
        // A fresh account keeps the count at exactly 0 before and 1 after, whatever other tests
        // have open for USER.
        String user = server.account("nicommlogin");
        NIServices services = services(user, PASSWORD);
        // 1: connected to the one server given
        assertEquals(1, services.connect());
        assertEquals(3, services.getConnectionType());
        // The server registers the client after connect returns, so the count is polled rather
        // than read once.
        awaitConnectedClientsOf(user, 1);

        services.disconnect();
        // Waiting for 0 checks that disconnect really removes the client, which the helper's
        // longer deadline allows for.
        awaitConnectedClientsOf(user, 0);
    }

    @Test
    public void commandTravelsToTheAgentAndBack() throws Exception
    {
        NIServices services = services(PASSWORD);
        services.connect();
        try
        {
            // getStorageFacilities goes over the connection and returns the agent's answer, which
            // assertFacilities checks.
            assertFacilities(services.getDomainService().getStorageFacilities());
        }
        finally
        {
            services.disconnect();
        }
    }

    @Test
    public void agentsExceptionComesBackToTheCaller() throws Exception
    {
        // A distinct reliable client gives this test its own connection, which the proxy below
        // sends through and the finally block disconnects.
        NIReliableCommunicationsClient client = NIReliableCommunicationsClientImpl.getDistinctInstance(
            new InetAddress[] { LOOPBACK }, new NIAuthenticationInfo(USER, PASSWORD));
        client.connect();
        try
        {
            // the HMC agent has no flash copy service
            NIFlashCopyService flashCopy = (NIFlashCopyService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { NIFlashCopyService.class }, new NIHMCServiceInvocationHandler(client));
            // The call goes through NIHMCServiceInvocationHandler over client, and the agent's
            // refusal reaches the caller as NIUnsupportedException.
            NIUnsupportedException e = assertThrows(NIUnsupportedException.class, () -> flashCopy.getFlashCopies(new NIVolumeID[0]));
            // The message must name the service interface; e.toString() also serves as the failure
            // message, so a mismatch shows what did come back.
            assertTrue(e.toString(), e.toString().contains("NIFlashCopyService"));
        }
        finally
        {
            client.disconnect();
        }
    }

    @Test
    public void responseNotAcknowledgedIsSentAgain() throws Exception
    {
        // version 10: the client acknowledges responses, so the server waits 25 s for the ACK
        NIRawClient client = NIRawClient.connect(USER, PASSWORD, null, 10).openEvents();
        try
        {
            // The server must have agreed to response ACKs for this connection; without that no
            // resend happens and the 40 s wait below only times out.
            assertTrue(server.connection(client.token).doesResponseACKs());
            NICommand sent = client.sendQuery();
            // The first delivery is deliberately left unacknowledged so that the server's ACK wait
            // runs out.
            NICommand first = client.nextResponse(10000L);
            assertNotNull(first);
            assertEquals(sent.getID(), first.getID());
            assertFacilities((NIConfigQueryResult) first.retrieveResponseData());

            // Timing starts when the first copy arrives. With the server's 25 s wait, the second
            // copy should come about 25 s later: past the 20 s floor, so it is not an immediate
            // duplicate, and inside the 40 s limit.
            long received = System.currentTimeMillis();
            NICommand again = client.nextResponse(40000L);
            assertNotNull("the unacknowledged response was not sent again", again);
            assertTrue(System.currentTimeMillis() - received > 20000L);
            assertEquals(sent.getID(), again.getID());
            assertFacilities((NIConfigQueryResult) again.retrieveResponseData());
            // Acknowledging the resent copy ends the server's wait before the client is dropped.
            client.ack(again.getID());
        }
        finally
        {
            client.drop();
        }
    }

    private static NIExtentPoolImpl pool(String name, long extents)
    {
        // Only the name and extent count vary between pools; the event test tells old from new by
        // numExtents (100 versus 140).
        return new NIExtentPoolImpl(new NIExtentPoolID(new NIESSID("IBM.2107-75LOOP1"), 0), 0, null, name, 1, 4, 0, 0,
            extents, 0L, false, false, 0f, 0f, 0f, 0f, 0, 0, null);
    }

    @Test
    public void eventReachesSubscribedClient() throws Exception
    {
        NIReliableCommunicationsClient client = NIReliableCommunicationsClientImpl.getDistinctInstance(
            new InetAddress[] { LOOPBACK }, new NIAuthenticationInfo(USER, PASSWORD));
        assertEquals(1, client.connect());
        try
        {
            // The listener runs on the client's event-delivery side, so events pass through a
            // thread-safe queue that the test polls with a timeout.
            final BlockingQueue<NIEvent> received = new LinkedBlockingQueue<NIEvent>();
            // the client subscribes, through the HMC agent, to the events its listener takes
            client.getEventService().addListener(new NIExtentPoolChangedEventListener()
            {
                public void process(NIEvent event)
                {
                    received.add(event);
                }
            });

            // Sent only after addListener returns, through the server's event server, with an old
            // pool of 100 extents and a new one of 140.
            server.events.sendEvent(new NIExtentPoolChangedEventImpl(pool("pool0", 100L), pool("pool0", 140L)));
            // poll returns null after 10 s, which assertNotNull reports as an event that never
            // arrived.
            NIEvent event = received.poll(10L, TimeUnit.SECONDS);
            assertNotNull(event);
            // The cast fails if an event of another type was delivered first.
            NIExtentPoolChangedEventImpl changed = (NIExtentPoolChangedEventImpl) event;
            assertEquals(100L, changed.getOldResource().getNumExtents());
            assertEquals(140L, changed.getNewResource().getNumExtents());
        }
        finally
        {
            client.disconnect();
        }
    }

    @Test
    public void secondConnectionWithWrongPasswordIsRefused() throws Exception
    {
        // An account of its own, so a count of 1 can only be the first client.
        String user = server.account("nicommsecond");
        NIServices first = services(user, PASSWORD);
        first.connect();
        try
        {
            // The first client must be registered before the second tries, so the test checks the
            // refusal of a second session and not a race between the two.
            awaitConnectedClientsOf(user, 1);
            NIServices second = services(user, "not-the-password");
            NIAuthenticationFailureException e = assertThrows(NIAuthenticationFailureException.class, () -> second.connect());
            // Any authentication failure is not enough; the code must be WRONG_PASSWORD.
            assertEquals(NIAuthenticationFailureException.WRONG_PASSWORD, e.getCode());
            // The refused attempt leaves the user's count at 1.
            assertEquals(1, server.connectedClientsOf(user));

            // the first client is not disturbed
            assertFacilities(first.getDomainService().getStorageFacilities());
        }
        finally
        {
            first.disconnect();
        }
    }
}
