/*
 * Creates a client socket or a server socket on a separate thread through the wrapped connection
 * factory, so that a caller can wait on this object with a time limit. Each constructor sets the
 * mode from the endpoint details it is given. start runs run on a new thread, which stores either
 * the socket or the IOException, sets finished, and then notifies waiters unless the attempt was
 * abandoned. After waiting, the caller checks isFinished and calls abandon if it gives up;
 * otherwise it reads the outcome through getSocket or getServerSocket, which rethrow the stored
 * failure.
 */
package com.ibm.storage.ess.ni.communication.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NISocketConnectionThread implements Runnable
{
    private Thread executionThread;
    private NIConnectionFactory factory;
    private InetAddress remoteAddress;
    private int remotePort;
    private InetAddress localAddress;
    private int localPort;

    /**
     * Set from the caller's thread by abandon; run checks it after creation so that a socket
     * nobody will read is closed rather than left open.
     */
    private boolean abandoned = false;
    private boolean finished = false;
    private int mode;
    private Socket returnedSocket = null;
    private ServerSocket returnedServerSocket = null;
    private IOException exception = null;

    /**
     * Modes 1 and 2 make run call createNewSocket, without or with a local address and port; modes
     * 3 and 4 make it call createNewServerSocket, with a port only or with a port and address.
     */
    private static final int CLIENT_NO_LOCAL_INFO_MODE = 1;
    private static final int CLIENT_LOCAL_INFO_MODE = 2;
    private static final int SERVER_PORT_ONLY_MODE = 3;
    private static final int SERVER_PORT_ADDRESS_MODE = 4;

    // common initialisation shared by the public constructors
    private NISocketConnectionThread(NIConnectionFactory _factory, NITimedConnectionFactory timedFactory)
    {
        factory = _factory;
    }

    public NISocketConnectionThread(NIConnectionFactory _factory, NITimedConnectionFactory timedFactory,
        InetAddress _remoteAddress, int _remotePort)
    {
        this(_factory, timedFactory);
        remoteAddress = _remoteAddress;
        remotePort = _remotePort;
        mode = CLIENT_NO_LOCAL_INFO_MODE;
    }

    public NISocketConnectionThread(NIConnectionFactory _factory, NITimedConnectionFactory timedFactory,
        InetAddress _remoteAddress, int _remotePort, InetAddress _localAddress, int _localPort)
    {
        this(_factory, timedFactory);
        remoteAddress = _remoteAddress;
        remotePort = _remotePort;
        localAddress = _localAddress;
        localPort = _localPort;
        mode = CLIENT_LOCAL_INFO_MODE;
    }

    public NISocketConnectionThread(NIConnectionFactory _factory, NITimedConnectionFactory timedFactory, int portNumber)
    {
        this(_factory, timedFactory);
        localPort = portNumber;
        mode = SERVER_PORT_ONLY_MODE;
    }

    public NISocketConnectionThread(NIConnectionFactory _factory, NITimedConnectionFactory timedFactory,
        int portNumber, InetAddress inetAddress)
    {
        this(_factory, timedFactory);
        localPort = portNumber;
        localAddress = inetAddress;
        mode = SERVER_PORT_ADDRESS_MODE;
    }

    /**
     * The new thread's notifyAll at the end of run wakes a caller blocked in wait on this object,
     * so the caller's wait can end before its timeout.
     */
    public void start()
    {
        executionThread = new Thread(this);
        executionThread.start();
    }

    public void run()
    {
        finished = false;

        if (mode == CLIENT_NO_LOCAL_INFO_MODE ||
            mode == CLIENT_LOCAL_INFO_MODE)
        {
            try
            {
                if (mode == CLIENT_NO_LOCAL_INFO_MODE)
                {
                    returnedSocket = factory.createNewSocket(remoteAddress, remotePort);
                }
                else
                {
                    returnedSocket = factory.createNewSocket(remoteAddress, remotePort, localAddress, localPort);
                }

                // The caller gave up before the connection completed and has already thrown its
                // timeout, so this socket would never be used; closing it releases the connection.
                if (abandoned)
                {
                    returnedSocket.close();
                    returnedSocket = null;
                }
            }
            catch (IOException e)
            {
                // keep the failure so that the caller can rethrow it
                exception = e;
            }
        }
        else
        {
            try
            {
                if (mode == SERVER_PORT_ONLY_MODE)
                {
                    returnedServerSocket = factory.createNewServerSocket(localPort);
                }
                else
                {
                    returnedServerSocket = factory.createNewServerSocket(localPort, localAddress);
                }

                if (abandoned)
                {
                    returnedServerSocket.close();
                    returnedServerSocket = null;
                }
            }
            catch (IOException e)
            {
                // keep the failure so that the caller can rethrow it
                exception = e;
            }
        }

        // Set only after the socket or the exception has been stored, so a caller that sees true
        // reads the final outcome.
        finished = true;

        // An abandoned caller is no longer waiting, so no notification is sent.
        if (!abandoned)
        {
            // notify the waiting caller so that it doesn't have to wait for the full timeout
            synchronized(this)
            {
                notifyAll();
            }
        }
    }

    public void abandon()
    {
        abandoned = true;
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * @throws IOException This method will throw an exception if the socket connection threw an exception.
     */
    public Socket getSocket() throws IOException
    {
        // The stored failure is checked first; a failed creation leaves the socket null, so the
        // caller gets the IOException instead of a null socket.
        if (exception != null)
        {
            throw exception;
        }

        return returnedSocket;
    }

    /**
     * @throws IOException This method will throw an exception if the socket connection threw an exception.
     */
    public ServerSocket getServerSocket() throws IOException
    {
        if (exception != null)
        {
            throw exception;
        }

        return returnedServerSocket;
    }
}
