package com.ibm.storage.ess.ni.iou;

/**
 * Makes escrows.
 */
public class NIEscrowFactory
{
    /**
     * Time an IOU of a real IOU escrow waits for its value: 30 s.
     */
    public static final long REAL_IOU_WAIT_TIME = 30000;

    /**
     * @return an escrow whose IOU is the real value: issueIou waits until the value is paid in,
     *         at most REAL_IOU_WAIT_TIME, and gives null if it was not
     */
    public static NIEscrow getRealIouEscrow(Class type)
    {
        // Each call gives a new escrow with its own state, so a payment to one never reaches
        // another.
        return new NIRealIouEscrow(type, REAL_IOU_WAIT_TIME);
    }
}
