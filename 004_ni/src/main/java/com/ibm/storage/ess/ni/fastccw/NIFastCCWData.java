package com.ibm.storage.ess.ni.fastccw;

/**
 * One packet of a fast CCW stream: its data and its sequence number.
 */
public interface NIFastCCWData
{
    public byte[] getData();

    /**
     * Boxed, so a packet can carry no number at all.
     */
    public Long getSequenceNumber();
}
