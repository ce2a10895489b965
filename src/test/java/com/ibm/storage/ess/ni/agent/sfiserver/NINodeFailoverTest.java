package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.client.extensions.services.NICSInvocationHandler;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.server.NIServerTestSupport;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A node that fails while it runs its share of a copy-services command: the peer command manager of
 * the other node, which holds that share until the failed node acknowledges it, runs it itself once
 * it finds its peer gone (the query is idempotent), and the client gets both shares.
 */
public class NINodeFailoverTest
{
    private static final NIESSID ESS = new NIESSID(NINodeTestSupport.IMAGE);

    private static NIServerTestSupport.Client client;

    @BeforeClass
    public static void start() throws Exception
    {
        NINodeTestSupport.start();
        NIServerTestSupport.readyAccount("failover", "fa1lover", new String[] { "Administrator" });
        client = NIServerTestSupport.connect("failover", "fa1lover");
    }

    @AfterClass
    public static void stop()
    {
        if (client != null)
            client.close();
        NINodeTestSupport.stop();
    }

    /**
     * Builds a new dynamic proxy on every call that sends each invocation over the shared client's
     * communication, so it needs start to have set client first.
     */
    private static NIFlashCopyService flashCopy()
    {
        return (NIFlashCopyService) Proxy.newProxyInstance(NINodeFailoverTest.class.getClassLoader(),
            new Class[] { NIFlashCopyService.class }, new NICSInvocationHandler(client.communication));
    }

    @Test
    public void shareOfAFailedNodeIsRedrivenByItsPeer() throws Exception
    {
        final NIVolumeID[] volumes = { new NIVolumeID(new NILSSID(ESS, 0), 0), new NIVolumeID(new NILSSID(ESS, 0x11), 0x10) };
        NIConfigQueryResult before = flashCopy().getFlashCopies(volumes);
        // Polls every 500 ms for up to 30 s, because right after start a node's cache may not yet
        // know LSS ownership and the query fails until both nodes answer.
        long end = System.currentTimeMillis() + 30000;
        while (!before.isSuccessful() && System.currentTimeMillis() < end)
        {
            Thread.sleep(500);
            before = flashCopy().getFlashCopies(volumes);
        }
        assertTrue("both nodes answer", before.isSuccessful());

        // server 1 takes its share (LSS 11) but its microcode holds the answer; then server 1 fails
        // and the microcode gives its LSSs to server 0
        assertEquals("ok", NINodeTestSupport.control(1, "hold on"));
        // One worker thread lets the query block in the background while this thread kills server
        // 1 and moves its LSS.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try
        {
            Future<NIConfigQueryResult> query = executor.submit(new Callable<NIConfigQueryResult>()
            {
                public NIConfigQueryResult call() throws Exception
                {
                    return flashCopy().getFlashCopies(volumes);
                }
            });
            assertEquals("1", NINodeTestSupport.control(1, "held"));
            NINodeTestSupport.kill(1);
            // Both the debug file, which feeds the nodes' caches, and server 0's microcode are
            // switched, so server 0 treats LSS 11 as its own when it re-runs the share.
            NINodeTestSupport.setDebugOwner(0x11, 0);
            assertEquals("ok", NINodeTestSupport.control(0, "lssowner 11 0"));

            // Waits at most 60 s; a TimeoutException here fails the test instead of hanging it.
            NIConfigQueryResult result = query.get(60, TimeUnit.SECONDS);
            assertTrue("code 0x" + Integer.toHexString(result.getCode()), result.isSuccessful());
            assertEquals(2, result.getResourceList().size());
            boolean lss11 = false;
            // Looks for the relationship whose target equals volumes[1], which is LSS 0x11 volume
            // 0x10.
            for (Object o : result.getResourceList())
                lss11 |= ((NIRelationshipImpl) o).getResourcePair().getTarget().equals(volumes[1]);
            assertTrue("server 1's share was answered by server 0", lss11);
        }
        finally
        {
            // shutdownNow interrupts the query thread if it is still running, so the executor does
            // not outlive the test.
            executor.shutdownNow();
        }
    }
}
