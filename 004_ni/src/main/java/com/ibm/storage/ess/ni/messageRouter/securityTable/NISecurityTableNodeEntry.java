package com.ibm.storage.ess.ni.messageRouter.securityTable;

/**
 * Security table entry of one node: the state of this node's connection to it.
 */
public class NISecurityTableNodeEntry
{
    /**
     * Holds 0 until setConnectionStatus is called.
     */
    private int connectionStatus;

    public void setConnectionStatus(int connectionStatus)
    {
        this.connectionStatus = connectionStatus;
    }
}
