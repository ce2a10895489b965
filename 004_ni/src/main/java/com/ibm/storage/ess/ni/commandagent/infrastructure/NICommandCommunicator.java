package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;

import java.io.IOException;

/**
 * How a command agent receives commands and sends them back.
 */
public interface NICommandCommunicator
{
    /**
     * Waits for the next command.
     */
    public NICommand receive()
        throws NIMessageRouterException, InterruptedException, IOException, ClassNotFoundException;

    /**
     * @return true if the command was handed on
     */
    public boolean send(NICommand command);

    /**
     * NICommandAgent.start calls this before receiving or sending and fails to start if it throws.
     */
    public boolean connect() throws NIMessageRouterException;

    /**
     * NICommandAgent.stop calls this after the processors have stopped.
     */
    public boolean disconnect();
}
