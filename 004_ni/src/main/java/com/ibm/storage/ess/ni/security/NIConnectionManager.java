/*
 * Carries recovery tool packets over a loopback TCP connection on a fixed port, acting either as
 * the listening server or as the connecting client. The server side calls createServerSocket once
 * and then listenForConnection for each client, while the client side calls createClientSocket.
 * Both sides then exchange an int packet count and serialized packet objects through the shared
 * input and output fields. Read and write failures are logged and turned into -1, null or no
 * effect rather than thrown. closeConnection ends one client exchange, and the server socket stays
 * open until closeServerConnection.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIRecoveryToolPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NIConnectionManager
{
    private static final Logger logger = NILoggerFactory.getLogger(NIConnectionManager.class);

    /**
     * Both sides use this one port, so server and client agree on it without configuration;
     * getPortNumber returns the same value.
     */
    public static final int portNumber = 1723;

    /**
     * Set only by createServerSocket and kept across client connections; only
     * closeServerConnection closes it.
     */
    private ServerSocket serverConnection = null;
    /**
     * The current client connection, replaced on each accept or client connect; the two streams
     * below wrap its input and output.
     */
    private Socket socketConnection = null;
    private ObjectInputStream input = null;
    private ObjectOutputStream output = null;

    public boolean createServerSocket()
    {
        boolean retval = true;

        try
        {
            // getByName(null) gives the loopback address, so only local processes can connect; the
            // 5 is the backlog of pending connections that may queue before accept.
            serverConnection = new ServerSocket(portNumber, 5, InetAddress.getByName(null));
        }
        catch (IOException e)
        {
        	logger.throwable(e);
            retval = false;
            closeConnection();
        }

        return retval;
    }

    public boolean createClientSocket()
    {
        boolean retval = true;

        try
        {
            // Loopback again, so this reaches only a server opened by createServerSocket on the
            // same host.
            socketConnection = new Socket(InetAddress.getByName(null), portNumber);

            //Set up the output streams to talk to the recovery tool over the socket connection
            output = new ObjectOutputStream(socketConnection.getOutputStream());
            // The output stream is built before the input stream. The ObjectInputStream
            // constructor blocks until it reads the header that the peer's ObjectOutputStream
            // constructor writes, and listenForConnection builds its streams in the opposite
            // order. Each side's header is therefore sent before the other side waits for it. If
            // both sides built input first, both would block.
            input = createPacketInputStream(socketConnection.getInputStream());
        }
        catch (IOException e)
        {
        	logger.throwable(e);
            retval = false;
            closeConnection();
        }

        return retval;
    }

    public static int getPortNumber()
    {
        return portNumber;
    }

    /**
     * Wraps the socket input so that deserialization accepts only a fixed set of classes.
     * resolveClass first strips array levels, so String[][] is checked as String. It then accepts
     * primitives, classes that NIRecoveryToolPacket can be assigned to (the packet class and its
     * superclasses and interfaces) and names starting with java.lang. Anything else raises
     * InvalidClassException, which readPacket catches as an IOException and turns into null.
     */
    private static ObjectInputStream createPacketInputStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                Class cls = super.resolveClass(desc);
                Class type = cls;
                while (type.isArray())
                {
                    type = type.getComponentType();
                }
                if (type.isPrimitive() || type.isAssignableFrom(NIRecoveryToolPacket.class)
                        || type.getName().startsWith("java.lang."))
                {
                    return cls;
                }
                throw new InvalidClassException(desc.getName(), "Unexpected class in recovery tool packet stream");
            }
        };
    }

    /**
     * Blocks in accept until a client connects, and requires createServerSocket to have succeeded.
     * When another thread closes the server socket, accept throws and this returns false, which is
     * how shutdown frees the listener from its wait.
     */
    public boolean listenForConnection()
    {
        boolean retval = true;

        try
        {
            //Accept a connection from the recovery tool
            socketConnection = serverConnection.accept();

            //Set up the readers to talk to the recovery tool over the socket connection
            input = createPacketInputStream(socketConnection.getInputStream());
            // Created after the input stream, the mirror of createClientSocket's order, so the
            // client's header is read while the client already waits for this one.
            output = new ObjectOutputStream(socketConnection.getOutputStream());
        }
        catch(IOException e)
        {
        	logger.throwable(e);
            retval = false;
            closeConnection();
        }

        return retval;
    }

    /**
     * Returns null instead of throwing when the stream fails, ends, or holds a rejected or unknown
     * class; callers treat null as a failed read.
     */
    public NIRecoveryToolPacket readPacket()
    {
        NIRecoveryToolPacket retval = null;

        try
        {
            retval = (NIRecoveryToolPacket)input.readObject();
        }
        catch(IOException e)
        {
        	logger.throwable(e);
        }
        catch(ClassNotFoundException e)
        {
        	logger.throwable(e);
        }

        return retval;
    }

    /**
     * Errors are logged and dropped, so the caller gets no sign that a packet was not sent.
     */
    public void writePacket(NIRecoveryToolPacket packet)
    {
        try
        {
            output.writeObject(packet);
        }
        catch(IOException e)
        {
        	logger.throwable(e);
        }
    }
    public void writeNumberOfPacketsToExpect(int num)
    {
    	try
    	{
    		// The count goes out as a raw int ahead of the packet objects, and
    		// readNumberOfPacketsToExpect reads it back the same way, so it must be written before
    		// any writePacket call.
    		output.writeInt(num);
    	}
    	catch(IOException e)
    	{
    		logger.throwable(e);
    	}
    }
    public int readNumberOfPacketsToExpect()
    {
    	// -1 marks a failed read; the listener checks for exactly this value.
    	int retval = -1;
    	try
    	{
    		retval = input.readInt();
    	}
    	catch(IOException e)
    	{
    		logger.throwable(e);
    	}
    	return retval;
    }
    /**
     * Closes the streams before the socket and swallows any IOException, so a half-open connection
     * can still be torn down; the server socket stays open for the next listenForConnection.
     */
    public void closeConnection()
    {
        try
        {
            if(input != null)
            {
                input.close();
            }

            if(output != null)
            {
                output.close();
            }

            if(socketConnection != null)
            {
                socketConnection.close();
            }
        }
        catch(IOException e){ }
    }

    /**
     * Closing the server socket makes a blocked accept in listenForConnection fail, which lets a
     * listening thread stop.
     */
    public void closeServerConnection()
    {
        try
        {
            if(serverConnection != null)
            {
                serverConnection.close();
            }
        }
        catch(IOException e){ }
    }
}
