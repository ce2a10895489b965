package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;

/**
 * Executor of the responses arriving on a client connection: each is given to the response
 * processor.
 */
public class NIResponseExecutor extends NICommunicationExecutor
{
    private NIClientResponseProcessor processor;

    public NIResponseExecutor(NIClientResponseProcessor processor)
    {
        this.processor = processor;
    }

    /**
     * Non-command communications are dropped. Returns null for every communication.
     */
    protected NICommunication executeImpl(NICommunication communication)
    {
        if (communication instanceof NICommand)
            processor.processResponse((NICommand) communication);
        return null;
    }
}
