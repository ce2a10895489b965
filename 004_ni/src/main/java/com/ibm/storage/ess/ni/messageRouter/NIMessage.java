package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;

import java.io.Serializable;

/**
 * A message passed between message router nodes: a header and a serializable payload.
 */
public class NIMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private NIMessageHeader header;
    /**
     * The payload must be Serializable for the message to travel between nodes.
     */
    private Serializable message;

    public NIMessage(NIMessageHeader header, Serializable message)
    {
        this.header = header;
        this.message = message;
    }

    public NIMessageHeader getMessageHeader()
    {
        return header;
    }

    public Serializable getMessage()
    {
        return message;
    }

    public void setMessage(Serializable message)
    {
        this.message = message;
    }

    /**
     * @return the ID of the command carried by this message, or null if it carries no command
     */
    public NICommandID getCommandID()
    {
        // Only a NICommandTransporter payload has an ID; a null payload or any other kind gives
        // null.
        if (message instanceof NICommandTransporter)
            return ((NICommandTransporter) message).getID();
        return null;
    }

    public String toString()
    {
        // Shows the payload's class name only, not its content.
        return "NIMessage[" + header + ", " + (message == null ? null : message.getClass().getName()) + "]";
    }
}
