/*
 * Holds one process-wide map from remote server name to its open connection, which the connection
 * code adds to, looks up and removes from. A connection's own key and the key it is filed under
 * can differ. The two changeName methods bring them back in line, either by re-filing the entry
 * under the connection's own key or by renaming both.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The open connections to remote nodes, keyed by the remote server name.
 */
public class NIMessageRouterConnectionTable
{
    private static final NIMessageRouterConnectionTable connectionTable = new NIMessageRouterConnectionTable();

    private final Hashtable connections = new Hashtable();

    private NIMessageRouterConnectionTable()
    {
    }

    public static NIMessageRouterConnectionTable getConnectionTable()
    {
        return connectionTable;
    }

    public void add(NIMessageRouterConnection connection)
    {
        connections.put(connection.getKey(), connection);
    }

    public NIMessageRouterConnection get(String key)
    {
        return (NIMessageRouterConnection) connections.get(key);
    }

    public NIMessageRouterConnection remove(String key)
    {
        return (NIMessageRouterConnection) connections.remove(key);
    }

    /**
     * Files the connection whose own key is newKey under that key, if it is held under another.
     */
    public synchronized void changeName(String newKey)
    {
        // The method lock only excludes the other changeName. Locking the Hashtable itself also
        // keeps its synchronized add, get and remove out while the entry set is iterated.
        synchronized (connections)
        {
            Iterator it = connections.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                NIMessageRouterConnection connection = (NIMessageRouterConnection) entry.getValue();
                // Only an entry whose connection key equals newKey but is filed under a different
                // key is moved. For example, a connection keyed "S1" that is filed under "X" is
                // re-filed under "S1".
                if (newKey.equals(connection.getKey()) && !newKey.equals(entry.getKey()))
                {
                    // The method returns right after the put, because the iterator must not be
                    // used again once the map has been changed other than through it.
                    it.remove();
                    connections.put(newKey, connection);
                    return;
                }
            }
        }
    }

    /**
     * Moves the connection held under oldKey to newKey.
     */
    public synchronized void changeName(String oldKey, String newKey)
    {
        // If nothing is filed under oldKey, nothing happens. Otherwise the connection's own key is
        // changed too, so that getKey agrees with where it is filed.
        NIMessageRouterConnection connection = (NIMessageRouterConnection) connections.remove(oldKey);
        if (connection != null)
        {
            connection.setKey(newKey);
            connections.put(newKey, connection);
        }
    }
}
