package com.ibm.storage.ess.ni.communication;

import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.server.NIClientConnection;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.server.NIESSNIServer;
import com.ibm.storage.ess.ni.server.NIServerTestSupport;

import java.net.InetAddress;

/**
 * The NI server of the test JVM as the communication tests use it: the server NIESSNIServer
 * starts (through NIServerTestSupport, shared by every test class), with an account of the
 * Administrator group for these tests. Its clients connect to port 1750 on loopback; their
 * commands go through the command router and the message router to the HMC agent on channel 2,
 * whose domain service answers from the RMC stand-in's storage facilities.
 */
final class NILoopbackServer
{
    /**
     * The account is created once, on the first startShared(); later callers log in with these
     * same credentials.
     */
    static final String USER = "nicomm";
    static final String PASSWORD = "c0mmpass1";
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * One server for the whole test JVM; every communication test class gets this instance.
     */
    private static NILoopbackServer shared = null;

    final NICommunicationServer comm;
    final NIEventServerImpl events;

    /**
     * Synchronized so that test classes starting at the same time still start the server and
     * create the account only once.
     */
    static synchronized NILoopbackServer startShared() throws Exception
    {
        if (shared == null)
        {
            NIESSNIServer server = NIServerTestSupport.start();
            NIServerTestSupport.readyAccount(USER, PASSWORD, new String[] { "Administrator" });
            // The shared server's event server is used as NIEventServerImpl, so the cast has to
            // hold.
            shared = new NILoopbackServer((NIEventServerImpl) server.getEventServer());
        }
        return shared;
    }

    private NILoopbackServer(NIEventServerImpl events) throws Exception
    {
        this.comm = NICommunicationServer.getInstanceOf();
        this.events = events;
    }

    /**
     * Puts one more account of the Administrator group, with the same password, in the repository.
     */
    String account(String user)
    {
        // Returns the name, so a test can create an account and use it in one expression.
        NIServerTestSupport.readyAccount(user, PASSWORD, new String[] { "Administrator" });
        return user;
    }

    NIClientConnection connection(NIClientConnectionToken token)
    {
        return comm.getClient(token);
    }

    /**
     * getConnectedClients() leaves a slot null for a client that stops being connected while the
     * list is made; those are skipped.
     *
     * @return whether the session of the token is connected (its event socket attached)
     */
    boolean isConnected(NIClientConnectionToken token)
    {
        // Each call takes a new snapshot; a client that connects or drops afterwards is not
        // reflected.
        NIClientDescriptor[] clients = comm.getConnectedClients();
        for (int i = 0; i < clients.length; i++)
            if (clients[i] != null && token.toString().equals(clients[i].getClientConnectionToken()))
                return true;
        return false;
    }

    /**
     * @return how many clients of the user are connected
     */
    int connectedClientsOf(String user)
    {
        int count = 0;
        NIClientDescriptor[] clients = comm.getConnectedClients();
        for (int i = 0; i < clients.length; i++)
            if (clients[i] != null && user.equals(clients[i].getUserName()))
                count++;
        return count;
    }
}
