package com.ibm.storage.ess.ni.application;

import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClientImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIDomainService;

/**
 * Entry point of an NI client application: connects with the given credentials to the NI server
 * named by the services info and gives the services of that server.
 */
public class NIServices
{
    private NIServicesInfo info;
    private NIAuthenticationInfo authenticationInfo;
    private NIReliableCommunicationsClient communication = null;
    private NI2107ServicesHolder services = null;

    public NIServices(NIServicesInfo info, NIAuthenticationInfo authenticationInfo)
    {
        this.info = info;
        this.authenticationInfo = authenticationInfo;
    }

    /**
     * Connects and authenticates.
     *
     * @return 0 connected to both servers, 1 connected to one server (always so with one address)
     * @throws NIUnavailableServerException when no server could be connected or the two servers
     *         are not peers (the communication client's results 3 and 4)
     */
    public synchronized int connect() throws NIUnavailableServerException, NIAuthenticationFailureException
    {
        // The client is created once and reused by later connect calls; only disconnect clears it,
        // so the next connect builds a new one.
        if (communication == null)
            communication = NIReliableCommunicationsClientImpl.getInstance(info.getAddresses(), authenticationInfo);
        int result = communication.connect();
        // Only results 0 and 1 count as connected; any other result throws before services is
        // replaced.
        if (result != 0 && result != 1)
            throw new NIUnavailableServerException("No connection to " + info + ", result " + result);
        // Each successful connect gets a new services holder bound to the current client.
        services = new NI2107ServicesHolder(communication);
        return result;
    }

    public synchronized void disconnect()
    {
        if (communication != null)
            communication.disconnect();
        // Both fields are cleared even when no client existed, so getConnectionType then returns 0
        // and getDomainService null.
        communication = null;
        services = null;
    }

    /**
     * @return the agent type of the server (3 = HMC), or 0 if not connected
     */
    public synchronized int getConnectionType()
    {
        return (communication == null) ? 0 : communication.getConnectionType();
    }

    /**
     * @return the domain service, or null if not connected
     */
    public synchronized NIDomainService getDomainService()
    {
        return (services == null) ? null : services.getDomainService();
    }

    public String toString()
    {
        // The client is assigned before its connect runs, so a token can show even when connecting
        // failed.
        return "NIServices[" + info + ", " + (communication == null ? "not connected" : communication.getClientConnectionToken()) + "]";
    }
}
