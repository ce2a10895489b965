/*
 * Drives the NI protocol by hand over two loopback sockets for tests. connect() opens the command
 * socket, sends the connection request and blocks until the reply arrives. openEvents() must
 * follow it, because it needs the token and version from that reply. Two handler threads call back
 * into the monitor methods, which answer heartbeats and put everything else into one of two queues
 * by the socket it came from. Each reply to a test's request is then read from those queues, so
 * the test sets the pace.
 */
package com.ibm.storage.ess.ni.communication;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.extensions.NIHandler;
import com.ibm.storage.ess.ni.communication.extensions.NIHandlerMonitor;
import com.ibm.storage.ess.ni.communication.extensions.NIHeartbeatCommunication;
import com.ibm.storage.ess.ni.communication.extensions.NIInitiator;
import com.ibm.storage.ess.ni.communication.extensions.NILowLevelCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIACKCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.common.NIConnectionCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIDisconnectionCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIEventConnectionCommunication;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A client that speaks the NI wire protocol itself (with the code's NIInitiator and NIHandler on
 * SSL sockets to port 1750), so a test decides which version it asks for, whether it
 * acknowledges responses, and when its sockets die. Heartbeats from the server are answered.
 */
final class NIRawClient implements NIHandlerMonitor
{
    /**
     * The total time take() waits for one expected object, in milliseconds; it is a single
     * deadline, not a time for each poll.
     */
    private static final long WAIT = 10000L;

    /**
     * Holds everything that arrives on the command socket, plus everything from before
     * openEvents(), since eventIn is null until then.
     */
    final BlockingQueue<Object> responses = new LinkedBlockingQueue<Object>();
    final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    private NIInitiator commandOut;
    private NIHandler responseIn;
    /**
     * Stays null until openEvents() runs; drop() checks eventSocket to know whether there is an
     * event side to close.
     */
    private NIInitiator eventOut = null;
    private NIHandler eventIn = null;
    private Socket commandSocket;
    private Socket eventSocket = null;

    /**
     * zipped() reads this, so it must be set by connect() before anything calls zipped().
     */
    NIConnectionCommunication reply;
    /**
     * May be null; connect() then leaves the command socket uncompressed.
     */
    NIClientConnectionToken token;

    private NIRawClient()
    {
    }

    /**
     * Opens the command socket and sends the connection request; the reply is in {@link #reply}.
     */
    static NIRawClient connect(String user, String password, NIClientConnectionToken token, int version) throws Exception
    {
        NIRawClient client = new NIRawClient();
        client.commandSocket = NIConnectionFactory.getConnectionFactory().createNewSocket(NILoopbackServer.LOOPBACK, 1750);
        client.commandOut = new NIInitiator(client.commandSocket, "raw commandInitiator");
        // The handler must be running before take() below, or the reply is never queued and take()
        // fails after WAIT.
        client.responseIn = client.handler(client.commandSocket, "raw responseHandler");
        client.responseIn.start();
        client.commandOut.send(new NIConnectionCommunication(new NIAuthenticationInfo(user, password), token, version));
        // take() throws away anything that arrives first, such as acknowledgements, until a
        // connection communication turns up.
        client.reply = (NIConnectionCommunication) client.take(client.responses, NIConnectionCommunication.class);
        client.token = client.reply.getClientConnectionToken();
        // Only the outgoing side is switched here; handleLowLevelCommunication switches the
        // incoming side when the reply passes through it.
        if (client.token != null && client.zipped())
            client.commandOut.goZipped();
        return client;
    }

    /**
     * Opens the event socket of the session; the server completes the connection with it.
     */
    NIRawClient openEvents() throws Exception
    {
        eventSocket = NIConnectionFactory.getConnectionFactory().createNewSocket(NILoopbackServer.LOOPBACK, 1750);
        eventOut = new NIInitiator(eventSocket, "raw eventInitiator");
        // eventIn is assigned before the handler starts, so the echo it delivers is routed to
        // events and not to responses.
        eventIn = handler(eventSocket, "raw eventHandler");
        eventIn.start();
        eventOut.send(new NIEventConnectionCommunication(token));
        take(events, NIEventConnectionCommunication.class);
        if (zipped())
            eventOut.goZipped();
        return this;
    }

    private boolean zipped()
    {
        // Version code 3 or higher means compressed traffic; for example, a reply with version 2
        // gives false and both sockets stay uncompressed.
        return reply.getVersionCode() >= 3;
    }

    private NIHandler handler(Socket socket, String name) throws Exception
    {
        NIHandler handler = new NIHandler(socket, null, name);
        handler.setMonitor(this);
        // The executor returns null for every communication, so this client never executes what
        // the server sends. It only queues it.
        handler.setExecutor(new NICommunicationExecutor()
        {
            protected NICommunication executeImpl(NICommunication communication)
            {
                return null;
            }
        });
        return handler;
    }

    /**
     * Sends getStorageFacilities() to the HMC agent, as the domain service proxy does.
     */
    NICommand sendQuery() throws Exception
    {
        NICommand command = new NICommand(NIDomainService.class.getMethod("getStorageFacilities"), new Object[0]);
        command.getID().setClientID(token);
        command.getAddress().setDestinationAddress(new NIMessageRouterAddress(2, ""));
        commandOut.send(command);
        // The command is returned so the test can take its ID, for example to pass to ack().
        return command;
    }

    /**
     * @return the next response (command) on the command socket, the server's command ACKs skipped
     */
    NICommand nextResponse(long millis) throws InterruptedException
    {
        // ACKs that are skipped do not extend the wait: with 500 ms, an ACK at 100 ms leaves the
        // next poll 400 ms. Unlike take(), a timeout returns null and throws nothing.
        long deadline = System.currentTimeMillis() + millis;
        while (true)
        {
            // Math.max stops the timeout going negative once the deadline has passed, so the poll
            // returns at once.
            Object next = responses.poll(Math.max(0L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (next == null || next instanceof NICommand)
                return (NICommand) next;
        }
    }

    void ack(NICommandID id) throws Exception
    {
        commandOut.send(new NIACKCommunication(id));
    }

    /**
     * Sends the disconnection request and waits for the server to echo it back.
     */
    void disconnect() throws Exception
    {
        commandOut.send(new NIDisconnectionCommunication());
        take(responses, NIDisconnectionCommunication.class);
    }

    /**
     * The connection dies without the disconnection protocol.
     */
    void drop() throws Exception
    {
        responseIn.setDisconnecting();
        commandSocket.close();
        // The event side exists only after openEvents().
        if (eventSocket != null)
        {
            eventIn.setDisconnecting();
            eventSocket.close();
        }
    }

    /**
     * Objects of any other type are dropped for good, so call this only when nothing else in the
     * queue is still needed.
     */
    private Object take(BlockingQueue<Object> queue, Class type) throws Exception
    {
        long deadline = System.currentTimeMillis() + WAIT;
        while (true)
        {
            Object next = queue.poll(Math.max(0L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (next == null)
                throw new AssertionError("no " + type.getSimpleName() + " from the server");
            if (type.isInstance(next))
                return next;
        }
    }

    // NIHandlerMonitor

    public void handleConnectionProblem(NIHandler handler)
    {
    }

    /**
     * Ignored, like connection problems: a test notices a failure through an empty queue.
     */
    public void handleUnsupportedCommunication(NIHandler handler)
    {
    }

    public void handleLowLevelCommunication(NILowLevelCommunication communication, NIHandler handler)
    {
        // the server writes compressed data from its connection replies on
        if (communication instanceof NIConnectionCommunication
            && ((NIConnectionCommunication) communication).getClientConnectionToken() != null
            && ((NIConnectionCommunication) communication).getVersionCode() >= 3)
            handler.goZipped();
        // By the time the event echo arrives, reply is set, so zipped() can be used.
        if (communication instanceof NIEventConnectionCommunication && zipped())
            handler.goZipped();
        // A heartbeat is answered on the command socket even when it came in on the event socket.
        // It is never queued, so tests do not see it.
        if (communication instanceof NIHeartbeatCommunication && !((NIHeartbeatCommunication) communication).isAck())
        {
            ((NIHeartbeatCommunication) communication).setAck();
            try
            {
                commandOut.send(communication);
            }
            catch (Exception e)
            {
                // the test sees the connection fail
            }
            return;
        }
        (handler == eventIn ? events : responses).add(communication);
    }

    /**
     * Responses to commands arrive here and share the queues with the low-level traffic.
     */
    public void communicationReceived(NICommunication communication, NIHandler handler)
    {
        (handler == eventIn ? events : responses).add(communication);
    }
}
