package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * Internal service carrying the packets of a fast CCW stream between a client and the storage
 * server. The first argument of each call identifies the stream.
 */
public interface NIInternalFCCWService
{
    /**
     * @return the next packet from the server, or null if there is none
     */
    public NIFastCCWData read(Object stream)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;

    /**
     * Confirms that the packet with the sequence number was received.
     */
    public void ack(Object stream, Long sequenceNumber)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;

    public void send(Object stream, NIFastCCWData data)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;

    public void close(Object stream)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;
}
