/*
 * Runs a listener loop for one address and port. It builds a server socket from the SSL or basic
 * connection factory, chosen by the SSL setting, and starts a daemon NIMessageHandlerThread for
 * each accepted socket. If the socket cannot be created or accept fails, it closes the socket,
 * waits and tries again until shutdown clears the running flag. The static ACK manager and ACK
 * channel are created lazily, once per process, and are shared by every listener and its handlers.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.ackManager.NIACKManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for connections from other nodes on one interface and starts a handler thread for each.
 * The class also holds what the handlers share for acknowledging command responses: the ACK
 * manager used on storage server nodes and the channel (14) on which HMC nodes send the ACKs.
 */
public class NIMessageRouterThread extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterThread.class);

    /**
     * Milliseconds to wait before rebuilding the server socket after a failure: 10000 ms is 10 s.
     */
    private static final long RESTART_WAIT = 10000L;

    private static NIACKManager responseACKManager = null;
    private static NIMessageRouterChannel responseACKChannel = null;

    private InetAddress address;
    private int port;
    private ServerSocket serverSocket = null;
    /**
     * Volatile because shutdown sets it from another thread while run reads it.
     */
    private volatile boolean running = true;

    public NIMessageRouterThread(InetAddress address, int port)
    {
        super("NIMessageRouterThread - " + address + ":" + port);
        this.address = address;
        this.port = port;
    }

    public static synchronized NIACKManager getResponseACKManager()
    {
        if (responseACKManager == null)
            responseACKManager = new NIACKManager();
        return responseACKManager;
    }

    public static synchronized NIMessageRouterChannel getResponseACKChannel()
    {
        if (responseACKChannel == null)
            responseACKChannel = new NIMessageRouterChannel(14);
        return responseACKChannel;
    }

    public void run()
    {
        while (running)
        {
            try
            {
                // The factory is chosen again on each pass, so a change to the SSL property takes
                // effect the next time the listener restarts.
                NIConnectionFactory factory = NIMessageRouterMetaData.areSSLConnectionsActive()
                    ? NIMessageRouterMetaData.getTimedSSLSocketConnectionFactory()
                    : NIMessageRouterMetaData.getTimedBasicSocketConnectionFactory();
                serverSocket = factory.createNewServerSocket(port, address);
                logger.debug_general("Message router listening on " + address + ":" + port);
                while (running)
                {
                    // accept blocks. shutdown ends the wait by closing the socket, which makes
                    // accept throw an IOException.
                    Socket socket = serverSocket.accept();
                    NIMessageHandlerThread handler = new NIMessageHandlerThread(socket);
                    handler.setDaemon(true);
                    handler.start();
                }
            }
            catch (IOException e)
            {
                // An exception after shutdown comes from closing the socket on purpose, so it is
                // not logged.
                if (running)
                {
                    logger.error("Message router listener on " + address + ":" + port + " failed: " + e.getMessage());
                    logger.throwable(e);
                }
            }
            // Closed before the wait, so the port is released while the thread sleeps.
            closeServerSocket();
            if (running)
            {
                try
                {
                    Thread.sleep(RESTART_WAIT);
                }
                catch (InterruptedException e)
                {
                    // An interrupt during the wait ends the loop, as shutdown does.
                    running = false;
                }
            }
        }
    }

    public void shutdown()
    {
        running = false;
        closeServerSocket();
        // The interrupt ends a sleep between restarts at once instead of after up to 10 s.
        interrupt();
    }

    private void closeServerSocket()
    {
        try
        {
            if (serverSocket != null)
                serverSocket.close();
        }
        catch (IOException e)
        {
            logger.throwable(e);
        }
        // Set to null even if close failed, so the next pass creates a fresh socket and a second
        // call does nothing.
        serverSocket = null;
    }
}
