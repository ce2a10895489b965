package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A second message router node in a process of its own, for the tests: it learns the address of
 * the node named in the arguments, prints READY once its process channel 20 is open, and answers
 * each object that arrives there with "pong for " + object, sent to channel 20 of that node.
 * Arguments: peer name, peer port. Its own settings come as system properties.
 */
public class NIMessageRouterPeerNode
{
    public static void main(String[] args) throws Exception
    {
        // Arguments: the name of the node to answer, then its port.
        String peer = args[0];
        int peerPort = Integer.parseInt(args[1]);
        NIMessageRouter router = NIMessageRouterFactory.getInstanceOf();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // The other node is announced as type HMC at loopback, mirroring the announcement of this
        // node in the parent process.
        String announcement = new NIBroadcastMessage(loopback, loopback, peerPort, peer, "HMC", "*", peerPort).toString();
        NIMessageRouterDiscoveryThread.processMessage(announcement.getBytes(), true);
        NIMessageRouterChannel channel = router.createNIMessageRouterChannel(20);
        // READY is printed only once this node's own port takes connections, so the parent's first
        // message finds a listener.
        awaitListening(NIMessageRouterMetaData.getEssServerPort());
        System.out.println("READY");
        System.out.flush();
        // Loops until the process is killed. Every answer goes to channel 20 of the node named in
        // args[0].
        while (true)
        {
            Object received = channel.getNIMessageRouterInputStream().readObject();
            NIMessageRouterReturnStatus status = channel.getNIMessageRouterOutputStream().send(
                new NIMessageRouterAddress(20, peer), "pong for " + received);
            // These lines reach the parent's peerOutput and appear in its failure messages.
            System.out.println("answered " + received + ": " + status.getStatus());
            System.out.flush();
        }
    }

    /**
     * The router listens on a thread of its own: waits until its port takes connections.
     */
    static void awaitListening(int port) throws InterruptedException
    {
        // Probes every 50 ms for up to 20 s. Each probe connection is closed right after it
        // succeeds.
        long deadline = System.currentTimeMillis() + 20000L;
        while (System.currentTimeMillis() < deadline)
        {
            try (Socket probe = new Socket("127.0.0.1", port))
            {
                return;
            }
            catch (IOException e)
            {
                Thread.sleep(50L);
            }
        }
        throw new IllegalStateException("nothing listens on port " + port);
    }
}
