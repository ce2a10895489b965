package com.ibm.storage.ess.ni.messageRouter;

import java.net.InetAddress;

/**
 * The message router of this node, which moves objects between process channels on this node and
 * on the other nodes it has discovered.
 */
public interface NIMessageRouter
{
    /**
     * @return the name of this node
     */
    public String getEssServerName();

    /**
     * Opens a process channel on this node.
     *
     * @exception NIMessageRouterException if the channel ID is already in use
     */
    public NIMessageRouterChannel createNIMessageRouterChannel(int processChannelID) throws NIMessageRouterException;

    /**
     * Frees the channel ID for reuse and closes the channel's input side.
     */
    public void destroyNIMessageRouterChannel(NIMessageRouterChannel channel);

    /**
     * @return a channel owned by the router, for sending only
     */
    public NIMessageRouterChannel getChannel();

    /**
     * @return the primary addresses of the other HMC nodes this node knows of
     */
    public InetAddress[] getPeerIPAddresses();

    /**
     * @return whether the named node has an interface that is online
     */
    public boolean isESSServerOnline(String essServerName);
}
