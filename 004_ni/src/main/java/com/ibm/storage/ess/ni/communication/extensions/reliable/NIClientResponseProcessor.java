package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

/**
 * Takes the command responses a client receives.
 */
public interface NIClientResponseProcessor
{
    /**
     * Called by NIResponseExecutor for each response. Only NICommand objects reach it.
     */
    public void processResponse(NICommand response);
}
