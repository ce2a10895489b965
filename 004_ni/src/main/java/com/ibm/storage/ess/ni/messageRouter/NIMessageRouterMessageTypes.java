package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.Serializable;

/**
 * Builds the router-to-router control messages, such as the code version exchange (type 15)
 * that starts every connection between two nodes.
 */
public class NIMessageRouterMessageTypes
{
    /**
     * Creates a message of the given type carrying the payload, sent from this node's internal
     * channel to the internal channel of the node at the other end of the connection.
     */
    public static NIMessage createMessage(int messageType, Object payload)
    {
        NIMessageRouterAddress source = new NIMessageRouterAddress(666, NIMessageRouterMetaData.getEssServerName());
        // isNodeThisServer treats an empty server name as this server, so the receiving node takes
        // the message as its own.
        NIMessageRouterAddress destination = new NIMessageRouterAddress(666, "");
        // The payload must be Serializable; anything else fails this cast with a
        // ClassCastException.
        return new NIMessage(new NIMessageHeader(source, destination, messageType), (Serializable) payload);
    }
}
