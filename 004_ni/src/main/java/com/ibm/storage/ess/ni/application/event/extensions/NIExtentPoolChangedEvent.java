package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

/**
 * An extent pool changed; the event holds the pool before and after the change.
 */
public interface NIExtentPoolChangedEvent extends NIEvent
{
    /**
     * The pool as it was before the change; getNewResource gives it after.
     */
    public NIExtentPool getOldResource();

    public NIExtentPool getNewResource();
}
