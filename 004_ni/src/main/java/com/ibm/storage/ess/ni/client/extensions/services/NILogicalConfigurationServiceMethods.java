package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * Local part of the logical configuration service, in front of the service proxy it is given.
 * It answers no method locally, so every call goes to the proxy's handler.
 */
public class NILogicalConfigurationServiceMethods
{
    private NILogicalConfigurationService service;

    /**
     * Methods inherited from Object are not run here either: NIProxyService passes them to its
     * handler.
     */
    public NILogicalConfigurationServiceMethods(NILogicalConfigurationService service)
    {
        this.service = service;
    }
}
