package com.ibm.storage.ess.ni.communication.extensions;

import com.ibm.storage.ess.ni.communication.NICommunication;

/**
 * A communication of the connection protocol itself (connect, disconnect, heartbeat, ACK), handled
 * by the connection rather than passed to an executor.
 */
public abstract class NILowLevelCommunication extends NICommunication
{
    /**
     * Kept fixed so that both ends of the connection can read serialized low-level communications.
     */
    private static final long serialVersionUID = 1L;
}
