package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.resource.NIPeerConfigurationElement;

/**
 * The peer HMC of the storage plex was removed.
 */
public interface NIPeerDeletedEvent extends NIEvent
{
    /**
     * @return the configuration of the removed peer
     */
    public NIPeerConfigurationElement getPeerConfiguration();
}
