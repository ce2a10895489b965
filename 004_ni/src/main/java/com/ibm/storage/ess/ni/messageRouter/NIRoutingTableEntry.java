package com.ibm.storage.ess.ni.messageRouter;

import java.net.InetAddress;

/**
 * What this node knows about a remote node from its broadcasts: its name, domain group, the
 * address and port of each of its two interfaces, when each interface was last heard from and
 * whether each is online.
 */
public class NIRoutingTableEntry
{
    private String essServerName;
    private String domainGroupID;
    private InetAddress primaryIP;
    private InetAddress secondaryIP;
    private int primaryPort;
    private int secondaryPort;
    /**
     * Milliseconds from System.currentTimeMillis(); stays 0 until the interface is first heard
     * from.
     */
    private long timeStamp = 0L;
    private long secondaryTimeStamp = 0L;
    private boolean essOnline = false;
    private boolean secondaryEssOnline = false;
    /**
     * Interface the next getConnection() uses when both are usable; flipped on each such call.
     */
    private boolean primaryNext = true;

    public NIRoutingTableEntry(NIBroadcastMessage message)
    {
        essServerName = message.getServerName();
        domainGroupID = message.getDomainGroupID();
        primaryIP = message.getIPAddress1();
        secondaryIP = message.getIPAddress2();
        primaryPort = message.getPortNumber();
        secondaryPort = message.getSecondaryPortNumber();
    }

    public String getKey()
    {
        return essServerName;
    }

    public String getEssServerName()
    {
        return essServerName;
    }

    public String getDomainGroupID()
    {
        return domainGroupID;
    }

    public synchronized InetAddress getPrimaryIP()
    {
        return primaryIP;
    }

    public synchronized void setPrimaryIP(InetAddress primaryIP)
    {
        this.primaryIP = primaryIP;
    }

    public synchronized InetAddress getSecondaryIP()
    {
        return secondaryIP;
    }

    public synchronized void setSecondaryIP(InetAddress secondaryIP)
    {
        this.secondaryIP = secondaryIP;
    }

    public int getPrimaryPort()
    {
        return primaryPort;
    }

    public int getSecondaryPort()
    {
        return secondaryPort;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public long getSecondaryTimeStamp()
    {
        return secondaryTimeStamp;
    }

    public void updateTimeStamp()
    {
        timeStamp = System.currentTimeMillis();
    }

    public void updateSecondaryTimeStamp()
    {
        secondaryTimeStamp = System.currentTimeMillis();
    }

    public boolean isEssOnline()
    {
        return essOnline;
    }

    public void setEssOnline()
    {
        essOnline = true;
    }

    public void setEssOffline()
    {
        essOnline = false;
    }

    public boolean isSecondaryEssOnline()
    {
        return secondaryEssOnline;
    }

    public void setSecondaryEssOnline()
    {
        secondaryEssOnline = true;
    }

    public void setSecondaryEssOffline()
    {
        secondaryEssOnline = false;
    }

    /**
     * Takes over the addresses, ports and domain group of a newer broadcast from the same node and
     * records that the interface it arrived on was heard from.
     */
    public synchronized void update(NIRoutingTableEntry newer, boolean primary)
    {
        // The server name and both online flags are left unchanged; only the timestamp of the
        // arriving interface is refreshed.
        domainGroupID = newer.domainGroupID;
        primaryIP = newer.primaryIP;
        secondaryIP = newer.secondaryIP;
        primaryPort = newer.primaryPort;
        secondaryPort = newer.secondaryPort;
        if (primary)
            updateTimeStamp();
        else
            updateSecondaryTimeStamp();
    }

    /**
     * Creates a connection to an online interface of the node. When both interfaces can be used,
     * successive calls alternate between them, so a retry goes out over the other interface.
     *
     * @return the connection, or null if no interface of the node is online
     */
    public synchronized NIMessageRouterConnection getConnection()
    {
        boolean primaryUsable = essOnline && primaryIP != null;
        // The secondary interface is skipped unless backup interfaces are active and its address
        // differs from the default IP address in the router metadata.
        boolean secondaryUsable = secondaryEssOnline && secondaryIP != null
            && NIMessageRouterMetaData.areBackupNetworkInterfacesActive()
            && !secondaryIP.equals(NIMessageRouterMetaData.getDefaultIPAddress());
        boolean usePrimary;
        if (primaryUsable && secondaryUsable)
        {
            // Example: with both usable, calls go primary, secondary, primary. A call that finds
            // only one usable leaves the toggle as it was.
            usePrimary = primaryNext;
            primaryNext = !primaryNext;
        }
        else if (primaryUsable)
            usePrimary = true;
        else if (secondaryUsable)
            usePrimary = false;
        else
            return null;
        if (usePrimary)
            return new NIMessageRouterSocketConnection(essServerName, primaryIP, primaryPort, true);
        return new NIMessageRouterSocketConnection(essServerName, secondaryIP, secondaryPort, false);
    }

    public String toString()
    {
        return "NIRoutingTableEntry[" + essServerName + ", group " + domainGroupID + ", " + primaryIP + ":" + primaryPort
            + (essOnline ? " online" : " offline") + ", " + secondaryIP + ":" + secondaryPort
            + (secondaryEssOnline ? " online" : " offline") + "]";
    }
}
