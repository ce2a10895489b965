package com.ibm.storage.ess.ni.communication.connection;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIKeywordLockManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Wraps another factory and bounds how long socket creation may block. A timeout of 0 or less
 * calls the wrapped factory directly.
 */
public class NITimedConnectionFactory extends NIConnectionFactory
{
    private NIConnectionFactory factory;
    private NIKeywordLockManager lockMgr = new NIKeywordLockManager();

    /**
     * Clients wait 20000 ms = 20 s by default. Server sockets default to 0, which means no
     * timeout.
     */
    private static final long DEFAULT_CLIENT_CONNECTION_TIMEOUT = 20000L;
    private long clientConnectionTimeout = DEFAULT_CLIENT_CONNECTION_TIMEOUT;
    private static final long DEFAULT_SERVER_CONNECTION_TIMEOUT = 0L;
    private long serverConnectionTimeout = DEFAULT_SERVER_CONNECTION_TIMEOUT;

    // logging tools
    private static final Logger logger = NILoggerFactory.getLogger(NITimedConnectionFactory.class);

    public NITimedConnectionFactory(NIConnectionFactory _factory)
    {
        factory = _factory;
    }

    public NITimedConnectionFactory(NIConnectionFactory _factory, long _clientConnectionTimeout)
    {
        factory = _factory;
        clientConnectionTimeout = _clientConnectionTimeout;
    }

    public Socket createNewSocket(InetAddress inetAddress, int port) throws IOException
    {
        if (clientConnectionTimeout > 0)
        {
            Socket s = null;

            String lockKey = "[R]" + inetAddress.getHostAddress() + ":" + port;
            // only one connection attempt per endpoint at a time
            synchronized (lockMgr.acquireLock(lockKey))
            {
                NISocketConnectionThread connectionThread =
                    new NISocketConnectionThread(factory, this, inetAddress, port);
                connectionThread.start();

                try
                {
                    // The wait returns early on notify, or at timeout; a connection that finished
                    // before the wait starts is not waited for.
                    synchronized (connectionThread)
                    {
                        if (!connectionThread.isFinished())
                            connectionThread.wait(clientConnectionTimeout);
                    }

                    // if the connection did not complete in time, it must not be used
                    if (!connectionThread.isFinished())
                    {
                        // mark the connection as going to be abandoned so that it
                        // closes should the connection actually complete
                        connectionThread.abandon();
                        throw new SocketTimeoutException("connection took too long");
                    }

                    // rethrows any exception raised by the connection attempt
                    s = connectionThread.getSocket();
                }
                catch (InterruptedException e)
                {
                    throw new IOException("connection interrupted");
                }
                finally
                {
                    // The lock is released inside its own synchronized block, and before the
                    // method returns.
                    lockMgr.releaseLock(lockKey);
                }
            }

            return s;
        }
        else
        {
            return factory.createNewSocket(inetAddress, port);
        }
    }

    public Socket createNewSocket(InetAddress inetAddress, int remotePort, InetAddress localAddress,
        int localPort) throws IOException
    {
        if (clientConnectionTimeout > 0)
        {
            Socket s = null;

            // The key covers both the local and remote ends, so the same local port can't be raced
            // by two attempts at once.
            String lockKey = "[L]" + localAddress.getHostAddress() + ":" + localPort
                + "->[R]" + inetAddress.getHostAddress() + ":" + remotePort;
            // only one connection attempt per endpoint pair at a time
            synchronized (lockMgr.acquireLock(lockKey))
            {
                NISocketConnectionThread connectionThread =
                    new NISocketConnectionThread(factory, this, inetAddress, remotePort,
                    localAddress, localPort);
                connectionThread.start();

                try
                {
                    synchronized (connectionThread)
                    {
                        if (!connectionThread.isFinished())
                            connectionThread.wait(clientConnectionTimeout);
                    }

                    // if the connection did not complete in time, it must not be used
                    if (!connectionThread.isFinished())
                    {
                        // mark the connection as going to be abandoned so that it closes should
                        // the connection actually complete
                        connectionThread.abandon();
                        throw new SocketTimeoutException("connection took too long");
                    }

                    // rethrows any exception raised by the connection attempt
                    s = connectionThread.getSocket();
                }
                catch (InterruptedException e)
                {
                    throw new IOException("connection interrupted");
                }
                finally
                {
                    lockMgr.releaseLock(lockKey);
                }
            }

            return s;
        }
        else
        {
            return factory.createNewSocket(inetAddress, remotePort, localAddress, localPort);
        }
    }

    public ServerSocket createNewServerSocket(int portNumber) throws IOException
    {
        // With the default server timeout of 0, this path is skipped unless
        // setServerSocketConnectionTimeout was given a positive value.
        if (serverConnectionTimeout > 0)
        {
            ServerSocket s = null;

            String lockKey = "[L]Server:" + portNumber;
            // only one server socket creation per port at a time
            synchronized (lockMgr.acquireLock(lockKey))
            {
                NISocketConnectionThread connectionThread = new NISocketConnectionThread(factory,
                    this, portNumber);
                connectionThread.start();

                try
                {
                    synchronized (connectionThread)
                    {
                        connectionThread.wait(serverConnectionTimeout);
                    }

                    // if the server socket was not created in time, it must not be used
                    if (!connectionThread.isFinished())
                    {
                        // mark the connection as going to be abandoned so that it closes should
                        // the connection actually complete
                        connectionThread.abandon();
                        throw new SocketTimeoutException("connection took too long");
                    }

                    // rethrows any exception raised by the creation attempt
                    s = connectionThread.getServerSocket();
                }
                catch (InterruptedException e)
                {
                    throw new IOException("connection interrupted");
                }
                finally
                {
                    lockMgr.releaseLock(lockKey);
                }
            }

            return s;
        }
        else
        {
            return factory.createNewServerSocket(portNumber);
        }
    }

    public ServerSocket createNewServerSocket(int portNumber, InetAddress inetAddress) throws IOException
    {
        if (serverConnectionTimeout > 0)
        {
            ServerSocket s = null;

            String lockKey = "[L]" + inetAddress.getHostAddress() + ":" + portNumber;
            // only one server socket creation per address and port at a time
            synchronized (lockMgr.acquireLock(lockKey))
            {
                NISocketConnectionThread connectionThread = new NISocketConnectionThread(factory,
                    this, portNumber, inetAddress);
                connectionThread.start();

                try
                {
                    synchronized (connectionThread)
                    {
                        connectionThread.wait(serverConnectionTimeout);
                    }

                    // if the server socket was not created in time, it must not be used
                    if (!connectionThread.isFinished())
                    {
                        // mark the connection as going to be abandoned so that it closes should
                        // the connection actually complete
                        connectionThread.abandon();
                        throw new SocketTimeoutException("connection took too long");
                    }

                    // rethrows any exception raised by the creation attempt
                    s = connectionThread.getServerSocket();
                }
                catch (InterruptedException e)
                {
                    throw new IOException("connection interrupted");
                }
                finally
                {
                    lockMgr.releaseLock(lockKey);
                }
            }

            return s;
        }
        else
        {
            return factory.createNewServerSocket(portNumber, inetAddress);
        }
    }

    public long getSocketConnectionTimeout()
    {
        return clientConnectionTimeout;
    }

    /**
     * Only the client-side timeout is set here. The server-side one has its own setter.
     */
    public void setSocketConnectionTimeout(long timeout)
    {
        logger.debug_general("setting socket connection timeout to "+timeout);

        clientConnectionTimeout = timeout;
    }

    public long getServerSocketConnectionTimeout()
    {
        return serverConnectionTimeout;
    }

    public void setServerSocketConnectionTimeout(long timeout)
    {
        logger.debug_general("setting server socket connection timeout to "+timeout);

        serverConnectionTimeout = timeout;
    }
}
