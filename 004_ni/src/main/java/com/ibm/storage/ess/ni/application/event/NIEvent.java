package com.ibm.storage.ess.ni.application.event;

/**
 * An event the NI server sends to the clients that subscribed to it.
 */
public interface NIEvent
{
}
