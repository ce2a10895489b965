package com.ibm.storage.ess.ni.communication.extensions.common;

import com.ibm.storage.ess.ni.communication.extensions.NILowLevelCommunication;

/**
 * Sent by a client that disconnects on purpose; the server sends it back before closing.
 */
public class NIDisconnectionCommunication extends NILowLevelCommunication
{
    /**
     * Carries no data; its type alone is the message.
     */
    private static final long serialVersionUID = 1L;
}
