package com.ibm.storage.ess.ni.commandagent.common;

/**
 * The service objects of an agent, on which commands run.
 */
public interface NIServicesInterface
{
    /**
     * @param serviceName the name of a service interface
     * @return the service object implementing the interface, or null if the agent has none
     */
    public Object getService(String serviceName);
}
