/*
 * Decouples the arrival of events from their delivery. Producers call enqueue from any thread, and
 * a single daemon thread started in the constructor takes events from the queue and hands each to
 * the matching listeners. The listener list is a synchronized Vector that is copied before every
 * delivery, so listeners may be added or removed while an event is being delivered. The
 * distributor has to be shut down to stop its thread.
 */
package com.ibm.storage.ess.ni.client.extensions.services.event;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIQueue;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Delivers the events a client receives to its listeners, on a thread of its own. An event goes to
 * every listener that implements one of the event's listener interfaces, through that interface's
 * method.
 */
public class NIEventDistributor implements Runnable
{
    private static final Logger logger = NILoggerFactory.getLogger(NIEventDistributor.class);

    private static final int QUEUE_SIZE = 1024;
    private static final double REDUCTION_PERCENT = 0.10;

    /**
     * The size and reduction percentage are passed to the queue as given; what happens when it
     * fills is up to NIQueue.
     */
    private final NIQueue queue = new NIQueue(QUEUE_SIZE, REDUCTION_PERCENT);
    private final Vector listeners = new Vector();
    private final Thread thread;
    private volatile boolean running = true;

    public NIEventDistributor()
    {
        thread = new Thread(this, "NIEventDistributor");
        // Daemon, so a distributor that is never shut down does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    void addListener(Object listener)
    {
        // Adding the same listener twice is ignored, so it cannot receive an event twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    void removeListener(Object listener)
    {
        listeners.remove(listener);
    }

    Object[] getListeners()
    {
        // Returns a snapshot copy, so a delivery loop is not disturbed when listeners change.
        return listeners.toArray();
    }

    public void enqueue(NIEvent event)
    {
        try
        {
            queue.enqueue(event);
        }
        catch (Exception e)
        {
            // A failed enqueue loses the event; the failure is only logged, and no exception
            // reaches the caller.
            logger.error("Event dropped: " + event + ": " + e.getMessage());
        }
    }

    /**
     * Clearing the flag before interrupting matters: the interrupt wakes dequeue, and the loop
     * then sees running false and exits.
     */
    public void shutdown()
    {
        running = false;
        thread.interrupt();
    }

    public void run()
    {
        while (running)
        {
            try
            {
                deliver((NIEvent) queue.dequeue());
            }
            catch (InterruptedException e)
            {
                // shutdown
            }
            catch (Exception e)
            {
                // Any other failure is logged and the thread keeps serving the queue.
                logger.throwable(e);
            }
        }
    }

    private void deliver(NIEvent event)
    {
        // Events that are not NIEventImpl have no listener types and so reach no one.
        Class[] types = (event instanceof NIEventImpl) ? ((NIEventImpl) event).getListenerTypes() : new Class[0];
        Object[] current = getListeners();
        for (int i = 0; i < current.length; i++)
        {
            for (int t = 0; t < types.length; t++)
            {
                if (types[t].isInstance(current[i]))
                {
                    invoke(types[t], current[i], event);
                    // Stops at the first matching type, so a listener that implements several of
                    // the event's interfaces is called once.
                    break;
                }
            }
        }
    }

    private static void invoke(Class listenerType, Object listener, NIEvent event)
    {
        Method[] methods = listenerType.getMethods();
        for (int m = 0; m < methods.length; m++)
        {
            Class[] params = methods[m].getParameterTypes();
            // Picks the first one-argument method that accepts this event; listener methods are
            // assumed to take the event as their only parameter.
            if (params.length == 1 && params[0].isInstance(event))
            {
                try
                {
                    methods[m].invoke(listener, new Object[] { event });
                }
                catch (Exception e)
                {
                    // A failing listener is logged and does not stop delivery to the rest.
                    logger.error("Listener " + listener + " failed on " + event);
                    logger.throwable(e);
                }
                return;
            }
        }
    }
}
