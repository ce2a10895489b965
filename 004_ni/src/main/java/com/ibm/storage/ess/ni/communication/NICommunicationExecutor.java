package com.ibm.storage.ess.ni.communication;

/**
 * Processes the communications a handler receives.
 */
public abstract class NICommunicationExecutor
{
    /**
     * @return the result of processing the communication, null if there is nothing to pass on
     */
    public NICommunication execute(NICommunication communication)
    {
        // NIHandler does not use the returned communication.
        return executeImpl(communication);
    }

    protected abstract NICommunication executeImpl(NICommunication communication);
}
