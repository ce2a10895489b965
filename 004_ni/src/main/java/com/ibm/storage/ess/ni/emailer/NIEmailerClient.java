package com.ibm.storage.ess.ni.emailer;

import com.ibm.storage.ess.ni.services.NIDomainService;

/**
 * Client of the e-mail notification of the management console. It reads the notification
 * settings of the storage plex through the domain service it is given.
 */
public class NIEmailerClient
{
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final NIEmailerClient instance = new NIEmailerClient();

    private NIDomainService domainService = null;

    private NIEmailerClient()
    {
    }

    public static NIEmailerClient getInstance()
    {
        return instance;
    }

    /**
     * @param domainService the domain service of the console, null in simulator mode
     */
    public synchronized void setDomainService(NIDomainService domainService)
    {
        // Null is accepted and stored as given.
        this.domainService = domainService;
    }
}
