package com.ibm.storage.ess.ni.communication.extensions.common;

import com.ibm.storage.ess.ni.communication.extensions.NILowLevelCommunication;

/**
 * First object on a client's second socket: it names the client whose events are to be sent on
 * that socket. The server sends it back once the socket is attached.
 */
public class NIEventConnectionCommunication extends NILowLevelCommunication
{
    private static final long serialVersionUID = 1L;

    /**
     * This is the token the server assigned on the command socket. The client sends this object
     * only after that reply.
     */
    private NIClientConnectionToken token;

    public NIEventConnectionCommunication(NIClientConnectionToken token)
    {
        this.token = token;
    }

    public NIClientConnectionToken getClientConnectionToken()
    {
        return token;
    }
}
