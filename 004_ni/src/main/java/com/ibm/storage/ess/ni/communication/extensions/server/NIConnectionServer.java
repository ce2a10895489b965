/*
 * Runs an accept loop for one server socket on its own thread and hands each accepted socket to a
 * new daemon thread that builds an NIClientConnection with the shared server. start launches the
 * loop. shutdown clears the flag and closes the socket, so the blocked accept fails and the loop
 * ends. restart swaps in a new socket on the same port, which the loop picks up on its next pass.
 */
package com.ibm.storage.ess.ni.communication.extensions.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts the client sockets of the NI server and makes a client connection of each. The
 * connection is set up on its own thread, so a slow client does not hold up the others.
 */
public class NIConnectionServer implements Runnable
{
    private static final Logger logger = NILoggerFactory.getLogger(NIConnectionServer.class);

    private ServerSocket serverSocket;
    /**
     * Kept so restart can reopen the same port after the old socket is closed.
     */
    private int port;
    private NICommunicationServer server;
    /**
     * Volatile so the accept thread sees shutdown's write without holding the lock.
     */
    private volatile boolean running = false;

    public NIConnectionServer(ServerSocket serverSocket, NICommunicationServer server)
    {
        this.serverSocket = serverSocket;
        this.port = serverSocket.getLocalPort();
        this.server = server;
    }

    public synchronized void start()
    {
        // Repeated start calls launch only one accept thread.
        if (!running)
        {
            running = true;
            Thread thread = new Thread(this, "NIConnectionServer:" + port);
            thread.start();
        }
    }

    public void run()
    {
        logger.debug_general("Accepting client connections on port " + port);
        while (running)
        {
            try
            {
                // Read through the synchronized getter on every pass, so a socket replaced by
                // restart is used for the next accept.
                final Socket socket = getServerSocket().accept();
                Thread setup = new Thread("NIClientConnection setup " + socket.getInetAddress())
                {
                    public void run()
                    {
                        new NIClientConnection(server, socket);
                    }
                };
                setup.setDaemon(true);
                setup.start();
            }
            catch (IOException e)
            {
                // After shutdown the exception is the expected result of closing the socket, so it
                // is not reported.
                if (running)
                {
                    logger.error("Problem accepting client connections: " + e.getMessage());
                    // The loop then calls accept again, on whatever socket the getter returns.
                    server.handleConnectionProblem(this);
                }
            }
        }
        logger.debug_general("Stopped accepting client connections on port " + port);
    }

    private synchronized ServerSocket getServerSocket()
    {
        return serverSocket;
    }

    /**
     * Stops accepting connections.
     */
    public synchronized void shutdown()
    {
        running = false;
        try
        {
            // Closing makes a pending accept throw, and the loop exits because running is already
            // false.
            serverSocket.close();
        }
        catch (IOException e)
        {
            logger.throwable(e);
        }
    }

    /**
     * Replaces the server socket with a new one on the same port.
     */
    public synchronized void restart() throws IOException
    {
        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
            logger.throwable(e);
        }
        // If creation throws, the field still holds the closed socket and the exception reaches
        // the caller.
        serverSocket = NIConnectionFactory.getConnectionFactory().createNewServerSocket(port);
        logger.debug_general("Server socket on port " + port + " restarted");
    }
}
