/*
 * Runs one daemon thread per socket that reads Java-serialized objects from the peer until it is
 * told to disconnect or the stream fails. Each read goes through the CLASSES filter, on the plain
 * stream at first and, once goZipped was called, on an inflating stream over the same buffered
 * socket input. Objects go by type: low-level ones to the monitor alone, other communications to
 * the monitor and then to the executor, anything else is reported as unsupported. Monitor and
 * executor are set from outside and may be null, in which case those calls are skipped. close()
 * and setDisconnecting() end the loop quietly, while any other I/O failure is reported as a
 * connection problem.
 */
package com.ibm.storage.ess.ni.communication.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.WriteAbortedException;
import java.net.Socket;
import java.util.zip.InflaterInputStream;

/**
 * Reading side of an NI socket: a thread that reads the communications the other side sends (see
 * {@link NIInitiator}). Low-level communications go to the monitor; every other communication is
 * announced to the monitor and then given to the executor.
 */
public class NIHandler extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIHandler.class);

    /**
     * The classes a peer's objects may hold: the NI classes and the Java platform's (with the time
     * zone a calendar carries). Any other class fails the read.
     */
    public static final ObjectInputFilter CLASSES = ObjectInputFilter.Config.createFilter("com.ibm.storage.ess.**;java.**;sun.util.calendar.ZoneInfo;!*");

    private Socket socket;
    private InputStream socketIn;
    private ObjectInputStream in = null;
    private NIClientConnectionToken token;
    private String handlerName;
    private NIHandlerMonitor monitor = null;
    private NICommunicationExecutor executor = null;
    /**
     * Volatile because other threads set it while the handler thread tests it between reads.
     */
    private volatile boolean disconnecting = false;
    /**
     * Set by goZipped on another thread, so it is volatile; only the handler thread acts on it.
     */
    private volatile boolean zipRequested = false;
    /**
     * Used only by the handler thread inside run, so it needs no volatile.
     */
    private boolean zipped = false;

    /**
     * The socket input is buffered once here, and the plain stream and the later inflating stream
     * both read from this one buffer.
     */
    public NIHandler(Socket socket, NIClientConnectionToken token, String handlerName) throws IOException
    {
        super(handlerName);
        this.socket = socket;
        this.token = token;
        this.handlerName = handlerName;
        socketIn = new BufferedInputStream(socket.getInputStream());
        // As a daemon this thread does not keep the JVM alive on its own.
        setDaemon(true);
    }

    public void run()
    {
        try
        {
            in = new ObjectInputStream(socketIn);
            // A rejected class throws InvalidClassException, which is an IOException, so it ends
            // the loop as a connection problem rather than going to unsupported().
            in.setObjectInputFilter(CLASSES);
            // The flag is tested only between objects, so a read that is already blocked returns
            // only when data arrives or the socket is closed.
            while (!disconnecting)
            {
                if (zipRequested && !zipped)
                {
                    // bytes already buffered belong to the zipped stream, so it reads from the same buffer
                    in = new ObjectInputStream(new InflaterInputStream(socketIn));
                    // The filter belongs to one stream, so the new stream needs it set again.
                    in.setObjectInputFilter(CLASSES);
                    zipped = true;
                }
                Object object;
                try
                {
                    object = in.readObject();
                }
                catch (ClassNotFoundException e)
                {
                    logger.warning(label() + "received an object of an unknown class: " + e.getMessage());
                    unsupported();
                    continue;
                }
                catch (WriteAbortedException e)
                {
                    // WriteAbortedException is an IOException; catching it here keeps it from
                    // reaching the outer catch, which would end the thread.
                    logger.warning(label() + "the sender could not write an object: " + e.getMessage());
                    unsupported();
                    continue;
                }
                try
                {
                    dispatch(object);
                }
                catch (RuntimeException e)
                {
                    // A runtime failure while dispatching is logged and the loop goes on, so one
                    // bad communication does not stop reading.
                    logger.error(label() + "failed to process " + object.getClass().getName() + ": " + e);
                    logger.throwable(e);
                }
            }
        }
        catch (IOException e)
        {
            // When a disconnect was asked for, the I/O error is the expected result of the close
            // and is not reported.
            if (!disconnecting)
            {
                logger.debug_general(label() + "connection problem: " + e);
                if (monitor != null)
                    monitor.handleConnectionProblem(this);
            }
        }
        logger.debug_general(label() + "stopped");
    }

    private void dispatch(Object object)
    {
        if (object instanceof NILowLevelCommunication)
        {
            if (monitor != null)
                monitor.handleLowLevelCommunication((NILowLevelCommunication) object, this);
        }
        else if (object instanceof NICommunication)
        {
            NICommunication communication = (NICommunication) object;
            // The monitor hears of the communication before the executor gets it.
            if (monitor != null)
                monitor.communicationReceived(communication, this);
            // The field is read once, so the null check and the call use the same executor.
            NICommunicationExecutor current = executor;
            if (current != null)
                current.execute(communication);
            else
                logger.warning(label() + "no executor for " + communication.getClass().getName());
        }
        else
            unsupported();
    }

    private void unsupported()
    {
        if (monitor != null)
            monitor.handleUnsupportedCommunication(this);
    }

    /**
     * Reads compressed data from the next communication on.
     */
    public void goZipped()
    {
        zipRequested = true;
    }

    /**
     * The socket is expected to close: the handler stops and does not report the close as a
     * problem.
     */
    public void setDisconnecting()
    {
        disconnecting = true;
    }

    /**
     * The flag is set before the socket closes, so the read that fails on the closed socket is not
     * reported as a problem.
     */
    public void close()
    {
        disconnecting = true;
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            logger.debug_general(label() + "problem closing the socket: " + e.getMessage());
        }
    }

    public void setExecutor(NICommunicationExecutor executor)
    {
        this.executor = executor;
    }

    public void setMonitor(NIHandlerMonitor monitor)
    {
        this.monitor = monitor;
    }

    public void setToken(NIClientConnectionToken token)
    {
        this.token = token;
    }

    public void setHandlerName(String handlerName)
    {
        this.handlerName = handlerName;
        // Renames the thread as well, so the thread name matches the log label.
        setName(handlerName);
    }

    private String label()
    {
        // The token may be null, in which case "?" takes its place.
        return "<client #" + (token == null ? "?" : token.toString()) + "> " + handlerName + ": ";
    }
}
