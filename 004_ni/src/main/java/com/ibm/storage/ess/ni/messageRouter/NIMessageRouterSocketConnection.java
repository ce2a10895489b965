/*
 * Keeps one outbound object-stream connection to a remote server and opens it lazily on first use.
 * writeMessage and connect go through getOutputStream under socketLock. getOutputStream calls
 * getEssServerSocket, which checks the primary or secondary local address and then calls
 * createEssServerSocket. That method leases a local port from NILocalPortManager, opens a plain or
 * SSL socket through a timed factory, retries some failures, and negotiates a code version with
 * the peer except on certain ports. close tears down the stream and socket and hands the local
 * port back, so the next write reconnects from scratch.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;
import com.ibm.storage.ess.ni.messageRouter.securityTable.NISecurityTable;
import com.ibm.storage.ess.ni.messageRouter.securityTable.NISecurityTableNodeEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

/**
 * Class to hold information from ESS Type to ESS Address:Port.
 */

public class NIMessageRouterSocketConnection extends NIMessageRouterConnection {
    /**
     * Remote address and port are fixed by the constructor and used for every reconnect.
     */
    private InetAddress essServerIP;
    private int essServerPort;
    /**
     * Port leased from NILocalPortManager for the current socket; 0 means none is held, and both
     * freeLocalPort and discardLocalPort reset it to 0.
     */
    private int localPort;
    /**
     * Null until getEssServerSocket creates it and again after close; it is only assigned through
     * setEssServerSocket, which holds stateLock.
     */
    private Socket essServerSocket;
    /**
     * Created by negotiateVersion or lazily by getOutputStream, and cleared by close so a new
     * socket always gets its own stream.
     */
    private ObjectOutputStream oos = null;
    /**
     * Built during version negotiation to read the peer's reply; getInputStream builds a separate
     * stream each call instead of returning this one.
     */
    private ObjectInputStream ois = null;
    /**
     * Result of the latest getEssServerSocket call, exposed by getLastStatus; writeMessage and
     * close use local variables of the same name, not this field.
     */
    private NIMessageRouterReturnStatus status = null;
    // Ensure only one thread can establish a socket at a time.
    private Object socketLock = new Object();
    // Ensure only one thread can update the state of the connection.
    private Object stateLock = new Object();
    private static final Logger logger = NILoggerFactory
            .getLogger(NIMessageRouterSocketConnection.class);
    public static final int POLL_INTERVAL = 250;
    /**
     * One shared table for all instances, used only by changeConnectionStatus.
     */
    private static NISecurityTable securityTable = NISecurityTable
            .getSecurityTable();
    /**
     * Written by connect(boolean) while socketLock is held; volatile so other threads read the
     * latest value.
     */
    private volatile boolean isHeartbeat = false;
    /**
     * Set by negotiateVersion; a base NICodeVersion(0L, null) when the peer gives no usable
     * version, and left null when negotiation is skipped for the port.
     */
    private NICodeVersion agreedVersion = null;

    /**
     * Passes a null socket, so the connection is opened on first use.
     */
    public NIMessageRouterSocketConnection(String storageClusterName,
            InetAddress essServerIP, int essServerPort, boolean isPrimary) {
        this(storageClusterName, essServerIP, essServerPort, isPrimary, null);
    }

    public NIMessageRouterSocketConnection(String storageClusterName,
            InetAddress essServerIP, int essServerPort, boolean isPrimary, Socket socket) {
        super(storageClusterName, isPrimary);
        setEssServerIP(essServerIP);
        setEssServerPort(essServerPort);
        // A non-null socket is adopted as already connected, which also clears the connecting flag
        // inside setEssServerSocket.
        setEssServerSocket(socket);
        
        // mark the local port as free (0) at start / restart
        freeLocalPort();
    }

    /**
     * Holds socketLock across connect, write and node-status update, so concurrent writers cannot
     * interleave objects on the stream or open the socket twice. Failures are turned into status
     * codes rather than thrown, and a successful write returns the initial status 9. The socket is
     * not closed on failure here.
     */
    public NIMessageRouterReturnStatus writeMessage(NIMessage message) {
        NIMessageRouterReturnStatus status = new NIMessageRouterReturnStatus(
                9);

        try {
            synchronized (socketLock) {
                // Get the output stream each and every time;
                // this connects the socket if needed.
                getOutputStream();
                writeObject(message);
                // The destination server name keys the routing table; the looked-up entry and this
                // socket are passed to updateNodeStatus after each successful write.
                String destinationServer = message.getMessageHeader()
                        .getDestinationAddress().getEssServerName();
                NIRoutingTableEntry routingTableEntry = NIRoutingTable
                        .getRoutingTable().get(destinationServer);
                NIMessageRouterBroadcastThread.updateNodeStatus(
                        routingTableEntry, essServerSocket);
            }
        } catch (SocketTimeoutException e) {
            logger
                    .warning("socket timeout when sending message: "
                            + message + " cid: " + message.getCommandID());
            status = new NIMessageRouterReturnStatus(
                    -23);
        } catch (SocketException e) {
            logger
                    .warning("socket exception when sending message: "
                            + message + " cid: " + message.getCommandID());
            status = new NIMessageRouterReturnStatus(
                    -14);
        } catch (NotSerializableException notSerializableException) {
            status = new NIMessageRouterReturnStatus(
                    -8);
        } catch (InvalidClassException invalidClassException) {
            status = new NIMessageRouterReturnStatus(
                    -8);
        } catch (IOException e) {
            // NotSerializableException, InvalidClassException and SocketTimeoutException are all
            // IOException subclasses. That is why they are caught above, before this general case,
            // which maps what remains to -9.
            status = new NIMessageRouterReturnStatus(
                    -9);
        } catch (NIMessageRouterException e) {
            // Carries the code chosen in getOutputStream: -6 when no socket could be made, -15
            // when the stream could not be created.
            status = new NIMessageRouterReturnStatus(e.getMRErrorValue());
        }

        return status;
    }

    /**
     * Closes the stream and the socket in separate try blocks, so a failed stream close still
     * closes the socket. A stream failure yields -10 and a socket failure yields -9; the later one
     * wins if both fail. The local port is then returned with freeLocalPort, not discarded.
     */
    public NIMessageRouterReturnStatus close() {
        NIMessageRouterReturnStatus status = new NIMessageRouterReturnStatus(
                9);
        logger.debug_general("Closing socket " + getName());
        try {
            if (oos != null) {
                oos.close();
                logger.debug_general("OStream closed "+getName());
            }
        } catch (Exception e) {
            logger.throwable(e);
            status = new NIMessageRouterReturnStatus(
                    -10);
        } finally {
            // Cleared in finally so that, even after a failed close, getOutputStream builds a
            // fresh stream for the next socket.
            oos = null;
        }

        try {
            if (essServerSocket != null) {
                essServerSocket.close();
                logger.debug_general("Sock closed "+getName());
                // Logging a newly made Throwable records the stack trace of whoever called close.
                logger.throwable(new Throwable());
            }
        } catch (Exception e) {

            logger.throwable(e);
            status = new NIMessageRouterReturnStatus(
                    -9);
        }
        // With the socket null, the next getEssServerSocket opens a new connection; the connecting
        // flag is left alone because the value is null.
        setEssServerSocket(null);

        // free local port
        freeLocalPort();

        return status;
    }

    /**
     * Null until getEssServerSocket has run once.
     */
    protected NIMessageRouterReturnStatus getLastStatus() {
        return status;
    }

    private void setEssServerIP(InetAddress essServerIP) {
        this.essServerIP = essServerIP;
    }

    protected InetAddress getEssServerIP() {
        return essServerIP;
    }

    private void setEssServerPort(int essServerPort) {
        this.essServerPort = essServerPort;
    }

    protected int getEssServerPort() {
        return essServerPort;
    }

    /**
     * Returns the current socket without trying to create one, unlike getEssServerSocket.
     */
    public Socket getPrimarySocket() {
        return essServerSocket;
    }

    /**
     * Opens a socket only when none exists, under socketLock so two callers cannot both connect.
     * If a socket already exists, no attempt is made and the initial -6 is what gets recorded as
     * the last status.
     */
    public Socket getEssServerSocket() {
        NIMessageRouterReturnStatus status = new NIMessageRouterReturnStatus(
                -6);

        synchronized (socketLock) {
            InetAddress localIP = null;

            if (essServerSocket == null) {
                // The local bind address is the node's primary or secondary address, chosen by the
                // connection type; a check result other than 9 skips the connect attempt and
                // becomes the recorded status.
                if (isUsingPrimaryConnection()) {
                    localIP = NIMessageRouterMetaData.getPrimaryInetAddress();
                    status = checkForInvalidLocalIP(localIP, true);
                    if (status.getStatus() == 9) {
                        status = createEssServerSocket(getEssServerIP(),
                                getEssServerPort(), localIP);
                    }
                } else {
                    localIP = NIMessageRouterMetaData.getSecondaryInetAddress();
                    status = checkForInvalidLocalIP(localIP, false);
                    if (status.getStatus() == 9) {
                        status = createEssServerSocket(getEssServerIP(),
                                getEssServerPort(), localIP);
                    }
                }
            }
        }
        setLastStatus(status);

        // Read after the lock is released and may be null when creation failed; getOutputStream
        // tests for that.
        return essServerSocket;
    }

    private NIMessageRouterReturnStatus checkForInvalidLocalIP(
            InetAddress staticIP, boolean isServer1) {
        InetAddress localIP = null;

        // The check is skipped when the debug file property is set.
        if (System.getProperty("essni.debug.file") == null) {
            if (staticIP.isLoopbackAddress()
                    || (localIP != null && !localIP.equals(staticIP))) {
                if (localIP == null || localIP.isLoopbackAddress()) {
                    logger
                            .error("Local address is loop back address. "
                                    + localIP);
                    return new NIMessageRouterReturnStatus(
                            -20);
                } else {
                    String serverName = NIMessageRouterMetaData
                            .getEssServerName();
                    NIRoutingTableEntry entry = NIRoutingTable
                            .getRoutingTable().get(serverName);
                    if (entry != null) {
                        if (isServer1) {
                            entry.setPrimaryIP(localIP);
                            NIMessageRouterMetaData
                                    .setPrimaryInetAddress(localIP);
                        } else {
                            entry.setSecondaryIP(localIP);
                            NIMessageRouterMetaData
                                    .setSecondaryInetAddress(localIP);
                        }
                    }
                }
            }
        }

        return new NIMessageRouterReturnStatus(9);
    }

    /**
     * Guarded by stateLock; only a non-null socket clears the connecting flag, so clearing the
     * socket leaves that flag as it was.
     */
    private void setEssServerSocket(Socket essServerSocket) {
        synchronized (stateLock) {
            this.essServerSocket = essServerSocket;
            if (essServerSocket != null) {
                setConnecting(false);
            }
        }
    }

    /**
     * Loops until it connects or gives up. Each pass leases a local port, opens a socket from
     * localIP:localPort to ip:port, and on success turns on keep-alive, negotiates the version and
     * stores the socket. Only bind failures and some socket exceptions go round again; every other
     * outcome breaks out with a status, 9 on success.
     */
    private NIMessageRouterReturnStatus createEssServerSocket(InetAddress ip,
            int port, InetAddress localIP) {
        NIMessageRouterReturnStatus status = new NIMessageRouterReturnStatus(
                9);
        Socket newSock = null;
        // One counter serves both retry paths. After one bind failure it is 1, so a following
        // SocketException makes it 2, and the one-retry limit for that case stops the loop.
        int tryCount = 0;

        while (true) {

            newSock = null;

            // Allocate a local port if none is held.
            localPort = getLocalPort();

            // check if allocated localport is proper or 0
            if (localPort == 0) {
                // A 0 from the port manager means no port could be leased; the loop ends with -11
                // without trying to connect.
                logger.warning("Unable to find local port from interface: "
                        + localIP + " To IP: " + ip);
                logger
                        .throwable(new NIMessageRouterException(
                                -11,
                                "Trying to connect to IP "
                                        + getEssServerIP()));
                status = new NIMessageRouterReturnStatus(
                        -11);
                break;
            }

            try {
                // The metadata flag picks the SSL or the plain timed factory; both bind the new
                // socket to the same local address and port.
                if (NIMessageRouterMetaData.areSSLConnectionsActive()) {
                    newSock = NIMessageRouterMetaData
                            .getTimedSSLSocketConnectionFactory()
                            .createNewSocket(ip, port, localIP, localPort);
                } else {
                    newSock = NIMessageRouterMetaData
                            .getTimedBasicSocketConnectionFactory()
                            .createNewSocket(ip, port, localIP, localPort);
                }

            } catch (BindException e) {
                // Bind exception occurred; free localport & dont try to reuse
                // this port
                discardLocalPort();

                // With the limit of 35, bind failures 1 to 35 retry on a new port and the 36th
                // ends the loop with -11, so this path tries at most 36 connects.
                ++tryCount;
                if (tryCount <= 35) {
                    // retry with another local port until too many attempts
                    continue;
                } else {
                    logger.throwable(e);
                    logger
                            .throwable(new NIMessageRouterException(
                                    -11,
                                    "Too many retries.  Trying to connect to IP "
                                            + getEssServerIP()));
                    status = new NIMessageRouterReturnStatus(
                            -11);
                    break;
                }
            } catch (ConnectException e) {
                // Socket unable to be created; do not reattempt
                logger
                        .error("Unable to connect from interface: "
                                + getConnectionInfo(localIP, localPort, ip,
                                        port) + " msg = " + e.getMessage());
                logger.throwable(e);
                status = new NIMessageRouterReturnStatus(
                        -6);
                break;
            } catch (NoRouteToHostException e) {
                logger.error("No route to host from interface: "
                        + getConnectionInfo(localIP, localPort, ip, port));
                logger.throwable(e);
                status = new NIMessageRouterReturnStatus(
                        -6);
                break;
            } catch (PortUnreachableException e) {
                logger
                        .error("Port unreachable from interface: "
                                + getConnectionInfo(localIP, localPort, ip,
                                        port));
                logger.throwable(e);
                status = new NIMessageRouterReturnStatus(
                        -6);
                break;
            } catch (SocketException e) {
                // ConnectException, NoRouteToHostException and PortUnreachableException extend
                // SocketException and are caught above with -6. Only other socket exceptions reach
                // here.
                logger.error("Socket Exception. "
                        + getConnectionInfo(localIP, localPort, ip, port)
                        + " msg = " + e.getMessage());
                // The port is discarded rather than freed, so it is not leased again. The first
                // such failure retries unless its message contains "Operation timed out";
                // otherwise the loop ends with -18.
                discardLocalPort();
                ++tryCount;
                // Retry once, unless the operation timed out.
                if ((e.getMessage().indexOf("Operation timed out") < 0)
                        && (tryCount <= 1)) {
                    continue;
                } else {
                    logger
                            .error("Unable to create connection from interface: "
                                    + getConnectionInfo(localIP, localPort, ip,
                                            port));
                    logger.throwable(e);
                    status = new NIMessageRouterReturnStatus(
                            -18);
                    break;
                }
            } catch (SSLHandshakeException e) {
                logger.error("SSL failed when establishing connection from interface: "
                        + getConnectionInfo(localIP, localPort, ip, port)
                        + " msg = " + e.getMessage());
                logger.throwable(e);
                status = new NIMessageRouterReturnStatus(
                        -13);
                break;
            } catch (SocketTimeoutException e) {
                logger.error("SocketTimeoutException occured - "
                        + e.getMessage()
                        + ". Unable to create connection from interface: "
                        + getConnectionInfo(localIP, localPort, ip, port));
                logger.throwable(e);
                status = new NIMessageRouterReturnStatus(
                        -18);
                break;
            } catch (IOException e) {
                logger.error("I/O error in establishing connection from interface: "
                        + getConnectionInfo(localIP, localPort, ip, port)
                        + " msg = " + e.getMessage());
                status = new NIMessageRouterReturnStatus(
                        -6);
                break;
            }

            try {
                newSock.setKeepAlive(true);
                // No version negotiation on these ports.
                if ((port == 1794)
                      || ((System.getProperty("essni.debug.file") != null)
                          && ((port == 2794) || (port == 2894)))) {
                    // On these ports the socket is stored without negotiation, so oos stays null
                    // until getOutputStream wraps the raw socket stream, and agreedVersion stays
                    // unset.
                    setEssServerSocket(newSock);
                    break;
                }
                // Negotiation attaches oos and ois to newSock before the socket is stored, so a
                // failure here leaves essServerSocket null.
                negotiateVersion(newSock);
                setEssServerSocket(newSock);
            } catch (IOException e) {
                logger.error("I/O error in establishing connection from interface: "
                        + getConnectionInfo(localIP, localPort, ip, port)
                        + " msg = " + e.getMessage());
                logger.throwable(e);
                // close drops the stream that negotiation attached to newSock and frees the local
                // port. Because newSock was never stored, it is closed directly below.
                close();
                status = new NIMessageRouterReturnStatus(
                        -6);
                try {
                    logger.warning("I/O Exception. Closing socket");
                    close();
                    if (newSock != null) {
                        newSock.close();
                    }
                } catch (Exception del) {
                    logger.warning("Problems closing socket: "
                            + del.getMessage());
                }
            }
            // Reached after success or after the negotiation failure above; only the two retry
            // paths go round the loop again.
            break;
        }

        return status;
    }

    /**
     * Builds the log fragment "<localIP> localport: <n> To IP: <ip> port: <p>" used by every
     * connection error message.
     */
    private String getConnectionInfo(InetAddress localIP, int localPort,
            InetAddress ip, int port) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(localIP);
        buffer.append(" localport: ");
        buffer.append(localPort);
        buffer.append(" To IP: ");
        buffer.append(ip);
        buffer.append(" port: ");
        buffer.append(port);

        return buffer.toString();
    }

    /**
     * Not synchronized itself; writeMessage and connect call it while holding socketLock. It
     * throws -6 when no socket can be had and -15 when the stream cannot be built.
     */
    public ObjectOutputStream getOutputStream() throws NIMessageRouterException {
        getEssServerSocket();
        if (essServerSocket == null)
            throw new NIMessageRouterException(
                    -6,
                    "Trying to connect to IP " + getEssServerIP());
        try {
            if (oos == null) {
                // ObjectOutputStream writes a stream header when constructed, so a stream already
                // made by negotiateVersion is reused instead of sending a second header.
                oos = new ObjectOutputStream(essServerSocket.getOutputStream());
            }
        } catch (IOException e) {
            logger.throwable(e);
            throw new NIMessageRouterException(
                    -15,
                    " " + e.getMessage() + " "
                            + "Unable to create output stream to IP "
                            + getEssServerIP());
        }
        return oos;
    }

    /**
     * Reports the port through the manager's discardLocalPort, unlike freeLocalPort. Both zero the
     * field so the next getLocalPort leases a new port.
     */
    private void discardLocalPort() {
      if (localPort != 0) {
        NILocalPortManager.getPortManager().discardLocalPort(localPort);
      }
      
      // assign localport to 0 (free)
      localPort = 0;
    }
    
    private void freeLocalPort() {
      if (localPort != 0) {
         NILocalPortManager.getPortManager().freeLocalPort(localPort);
      }
      
      // assign localport to 0 (free)
      localPort = 0;
    }
    
    /**
     * Leases a port only when none is held; a result of 0 is treated by createEssServerSocket as
     * no port available.
     */
    public int getLocalPort() {
      if (localPort == 0) {
         localPort = NILocalPortManager.getPortManager().getLocalPort();
      }
      return localPort;
    }

    private void setLastStatus(NIMessageRouterReturnStatus status) {
        this.status = status;
    }

    /**
     * Each call builds a new ObjectInputStream, whose constructor reads the stream header from the
     * socket and so waits for it. Returns null when there is no socket or when that fails.
     */
    public ObjectInputStream getInputStream() {
        ObjectInputStream tempOIS = null;
        if (essServerSocket != null) {
            try {
                tempOIS = new ObjectInputStream(essServerSocket
                        .getInputStream());
            } catch (IOException e) {
                logger.error("Unable to create input stream " + getKey()
                        + " IP " + essServerIP);
            }
        }
        return tempOIS;
    }

    public void connect() {
        connect(false);
    }

    /**
     * Failures are swallowed, so callers learn the outcome from getPrimarySocket or getLastStatus.
     */
    public void connect(boolean isHeartbeat) {
        try {
            synchronized (socketLock) {
                this.isHeartbeat = isHeartbeat;
                getOutputStream();
            }
        } catch (NIMessageRouterException e) {
            // Connection failures are ignored here.
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Connection Table Entry = ");
        buffer.append("\n");
        buffer.append("  ESS Server Name = ");
        buffer.append(getKey());
        buffer.append("\n");
        buffer.append("  ESS IP = ");
        buffer.append(essServerIP);
        buffer.append("\n");
        buffer.append("  ESS Server Port = ");
        buffer.append(essServerPort);
        buffer.append("\n");

        return buffer.toString();
    }

    /**
     * Negotiate version of code
     * 
     * @param socket
     * @throws IOException
     */
    private void negotiateVersion(Socket socket) throws IOException {
        // Our version is sent as a type 15 message and the reply is read back on the same socket.
        NICodeVersion myCodeVersion = NIMessageRouterMetaData.getCodeVersion();
        NIMessage msgSend = NIMessageRouterMessageTypes.createMessage(
                15,
                myCodeVersion);

        logger.debug_general("Start version for " + getName() + " pubKey isNull? = " + (myCodeVersion.getKey() == null));
        // A 5-second read timeout bounds the wait for the peer's reply; each normal return resets
        // it to 0, meaning no timeout, for later reads.
        socket.setSoTimeout(5000);

        // Because we need to read code version first, the input stream needs to
        // be created HERE.
        long st = 0;
        // The output stream is built and flushed before the input stream because
        // ObjectInputStream's constructor blocks reading the peer's header; if both ends built the
        // input side first, they would wait on each other.
        BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream(), socket.getSendBufferSize());
        oos = new ObjectOutputStream(bos);
        oos.flush();
        // Start time used only to log how long a timed-out read took.
        st = System.currentTimeMillis();
        BufferedInputStream bis = new BufferedInputStream(socket.getInputStream(), socket.getReceiveBufferSize());
        ois = new ObjectInputStream(bis);
        NIMessage msgRec;
        
        logger.debug_general("Sending version " + myCodeVersion + " " + getName());
        writeObject(msgSend);
        try {
            // A timeout here is not fatal: the connection is kept and falls back to the base
            // version.
            msgRec = (NIMessage) ois.readUnshared();
        } catch (ClassNotFoundException e) {
            logger.error("Invalid object " + getName());
            logger.throwable(e);
            throw new IOException();
        } catch (SocketTimeoutException e) {
            // No reply from the remote node; fall back to the base version.
            agreedVersion = new NICodeVersion(0L, null);
            logger.warning("Timed out in receive version " + msgSend + ", took " + (System.currentTimeMillis() - st)
                    + " " + getName());
            logger.throwable(e);
            socket.setSoTimeout(0);
            return;
        }

        // A reply that carries an NICodeVersion is negotiated against ours, and the received
        // message itself is written back as the acknowledgement.
        if (msgRec != null && msgRec.getMessage() instanceof NICodeVersion) {
            agreedVersion = myCodeVersion.negotiate((NICodeVersion) msgRec.getMessage());
            logger.debug_general("Sending ack " + getName());
            writeObject(msgRec);
            
            // Send this node's descriptor info when the peer supports it.
            if (NIAgentProperties.is2107() && agreedVersion.supports(4L)){
                // The node descriptor goes out as the bytes of the broadcast message's string
                // form, in another type 15 message.
                NIBroadcastMessage broadcastMessage = new NIBroadcastMessage(
                        NIMessageRouterMetaData.getPrimaryInetAddress(),
                        NIMessageRouterMetaData.getSecondaryInetAddress(),
                        NIMessageRouterMetaData.getEssServerPort(),
                        NIMessageRouterMetaData.getEssServerName(), 
                        NIMessageRouterMetaData.getGroupDomainID(),
                        NIMessageRouterMetaData.getStoragePlexName(),
                        NIMessageRouterMetaData.getEssBackupServerPort());
                logger.debug_general("Send node info " + broadcastMessage + " on " + getName());
                writeObject(NIMessageRouterMessageTypes.createMessage(15,
                        broadcastMessage.toString().getBytes()));
            }
            socket.setSoTimeout(0);
            logger.debug_general("Agreed on version " + agreedVersion + " " + getName());
            return;
        }
        // Any other reply, including null, falls back to the base version like a timeout does, but
        // is logged as an error.
        agreedVersion = new NICodeVersion(0L, null);
        socket.setSoTimeout(0);
        logger.error("Not read code version of remote node " + msgRec + " " + getName());
    }
    
    /**
     * Null before negotiation and for ports where negotiation is skipped.
     */
    public NICodeVersion getVersion() {
        return agreedVersion;
    }

    /*
     * Resets the output stream so each object is written unshared, then
     * flushes it.
     */
    private void writeObject(Object obj) throws IOException {
        // reset clears the handle table so objects written earlier are not sent as
        // back-references. flush matters because negotiateVersion wraps the socket in a
        // BufferedOutputStream, and without it a message could stay in the buffer.
        oos.reset();
        oos.writeUnshared(obj);
        oos.flush();
    }
    
    /**
     * Looks up this connection's entry by key; when one exists it sets the status and commits the
     * shared table, and when none exists nothing happens.
     */
    public void changeConnectionStatus(int statusUp) {
        NISecurityTableNodeEntry entry = securityTable
                .getSecurityTableEntry(getKey());

        if (entry != null) {
            entry.setConnectionStatus(statusUp);
            securityTable.commit();
            logger.warning("Connection status for " + getKey()
                    + " is " + statusUp);
        }
    }

    /**
     * Label used in log lines; it shows the current localPort, which is 0 when no port is held.
     */
    public String getName() {
        return "[Remote=(" + getKey() + ", isPrimary: " + isUsingPrimaryConnection() +": "
                + essServerIP + ": =" + essServerPort + "): localPort="
                + localPort + "]";
    }
}
