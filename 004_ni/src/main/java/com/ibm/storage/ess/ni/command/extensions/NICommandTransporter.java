package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.extensions.NIHandler;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries a command through the message router. The command travels in serialized form next to
 * its address and ID, so that a node that cannot read the command (its class is unknown there)
 * can still tell where it came from and answer it.
 */
public class NICommandTransporter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = NILoggerFactory.getLogger(NICommandTransporter.class);

    private NICommandAddress address;
    private NICommandID id;
    private byte[] commandData;

    /**
     * The command read back from commandData, kept once read.
     */
    private transient NICommand command = null;

    public NICommandTransporter(NICommand command)
    {
        setCommand(command);
    }

    public NICommandAddress getAddress()
    {
        return address;
    }

    public NICommandID getID()
    {
        return id;
    }

    /**
     * Replaces the carried command; the transporter takes over the command's address and ID.
     */
    public void setCommand(NICommand command)
    {
        address = (command.getAddress() == null) ? new NICommandAddress() : (NICommandAddress) command.getAddress().clone();
        id = command.getID();
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(command);
            out.close();
            commandData = bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("The command cannot be serialized: " + e);
        }
        this.command = null;
    }

    /**
     * @return a copy of the carried command, or null if it cannot be read on this node
     */
    public synchronized NICommand getCommand()
    {
        if (command == null)
        {
            try
            {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(commandData));
                in.setObjectInputFilter(NIHandler.CLASSES);
                command = (NICommand) in.readObject();
                in.close();
            }
            catch (Exception e)
            {
                logger.error("Could not read the command " + id + ": " + e);
                return null;
            }
        }
        return command;
    }

    public String toString()
    {
        return "NICommandTransporter[" + id + ", " + address + "]";
    }
}
