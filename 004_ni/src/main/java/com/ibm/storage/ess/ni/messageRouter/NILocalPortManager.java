package com.ibm.storage.ess.ni.messageRouter;

import java.util.LinkedList;

/**
 * Hands out the local ports (1860-1899) that outgoing message router connections are bound to.
 * A port that failed to bind is discarded: it is handed out again only after every other port.
 */
public class NILocalPortManager
{
    /**
     * 40 ports in all, 1860 to 1899 inclusive.
     */
    private static final int FIRST_PORT = 1860;
    private static final int LAST_PORT = 1899;

    private static final NILocalPortManager portManager = new NILocalPortManager();

    private final LinkedList freePorts = new LinkedList();
    private final LinkedList discardedPorts = new LinkedList();

    private NILocalPortManager()
    {
        for (int port = FIRST_PORT; port <= LAST_PORT; port++)
            freePorts.add(Integer.valueOf(port));
    }

    public static NILocalPortManager getPortManager()
    {
        return portManager;
    }

    /**
     * @return a port that is not in use, or 0 if every port is in use
     */
    public synchronized int getLocalPort()
    {
        if (freePorts.isEmpty())
        {
            // Discarded ports come back only when no free port is left, and then all at once.
            freePorts.addAll(discardedPorts);
            discardedPorts.clear();
        }
        if (freePorts.isEmpty())
            return 0;
        // Ports are taken from the front and freed to the back, so a freed port is handed out
        // last.
        return ((Integer) freePorts.removeFirst()).intValue();
    }

    public synchronized void freeLocalPort(int port)
    {
        Integer p = Integer.valueOf(port);
        // Freeing a port twice, or freeing a discarded port, adds no second entry.
        if (!freePorts.contains(p) && !discardedPorts.contains(p))
            freePorts.add(p);
    }

    public synchronized void discardLocalPort(int port)
    {
        Integer p = Integer.valueOf(port);
        freePorts.remove(p);
        if (!discardedPorts.contains(p))
            discardedPorts.add(p);
    }
}
