package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.services.NIEventService;

/**
 * EventService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIEventServiceImpl implements NIEventService
{
    /**
     * Takes no communication client, as no listener is ever registered.
     */
    public NIEventServiceImpl()
    {
    }

    /**
     * A null listener throws the same way. Since nothing is registered, removeListener never has
     * anything to remove.
     */
    public void addListener(Object listener) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public void removeListener(Object listener) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }
}
