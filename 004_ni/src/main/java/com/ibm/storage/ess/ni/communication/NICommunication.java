package com.ibm.storage.ess.ni.communication;

import java.io.Serializable;

/**
 * Anything sent between an NI client and an NI server: commands and their responses, events and
 * the low-level connection protocol objects.
 */
public abstract class NICommunication implements Serializable
{
    /**
     * Every object sent must stay serializable, including the fields of subclasses.
     */
    private static final long serialVersionUID = 1L;
}
