package com.ibm.storage.ess.ni.client.extensions.services.event;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;

/**
 * Executor of the events arriving on a client connection: each is queued on the distributor.
 */
public class NIEventExecutor extends NICommunicationExecutor
{
    private NIEventDistributor distributor;

    public NIEventExecutor(NIEventDistributor distributor)
    {
        this.distributor = distributor;
    }

    protected NICommunication executeImpl(NICommunication communication)
    {
        // Events are only queued, never delivered on the connection's thread. Other
        // communications, and all of them when distributor is null, are ignored.
        if (distributor != null && communication instanceof NIEvent)
            distributor.enqueue((NIEvent) communication);
        return null;
    }
}
