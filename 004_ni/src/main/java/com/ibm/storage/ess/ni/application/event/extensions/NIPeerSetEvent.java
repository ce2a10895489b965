package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * A peer HMC was set for the storage plex.
 */
public interface NIPeerSetEvent extends NIEvent
{
}
