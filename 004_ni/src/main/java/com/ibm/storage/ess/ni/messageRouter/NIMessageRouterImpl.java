/*
 * Starts and fronts this node's message router. start launches as daemon threads a listener and a
 * discovery thread for the primary interface, the presence broadcast and the shared connect-back
 * monitor. The backup interface gets its own listener and discovery thread only when a secondary
 * address is configured. Channel operations go through the process-wide NIProcessChannelTable, and
 * the peer and online queries read the process-wide NIRoutingTable.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The message router of this node. Starting it starts the listener on each interface, the
 * broadcast of this node's presence, the discovery of the other nodes and the monitor that
 * connects back to nodes that contact this one.
 */
class NIMessageRouterImpl implements NIMessageRouter
{
    private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterImpl.class);

    private NIMessageRouterChannel routerChannel = null;

    void start()
    {
        InetAddress primary = NIMessageRouterMetaData.getPrimaryInetAddress();
        // The primary listener and the connect-back monitor start outside the try, so a failure
        // while setting up broadcast or discovery still leaves this node accepting connections.
        startDaemon(new NIMessageRouterThread(primary, NIMessageRouterMetaData.getEssServerPort()));
        startDaemon(NIMessageRouterEstablishConnectionMonitor.getConnectionTable());
        try
        {
            startDaemon(new NIMessageRouterBroadcastThread());
            startDaemon(new NIMessageRouterDiscoveryThread(primary, NIMessageRouterMetaData.getEssBroadcastPort(), true));
            if (NIMessageRouterMetaData.areBackupNetworkInterfacesActive())
            {
                InetAddress secondary = NIMessageRouterMetaData.getSecondaryInetAddress();
                startDaemon(new NIMessageRouterThread(secondary, NIMessageRouterMetaData.getEssBackupServerPort()));
                startDaemon(new NIMessageRouterDiscoveryThread(secondary, NIMessageRouterMetaData.getEssBackupBroadcastPort(), false));
            }
        }
        catch (Exception e)
        {
            logger.error("Could not start the node discovery of the message router");
            logger.throwable(e);
        }
        logger.debug_general("Message router started for " + getEssServerName());
    }

    private static void startDaemon(Thread thread)
    {
        // Threads that are already running are skipped, such as the shared monitor if start runs
        // again, because starting a running thread throws IllegalThreadStateException.
        if (!thread.isAlive())
        {
            thread.setDaemon(true);
            thread.start();
        }
    }

    public String getEssServerName()
    {
        return NIMessageRouterMetaData.getEssServerName();
    }

    public NIMessageRouterChannel createNIMessageRouterChannel(int processChannelID) throws NIMessageRouterException
    {
        // The channel is built before the table is asked. If add returns false the ID is taken,
        // and the new channel is dropped with error -16.
        NIMessageRouterChannel channel = new NIMessageRouterChannel(processChannelID);
        if (!NIProcessChannelTable.getProcessChannelTable().add(channel))
            throw new NIMessageRouterException(-16, "Process channel " + processChannelID + " is already in use");
        logger.debug_general("Created process channel " + processChannelID);
        return channel;
    }

    public void destroyNIMessageRouterChannel(NIMessageRouterChannel channel)
    {
        NIProcessChannelTable.getProcessChannelTable().remove(channel);
        // The channel is removed from the table before its input stream is closed. After the
        // close, readObject fails with -3 once the buffered objects have been read.
        channel.close();
        logger.debug_general("Destroyed process channel " + channel.getProcessChannelID());
    }

    public synchronized NIMessageRouterChannel getChannel()
    {
        // Created once on first call and never added to NIProcessChannelTable, unlike the channels
        // from createNIMessageRouterChannel.
        if (routerChannel == null)
            routerChannel = new NIMessageRouterChannel(666);
        return routerChannel;
    }

    public InetAddress[] getPeerIPAddresses()
    {
        List addresses = new ArrayList();
        String me = getEssServerName();
        Iterator<NIRoutingTableEntry> it = NIRoutingTable.getRoutingTable().iterator();
        while (it.hasNext())
        {
            NIRoutingTableEntry entry = it.next();
            // Keeps only entries whose name starts with "HMC", is not this node's own name and has
            // a primary address. For example, with entries HMC1 (this node), HMC2 and S1, only
            // HMC2's primary address is returned.
            if (entry.getEssServerName().startsWith("HMC") && !entry.getEssServerName().equals(me)
                && entry.getPrimaryIP() != null)
                addresses.add(entry.getPrimaryIP());
        }
        return (InetAddress[]) addresses.toArray(new InetAddress[addresses.size()]);
    }

    public boolean isESSServerOnline(String essServerName)
    {
        NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(essServerName);
        // A node counts as online if either of its interfaces is; an unknown name gives false.
        return entry != null && (entry.isEssOnline() || entry.isSecondaryEssOnline());
    }
}
