package com.ibm.storage.ess.ni.communication.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;

/**
 * Writing side of an NI socket. Each communication is written as one Java-serialized object and
 * flushed. After goZipped() the objects go through a deflate stream (the reading side switches
 * with {@link NIHandler#goZipped()}).
 */
public class NIInitiator
{
    private static final Logger logger = NILoggerFactory.getLogger(NIInitiator.class);

    private Socket socket;
    private String name;
    private NIClientConnectionToken token = null;
    private OutputStream socketOut;
    private ObjectOutputStream out;
    private boolean zipped = false;

    public NIInitiator(Socket socket, String name) throws IOException
    {
        this.socket = socket;
        this.name = name;
        socketOut = socket.getOutputStream();
        out = new ObjectOutputStream(new BufferedOutputStream(socketOut));
        // Flushed at once because the reading side's ObjectInputStream constructor blocks until it
        // has read this header.
        out.flush();
    }

    /**
     * @exception NIUnsupportedException if the communication cannot be serialized
     * @exception IOException if the socket failed
     */
    public synchronized void send(NICommunication communication) throws IOException, NIUnsupportedException
    {
        // The method is synchronized, so objects from several threads never interleave and
        // goZipped cannot switch streams in the middle of an object.
        try
        {
            // the reset goes before the object, so the reading side has consumed everything once
            // it has the object (the stream may switch to zipped after it)
            out.reset();
            out.writeObject(communication);
            out.flush();
        }
        catch (NotSerializableException e)
        {
            // NotSerializableException is an IOException, so it is caught here to tell it apart
            // from a socket failure; the flush sends what was already written.
            out.flush();
            throw new NIUnsupportedException(label() + "cannot send " + communication.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Compresses everything sent from now on.
     */
    public synchronized void goZipped()
    {
        // Calls after the first successful switch do nothing.
        if (!zipped)
        {
            try
            {
                // The plain stream is flushed first so nothing written before the switch ends up
                // inside the deflate stream.
                out.flush();
                // With syncFlush set to true, each flush also flushes the deflater, so every
                // object reaches the reader without waiting for more data.
                out = new ObjectOutputStream(new BufferedOutputStream(new DeflaterOutputStream(socketOut, true)));
                // Sends the new stream header through the deflater now, so the reader's new
                // ObjectInputStream does not wait for it.
                out.flush();
                zipped = true;
                logger.debug_general(label() + "now zipped");
            }
            catch (IOException e)
            {
                // the next send fails on the same socket and reports the problem
                logger.error(label() + "could not switch to zipped output: " + e.getMessage());
            }
        }
    }

    public void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            logger.debug_general(label() + "problem closing the socket: " + e.getMessage());
        }
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setToken(NIClientConnectionToken token)
    {
        this.token = token;
    }

    private String label()
    {
        return "<client #" + (token == null ? "?" : token.toString()) + "> " + name + ": ";
    }
}
