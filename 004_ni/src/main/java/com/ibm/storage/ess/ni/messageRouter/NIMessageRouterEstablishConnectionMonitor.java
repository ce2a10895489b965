/*
 * Runs one daemon thread, created lazily by getConnectionTable, that turns the server names queued
 * by wakeup into connections. wakeup skips names that already have a connection in
 * NIMessageRouterConnectionTable, adds the rest to a pending set and wakes the thread. run takes
 * the names one at a time in the order they were first queued. establish connects through the
 * routing table entry's socket connection and hands a new connection to
 * NIMessageRouterConnectionMonitor. The pending set is the state shared between callers and the
 * thread, and it is guarded by its own monitor.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Opens this node's connection back to a node that has contacted it, in the background, so that a
 * reply does not wait for the connection to be set up.
 */
public class NIMessageRouterEstablishConnectionMonitor extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterEstablishConnectionMonitor.class);

    private static NIMessageRouterEstablishConnectionMonitor monitor = null;

    /**
     * Being a set, a name queued again before the thread reaches it is handled once; LinkedHashSet
     * keeps the order in which names were first queued.
     */
    private final Set pending = new LinkedHashSet();

    private NIMessageRouterEstablishConnectionMonitor()
    {
        super("NIMessageRouterEstablishConnectionMonitor");
        setDaemon(true);
    }

    public static synchronized NIMessageRouterEstablishConnectionMonitor getConnectionTable()
    {
        if (monitor == null)
            monitor = new NIMessageRouterEstablishConnectionMonitor();
        return monitor;
    }

    /**
     * Asks for a connection to the named node if there is none yet.
     */
    public void wakeup(String essServerName)
    {
        // This check runs without the pending lock and is repeated in establish, since a
        // connection may appear between queuing and connecting.
        if (NIMessageRouterConnectionTable.getConnectionTable().get(essServerName) != null)
            return;
        synchronized (pending)
        {
            pending.add(essServerName);
            pending.notifyAll();
        }
    }

    public void run()
    {
        while (true)
        {
            String essServerName;
            try
            {
                synchronized (pending)
                {
                    // The wait sits in a loop, so a wakeup that finds the set still empty goes
                    // back to waiting.
                    while (pending.isEmpty())
                        pending.wait();
                    essServerName = (String) pending.iterator().next();
                    pending.remove(essServerName);
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the thread, and any names still pending are not connected.
                return;
            }
            // Connecting happens outside the lock, so callers of wakeup are not blocked while a
            // socket is set up.
            establish(essServerName);
        }
    }

    private void establish(String essServerName)
    {
        try
        {
            if (NIMessageRouterConnectionTable.getConnectionTable().get(essServerName) != null)
                return;
            NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(essServerName);
            if (entry == null)
                return;
            NIMessageRouterConnection connection = entry.getConnection();
            // Only socket connections are connected here; an entry with any other connection type
            // is left alone.
            if (connection instanceof NIMessageRouterSocketConnection)
            {
                NIMessageRouterSocketConnection socketConnection = (NIMessageRouterSocketConnection) connection;
                socketConnection.connect();
                // The connection is registered only if a primary socket opened and no connection
                // for the name was registered in the meantime. If one was, the new socket is
                // closed instead of being left open beside it.
                if (socketConnection.getPrimarySocket() != null
                    && NIMessageRouterConnectionTable.getConnectionTable().get(essServerName) == null)
                {
                    NIMessageRouterConnectionMonitor.getConnectionMonitor().add(socketConnection);
                    logger.debug_general("Established connection to " + socketConnection.getName());
                }
                else if (socketConnection.getPrimarySocket() != null)
                    socketConnection.close();
            }
        }
        catch (Exception e)
        {
            // Any failure is logged, and the thread goes on with the next name.
            logger.throwable(e);
        }
    }
}
