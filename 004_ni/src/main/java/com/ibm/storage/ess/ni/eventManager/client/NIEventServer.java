package com.ibm.storage.ess.ni.eventManager.client;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;

/**
 * The event service of the NI server: it sends events to the clients that subscribed to them.
 */
public interface NIEventServer
{
    /**
     * Replaces the subscription of a client; an empty array ends it.
     *
     * @param token the client
     * @param events one event of each kind the client wants
     */
    public void setSubscriber(NIClientConnectionToken token, NIEventImpl[] events)
        throws NIUnavailableServerException, NIServerException;

    /**
     * Hands in an event that happened (on a storage server node or on the management console): its
     * SNMP traps are sent and the event goes to every client subscribed to its kind.
     */
    public void sendEvent(NIEventImpl event) throws NIServerException;
}
