/*
 * Keeps a map from client tokens to event classes and fans out each event handed in. sendEvent
 * first sends the event's SNMP traps through the shared SNMP manager, then copies the subscription
 * map under its lock and sends the event to each client with a matching class. setDomainService
 * configures that manager from the first storage plex; until then, traps follow whatever settings
 * the manager already has. The map is locked on itself, because setSubscriber and sendEvent may
 * run on different threads.
 */
package com.ibm.storage.ess.ni.eventManager.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.eventManager.snmp.NISNMPManager;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Event server of the management console. Clients subscribe with one event of each kind they
 * want; an event handed in is sent to each client subscribed to its class (or a superclass of it),
 * after its SNMP traps have gone out through the NISNMPManager.
 */
public class NIEventServerImpl implements NIEventServer
{
    private static final Logger logger = NILoggerFactory.getLogger(NIEventServerImpl.class);

    /**
     * Client token to the event classes it subscribed to.
     */
    private final Map subscribers = new HashMap();

    public NIEventServerImpl()
    {
    }

    /**
     * Sets the domain service, from which the SNMP settings of the storage plex are taken.
     */
    public void setDomainService(NIDomainService domainService)
    {
        // A null service leaves the SNMP settings unchanged.
        if (domainService == null)
            return;
        try
        {
            NIConfigQueryResult result = domainService.getStoragePlex();
            // Only the first plex of a successful query is used; a failed query or an empty list
            // leaves the SNMP manager as it was.
            List plexes = result.isSuccessful() ? result.getResourceList() : null;
            if (plexes != null && plexes.size() > 0)
                NISNMPManager.getMMSNMPManager().setTrapInformation((NIStoragePlex) plexes.get(0));
        }
        catch (Exception e)
        {
            // Any failure, including a bad cast of the first element, is logged and swallowed, so
            // this method never throws.
            logger.error("Could not read the SNMP settings of the storage plex");
            logger.throwable(e);
        }
    }

    public void setSubscriber(NIClientConnectionToken token, NIEventImpl[] events)
    {
        synchronized (subscribers)
        {
            // A null or empty array removes the client, which ends its subscription.
            if (events == null || events.length == 0)
            {
                subscribers.remove(token);
                return;
            }
            // Only the classes of the sample events are kept; samples of types A and B store {A,
            // B}, replacing any earlier list for this token.
            Class[] classes = new Class[events.length];
            for (int i = 0; i < events.length; i++)
                classes[i] = events[i].getClass();
            subscribers.put(token, classes);
        }
        logger.debug_general("Client " + token + " subscribed to " + events.length + " event kind(s)");
    }

    public void sendEvent(NIEventImpl event) throws NIServerException
    {
        logger.debug_general("Event " + event);
        // Traps go out before any client is told, whether or not anyone subscribed.
        Vector traps = event.getSnmpTraps();
        for (int i = 0; traps != null && i < traps.size(); i++)
            NISNMPManager.getMMSNMPManager().sendNISnmpTrap((NISnmpTrap) traps.get(i));

        Map current;
        synchronized (subscribers)
        {
            // The copy is iterated so that sends run outside the lock; a client added after the
            // copy misses this event.
            current = new HashMap(subscribers);
        }
        for (Iterator i = current.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            Class[] classes = (Class[]) entry.getValue();
            for (int c = 0; c < classes.length; c++)
            {
                // isInstance also matches subclasses, so a base event sample receives all of them;
                // the break sends at most once per client.
                if (classes[c].isInstance(event))
                {
                    send((NIClientConnectionToken) entry.getKey(), event);
                    break;
                }
            }
        }
    }

    private void send(NIClientConnectionToken token, NIEventImpl event)
    {
        try
        {
            NICommunicationServer.getInstanceOf().send(token, event);
        }
        catch (Exception e)
        {
            // A failure for one client is logged and does not stop delivery to the others.
            logger.warning("Could not send " + event + " to client " + token + ": " + e);
        }
    }
}
