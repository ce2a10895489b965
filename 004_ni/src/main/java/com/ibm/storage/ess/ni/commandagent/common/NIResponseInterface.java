package com.ibm.storage.ess.ni.commandagent.common;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

/**
 * Where an agent sends a command back once it has run; the command's address must already point
 * back to the sender.
 */
public interface NIResponseInterface
{
    /**
     * @return true if the response was handed on
     */
    public boolean send(NICommand command);
}
