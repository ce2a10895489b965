package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * Response to a command that could not be read on the node it was sent to; it answers the
 * original command's ID with an NIUnsupportedException.
 */
public class NIUnsupportedCommand extends NICommand
{
    private static final long serialVersionUID = 1L;

    public NIUnsupportedCommand(NICommandTransporter transporter)
    {
        // Reusing the ID lets the sender match this answer to the command it could not deliver.
        setID(transporter.getID());
        setAddress(transporter.getAddress());
        setException(new NIUnsupportedException("The command " + transporter.getID()
            + " is not supported by the node it was sent to"));
    }
}
