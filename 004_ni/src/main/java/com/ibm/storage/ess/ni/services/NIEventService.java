package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.exception.NIServerException;

/**
 * Event service of a client connection: delivers the events of the NI server to the registered
 * listeners. A listener receives the events whose listener interfaces it implements.
 */
public interface NIEventService {

    /**
     * The listener is a plain Object. Which events reach it depends on the listener interfaces it
     * implements.
     */
    void addListener(Object listener) throws NIServerException;

    /**
     * Takes the same listener object that was passed to addListener.
     */
    void removeListener(Object listener) throws NIServerException;
}
