package com.ibm.storage.ess.ni.application.fastccw;

import com.ibm.storage.ess.ni.exception.NIIOException;

/**
 * A stream of CCW packets between a client and the storage facility.
 */
public interface NIFastCCWIOStream
{
    public void close();

    public boolean isConnected();

    /**
     * @return the next packet from the storage facility, waiting for one if none is there
     */
    public byte[] read() throws NIIOException, InterruptedException;

    /**
     * Sends one packet to the storage facility; it can fail with NIIOException, as read can.
     */
    public void write(byte[] data) throws NIIOException;
}
