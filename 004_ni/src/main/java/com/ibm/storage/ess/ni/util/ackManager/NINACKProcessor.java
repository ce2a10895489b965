package com.ibm.storage.ess.ni.util.ackManager;

/**
 * Called by {@link NIACKManager} for a task whose ACK did not arrive in time.
 */
public interface NINACKProcessor
{
    /**
     * @param task the task that was not acknowledged
     * @param flushed true when the task was flushed from the manager rather than timed out
     */
    public void processNACK(NIACKTask task, boolean flushed);
}
