package com.ibm.storage.ess.ni.communication.extensions;

import com.ibm.storage.ess.ni.communication.NICommunication;

/**
 * Told by an {@link NIHandler} about what arrives on its socket and about failures of the socket.
 */
public interface NIHandlerMonitor
{
    /**
     * Reading from the socket failed while the handler was not disconnecting.
     */
    public void handleConnectionProblem(NIHandler handler);

    /**
     * An object arrived that could not be read or is not a communication.
     */
    public void handleUnsupportedCommunication(NIHandler handler);

    /**
     * Low-level communications, such as heartbeats, come here and never reach the executor.
     */
    public void handleLowLevelCommunication(NILowLevelCommunication communication, NIHandler handler);

    /**
     * A communication arrived that is passed on to the handler's executor after this call.
     */
    public void communicationReceived(NICommunication communication, NIHandler handler);
}
