package com.ibm.storage.ess.ni.messageRouter;

import java.io.Serializable;

/**
 * Payload of a message router internal message (channel 666), for example the type 99 probe.
 */
public class NIMessageRouterMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Type 99 marks a probe. See NIInternalMessageHandler for how internal messages are handled.
     */
    private int messageType;

    public NIMessageRouterMessage(int messageType)
    {
        this.messageType = messageType;
    }

    public int getMessageType()
    {
        return messageType;
    }

    public String toString()
    {
        return "NIMessageRouterMessage[" + messageType + "]";
    }
}
