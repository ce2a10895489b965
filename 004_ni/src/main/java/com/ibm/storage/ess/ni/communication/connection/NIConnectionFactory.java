/*
 * Hands out socket factories. Two lazily built shared instances each wrap a concrete factory in
 * NITimedConnectionFactory: one wraps the factory from NISSLConnectionFactory, the other wraps the
 * nested plain-socket factory. Callers get sockets only through the four abstract create methods,
 * so the wrapper sits between them and the actual socket construction.
 */
package com.ibm.storage.ess.ni.communication.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Source of the client and server sockets used by NI. The shared factories bound the time a
 * connect may take (see NITimedConnectionFactory): one gives SSL sockets, the other plain ones.
 */
public abstract class NIConnectionFactory
{
    /**
     * Null until the first call of its getter, then reused for the life of the class.
     */
    private static NIConnectionFactory connectionFactory = null;
    private static NIConnectionFactory basicConnectionFactory = null;

    /**
     * @return the factory for SSL sockets
     */
    public static synchronized NIConnectionFactory getConnectionFactory()
    {
        // Both getters are static synchronized, so concurrent first calls build only one wrapper
        // and every later call returns that same instance.
        if (connectionFactory == null)
            connectionFactory = new NITimedConnectionFactory(NISSLConnectionFactory.getSSLConnectionFactory());
        return connectionFactory;
    }

    /**
     * @return the factory for plain sockets
     */
    public static synchronized NIConnectionFactory getBasicConnectionFactory()
    {
        if (basicConnectionFactory == null)
            basicConnectionFactory = new NITimedConnectionFactory(new NIBasicConnectionFactory());
        return basicConnectionFactory;
    }

    public abstract Socket createNewSocket(InetAddress inetAddress, int remotePort) throws IOException;

    /**
     * The extra arguments bind the local end of the socket; in the plain factory a local port of 0
     * lets the system choose one.
     */
    public abstract Socket createNewSocket(InetAddress inetAddress, int remotePort, InetAddress localAddress,
        int localPort) throws IOException;

    public abstract ServerSocket createNewServerSocket(int port) throws IOException;

    public abstract ServerSocket createNewServerSocket(int port, InetAddress inetAddress) throws IOException;

    /**
     * Plain, unencrypted sockets.
     */
    private static class NIBasicConnectionFactory extends NIConnectionFactory
    {
        public Socket createNewSocket(InetAddress inetAddress, int remotePort) throws IOException
        {
            return new Socket(inetAddress, remotePort);
        }

        public Socket createNewSocket(InetAddress inetAddress, int remotePort, InetAddress localAddress,
            int localPort) throws IOException
        {
            return new Socket(inetAddress, remotePort, localAddress, localPort);
        }

        public ServerSocket createNewServerSocket(int port) throws IOException
        {
            return new ServerSocket(port);
        }

        public ServerSocket createNewServerSocket(int port, InetAddress inetAddress) throws IOException
        {
            // A backlog of 0 makes ServerSocket use its default queue length, and the socket
            // accepts connections only on the given local address.
            return new ServerSocket(port, 0, inetAddress);
        }
    }
}
