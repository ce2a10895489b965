package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Configuration of this message router node, read from system properties named
 * <code>com.ibm.storage.ess.ni.messageRouter.&lt;key&gt;</code>:
 * <ul>
 * <li><code>ServerName</code> - name of this node; default "HMC" followed by the
 * <code>debug_hmc_id</code> property (default "1")</li>
 * <li><code>GroupDomainID</code> - domain group of this node; default "HMC" for HMC nodes, otherwise
 * the server name without its last character (the two nodes of a storage unit)</li>
 * <li><code>StoragePlexName</code> - storage plex of this node; unset means "*", which accepts every
 * plex</li>
 * <li><code>PrimaryIP</code>, <code>SecondaryIP</code> - addresses of the two interfaces; default
 * the local host address and none (0.0.0.0)</li>
 * <li><code>ServerPort</code> (1795), <code>BackupServerPort</code> (1796) - ports the node listens on</li>
 * <li><code>BroadcastAddress</code> (239.255.17.94), <code>BroadcastPort</code> (1797),
 * <code>BackupBroadcastPort</code> (1798), <code>OldBroadcastPort</code> (1799) - discovery</li>
 * <li><code>SSL</code> - "true" (default) for SSL connections between nodes</li>
 * </ul>
 */
public class NIMessageRouterMetaData
{
    private static final String PREFIX = "com.ibm.storage.ess.ni.messageRouter.";

    /**
     * Capability bits of this code level: 4 = node information after the version exchange,
     * 8 = responses from a storage server node to an HMC are acknowledged.
     */
    private static final long CODE_VERSION = 4L | 8L;

    /**
     * Cached on first read, so later property changes have no effect unless the setter is used.
     */
    private static InetAddress primaryInetAddress = null;
    private static InetAddress secondaryInetAddress = null;

    private static String property(String key, String defaultValue)
    {
        return System.getProperty(PREFIX + key, defaultValue);
    }

    private static int intProperty(String key, int defaultValue)
    {
        // Surrounding spaces are trimmed. A non-numeric value throws NumberFormatException.
        return Integer.parseInt(property(key, Integer.toString(defaultValue)).trim());
    }

    public static String getEssServerName()
    {
        // Read on every call, so a changed property takes effect at once, unlike the cached
        // addresses.
        return property("ServerName", "HMC" + System.getProperty("debug_hmc_id", "1"));
    }

    public static String getGroupDomainID()
    {
        String serverName = getEssServerName();
        // For example, server name "NODE7A" gives group "NODE7". A name starting with HMC, or of
        // one character or less, gives "HMC".
        String defaultGroup = (serverName.startsWith("HMC") || serverName.length() <= 1)
            ? "HMC" : serverName.substring(0, serverName.length() - 1);
        return property("GroupDomainID", defaultGroup);
    }

    /**
     * @return the configured storage plex name, or null if none is configured
     */
    public static String getRawStoragePlexName()
    {
        return property("StoragePlexName", null);
    }

    /**
     * @return the storage plex name, "*" if none is configured
     */
    public static String getStoragePlexName()
    {
        String name = getRawStoragePlexName();
        return (name == null) ? "*" : name;
    }

    /**
     * A node name refers to this server if it is empty, is this server's name, or is "HMC" on a node
     * of the HMC domain group.
     */
    public static boolean isNodeThisServer(String essServerName)
    {
        // A null name also counts as this server.
        return essServerName == null || essServerName.length() == 0
            || essServerName.equals(getEssServerName())
            || ("HMC".equals(essServerName) && "HMC".equals(getGroupDomainID()));
    }

    public static synchronized InetAddress getPrimaryInetAddress()
    {
        if (primaryInetAddress == null)
        {
            String ip = property("PrimaryIP", null);
            try
            {
                // Without a PrimaryIP the local host address is used. An unresolvable address
                // falls back to loopback, and a null set here is recomputed, so this never returns
                // null.
                primaryInetAddress = (ip == null) ? InetAddress.getLocalHost() : InetAddress.getByName(ip);
            }
            catch (UnknownHostException e)
            {
                primaryInetAddress = InetAddress.getLoopbackAddress();
            }
        }
        return primaryInetAddress;
    }

    public static synchronized void setPrimaryInetAddress(InetAddress address)
    {
        primaryInetAddress = address;
    }

    public static synchronized InetAddress getSecondaryInetAddress()
    {
        if (secondaryInetAddress == null)
        {
            String ip = property("SecondaryIP", null);
            try
            {
                // An unresolvable SecondaryIP counts as none configured, which turns the backup
                // interface off.
                secondaryInetAddress = (ip == null) ? getDefaultIPAddress() : InetAddress.getByName(ip);
            }
            catch (UnknownHostException e)
            {
                secondaryInetAddress = getDefaultIPAddress();
            }
        }
        return secondaryInetAddress;
    }

    public static synchronized void setSecondaryInetAddress(InetAddress address)
    {
        secondaryInetAddress = address;
    }

    /**
     * @return the address that stands for "no interface configured" (0.0.0.0)
     */
    public static InetAddress getDefaultIPAddress()
    {
        try
        {
            // Four zero bytes give 0.0.0.0. getByAddress throws only for a wrong array length, so
            // the catch below is never reached.
            return InetAddress.getByAddress(new byte[4]);
        }
        catch (UnknownHostException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static InetAddress getBroadcastInetAddress() throws UnknownHostException
    {
        return InetAddress.getByName(property("BroadcastAddress", "239.255.17.94"));
    }

    public static int getEssServerPort()
    {
        return intProperty("ServerPort", 1795);
    }

    public static int getEssBackupServerPort()
    {
        return intProperty("BackupServerPort", 1796);
    }

    public static int getEssBroadcastPort()
    {
        return intProperty("BroadcastPort", 1797);
    }

    public static int getEssBackupBroadcastPort()
    {
        return intProperty("BackupBroadcastPort", 1798);
    }

    public static int getEssBroadcastPortOld()
    {
        return intProperty("OldBroadcastPort", 1799);
    }

    public static NICodeVersion getCodeVersion()
    {
        // Code version 12, with both capability bits (4 and 8) set.
        return new NICodeVersion(CODE_VERSION, null);
    }

    public static boolean areSSLConnectionsActive()
    {
        // Boolean.valueOf is true only for "true" in any case, so any other value turns SSL off.
        return Boolean.valueOf(property("SSL", "true")).booleanValue();
    }

    /**
     * The backup interface is used when a secondary address is configured.
     */
    public static boolean areBackupNetworkInterfacesActive()
    {
        InetAddress secondary = getSecondaryInetAddress();
        return secondary != null && !secondary.equals(getDefaultIPAddress());
    }

    public static NIConnectionFactory getTimedSSLSocketConnectionFactory()
    {
        return NIConnectionFactory.getConnectionFactory();
    }

    public static NIConnectionFactory getTimedBasicSocketConnectionFactory()
    {
        return NIConnectionFactory.getBasicConnectionFactory();
    }
}
