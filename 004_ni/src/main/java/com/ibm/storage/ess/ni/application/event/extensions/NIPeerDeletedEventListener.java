/*
 * Callback for peer management console removal events.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives NIPeerDeletedEvents.
 */
public interface NIPeerDeletedEventListener
{
    /**
     * Takes the general NIEvent type, not NIPeerDeletedEvent.
     */
    public void process(NIEvent event);
}
