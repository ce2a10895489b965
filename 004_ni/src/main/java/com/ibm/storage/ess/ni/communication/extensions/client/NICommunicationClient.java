/*
 * Manages one client session with an NI server and reports its state to status listeners.
 * connect() opens the command socket, starts an NIHandler that reads from it, sends an
 * NIConnectionCommunication, and blocks on replyLock until a handler thread delivers the reply
 * through handleLowLevelCommunication. It then opens the event socket and repeats the handshake
 * with an NIEventConnectionCommunication. Both handlers report through the NIHandlerMonitor
 * methods, which pass replies to waiting threads through replyLock and heartbeatLock. The status,
 * disconnecting and halfDuplex fields decide whether send and the connection checks go ahead, and
 * any socket failure goes through handleConnectionProblem, which closes everything and marks the
 * client dead.
 */
package com.ibm.storage.ess.ni.communication.extensions.client;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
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
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * Client end of the connection to one NI server (port 1750). It opens two SSL sockets: commands go
 * out on the first and their responses come back on it; events come in on the second. connect()
 * authenticates, gets the client connection token and negotiates the protocol version.
 */
public class NICommunicationClient implements NIHandlerMonitor
{
    private static final Logger logger = NILoggerFactory.getLogger(NICommunicationClient.class);

    private static final int SERVER_PORT = 1750;
    /**
     * Protocol version asked for; see NIConnectionCommunication.
     */
    private static final int VERSION_CODE = 10;
    /**
     * Milliseconds that waitFor allows for each handshake reply. Because connect waits twice, a
     * connect can take up to 120 s plus the time to open the sockets.
     */
    private static final long REPLY_TIMEOUT = 60000L;
    /**
     * Milliseconds disconnect waits for the server to echo the disconnection before it closes the
     * sockets anyway.
     */
    private static final long DISCONNECT_TIMEOUT = 5000L;

    /**
     * These are the only two values this class passes to setStatus, and so the only values
     * listeners receive.
     */
    private static final int STATUS_OPERATIONAL = 1;
    private static final int STATUS_DEAD = 3;

    private InetAddress address;
    private NIAuthenticationInfo authInfo;
    private NICommunicationExecutor eventExecutor;
    private NICommunicationExecutor responseExecutor;

    private NIInitiator commandInitiator = null;
    private NIHandler responseHandler = null;
    private NIInitiator eventInitiator = null;
    private NIHandler eventHandler = null;

    /**
     * Null until connect succeeds; until then label() shows "?".
     */
    private NIClientConnectionToken token = null;
    /**
     * Set from the connect reply; a value of 3 or more turns on compression and 7 or more turns on
     * acknowledging responses, so 0 means neither.
     */
    private int serverVersion = 0;
    /**
     * Volatile because handler threads and callers read it without a lock. It starts DEAD, so send
     * and the connection checks refuse work before connect.
     */
    private volatile int status = STATUS_DEAD;
    /**
     * Set by close and disconnect and cleared only at the start of connect. While it is true,
     * waitFor stops waiting and handleConnectionProblem ignores the socket errors that closing
     * causes.
     */
    private volatile boolean disconnecting = false;
    /**
     * Nothing in this class sets it back to false, so once goHalfDuplex is called, send refuses
     * commands on this object for good.
     */
    private volatile boolean halfDuplex = false;
    /**
     * A Vector, so adding and removing are synchronized, and setStatus iterates over a copy.
     */
    private final Vector listeners = new Vector();

    /**
     * Guards connectReply, eventReply and disconnectReply: a handler thread sets them while
     * holding this lock and calls notifyAll, and the waiting caller clears them after reading.
     */
    private final Object replyLock = new Object();
    private NIConnectionCommunication connectReply = null;
    private NIEventConnectionCommunication eventReply = null;
    private boolean disconnectReply = false;
    /**
     * Guards heartbeatAck in the same way for blockingCheckConnection.
     */
    private final Object heartbeatLock = new Object();
    private boolean heartbeatAck = false;

    public NICommunicationClient(InetAddress address, NIAuthenticationInfo authInfo,
        NICommunicationExecutor eventExecutor, NICommunicationExecutor responseExecutor)
    {
        this.address = address;
        this.authInfo = authInfo;
        this.eventExecutor = eventExecutor;
        this.responseExecutor = responseExecutor;
    }

    /**
     * Connects and authenticates.
     *
     * @param token the token of a session to resume, or null for a new session
     * @return the token the server assigned
     * @exception NIAuthenticationFailureException if the credentials were refused
     * @exception NIUnavailableServerException if the server cannot be reached or refused the
     *                connection (NITokenUnavailableException if the token is in use)
     */
    public NIClientConnectionToken connect(NIClientConnectionToken token)
        throws NIUnavailableServerException, NIAuthenticationFailureException
    {
        // Cleared first so that waitFor and handleConnectionProblem work again after an earlier
        // disconnect or failed attempt on this object.
        disconnecting = false;
        try
        {
            NIConnectionFactory factory = NIConnectionFactory.getConnectionFactory();
            Socket commandSocket = factory.createNewSocket(address, SERVER_PORT);
            commandInitiator = new NIInitiator(commandSocket, "commandInitiator");
            // The handler reads the same socket the initiator writes to. It gets the caller's
            // token, which may be null, and is started before the request goes out, so a reader is
            // already running when the reply arrives.
            responseHandler = new NIHandler(commandSocket, token, "responseHandler");
            responseHandler.setMonitor(this);
            responseHandler.setExecutor(responseExecutor);
            responseHandler.start();

            // Sends the credentials, the token to resume and version 10; the server's answer
            // states the version actually agreed.
            commandInitiator.send(new NIConnectionCommunication(authInfo, token, VERSION_CODE));
            NIConnectionCommunication reply;
            synchronized (replyLock)
            {
                // waitFor releases replyLock while it waits, which lets the handler thread store
                // the reply. Clearing the field afterwards leaves it empty for a later connect.
                waitFor(new Condition() { boolean met() { return connectReply != null; } });
                reply = connectReply;
                connectReply = null;
            }
            // A null reply means the timeout passed, the wait was interrupted or the connection
            // was lost.
            if (reply == null)
                throw new NIUnavailableServerException(3, "No answer from " + address + " to the connection request");
            // The two declared exception types are rethrown unchanged; any other exception, or a
            // reply that has no token, is wrapped. For example, a reply with no exception and no
            // token gives "refused: null".
            Exception refused = reply.getException();
            if (refused instanceof NIAuthenticationFailureException)
                throw (NIAuthenticationFailureException) refused;
            if (refused instanceof NIUnavailableServerException)
                throw (NIUnavailableServerException) refused;
            if (refused != null || reply.getClientConnectionToken() == null)
                throw new NIUnavailableServerException(3, "Connection to " + address + " refused: " + refused);
            // serverVersion is stored before isZipped() is checked; a server answering 7, for
            // example, gets compressed commands and acknowledged responses.
            this.token = reply.getClientConnectionToken();
            serverVersion = reply.getVersionCode();
            commandInitiator.setToken(this.token);
            responseHandler.setToken(this.token);
            // Only the writer switches here; the reading side was switched in
            // handleLowLevelCommunication before the reply reached this thread, using the same
            // threshold of 3.
            if (isZipped())
                commandInitiator.goZipped();

            // The second socket comes from the same factory and port, and its handler is created
            // with the token the server just assigned.
            Socket eventSocket = factory.createNewSocket(address, SERVER_PORT);
            eventInitiator = new NIInitiator(eventSocket, "eventInitiator");
            eventInitiator.setToken(this.token);
            eventHandler = new NIHandler(eventSocket, this.token, "eventHandler");
            eventHandler.setMonitor(this);
            eventHandler.setExecutor(eventExecutor);
            eventHandler.start();
            // The reply to this request is recognized only by its type, not by its content.
            eventInitiator.send(new NIEventConnectionCommunication(this.token));
            boolean attached;
            synchronized (replyLock)
            {
                waitFor(new Condition() { boolean met() { return eventReply != null; } });
                attached = eventReply != null;
                eventReply = null;
            }
            if (!attached)
                throw new NIUnavailableServerException(3, "No answer from " + address + " to the event connection request");
            // As on the command socket, the handler switched to reading compressed data when the
            // reply arrived, and the writer follows here.
            if (isZipped())
                eventInitiator.goZipped();
        }
        catch (IOException e)
        {
            // Every failure closes whatever has been opened; close skips parts that are null.
            // Status is not changed, and disconnecting stays true until the next connect.
            close();
            throw new NIUnavailableServerException(3, "Cannot connect to " + address + ": " + e.getMessage());
        }
        catch (NIUnsupportedException e)
        {
            close();
            throw new NIUnavailableServerException(3, "Cannot connect to " + address + ": " + e.getMessage());
        }
        catch (NIUnavailableServerException e)
        {
            close();
            throw e;
        }
        catch (NIAuthenticationFailureException e)
        {
            close();
            throw e;
        }
        logger.debug_general(label() + "connected to " + address + ", server protocol version "
            + NIConnectionCommunication.versionToString(serverVersion));
        // Status becomes operational only after both handshakes, and listeners are notified on the
        // connecting thread.
        setStatus(STATUS_OPERATIONAL);
        return this.token;
    }

    /**
     * Lets waitFor test a field the caller chooses; met() is always called while replyLock is
     * held.
     */
    private abstract static class Condition
    {
        abstract boolean met();
    }

    /**
     * Waits on replyLock, which the caller holds, until the condition is met, the connection
     * is closed or the reply timeout has passed.
     */
    private void waitFor(Condition condition)
    {
        // The time left is recomputed after each wake-up, so notifications for other replies do
        // not stretch the total wait. For example, a wake-up after 20 s leaves 40 s.
        long deadline = System.currentTimeMillis() + REPLY_TIMEOUT;
        long left = REPLY_TIMEOUT;
        while (!condition.met() && left > 0 && !disconnecting)
        {
            try
            {
                replyLock.wait(left);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait silently; the caller then finds its condition unmet
                // and reports that no answer came.
                return;
            }
            left = deadline - System.currentTimeMillis();
        }
    }

    private boolean isZipped()
    {
        // Version 3 and later use compressed streams on both sockets.
        return serverVersion >= 3;
    }

    /**
     * Ends the session: the server is told, so it forgets the client at once.
     */
    public void disconnect()
    {
        // Status is read before disconnecting is set; only a session that was operational tells
        // the server it is leaving.
        boolean wasOperational = status == STATUS_OPERATIONAL;
        disconnecting = true;
        if (wasOperational)
        {
            try
            {
                synchronized (replyLock)
                {
                    disconnectReply = false;
                    // The request is sent while replyLock is held. The handler thread cannot store
                    // disconnectReply until wait releases the lock, so the reply cannot be missed
                    // between the send and the wait.
                    commandInitiator.send(new NIDisconnectionCommunication());
                    long deadline = System.currentTimeMillis() + DISCONNECT_TIMEOUT;
                    long left = DISCONNECT_TIMEOUT;
                    while (!disconnectReply && left > 0)
                    {
                        replyLock.wait(left);
                        left = deadline - System.currentTimeMillis();
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, including an interrupt or a failed send, is only logged, and the
                // sockets are closed anyway.
                logger.debug_general(label() + "problem announcing the disconnect: " + e);
            }
        }
        close();
        // Listeners hear about the change only if the client was not already dead, for example if
        // a lost connection had not already reported it.
        if (status != STATUS_DEAD)
            setStatus(STATUS_DEAD);
        logger.debug_general(label() + "disconnected from " + address);
    }

    /**
     * Sets disconnecting first, so that the read errors the handlers get from their closed sockets
     * are ignored by handleConnectionProblem. It does not change status or clear the fields.
     */
    private void close()
    {
        disconnecting = true;
        if (commandInitiator != null)
            commandInitiator.close();
        if (responseHandler != null)
            responseHandler.close();
        if (eventInitiator != null)
            eventInitiator.close();
        if (eventHandler != null)
            eventHandler.close();
    }

    /**
     * Sends a command; its response arrives at the response executor.
     */
    public void send(NICommand command) throws NIUnavailableServerException
    {
        // Refuses commands before connect, after a failure or disconnect, and after goHalfDuplex.
        if (status != STATUS_OPERATIONAL || halfDuplex)
            throw new NIUnavailableServerException(3, label() + "the connection to " + address + " does not take commands");
        try
        {
            commandInitiator.send(command);
        }
        catch (IOException e)
        {
            // A failed write is treated as a lost connection, so the client is closed and marked
            // dead before the caller gets the exception. A command that cannot be serialized, in
            // contrast, leaves the connection as it is.
            handleConnectionProblem(responseHandler);
            throw new NIUnavailableServerException(3, label() + "sending to " + address + " failed: " + e.getMessage());
        }
        catch (NIUnsupportedException e)
        {
            throw new NIUnavailableServerException(3, label() + "the command cannot be sent: " + e.getMessage());
        }
    }

    /**
     * @param heartbeat also send a heartbeat, whose answer is not waited for
     * @return whether the connection is operational
     */
    public boolean checkConnection(boolean heartbeat)
    {
        // Without a heartbeat this only checks status and does not touch the socket.
        if (status != STATUS_OPERATIONAL)
            return false;
        if (heartbeat)
        {
            try
            {
                // The server's ACK sets heartbeatAck in handleLowLevelCommunication, but nothing
                // here waits for it.
                commandInitiator.send(new NIHeartbeatCommunication());
            }
            catch (Exception e)
            {
                handleConnectionProblem(responseHandler);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a heartbeat and waits until the server answers it or the connection dies.
     *
     * @exception InterruptedException if the waiting thread is interrupted
     */
    public boolean blockingCheckConnection(boolean heartbeat) throws InterruptedException
    {
        if (status != STATUS_OPERATIONAL)
            return false;
        synchronized (heartbeatLock)
        {
            // Reset under heartbeatLock before the send; an ACK that comes back quickly blocks on
            // the lock until wait releases it, so it is not lost.
            heartbeatAck = false;
            try
            {
                commandInitiator.send(new NIHeartbeatCommunication());
            }
            catch (Exception e)
            {
                handleConnectionProblem(responseHandler);
                return false;
            }
            // Wakes at least once a second to check status again, and there is no overall time
            // limit. The result is false if the connection died before the ACK came.
            while (!heartbeatAck && status == STATUS_OPERATIONAL)
                heartbeatLock.wait(1000L);
            return heartbeatAck;
        }
    }

    public void registerListener(NICommunicationClientStatusListener listener)
    {
        // Null listeners and listeners already registered (as decided by equals) are ignored.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void deregisterListener(NICommunicationClientStatusListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Replaces the executor events are given to.
     */
    public void setExecutor(NICommunicationExecutor eventExecutor)
    {
        // Also changes the executor of a handler that is already running; before connect, the new
        // executor is stored and given to the event handler connect creates.
        this.eventExecutor = eventExecutor;
        if (eventHandler != null)
            eventHandler.setExecutor(eventExecutor);
    }

    /**
     * Stops sending commands on this connection; responses still arrive.
     */
    public void goHalfDuplex()
    {
        halfDuplex = true;
    }

    /**
     * @return the protocol version the server agreed to
     */
    public int getServerVersion()
    {
        return serverVersion;
    }

    /**
     * Listeners run on the calling thread, which can be a handler thread when this is called from
     * handleConnectionProblem. Iterating over a copy lets a listener deregister during its
     * callback.
     */
    private void setStatus(int newStatus)
    {
        status = newStatus;
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++)
            ((NICommunicationClientStatusListener) current[i]).commClientStatusChanged(this, newStatus);
    }

    public void handleConnectionProblem(NIHandler handler)
    {
        // Errors caused by our own close, and any failure reported after the first one, end here.
        if (disconnecting)
            return;
        logger.error(label() + "lost the connection to " + address);
        // Closing first sets disconnecting, so the waiter in waitFor stops as soon as it is
        // notified.
        close();
        synchronized (replyLock)
        {
            replyLock.notifyAll();
        }
        synchronized (heartbeatLock)
        {
            // The waiter in blockingCheckConnection sees the dead status on its next check, which
            // comes within a second.
            heartbeatLock.notifyAll();
        }
        if (status != STATUS_DEAD)
            setStatus(STATUS_DEAD);
    }

    public void handleUnsupportedCommunication(NIHandler handler)
    {
        logger.warning(label() + "received a communication that could not be read");
    }

    public void handleLowLevelCommunication(NILowLevelCommunication communication, NIHandler handler)
    {
        if (communication instanceof NIConnectionCommunication)
        {
            NIConnectionCommunication reply = (NIConnectionCommunication) communication;
            // the server writes compressed data from its reply on
            if (reply.getVersionCode() >= 3)
                handler.goZipped();
            // Wakes the thread waiting in connect for this reply.
            synchronized (replyLock)
            {
                connectReply = reply;
                replyLock.notifyAll();
            }
        }
        else if (communication instanceof NIEventConnectionCommunication)
        {
            // Uses the version stored by connect, because the event reply carries no version that
            // this code reads.
            if (isZipped())
                handler.goZipped();
            synchronized (replyLock)
            {
                eventReply = (NIEventConnectionCommunication) communication;
                replyLock.notifyAll();
            }
        }
        else if (communication instanceof NIDisconnectionCommunication)
        {
            synchronized (replyLock)
            {
                disconnectReply = true;
                replyLock.notifyAll();
            }
        }
        else if (communication instanceof NIHeartbeatCommunication)
        {
            // An ACK answers our own heartbeat; any other heartbeat comes from the server and is
            // echoed on the command socket marked as an ACK, whichever socket it arrived on.
            NIHeartbeatCommunication heartbeat = (NIHeartbeatCommunication) communication;
            if (heartbeat.isAck())
            {
                synchronized (heartbeatLock)
                {
                    heartbeatAck = true;
                    heartbeatLock.notifyAll();
                }
            }
            else
            {
                heartbeat.setAck();
                try
                {
                    commandInitiator.send(heartbeat);
                }
                catch (Exception e)
                {
                    // A failed echo is handled like any other lost connection.
                    handleConnectionProblem(handler);
                }
            }
        }
        else if (communication instanceof NIACKCommunication)
        {
            // The server's acknowledgement of a command is only logged.
            logger.debug_general(label() + "server received command " + ((NIACKCommunication) communication).getID());
        }
    }

    /**
     * Acknowledges each response, if the server asked for that (protocol version 7 and up).
     */
    public void communicationReceived(NICommunication communication, NIHandler handler)
    {
        // Only commands that arrive on the response socket are acknowledged; events are not. A
        // failed acknowledgement is logged, but the connection is not closed.
        if (serverVersion >= 7 && handler == responseHandler && communication instanceof NICommand)
        {
            try
            {
                commandInitiator.send(new NIACKCommunication(((NICommand) communication).getID()));
            }
            catch (Exception e)
            {
                logger.error(label() + "could not acknowledge response " + ((NICommand) communication).getID() + ": " + e);
            }
        }
    }

    private String label()
    {
        return "<client #" + (token == null ? "?" : token.toString()) + "> ";
    }

    public String toString()
    {
        // Shows the token, or "?" before connect, without the trailing space that label() adds.
        return "NICommunicationClient[" + address + ", " + label().trim() + "]";
    }
}
