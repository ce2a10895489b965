/*
 * Runs a real two-node message router exchange across two JVMs. The test server's router is
 * started in this process, a child JVM is launched running the peer node with its own ports and
 * log directory, and the test waits for the child to print READY. Each node is then told about the
 * other by handing a built announcement directly to discovery processing. The test sends three
 * pings on channel 20 and checks each pong, then checks the code version the connection monitor
 * recorded for the peer. A daemon thread copies the child's output into a queue for the readiness
 * check and for failure messages.
 */
package com.ibm.storage.ess.ni.messageRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.server.NIServerTestSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two message router nodes in two processes over loopback: this process's node (the test NI
 * server's, HMC1 on port 1795) and a node NODEB1 on port 2803 in a child process
 * ({@link NIMessageRouterPeerNode}). Each learns the other's address as from its announcement; a
 * message to the other node's process channel is framed, sent over an SSL connection whose code
 * versions the two nodes exchanged, and answered the same way.
 */
public class NIMessageRouterNodesTest
{
    /**
     * PEER and PEER_PORT must match both the child's properties and the announcement built from
     * them.
     */
    private static final String PEER = "NODEB1";
    private static final int PEER_PORT = 2803;

    private static Process peer;
    /**
     * Filled by the reader thread and printed in failure messages to show what the child reported.
     */
    private static final BlockingQueue<String> peerOutput = new LinkedBlockingQueue<String>();
    private static NIMessageRouterChannel channel;

    @BeforeClass
    public static void start() throws Exception
    {
        NIServerTestSupport.start();
        NIMessageRouter router = NIMessageRouterFactory.getInstanceOf();
        // The child connects to this port as soon as it starts, so the port must accept
        // connections before the child is launched.
        NIMessageRouterPeerNode.awaitListening(NIMessageRouterMetaData.getEssServerPort());
        // The child's debug and log files go to a scratch directory, away from the working
        // directory.
        String scratch = Files.createTempDirectory("ni-peer-node").toString();
        String prefix = "-Dcom.ibm.storage.ess.ni.messageRouter.";
        // The child runs on the same JVM and class path; its last two arguments name this node and
        // its port, which the child announces to itself.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            "-Dessni.debug.file=" + scratch + "/debug", "-Dcom.ibm.storage.ess.ni.logging.LogDir=" + scratch,
            prefix + "ServerName=" + PEER, prefix + "PrimaryIP=127.0.0.1", prefix + "ServerPort=" + PEER_PORT,
            prefix + "BackupServerPort=2804", prefix + "BroadcastPort=2797", prefix + "BackupBroadcastPort=2798",
            prefix + "OldBroadcastPort=2799",
            NIMessageRouterPeerNode.class.getName(), router.getEssServerName(), Integer.toString(NIMessageRouterMetaData.getEssServerPort()));
        // Both output streams are merged so that a single reader thread drains everything, and the
        // child does not block on a full pipe.
        builder.redirectErrorStream(true);
        peer = builder.start();
        Thread reader = new Thread("peer node output")
        {
            public void run()
            {
                try (BufferedReader lines = new BufferedReader(new InputStreamReader(peer.getInputStream())))
                {
                    for (String line = lines.readLine(); line != null; line = lines.readLine())
                        peerOutput.add(line);
                }
                catch (Exception e)
                {
                    // the process ended
                }
            }
        };
        // As a daemon, the reader thread does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // One 30-second deadline covers all lines before READY. Math.max keeps each poll timeout
        // at 1 ms or more, so once the deadline passes an empty queue yields null and the
        // assertion fails.
        long deadline = System.currentTimeMillis() + 30000L;
        for (String line = ""; !line.equals("READY"); )
        {
            line = peerOutput.poll(Math.max(1L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("the peer node did not start: " + peerOutput, line);
        }

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        String announcement = new NIBroadcastMessage(loopback, loopback, PEER_PORT, PEER, "NODEB", "*", PEER_PORT).toString();
        // processMessage must accept the announcement, or the peer's address stays unknown.
        assertTrue(NIMessageRouterDiscoveryThread.processMessage(announcement.getBytes(), true));
        // The channel is created only once the peer is known; the child uses the same channel
        // number 20.
        channel = router.createNIMessageRouterChannel(20);
    }

    @AfterClass
    public static void stop()
    {
        // peer is null when start() failed before the launch.
        if (peer != null)
            peer.destroy();
    }

    @Test
    public void messagesGoBothWaysBetweenNodesThatExchangedVersions() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            // The exact status code the send returns is asserted.
            NIMessageRouterReturnStatus status = channel.getNIMessageRouterOutputStream().send(new NIMessageRouterAddress(20, PEER), "ping " + i);
            assertEquals(9, status.getStatus());
            // Each round waits for its pong before the next ping, so replies match pings in order.
            Object reply = pollChannel(10000L);
            assertEquals("pong for ping " + i, reply);
        }
        NICodeVersion agreed = NIMessageRouterConnectionMonitor.getConnectionMonitor().getVersion(PEER);
        assertNotNull(agreed);
        assertTrue(agreed.supports(4L) && agreed.supports(8L));
    }

    private static Object pollChannel(long millis) throws Exception
    {
        // readObject() has no timeout, so it runs on its own thread. The caller bounds the wait,
        // and a result or an exception comes back through the queue.
        final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
        Thread reader = new Thread("channel 20 reader")
        {
            public void run()
            {
                try
                {
                    got.add(channel.getNIMessageRouterInputStream().readObject());
                }
                catch (Exception e)
                {
                    // An exception becomes the returned value, so it fails the equality check and
                    // shows in the message.
                    got.add(e);
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        Object reply = got.poll(millis, TimeUnit.MILLISECONDS);
        if (reply == null)
        {
            // After a timeout the reader thread may stay blocked; it is a daemon, so it does not
            // hold up the JVM.
            reader.interrupt();
            throw new AssertionError("no answer from " + PEER + "; its output: " + peerOutput);
        }
        return reply;
    }
}
