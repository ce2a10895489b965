/*
 * Gives a facade of a shared client connection its own event service object. Adding and removing
 * listeners pass straight to the shared implementation, so every facade sees the same listeners
 * and subscription. The id and facade connection are used only to describe this object in
 * toString.
 */
package com.ibm.storage.ess.ni.client.extensions.services.event;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.services.NIEventService;

/**
 * The event service as seen through one facade of a shared client connection.
 */
public class NIEventServiceFacade implements NIEventService
{
    private NIEventServiceImpl impl;
    private int id;
    private NIReliableCommunicationsClient facade;

    public NIEventServiceFacade(NIEventServiceImpl impl, int id, NIReliableCommunicationsClient facade)
    {
        this.impl = impl;
        this.id = id;
        this.facade = facade;
    }

    public void addListener(Object listener) throws NIServerException
    {
        impl.addListener(listener);
    }

    public void removeListener(Object listener) throws NIServerException
    {
        impl.removeListener(listener);
    }

    public String toString()
    {
        // Asks the facade connection for its token each time, so the text follows the current
        // connection.
        return "NIEventServiceFacade[" + id + ", " + facade.getClientConnectionToken() + "]";
    }
}
