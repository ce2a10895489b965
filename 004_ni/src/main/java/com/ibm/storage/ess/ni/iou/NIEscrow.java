package com.ibm.storage.ess.ni.iou;

/**
 * Holds a value that is not there yet. The one who needs it takes an IOU; the one who produces it
 * pays it in.
 */
public interface NIEscrow
{
    /**
     * @return the value, once it has been paid in
     */
    public Object issueIou();

    /**
     * Pays the value in.
     *
     * @return false if the escrow no longer takes it (the IOU expired or was paid already)
     */
    public boolean pay(Object value);
}
