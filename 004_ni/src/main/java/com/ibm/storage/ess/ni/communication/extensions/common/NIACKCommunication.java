package com.ibm.storage.ess.ni.communication.extensions.common;

import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.communication.extensions.NILowLevelCommunication;

/**
 * Acknowledges the receipt of a command (server to client) or of a command response (client to
 * server).
 */
public class NIACKCommunication extends NILowLevelCommunication
{
    private static final long serialVersionUID = 1L;

    /**
     * Id of the command or response being acknowledged. The client only logs the ids it receives.
     */
    private NICommandID id;

    public NIACKCommunication(NICommandID id)
    {
        this.id = id;
    }

    public NICommandID getID()
    {
        return id;
    }
}
