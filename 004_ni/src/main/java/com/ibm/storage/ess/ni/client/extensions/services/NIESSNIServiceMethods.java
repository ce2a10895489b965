package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;

/**
 * The methods of the ESSNI service that describe the client's own connection, answered by the
 * client connection instead of the server.
 */
public class NIESSNIServiceMethods
{
    /**
     * Every method here delegates to this connection, so the values describe the client's own
     * connection and no command goes to the server.
     */
    private NIReliableCommunicationsClient communication;

    public NIESSNIServiceMethods(NIReliableCommunicationsClient communication)
    {
        this.communication = communication;
    }

    /**
     * @return the command timeout in seconds
     */
    public long getCommandTimeout()
    {
        return communication.getCommandTimeout();
    }

    /**
     * @param timeout the command timeout in seconds
     */
    public void setCommandTimeout(long timeout)
    {
        communication.setCommandTimeout(timeout);
    }

    public int getNumberOfActiveCommands()
    {
        return communication.getNumberOfActiveCommands();
    }

    /**
     * hmcNumber is passed to the connection as given.
     */
    public int getStatusOfConnectionToHMC(int hmcNumber)
    {
        return communication.getStatusOfConnectionToHMC(hmcNumber);
    }
}
