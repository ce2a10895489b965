package com.ibm.storage.ess.ni.server.common;

import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NICommandAuthorizer;

/**
 * What the client connection layer needs from the NI server it runs in.
 */
public interface NIServer
{
    /**
     * The connection layer checks connecting clients with this authenticator.
     */
    public NIClientAuthenticator getClientAuthenticator();

    /**
     * The connection layer asks this authorizer whether a client may run a command.
     */
    public NICommandAuthorizer getCommandAuthorizer();

    /**
     * @return the executor that takes the commands of every client of the communication server
     */
    public NICommunicationExecutor getDefaultCommunicationExecutor(NICommunicationServer communicationServer);

    /**
     * Event server whose events the connection layer passes on to clients.
     */
    public NIEventServer getEventServer();
}
