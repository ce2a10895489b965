package com.ibm.storage.ess.ni.communication.extensions.client;

/**
 * Told when the state of an NICommunicationClient changes. States: 1 operational, 3 dead.
 */
public interface NICommunicationClientStatusListener
{
    /**
     * Called on the thread that changed the state, with 1 (operational) or 3 (dead).
     */
    public void commClientStatusChanged(NICommunicationClient client, int status);
}
