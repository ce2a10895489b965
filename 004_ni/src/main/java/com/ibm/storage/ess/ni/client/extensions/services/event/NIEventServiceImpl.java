/*
 * Keeps each server's event subscription in step with the listeners registered on the distributor.
 * Adding or removing a listener resends the subscription synchronously. A connection that reports
 * status 1, or a switch to new connections through update, resends it on a background thread. Each
 * send builds one setSubscriber command for each connection from the current token and one sample
 * event for each kind of event wanted.
 */
package com.ibm.storage.ess.ni.client.extensions.services.event;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClientStatusListener;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.services.NIEventService;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The event service of a client. Listeners are kept by the distributor; the server of each
 * connection is told which events the client wants, one event object of each kind, through the
 * event server service on the HMC agent (channel 2). The kinds are found from the listener
 * interfaces the listeners implement: XxxEventListener receives the events of class
 * com.ibm.storage.ess.ni.event.extensions.XxxEventImpl. The subscription is sent again when a
 * connection comes back or the connections are replaced.
 */
public class NIEventServiceImpl implements NIEventService, NICommunicationClientStatusListener
{
    private static final Logger logger = NILoggerFactory.getLogger(NIEventServiceImpl.class);

    /**
     * Prefix of the event implementation classes; for example, the interface FooEventListener
     * leads to com.ibm.storage.ess.ni.event.extensions.FooEventImpl.
     */
    private static final String EVENT_IMPL_PACKAGE = "com.ibm.storage.ess.ni.event.extensions.";

    private NIReliableCommunicationsClient communication;
    private NIEventDistributor distributor;
    private NICommunicationClient[] clients;
    private NIClientConnectionToken token;

    public NIEventServiceImpl(NIReliableCommunicationsClient communication, NIEventDistributor distributor,
        NICommunicationClient[] clients, NIClientConnectionToken token)
    {
        this.communication = communication;
        this.distributor = distributor;
        setClients(clients, token);
    }

    public void addListener(Object listener) throws NIServerException
    {
        distributor.addListener(listener);
        // The whole current set is sent, not just the change, so removing the last listener sends
        // an empty subscription.
        subscribe();
    }

    public void removeListener(Object listener) throws NIServerException
    {
        distributor.removeListener(listener);
        subscribe();
    }

    /**
     * Moves the service to new connections and subscribes there.
     */
    public void update(NICommunicationClient[] clients, NIClientConnectionToken token)
    {
        setClients(clients, token);
        resubscribeLater();
    }

    /**
     * Synchronized so that subscribe reads a token and connection count that belong together. The
     * old connections are deregistered first so their status changes stop triggering
     * resubscription. The array is cloned so the caller cannot change it afterwards.
     */
    private synchronized void setClients(NICommunicationClient[] clients, NIClientConnectionToken token)
    {
        for (int i = 0; this.clients != null && i < this.clients.length; i++)
            this.clients[i].deregisterListener(this);
        this.clients = (NICommunicationClient[]) clients.clone();
        this.token = token;
        for (int i = 0; i < this.clients.length; i++)
            this.clients[i].registerListener(this);
    }

    public void commClientStatusChanged(NICommunicationClient client, int status)
    {
        // Only status 1 triggers a resubscription; every other status is ignored.
        if (status == 1)
            resubscribeLater();
    }

    private void resubscribeLater()
    {
        // Skipped when no listener is registered, since there would be nothing to ask for.
        if (distributor.getListeners().length == 0)
            return;
        // Runs on its own daemon thread so the status callback or update returns without waiting
        // for the servers; a failure can only be logged there.
        Thread thread = new Thread("NIEventServiceImpl resubscribe")
        {
            public void run()
            {
                try
                {
                    subscribe();
                }
                catch (NIServerException e)
                {
                    logger.error("Could not renew the event subscription");
                    logger.throwable(e);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends the current subscription to the server of every connection.
     */
    private void subscribe() throws NIServerException
    {
        NIClientConnectionToken currentToken;
        int count;
        // Token and count are copied under the lock so a concurrent setClients cannot mix one
        // connection set's token with another's size.
        synchronized (this)
        {
            currentToken = token;
            count = clients.length;
        }
        NIEventImpl[] events = getSubscribedEvents();
        Method setSubscriber;
        try
        {
            // Looked up by reflection because commands are built from a Method and its arguments;
            // a missing method becomes NIServerException code 2.
            setSubscriber = NIEventServer.class.getMethod("setSubscriber",
                new Class[] { NIClientConnectionToken.class, NIEventImpl[].class });
        }
        catch (NoSuchMethodException e)
        {
            throw new NIServerException(2, e.toString());
        }
        NICommand[] commands = new NICommand[count];
        for (int i = 0; i < count; i++)
        {
            commands[i] = new NICommand(setSubscriber, new Object[] { currentToken, events });
            // Every command carries the same destination, the HMC agent on channel 2; sendAll
            // spreads them over the connections.
            commands[i].getAddress().setDestinationAddress(new NIMessageRouterAddress(2, ""));
        }
        NICommand[] responses = communication.sendAll(commands);
        for (int i = 0; i < responses.length; i++)
        {
            // A server that does not answer is only warned about, while an error answer aborts
            // with the first exception found, wrapped as NIServerException if it is not one.
            if (responses[i] == null)
                logger.warning("No answer to the event subscription from server " + i);
            else if (responses[i].getException() instanceof NIServerException)
                throw (NIServerException) responses[i].getException();
            else if (responses[i].getException() != null)
                throw new NIServerException(2, responses[i].getException().toString());
        }
    }

    /**
     * @return one event of each kind a listener is registered for
     */
    private NIEventImpl[] getSubscribedEvents()
    {
        // A LinkedHashSet removes classes reached through several listeners or paths and keeps the
        // order they were found in.
        Set eventClasses = new LinkedHashSet();
        Object[] listeners = distributor.getListeners();
        for (int i = 0; i < listeners.length; i++)
            addEventClasses(listeners[i].getClass(), eventClasses);
        List events = new ArrayList();
        Object[] classes = eventClasses.toArray();
        for (int i = 0; i < classes.length; i++)
        {
            try
            {
                // Needs a no-argument constructor; a kind that cannot be instantiated is logged
                // and left out instead of failing the whole subscription.
                events.add(((Class) classes[i]).getDeclaredConstructor().newInstance());
            }
            catch (Exception e)
            {
                logger.warning("Cannot subscribe to " + classes[i] + ": " + e);
            }
        }
        return (NIEventImpl[]) events.toArray(new NIEventImpl[events.size()]);
    }

    private static void addEventClasses(Class type, Set eventClasses)
    {
        if (type == null)
            return;
        if (type.isInterface() && type.getSimpleName().endsWith("EventListener"))
        {
            String name = type.getSimpleName();
            try
            {
                // Strips the eight letters of "Listener" and appends "Impl": FooEventListener
                // gives FooEvent, then FooEventImpl in the event package.
                Class eventClass = Class.forName(EVENT_IMPL_PACKAGE + name.substring(0, name.length() - "Listener".length()) + "Impl");
                // Abstract classes and classes outside the NIEventImpl hierarchy are skipped,
                // since no sample event could be made or sent.
                if (NIEventImpl.class.isAssignableFrom(eventClass) && !Modifier.isAbstract(eventClass.getModifiers()))
                    eventClasses.add(eventClass);
            }
            catch (ClassNotFoundException e)
            {
                logger.debug_general("No event class for " + type.getName());
            }
        }
        // Walks every superinterface and then the superclass, so listener interfaces inherited at
        // any depth are found; the recursion ends at a null superclass.
        Class[] interfaces = type.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
            addEventClasses(interfaces[i], eventClasses);
        addEventClasses(type.getSuperclass(), eventClasses);
    }
}
