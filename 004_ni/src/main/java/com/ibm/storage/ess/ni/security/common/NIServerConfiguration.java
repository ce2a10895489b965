package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * Message sent to the peer security synchronizer to tell it whether this server now has it
 * configured as its alternate.
 */
public class NIServerConfiguration implements Serializable
{
    /**
     * Sent serialized to the peer, so both sides need the same serial version to read it.
     */
    private static final long serialVersionUID = 1L;

    private final boolean alternateConfigured;

    public NIServerConfiguration(boolean alternateConfigured)
    {
        this.alternateConfigured = alternateConfigured;
    }

    public boolean isAlternateConfigured()
    {
        return alternateConfigured;
    }

    public String toString()
    {
        return "NIServerConfiguration[alternateConfigured = " + alternateConfigured + "]";
    }
}
