package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;

/**
 * Invocation handler of the physical configuration service, which the HMC agent runs.
 */
public class NIPhysicalConfigServiceInvocationHandler extends NIHMCServiceInvocationHandler
{
    /**
     * Adds nothing to the HMC handler: each call is one command to the HMC agent on channel 2.
     */
    public NIPhysicalConfigServiceInvocationHandler(NIReliableCommunicationsClient communication)
    {
        super(communication);
    }
}
