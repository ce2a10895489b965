/*
 * Callback for extent pool change events.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives NIExtentPoolChangedEvents.
 */
public interface NIExtentPoolChangedEventListener
{
    /**
     * Takes the general NIEvent type, not NIExtentPoolChangedEvent.
     */
    public void process(NIEvent event);
}
