/*
 * Multicasts this node's identity (local addresses, server ports, names, group ID and storage-plex
 * name) as UDP datagrams, and uses per-interface timestamps in the shared routing table to decide
 * when remote interfaces are online or offline. The run loop builds one message, encodes it into
 * three packets for three ports, and sends them through one multicast socket per local interface.
 * After each send it scans the routing table. It sleeps between rounds, starting at 250 ms and
 * doubling up to 8000 ms. Interfaces that look timed out are queued to an inner thread, which
 * probes them over a cached connection and marks them offline only if the probe fails and the
 * timeout still holds.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.utilPrograms.NINodeAgent;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class NIMessageRouterBroadcastThread extends Thread
{
    /**
     * Each Class object is looked up by name once and cached in a package-visible static field; if
     * the class is missing, class initialization fails with NoClassDefFoundError.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterBroadcastThread.broadcastThreadClass == null ?
                                                                   (broadcastThreadClass = loadClass("com.ibm.storage.ess.ni.messageRouter.NIMessageRouterBroadcastThread")) : NIMessageRouterBroadcastThread.broadcastThreadClass);
    private static final Logger routingTableEntryLogger = NILoggerFactory.getLogger(NIMessageRouterBroadcastThread.routingTableEntryClass == null ?
                                                                                    (routingTableEntryClass = loadClass("com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry")) : NIMessageRouterBroadcastThread.routingTableEntryClass);
    /**
     * Slot 0 is the primary local interface and slot 1 the secondary. A null or closed slot is
     * reopened by broadcastMessages on its next round.
     */
    private MulticastSocket[] broadcastSockets = new MulticastSocket[2];
    /**
     * Slot 0 targets the current port, slot 1 the backup port and slot 2 the old port. The primary
     * socket sends slots 0 and 2, the secondary socket sends slot 1.
     */
    private DatagramPacket[] destPackets = new DatagramPacket[3];

    private static final int INITIAL_BROADCAST_SLEEP_TIME = 250;
    /**
     * Applies when a routing entry's primary and secondary ports differ; OLD_NODE_TIMEOUT applies
     * when they are equal.
     */
    public static final int NODE_TIMEOUT = 20000;
    public static final int RECEIVE_TIMEOUT = (3 * 4000);
    public static final int OLD_NODE_TIMEOUT = 70000;
    /**
     * Compared against a counter that advances a fixed 8000 per round, so the IP check runs every
     * fourth round: 4 × 8000 = 32000.
     */
    public static final int IP_CHECK_TIME = (4 * 8000);

    /**
     * These static ports are written by every constructor call, so the most recently constructed
     * instance's values apply to all instances.
     */
    private static int multiCastPort;
    private static int backupMultiCastPort;
    private static int multiCastPortOld;
    private static InetAddress mcGroupIPAddress;
    /**
     * Built at the start of each outer pass and then changed in place. Packets hold the bytes
     * encoded when they were made, so makePackets must run again after any change.
     */
    private NIBroadcastMessage message = null;
    private NICheckRemoteInterfaceAliveThread checkRemoteInterfaceAliveThread;



    /**
     * The checker thread is started before the group address is resolved, so it is already running
     * if the constructor then rethrows UnknownHostException.
     */
    public NIMessageRouterBroadcastThread()
      throws UnknownHostException
    {
        super("NIMessageRouterBroadcastThread");
        multiCastPort = NIMessageRouterMetaData.getEssBroadcastPort();
        backupMultiCastPort = NIMessageRouterMetaData.getEssBackupBroadcastPort();
        multiCastPortOld = NIMessageRouterMetaData.getEssBroadcastPortOld();
        checkRemoteInterfaceAliveThread = new NICheckRemoteInterfaceAliveThread();
        checkRemoteInterfaceAliveThread.start();
        try
        {
            // Static group address used as the destination of every packet built by
            // makeDatagramPacket.
            mcGroupIPAddress = NIMessageRouterMetaData.getBroadcastInetAddress();
        }
        catch (UnknownHostException e)
        {
            logger.throwable(e);
            logger.error("Could Not assign obtain broadcast IP address");
            throw e;
        }
    }



    public void run()
    {
        NINodeAgent nodeAgent = new NINodeAgent();
        nodeAgent.startIPCheckThread();
        int IPCheckCounter = 0;
        int broadcastSleepTime = INITIAL_BROADCAST_SLEEP_TIME;

        try
        {
            // Initial 8 s delay before the first broadcast; an interrupt during it ends the thread
            // without broadcasting.
            Thread.sleep(8000L);
        }
        catch (InterruptedException e)
        {
            logger.throwable(e);
            return;
        }

        logger.debug_general("Broadcast thread starting");
        while (true)
        {
            try
            {
                // Each outer pass, including the one after a caught exception, rebuilds the
                // message and packets from current metadata and resets the sleep to 250 ms, so
                // sending restarts at the fast rate.
                IPCheckCounter = 0;
                message = createBroadcastMessage();
                makePackets();
                broadcastSleepTime = INITIAL_BROADCAST_SLEEP_TIME;
                for (int i = 1; true; i++)
                {
                    broadcastMessages();
                    checkTableForNodeTimeOut();
                    // An interrupt here throws InterruptedException to the outer catch, which
                    // returns; this is how shutdown stops the loop.
                    Thread.sleep(broadcastSleepTime);
                    // Sleeps run 250, 500, 1000, 2000, 4000, 8000 ms; once 8000 is reached the
                    // test fails and the interval stays at 8000.
                    if (broadcastSleepTime < 8000)
                    {
                        broadcastSleepTime *= 2;
                    }

                    boolean updateMessageFlag = false;
                    // Storage-plex name changes in metadata are picked up every round, not only on
                    // IP checks.
                    if (!message.getStoragePlexName().equals(NIMessageRouterMetaData.getStoragePlexName()))
                    {
                        message.setStoragePlexName(NIMessageRouterMetaData.getStoragePlexName());
                        updateMessageFlag = true;
                    }
                    IPCheckCounter += 8000;
                    if (IPCheckCounter >= IP_CHECK_TIME)
                    {
                        InetAddress[] ipArray = nodeAgent.getLocalIPs(19800);
                        // Only logs; the two checks below skip any slot that is null, so the
                        // current addresses stay in use.
                        if ((ipArray[0] == null) && (ipArray[1] == null))
                        {
                            logger.warning(" Local ips queried are null");
                        }
                        // A changed primary IP updates metadata and the message, then closes
                        // socket 0 so the next broadcastMessages reopens it on the interface of
                        // the new address.
                        if ((ipArray[0] != null) && (!ipArray[0].equals(NIMessageRouterMetaData.getPrimaryInetAddress())))
                        {
                            logger.debug_general("Updating IP0");
                            routingTableEntryLogger.debug_general(" IP0 was changed from " + NIMessageRouterMetaData.getPrimaryInetAddress() + " to " + ipArray[0]);
                            NIMessageRouterMetaData.setPrimaryInetAddress(ipArray[0]);
                            message.setIPAddress1(ipArray[0]);
                            cleanupSocket(0);
                            updateMessageFlag = true;
                        }
                        if ((ipArray[1] != null) && (!ipArray[1].equals(NIMessageRouterMetaData.getSecondaryInetAddress())))
                        {
                            logger.debug_general("Updating IP1");
                            routingTableEntryLogger.debug_general(" IP1 was changed from " + NIMessageRouterMetaData.getSecondaryInetAddress() + " to " + ipArray[1]);
                            NIMessageRouterMetaData.setSecondaryInetAddress(ipArray[1]);
                            message.setIPAddress2(ipArray[1]);
                            cleanupSocket(1);
                            updateMessageFlag = true;
                        }
                        IPCheckCounter = 0;
                    }
                    // Packets are rebuilt only when something changed, since their bytes were
                    // fixed when they were made.
                    if (updateMessageFlag)
                    {
                        makePackets();
                        i = 0;
                    }
                }
            }
            catch (Exception e)
            {
                // Interrupts end the thread. Any other failure is logged, followed by a 30 s wait,
                // after which the outer loop starts a fresh pass.
                if (e instanceof InterruptedException)
                {
                    return;
                }
                logger.throwable(e);
                logger.error("Lost Socket in MessageRouter Broadcast:  Get new Socket.");
                try
                {
                    Thread.sleep(30000L);
                }
                catch (Exception ex)
                {
                    if (ex instanceof InterruptedException)
                    {
                        return;
                    }
                    logger.throwable(ex);
                }
            }
        }
    }



    /**
     * Interrupting stops run at its next sleep. The sockets are then closed and the checker thread
     * is stopped.
     */
    public void shutdown()
    {
        interrupt();
        for (int i = 0; i < broadcastSockets.length; i++)
        {
            cleanupSocket(i);
        }
        checkRemoteInterfaceAliveThread.shutdown();
    }



    /**
     * Returns null when the address equals the configured default IP address or when setup fails.
     * broadcastMessages skips a null socket and retries on the next round.
     */
    private MulticastSocket getMulticastSocket(InetAddress inetAddress)
    {
        MulticastSocket s = null;
        try
        {
            if (!inetAddress.equals(NIMessageRouterMetaData.getDefaultIPAddress()))
            {
                s = new MulticastSocket();
                s.setNetworkInterface(NetworkInterface.getByInetAddress(inetAddress));
                // In the standard library, true asks that sent datagrams not be looped back to
                // this host.
                s.setLoopbackMode(true);
            }
        }
        catch (Exception e)
        {
            logger.throwable(e);
            s = null;
        }
        return s;
    }



    /**
     * For each entry and interface, a timed-out interface that is still online is only queued for
     * a probe, never marked offline here. An interface that is fresh but marked offline is set
     * online at once.
     */
    private void checkTableForNodeTimeOut()
    {
        NIRoutingTable rt = NIRoutingTable.getRoutingTable();
        Iterator<NIRoutingTableEntry> localIterator = rt.iterator();
        try
        {
            while (localIterator.hasNext())
            {
                NIRoutingTableEntry rtEntry = localIterator.next();
                // Check first interface
                if (isNodeTimedOut(rtEntry, true))
                {
                    if (rtEntry.isEssOnline())
                    {
                        checkRemoteInterfaceAliveThread.checkNodeAlive(rtEntry, true);
                    }
                }
                else
                {
                    if (!rtEntry.isEssOnline())
                    {
                        rtEntry.setEssOnline();
                        routingTableEntryLogger.warning("Node " + rtEntry.getEssServerName() + " Primary Network Interface ONLINE.");
                    }
                }
                if (isNodeTimedOut(rtEntry, false))
                {
                    if (rtEntry.isSecondaryEssOnline())
                    {
                        checkRemoteInterfaceAliveThread.checkNodeAlive(rtEntry, false);
                    }
                }
                else
                {
                    if (!rtEntry.isSecondaryEssOnline())
                    {
                        rtEntry.setSecondaryEssOnline();
                        routingTableEntryLogger.warning("Node " + rtEntry.getEssServerName() + " Secondary Network Interface ONLINE.");
                    }
                }
            }
        }
        catch (ConcurrentModificationException e)
        {
            logger.warning("Concurrent Modification Exception when checking routing table for timeouts.");
        }
    }



    /**
     * The test is strictly greater-than on the age of the timestamp. For example, an entry whose
     * ports differ and whose timestamp is 25000 ms old is timed out (25000 > 20000). With equal
     * ports the same age is not, since the limit is 70000.
     */
    private boolean isNodeTimedOut(NIRoutingTableEntry rtEntry, boolean firstNIC)
    {
        boolean nodeTimedOut = false;
        Date now = new Date();
        long nowMilli = now.getTime();
        long nodeTime = 0L;
        boolean twoPorts = rtEntry.getPrimaryPort() != rtEntry.getSecondaryPort();
        if (firstNIC)
        {
            nodeTime = rtEntry.getTimeStamp();
        }
        else
        {
            nodeTime = rtEntry.getSecondaryTimeStamp();
        }
        long time_diff = nowMilli - nodeTime;
        if (twoPorts)
        {
            if (time_diff > NODE_TIMEOUT)
            {
                nodeTimedOut = true;
            }
            else
            {
                nodeTimedOut = false;
            }
        }
        else if (time_diff > OLD_NODE_TIMEOUT)
        {
            nodeTimedOut = true;
        }
        else
        {
            nodeTimedOut = false;
        }
        return nodeTimedOut;
    }



    /**
     * Snapshots the current metadata. Later IP and plex-name changes are applied to this object by
     * the run loop.
     */
    private NIBroadcastMessage createBroadcastMessage()
    {
        NIBroadcastMessage broadcastMessage = new NIBroadcastMessage(NIMessageRouterMetaData.getPrimaryInetAddress(), NIMessageRouterMetaData.getSecondaryInetAddress(),
                                                                        NIMessageRouterMetaData.getEssServerPort(), NIMessageRouterMetaData.getEssServerName(),
                                                                        NIMessageRouterMetaData.getGroupDomainID(), NIMessageRouterMetaData.getStoragePlexName(),
                                                                        NIMessageRouterMetaData.getEssBackupServerPort());

        return broadcastMessage;
    }



    private DatagramPacket makeDatagramPacket(NIBroadcastMessage broadcastMessage, int port)
    {
        byte[] buf = new byte[broadcastMessage.toString().length()];
        // The packet length equals the encoded byte length of the message text in the platform
        // default charset.
        buf = broadcastMessage.toString().getBytes();
        return new DatagramPacket(buf, buf.length, mcGroupIPAddress, port);
    }



    /**
     * The two interfaces are handled in separate try blocks, so a failure on one does not stop
     * sending on the other. A failing socket is closed and nulled so the next round reopens it.
     */
    private void broadcastMessages()
    {
        try
        {
            if ((broadcastSockets[0] == null) || (broadcastSockets[0].isClosed()))
            {
                broadcastSockets[0] = getMulticastSocket(NIMessageRouterMetaData.getPrimaryInetAddress());
            }
            if (broadcastSockets[0] != null)
            {
                broadcastSockets[0].send(destPackets[0]);
                broadcastSockets[0].send(destPackets[2]);
            }
        }
        catch (Exception e)
        {
            cleanupSocket(0);
            logger.error("[P] Unable to broadcast through primary network interface: " + e.getMessage());
            logger.throwable(e);
        }
        try
        {
            if ((broadcastSockets[1] == null) || (broadcastSockets[1].isClosed()))
            {
                broadcastSockets[1] = getMulticastSocket(NIMessageRouterMetaData.getSecondaryInetAddress());
            }
            if (broadcastSockets[1] != null)
            {
                broadcastSockets[1].send(destPackets[1]);
            }
        }
        catch (Exception e)
        {
            cleanupSocket(1);
            logger.error("[S] Unable to broadcast through secondary network interface: " + e.getMessage());
            logger.throwable(e);
        }
    }



    /**
     * Requires message to be set, so it must follow createBroadcastMessage.
     */
    private void makePackets()
    {
        destPackets[0] = makeDatagramPacket(message, multiCastPort);
        destPackets[1] = makeDatagramPacket(message, backupMultiCastPort);
        destPackets[2] = makeDatagramPacket(message, multiCastPortOld);
    }



    /**
     * Calling it again is harmless: a null slot is left as is, and a closed slot is nulled so it
     * is reopened later.
     */
    private void cleanupSocket(int num)
    {
        MulticastSocket s = broadcastSockets[num];
        if (s != null)
        {
            try
            {
                s.close();
            }
            catch (Exception e)
            {
                logger.error(e.getMessage());
            }
            broadcastSockets[num] = null;
        }
    }



    /**
     * Traffic whose local socket address equals the primary local IP refreshes the primary
     * timestamp; any other local address counts as secondary. Refreshed timestamps keep
     * isNodeTimedOut from flagging interfaces that carry messages.
     */
    public static void updateNodeStatus(NIRoutingTableEntry rtEntry, Socket s)
    {
        if (s.getLocalAddress().equals(NIMessageRouterMetaData.getPrimaryInetAddress()))
        {
            rtEntry.updateTimeStamp();
            if (!rtEntry.isEssOnline())
            {
                rtEntry.setEssOnline();
                routingTableEntryLogger.debug_general("After message sent or received, Node " + rtEntry.getEssServerName() + " Primary Network"
                                                      + " Interface ONLINE.");
            }
        }
        else
        {
            rtEntry.updateSecondaryTimeStamp();
            if (!rtEntry.isSecondaryEssOnline())
            {
                rtEntry.setSecondaryEssOnline();
                routingTableEntryLogger.debug_general("After message sent or received" + ", Node " + rtEntry.getEssServerName() + " Secondary Network Interface ONLINE.");
            }
        }
    }
    /**
     * Consumer thread for probe requests. checkNodeAlive queues requests under the nodeInfoSet
     * lock, and run takes them in batches.
     */
    private class NICheckRemoteInterfaceAliveThread extends Thread
    {
        /**
         * Pending probe requests, guarded by their own monitor, which is also used for
         * wait/notifyAll.
         */
        private HashSet nodeInfoSet = new HashSet();
        /**
         * Cached connections keyed by getKey, guarded by their own monitor; an entry stays until
         * removeConnection.
         */
        private Map connectionMap = new HashMap();
        /**
         * Cleared by shutdown and tested at the top of each pass of run.
         */
        private boolean running;



        public NICheckRemoteInterfaceAliveThread()
        {
        }



        /**
         * Wakes run if it is waiting on an empty set.
         */
        public void checkNodeAlive(NIRoutingTableEntry rtEntry, boolean firstNIC)
        {
            synchronized (nodeInfoSet)
            {
                nodeInfoSet.add(new NIRemoteInterfaceInfo(rtEntry, firstNIC));
                nodeInfoSet.notifyAll();
            }
        }



        /**
         * Creates the connection lazily to the entry's primary or secondary IP and port, then
         * reuses it for later probes of the same interface.
         */
        private NIMessageRouterSocketConnection getConnection(NIRoutingTableEntry rtEntry, boolean firstNIC)
        {
            NIMessageRouterSocketConnection connection = null;
            String key;
            synchronized (connectionMap)
            {
                key = getKey(rtEntry, firstNIC);
                connection = (NIMessageRouterSocketConnection) connectionMap.get(key);
                if (connection == null)
                {
                    InetAddress inetAddress = firstNIC ? rtEntry.getPrimaryIP() : rtEntry.getSecondaryIP();
                    int port = firstNIC ? rtEntry.getPrimaryPort() : rtEntry.getSecondaryPort();
                    connection = new NIMessageRouterSocketConnection(rtEntry.getEssServerName(), inetAddress, port, firstNIC);
                    connectionMap.put(key, connection);
                }
            }
            return connection;
        }



        /**
         * A server named X gives the keys "X true" for the primary interface and "X false" for the
         * secondary.
         */
        private String getKey(NIRoutingTableEntry rtEntry, boolean firstNIC)
        {
            return new StringBuffer().append(rtEntry.getEssServerName()).append(" ").append(firstNIC).toString();
        }



        /**
         * Requires a cached connection for the key. This holds in run because getConnection for
         * the same key runs earlier in the same pass.
         */
        private void removeConnection(NIRoutingTableEntry rtEntry, boolean firstNIC)
        {
            synchronized (connectionMap)
            {
                String key = getKey(rtEntry, firstNIC);
                NIMessageRouterSocketConnection connection = (NIMessageRouterSocketConnection) connectionMap.get(key);
                connection.close();
                connectionMap.remove(key);
            }
        }



        /**
         * Waits only when the set is empty. It then copies and clears the set under the lock, so
         * probes run outside it and new requests wait for the next pass.
         */
        public void run()
        {
            running = true;
            while (running)
            {
                HashSet hs = null;
                NIMessageRouterSocketConnection connection = null;
                try
                {
                    synchronized (nodeInfoSet)
                    {
                        if (nodeInfoSet.isEmpty())
                        {
                            nodeInfoSet.wait();
                        }
                        hs = (HashSet) nodeInfoSet.clone();
                        nodeInfoSet.clear();
                    }
                    for (Object obj : hs)
                    {
                        NIRemoteInterfaceInfo remoteInterfaceInfo = (NIRemoteInterfaceInfo) obj;
                        NIRoutingTableEntry rtEntry = remoteInterfaceInfo.node;
                        boolean firstNIC = remoteInterfaceInfo.isPrimary;
                        String firstNICStr = firstNIC ? " Primary Network Interface " : " Secondary Network Interface ";
                        connection = getConnection(rtEntry, firstNIC);
                        // Builds a minimal message from this node's name to the remote node's
                        // name; only the returned status is used.
                        NIMessageRouterAddress toAddress = new NIMessageRouterAddress(666, rtEntry.getEssServerName());
                        NIMessageRouterAddress fromAddress = new NIMessageRouterAddress(666, NIMessageRouterMetaData.getEssServerName());
                        NIMessageHeader mh = new NIMessageHeader(fromAddress, toAddress, 99);
                        NIMessageRouterMessage mrm = new NIMessageRouterMessage(99);
                        NIMessage nm = new NIMessage(mh, mrm);
                        NIMessageRouterReturnStatus status = connection.writeMessage(nm);
                        routingTableEntryLogger.debug_general("Send a dummy message before mark Node " + rtEntry.getEssServerName() + firstNICStr + "as OFFLINE, " + ", returnStatus " +
                                                              status.getStatus());
                        // If the write failed, mark the interface offline once it has timed out and drop the connection
                        if (status.getStatus() != 9)
                        {
                            if (firstNIC)
                            {
                                // The timeout is tested again because the timestamp may have been
                                // refreshed since the request was queued. Only if it still holds
                                // is the interface marked offline and removed from the connection
                                // monitor.
                                if (isNodeTimedOut(rtEntry, true))
                                {
                                    rtEntry.setEssOffline();
                                    logger.warning("Node " + rtEntry.getEssServerName() + " Primary Network Interface OFFLINE");
                                    routingTableEntryLogger.warning("Node " + rtEntry.getEssServerName() + " Primary Network Interface OFFLINE");
                                    NIMessageRouterConnectionMonitor.getConnectionMonitor().remove(rtEntry.getEssServerName(), true);
                                }
                            }
                            else
                            {
                                if (isNodeTimedOut(rtEntry, false))
                                {
                                    rtEntry.setSecondaryEssOffline();
                                    logger.warning("Node " + rtEntry.getEssServerName() + " Secondary Network Interface OFFLINE");
                                    routingTableEntryLogger.warning("Node " + rtEntry.getEssServerName() + " Secondary Network Interface OFFLINE");
                                    NIMessageRouterConnectionMonitor.getConnectionMonitor().remove(rtEntry.getEssServerName(), false);
                                }
                            }
                            // The connection is dropped on any failed write, whether or not it
                            // timed out, so the next probe opens a new one.
                            removeConnection(rtEntry, firstNIC);
                        }
                        else
                        {
                            if (firstNIC)
                            {
                                // A successful probe refreshes the timestamp, so the next scans
                                // will not queue this interface again until the timeout has passed
                                // once more.
                                rtEntry.updateTimeStamp();
                                if (!rtEntry.isEssOnline())
                                {
                                    rtEntry.setEssOnline();
                                    routingTableEntryLogger.debug_general("After send tcp dummy message, Node " + rtEntry.getEssServerName() + " Primary Network Interface ONLINE.");
                                }
                            }
                            else
                            {
                                rtEntry.updateSecondaryTimeStamp();
                                if (!rtEntry.isSecondaryEssOnline())
                                {
                                    rtEntry.setSecondaryEssOnline();
                                    routingTableEntryLogger.debug_general("After send tcp dummy message" + ", Node " + rtEntry.getEssServerName() + " Secondary Network Interface ONLINE.");
                                }
                            }
                        }
                    }

                }
                catch (Exception e)
                {
                    // Exceptions, including the InterruptedException caused by shutdown, are
                    // logged and the loop goes on; the loop ends only once running is false.
                    routingTableEntryLogger.throwable(e);
                }
            }
        }



        /**
         * Closes every cached connection but leaves the map entries. The interrupt wakes run from
         * wait so it can see running is false.
         */
        public void shutdown()
        {
            running = false;
            synchronized (connectionMap)
            {
                for (Object key : connectionMap.keySet())
                {
                    NIMessageRouterSocketConnection connection = (NIMessageRouterSocketConnection) connectionMap.get(key);
                    connection.close();
                }
            }
            interrupt();
        }
    }

    /**
     * Pairs a routing entry with the interface to probe: primary when isPrimary is true.
     */
    private class NIRemoteInterfaceInfo
    {
        public final NIRoutingTableEntry node;
        public final boolean isPrimary;



        public NIRemoteInterfaceInfo(NIRoutingTableEntry rtEntry, boolean firstNIC)
        {
            node = rtEntry;
            isPrimary = firstNIC;
        }



        /**
         * Combines the server name's hash with the interface flag.
         */
        public int hashCode()
        {
            return node.getEssServerName().hashCode() + Boolean.valueOf(isPrimary).hashCode();
        }



        public String toString()
        {
            return new StringBuffer().append("node = ").append(node).append(" , isPrimary = ").append(isPrimary).toString();
        }
    }

    /**
     * Caches filled by the logger initializers above.
     */
    static Class broadcastThreadClass;
    static Class routingTableEntryClass;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError with the original exception as
     * its cause.
     */
    static Class loadClass(String className)
    {
        try
        {
        	return Class.forName(className);
	    }
        catch (ClassNotFoundException ex)
        {
        	throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
}
