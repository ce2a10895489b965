/*
 * Forwards each fast CCW call to one shared NIInternalFastCCWAgent, first filling in a missing
 * client connection token from the command-processing thread. Every method follows the same path:
 * resolve the token, then delegate with the other arguments unchanged.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWData;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;

/**
 * The fast CCW service as the command agent of a node offers it: a client passes no token, so
 * each call goes to the NIInternalFastCCWAgent with the token of the client connection the
 * command came on (that of the command being processed).
 */
public class NIFastCCWServiceAgent implements NIInternalFCCWService
{
    /**
     * Set once by the constructor and shared by all calls; every operation delegates to it.
     */
    private final NIInternalFastCCWAgent agent;

    public NIFastCCWServiceAgent(NIInternalFastCCWAgent agent)
    {
        this.agent = agent;
    }

    private static NIClientConnectionToken token(NIClientConnectionToken given)
    {
        // A token given by the caller wins. Without one, and when not running on a
        // NICommandProcessor thread, the null is passed on as is.
        if (given != null || !(Thread.currentThread() instanceof NICommandProcessor))
            return given;
        // The processor thread holds the token as hex text. Null or the literal "null" means there
        // is no token.
        String token = ((NICommandProcessor) Thread.currentThread()).getClientConnectionToken();
        // The text is parsed as a long and then cast, so only the low 32 bits survive: "ff" gives
        // 255, and "1ffffffff" gives -1. Text that is not hex throws a NumberFormatException.
        return (token == null || token.equals("null")) ? null : new NIClientConnectionToken((int) Long.parseLong(token, 16));
    }

    public NIFastCCWData connect(NIClientConnectionToken token) throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException, NIIOException
    {
        return agent.connect(token(token));
    }

    public NIFastCCWData read(NIClientConnectionToken token) throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException, NIIOException
    {
        return agent.read(token(token));
    }

    public NIFastCCWData ack(NIClientConnectionToken token, Long sequenceNumber) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException
    {
        // The sequence number passes through untouched; only the token is resolved.
        return agent.ack(token(token), sequenceNumber);
    }

    public NIFastCCWData send(NIClientConnectionToken token, NIFastCCWData data) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException
    {
        return agent.send(token(token), data);
    }

    public NIFastCCWData close(NIClientConnectionToken token) throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException, NIIOException
    {
        return agent.close(token(token));
    }
}
