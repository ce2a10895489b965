package com.ibm.storage.ess.ni.messageRouter;

/**
 * A connection from this node to one interface of a remote node. The key is the remote node's
 * server name.
 */
public abstract class NIMessageRouterConnection
{
    /**
     * The connection table can change this when the remote node's name becomes known, so the value
     * can differ over the connection's life.
     */
    private String key;
    private boolean usingPrimaryConnection;
    /**
     * Starts true. It is volatile, so a change made by one thread is seen by others without
     * locking.
     */
    private volatile boolean connecting = true;

    public NIMessageRouterConnection(String clusterName, boolean isPrimary)
    {
        this.key = clusterName;
        this.usingPrimaryConnection = isPrimary;
    }

    public abstract NIMessageRouterReturnStatus writeMessage(NIMessage message);

    public abstract NIMessageRouterReturnStatus close();

    public String getKey()
    {
        return key;
    }

    void setKey(String key)
    {
        this.key = key;
    }

    public boolean isUsingPrimaryConnection()
    {
        return usingPrimaryConnection;
    }

    /**
     * Marks whether the connection is still being set up; it is cleared once a socket exists.
     */
    public void setConnecting(boolean connecting)
    {
        this.connecting = connecting;
    }
}
