package com.ibm.storage.ess.ni.fastccw;

import java.io.Serializable;

/**
 * A packet of a fast CCW stream. {@link #SUCCESS} carries neither data nor a sequence number; it
 * answers the calls that only need to say they worked.
 */
public class NIFastCCWDataImpl implements NIFastCCWData, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * One shared instance with null data and a null number. Its toString gives
     * "NIFastCCWData[null, no data]".
     */
    public static final NIFastCCWDataImpl SUCCESS = new NIFastCCWDataImpl(null, null);

    private byte[] data;
    private Long sequenceNumber;

    /**
     * The array is kept as passed, not copied, so later changes to it show in the packet.
     */
    public NIFastCCWDataImpl(byte[] data, Long sequenceNumber)
    {
        this.data = data;
        this.sequenceNumber = sequenceNumber;
    }

    public byte[] getData()
    {
        return data;
    }

    public Long getSequenceNumber()
    {
        return sequenceNumber;
    }

    public String toString()
    {
        return "NIFastCCWData[" + sequenceNumber + ", " + (data == null ? "no data" : data.length + " bytes") + "]";
    }
}
