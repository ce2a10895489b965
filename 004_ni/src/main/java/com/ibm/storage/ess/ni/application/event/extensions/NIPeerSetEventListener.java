/*
 * Callback for peer management console set events.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives NIPeerSetEvents.
 */
public interface NIPeerSetEventListener
{
    /**
     * Takes the general NIEvent type, not NIPeerSetEvent.
     */
    public void process(NIEvent event);
}
