/*
 * A serializable connection command that carries a single int, read and written through its getter
 * and setter; it stays 0 until set.
 */
package com.ibm.storage.ess.ni.command.extensions;

/**
 * Asks the server for its agent type (3 = HMC).
 */
public class NIConnectionTypeQuery extends NIConnectionCommand
{
    private static final long serialVersionUID = 1L;

    private int connectionType = 0;

    public int getConnectionType()
    {
        return connectionType;
    }

    public void setConnectionType(int connectionType)
    {
        this.connectionType = connectionType;
    }
}
