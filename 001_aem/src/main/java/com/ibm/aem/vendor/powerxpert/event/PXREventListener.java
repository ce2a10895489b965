package com.ibm.aem.vendor.powerxpert.event;

import java.util.EventListener;

/**
 * The PowerXpert listener the vendor bundle adds to the management server's event router when the
 * router service arrives, and removes from it when the bundle stops. There is one instance, so the
 * same object is added and removed.
 */
public class PXREventListener implements EventListener {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final PXREventListener _instance = new PXREventListener();

    /**
     * Private, so no second instance can exist.
     */
    private PXREventListener() {
    }

    /**
     * @return the single listener instance
     */
    public static PXREventListener getInstance() {
        return _instance;
    }
}
