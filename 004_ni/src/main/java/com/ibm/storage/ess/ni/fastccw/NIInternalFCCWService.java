package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * Internal service carrying the packets of a fast CCW stream between a client and the storage
 * server. The token names the client connection the stream belongs to; a client passes null and
 * the server side uses the token of the connection the call came on.
 */
public interface NIInternalFCCWService
{
    /**
     * Opens the stream of the client.
     */
    public NIFastCCWData connect(NIClientConnectionToken token)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;

    /**
     * @return the next packet from the server; one without data if none came in time
     */
    public NIFastCCWData read(NIClientConnectionToken token)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;

    /**
     * Confirms that the packet with the sequence number was received.
     */
    public NIFastCCWData ack(NIClientConnectionToken token, Long sequenceNumber)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;

    /**
     * Sends one packet from the client on the stream of the connection named by the token. Like
     * the other calls it returns a packet, which may carry neither data nor number and only report
     * success.
     */
    public NIFastCCWData send(NIClientConnectionToken token, NIFastCCWData data)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;

    /**
     * Ends the stream of the client. The returned packet may carry no data and only say that the
     * call worked.
     */
    public NIFastCCWData close(NIClientConnectionToken token)
        throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException,
        NITimeoutServerException, NIServerException, NIIOException;
}
