package com.ibm.storage.ess.ni.communication.extensions.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogEntryImpl;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogFileHandler;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTable;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogUtil;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.command.extensions.NISecurityCommand;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.extensions.NIHandler;
import com.ibm.storage.ess.ni.communication.extensions.NIHandlerMonitor;
import com.ibm.storage.ess.ni.communication.extensions.NIHeartbeatCommunication;
import com.ibm.storage.ess.ni.communication.extensions.NIInitiator;
import com.ibm.storage.ess.ni.communication.extensions.NILowLevelCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIACKCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.communication.extensions.common.NIConnectionCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIDisconnectionCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIEventConnectionCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NITokenUnavailableException;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIUnknownAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NIPolicyQueryResultImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NICommandAuthorizer;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.authentication.NIEssClientAuthenticator;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This is a representation of a client connection including all data about it and mechanisms for
 * utilizing the connection.
 * 
 * <br><br>The Command Handler:
 * <br><br>This handler gets the requests from the client.  Heartbeats from the client are also received here.
 *
 * <br><br>The Response Initiator:
 * <br><br>Sends command responses, ACKs and heartbeats from the server to the client.
 *
 * <br><br>The Event Initiator and Event Handler:
 * <br><br>Taken over from the client's event connection; the initiator sends events to the client.
 * The event handler is only kept alive if the client heartbeats on the event socket.
 */
public class NIClientConnection implements NIHandlerMonitor, NICommunicationConstants {

    private static final Logger logger = NILoggerFactory.getLogger(NIClientConnection.class);

    // Offset added to the token's hash code
    private static final int HASHCODE_OFFSET = 1000;

    // Server-side initiator on which events are sent to the client (echoed heartbeats are sent on this too)
    private NIInitiator eventInitiator;

    // Server-side initiator on which responses, ACKs and heartbeats are sent to the client
    private NIInitiator responseInitiator;

    private NIHandler commandHandler;
    private NIHandler eventHandler;
    /**
     * Selects which socket echoes the next client heartbeat; it is toggled after each echo.
     */
    private boolean responseHBNext = true;

    private NIClientConnectionToken token;

    /**
     * Lock and condition for heartbeat ACKs: testConnection waits on it, and
     * handleHeartbeatCommunication sets hbACKReceived and notifies under the same lock.
     */
    private Object hbBarrier = new Object();
    private boolean hbACKReceived;

    /**
     * True only while both initiators are set and disconnect has not run.
     */
    private boolean connected = false;
    private NICommunicationServer server;

    private NIAuthenticationInfo authenticationInfo = null; // Information on the user communicating with this client connection
    private NIAuthorizationInfo authorizationInfo = null; // Information defining the authorization-related properties for this client connection
    private InetAddress clientAddress;

    private NIClientAuthenticator clientAuthenticator = null;
    private NICommandAuthorizer commandAuthorizer = null;
    private NISecurityDatabaseHelper securityDatabase = null;
    private NISecuritySynchronizer syncObject = null;

    private boolean generateACKs = false;
    private boolean generateACKsForAllCommands = false;
    private boolean zipped = false;
    private boolean eventHBs = false;
    private boolean responseACKs = false;
    /**
     * Policy classes this client can decode. The list is filled only when the client negotiates
     * version 10 or later; while it is empty, every policy in a policy query response is sent as
     * an unknown placeholder.
     */
    private List supportedPolicyTypes = new ArrayList();

    private String label = "<client #?> ";

    private NIAuditLogFileHandler auditLogFileHandler = NIAuditLogFileHandler.getInstance();
    private NIAuditLogTable auditLogTable = NIAuditLogTable.getInstance();
    
    /**
     * Constructs the client connection.  This constructor sets up the response
     * initiator and starts the command handler on the given socket.
     *
     * @param server the server for this connection
     * @param socket the socket of the connection associated with this client
     */
    NIClientConnection(NICommunicationServer server, Socket socket) {
        this.server = server;
        this.token = null;
        this.eventInitiator = null;

        clientAuthenticator = server.getClientAuthenticator();
        commandAuthorizer = server.getCommandAuthorizer();
        securityDatabase = NISecurityDatabaseManager.getDatabaseHelper();
        syncObject = NISecuritySynchronizer.getSecuritySynchronizer();
	clientAddress = socket.getInetAddress();

	try {
            setResponseInitiator(new NIInitiator(socket, "responseInitiator"));
            // setCommandHandler registers this object as the handler's monitor before the handler
            // starts, so callbacks from the first read reach this connection.
            setCommandHandler(new NIHandler(socket, null, "commandHandler"));
	    commandHandler.start();
	}
	catch (IOException e) {
            logger.error("IOException occurred during init");
            logger.throwable(e);
            handleConnectionProblem();
        }

        // Until authentication assigns a token, log lines are labelled with the accepting thread's
        // name and hash code. handleConnectionCommunication then replaces the label with the
        // token.
        String threadInfo = "[" + Thread.currentThread().getName() + "@" + Thread.currentThread().hashCode() + "]";
        label = "<client #" + threadInfo + "> ";
	
    }

    synchronized void setCommandHandler(NIHandler handler) {
        this.commandHandler = handler;
        commandHandler.setMonitor(this);
    }

    synchronized void setEventConnection(NIInitiator eventInitiator, NIHandler eventHandler) {
        this.eventInitiator = eventInitiator;
        this.eventInitiator.setName("eventInitiator");
        this.eventHandler = eventHandler;
        this.eventHandler.setHandlerName("eventHandler");
        this.eventHandler.setMonitor(this);
        // Without event-socket heartbeats (client version below 4) the event handler is marked
        // disconnecting right away.
        if (!eventHBs) {
            logger.debug_general(label + "the client will not heartbeat on the event socket, kill the handler");
            eventHandler.setDisconnecting();
        }
        
        // A connection counts as connected only once both the response initiator and the event
        // initiator are set. The event streams take on zipped IO here because negotiation already
        // happened on the command socket.
        if (responseInitiator != null) {
            if (zipped) {
                this.eventInitiator.goZipped();
                this.eventHandler.goZipped();
            }
            connected = true;
        }
        else {
            connected = false;
        }
    }

    synchronized void setResponseInitiator(NIInitiator responseInitiator) {
        // Same rule as setEventConnection: connected becomes true only if the event initiator is
        // already present, so it is always false when called from the constructor.
        this.responseInitiator = responseInitiator;
        if (eventInitiator != null) {
            connected = true;
        }
        else {
            connected = false;
        }
    }

        
    /**
     * Notifies this connection that either a read or 
     * write failed.  
     *
     * @param handler The handler which failed
     */
    public void handleConnectionProblem(NIHandler handler) {

        logger.debug_general(label + "handleConnectionProblem(NIHandler) called... disconnecting");
        // Acting only while connected keeps this from repeating disconnect, which clears the flag
        // first. Failures before the event connection exists, including in the constructor, are
        // therefore only logged.
        if (connected) {
        	server.disconnectClient(token, false);
        	disconnect();
    	}
    }

    private void handleConnectionProblem() {
        logger.debug_general(label + "handleConnectionProblem() called... disconnecting");
        if (connected) {
            server.disconnectClient(token, false);
            disconnect();
        }
    }

    public void handleUnsupportedCommunication(NIHandler handler) {
        logger.warning(label + "unsupported communication received");
    }

    /**
     * Sends an event back to the client associated with this connection.
     *
     * @param event the event to send
     * @exception NIClientUnavailableException if an error occurs sending the event
     */    
    public void send(NIEvent event) throws NIClientUnavailableException, NIUnsupportedException {
        
        try {
            // The event must be an NIEventImpl; any failure, a failed cast included, disconnects
            // the client.
            eventInitiator.send((NIEventImpl) event);
        } 
        catch (IOException e) {
            logger.throwable(e);
            handleConnectionProblem();
            throw new NIClientUnavailableException();
        } 
        catch (Exception e) {
            logger.throwable(e);
            handleConnectionProblem();
            throw new NIClientUnavailableException();
        } 

    }

    /**
     * Sends a command response back to the client associated with this connection.
     *
     * @param command the command to send
     * @exception NIClientUnavailableException if an error occurs sending the command
     */    
    public void send(NICommand command) throws NIClientUnavailableException, NIUnsupportedException {
        
        try {
            // This runs only after a successful password modification. If the connected user
            // changed their own expired password, the authorization info is rebuilt so the expired
            // state is read again before the response goes out. If the modified-by user differs,
            // that account is marked expired and the change goes through the security
            // synchronizer. A self-change on a password that has not expired needs nothing here.
            if ((command instanceof NISecurityCommand) && NISecurityUtil.isModifyPassword(command) &&
                (command.retrieveResponseData() != null) && ((NISecurityResult) command.retrieveResponseData()).isSuccessful()) {
                String username = authenticationInfo.getUsername();
                String modifiedBy = "";
                try {
                    modifiedBy = NISecurityUtil.getUserModifiedBy(command); 
                }
                catch (Exception e) {
                    logger.throwable(e);
                }
                if (isPasswordExpired() && username.equals(modifiedBy)) {
                    authorizationInfo = new NIAuthorizationInfo(username);
                }
                else if (!username.equals(modifiedBy)) {
                    NIUserAccountImpl userAccount = (NIUserAccountImpl) securityDatabase.getUserAccount(modifiedBy);
                    if (userAccount != null) {
                        logger.debug_general("Expiring user " + modifiedBy + " because user " + username + " changed its password");
                        userAccount.setPasswordExpired(true);
                        NISynchronizationData data = new NISynchronizationData(NISynchronizationData.MODIFY, NISynchronizationData.USER_ACCOUNT, userAccount, modifiedBy);
                        NISecurityResult result = syncObject.performRequest(data);
                        if (!result.isSuccessful()) {
                            logger.error(label + "Failed to updated user " + modifiedBy + " and return code is 0x" + Integer.toHexString(result.getCode()));
                        }
                    }
                    else {
                    logger.error(label + "Attempted to expire user " + modifiedBy + ", but was not found in database");
                    }
                }
            }
            else if ((command instanceof NISecurityCommand) && (command.retrieveResponseData() instanceof NIPolicyQueryResult)) {
                NIPolicyQueryResultImpl impl = (NIPolicyQueryResultImpl) command.retrieveResponseData();
                List policys = impl.getPolicys();
                if (policys != null) {
                    int size = policys.size();
                    for (int i = 0; i < size; i++) {
                        NIAuthenticationPolicy policy = (NIAuthenticationPolicy) policys.get(i);
                        // Matching is on the exact runtime class, not on assignability, so a
                        // subclass of a listed class is also replaced. The placeholder keeps only
                        // the policy's ID and active flag; the list is changed in place and then
                        // set back on the result.
                        if (!supportedPolicyTypes.contains(policy.getClass())) {
                            policys.set(i, new NIUnknownAuthenticationPolicyImpl(policy.getID(), policy.isActive()));
                        }
                    }
                    impl.setPolicys(policys);
                    command.setResponseData(impl);
                }
            }                                            

            responseInitiator.send(command);
        } 
        catch (IOException e) {
            // Every failure in this method, a failed cast in the password or policy handling
            // included, disconnects the client and is reported as NIClientUnavailableException.
            logger.throwable(e);
            handleConnectionProblem();
            throw new NIClientUnavailableException();
        } 
        catch (Exception e) {
            logger.throwable(e);
            handleConnectionProblem();
            throw new NIClientUnavailableException();
        } 

    }
    
    /**
     * Sends a heartbeat to the client and, if the client ACKs heartbeats, waits for
     * the reply.
     * 
     */
    public synchronized boolean testConnection() {
        boolean alive = false;
        
        try {
            // The ACK flag is cleared and the heartbeat sent while this thread holds hbBarrier,
            // and wait releases that lock. handleHeartbeatCommunication can therefore set the flag
            // only once this thread is waiting, and an ACK cannot slip in between the send and the
            // wait. After 25 seconds without an ACK the connection counts as dead.
            synchronized (hbBarrier) {
                hbACKReceived = false;
                responseInitiator.send(new NIHeartbeatCommunication());
                // Clients below version 1 never ACK heartbeats, so for them a send that does not
                // throw is taken as proof that the connection is alive.
                if (generateACKs) {
                    hbBarrier.wait(25000L);
                    alive = hbACKReceived;
                }
                else {
                    alive = true;
                }
                if (!alive) {
                    logger.error(label + "heartbeat did not come back from client");
                    handleConnectionProblem();
                }
            }
        } 
        catch (NIUnsupportedException e) {
            logger.error(label + "exception when trying to test connection");
            logger.throwable(e);
            handleConnectionProblem();
        } 
        catch (IOException e) {
            logger.error(label + "exception when trying to test connection");
            logger.throwable(e);
            handleConnectionProblem();
        } 
        catch (InterruptedException e) {
            logger.error(label + "exception when trying to test connection");
            logger.throwable(e);
            handleConnectionProblem();
        } 
        return alive;

    }

    /**
     * Closes this client connection and the associated connection objects.
     */
    void disconnect() {

	// Clearing the flag first makes repeated calls no-ops. Each close has its own try block, so
	// one failing close is logged and does not stop the rest.
	if (connected) {
	    connected = false;
	    try {
		eventInitiator.close();
	    }
	    catch (Exception e) {
		logger.warning(label + "problem closing the event connection.  Ignored");
	    }
	    
	    try {
		responseInitiator.close();
	    }
	    catch (Exception e) {
		logger.warning(label + "problem closing the response connection.  Ignored");
	    }

	    try {
                commandHandler.close();
	    }
	    catch (Exception e) {
		logger.warning(label + "problem closing the command handler.  Ignored");
	    }

	    try {
                eventHandler.close();
	    }
	    catch (Exception e) {
		logger.warning(label + "problem closing the event handler.  Ignored");
	    }
	}
    
    }

    /**
     * Gets the token for this connection
     *
     * @return the current token.
     */
    public NIClientConnectionToken getToken() {
        return token;
    }

    /**
     * Equal only if o is an NIClientConnection and the token matches.
     *
     * @param o the object to compare against
     * @return true only if o is a client connection with the same token 
     */
    public boolean equals(Object o) {
        if (o instanceof NIClientConnection) {
            // Precondition: token must be set, which happens only after successful authentication.
            // Equality is by token alone.
            return token.equals(((NIClientConnection) o).token);
        } 
        else {
            return false;
        }
    }

    /**
     * @return the token hashcode + an offset
     */
    public int hashCode() {
        // This stays consistent with equals, since equal tokens give equal hashes; for example, a
        // token hash of 42 gives 1042.
        return token.hashCode() + HASHCODE_OFFSET;
    }


    /**
     * @return 1 if connected, 0 otherwise.
     */
    public int getConnectionStatus() {
        int status = 0;
        if (connected) {
            status = 1;
        }
        return status;
    }

    /**
     * Handles special (low-level) communications, such as when the client's
     * response connection is negotiating with the server.
     *
     * @param communication the communication to handle
     * @param handler the handler which got the data.
     */
    public void handleLowLevelCommunication(NILowLevelCommunication communication, NIHandler handler) {

        if (communication instanceof NIEventConnectionCommunication) {
            handleEventConnectionCommunication((NIEventConnectionCommunication) communication);
        } 
        else if (communication instanceof NIConnectionCommunication) {
            handleConnectionCommunication((NIConnectionCommunication) communication, handler);
        } 
        else if (communication instanceof NIDisconnectionCommunication) {
            handleDisconnectionCommunication((NIDisconnectionCommunication) communication);
        } 
        else if (communication instanceof NIHeartbeatCommunication) {
            handleHeartbeatCommunication((NIHeartbeatCommunication) communication);
        }
        else if (communication instanceof NIACKCommunication) {
            server.ackReceived((NIACKCommunication) communication);
        }
        
    }

    /**
     * Echoes the heartbeat back, or records the ACK of a heartbeat sent by the server.
     *
     * @param communication the heartbeat communication
     */
    private void handleHeartbeatCommunication(NIHeartbeatCommunication communication) {
        
        try {
            // An ACK is only honoured when ACKs were negotiated. Any other heartbeat, including
            // one flagged as an ACK from a version 0 client, is echoed back with the ACK flag set.
            if (generateACKs && communication.isAck()) {
                synchronized (hbBarrier) {
                    hbACKReceived = true;
                    hbBarrier.notify();
                }
            }
            else {
                communication.setAck();
                // Echoes alternate between the response and event sockets, starting with the
                // response socket, so each channel carries every second echo.
                if (responseHBNext) {
                    responseInitiator.send(communication);
                }
                else {
                    eventInitiator.send(communication);
                }
                
                responseHBNext = !responseHBNext;
            }
        } 
        catch (NIUnsupportedException e) {
            logger.error(label + ": unsupported exception when echoing HB back");
            logger.throwable(e);
            handleConnectionProblem();
        } 
        catch (IOException e) {
            logger.error(label + ": IO exception when echoing HB back");
            logger.throwable(e);
            handleConnectionProblem();
        } 

    }

    /**
     * Attempts to shut down the connection (by sending back the disconnection
     * communication) and unregisters the client.
     *
     * @param communication the disconnection communication
     */
    private void handleDisconnectionCommunication(NIDisconnectionCommunication communication) {
        logger.debug_general(label + "disconnecting");
        // Both handlers are marked disconnecting before the echo is sent. The event handler is
        // null when no event connection was handed over.
        commandHandler.setDisconnecting();
        if (eventHandler != null) {
            eventHandler.setDisconnecting();
        }
        try {
            responseInitiator.send(communication);
        } 
        catch (NIUnsupportedException e) {
            logger.error(label + "unsupported exception when echoing a disconnect comm back... impossible");
            logger.throwable(e);
        } 
        catch (IOException e) {
            logger.error(label + "IOException when echoing a disconnect back... ignore");
            logger.throwable(e);
        } 
        
        // Give the server time to echo the disconnect back; an interruption is ignored.
        try { synchronized (this) {wait(5000);} } catch (InterruptedException e) {}
        // The disconnect is reported with true here, unlike the connection-failure paths. This
        // follows a pause of up to five seconds in the wait above.
        server.disconnectClient(token, true);
        disconnect();
    }
        
    /**
     * Negotiates the protocol version, authenticates the user, sends back the connection
     * communication and registers the client (so that an event socket can be 
     * formed with the same token).
     *
     * @param communication the connection communication
     * @param handler the handler which got the communication
     */
    private void handleConnectionCommunication(NIConnectionCommunication communication, NIHandler handler) {

        int result = 2; // error is defaulted to
        int keepOpen = 1; // successful is defaulted to
        // Version negotiation: each block below that applies overwrites the echoed version, so the
        // client gets back the odd code of the highest feature level reached. A client sending 6
        // gets zipped IO, event-socket heartbeats and response ACKs and receives 7. A client
        // sending 1 only gets ACKs and its code is echoed unchanged, and 0 enables nothing.
        int versionCode = communication.getVersionCode();
        boolean newToken = false;
        logger.debug_general(label + "NIConnectionCommunication received with versionCode = " + NIConnectionCommunication.versionToString(versionCode) + ".");
        
        // generate ACKs for version 1 and later
        generateACKs = (versionCode >= 1);
        
        // turn on ZIPed socket IO if requested
        if (versionCode >= 2) {
            zipped = true;
            communication.setVersionCode(3);
        }
        
        // allow the event socket to heartbeat on the event socket
        if (versionCode >= 4) {
            eventHBs = true;
            communication.setVersionCode(5);
        }

        // allow response ACKs to be generated
        if (versionCode >= 6) {
            responseACKs = true;
            communication.setVersionCode(7);
        }

        if (versionCode >= 8) {
            communication.setVersionCode(9);
        }
        
        // ACK all commands
        if (versionCode >= 10) {
            generateACKsForAllCommands = true;
            // policy types the client understands
            supportedPolicyTypes.add((localAuthenticationPolicyClass == null)?(localAuthenticationPolicyClass = loadClass("com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy")):localAuthenticationPolicyClass);
            supportedPolicyTypes.add((localAuthenticationPolicyImplClass == null)?(localAuthenticationPolicyImplClass = loadClass("com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl")):localAuthenticationPolicyImplClass);
            supportedPolicyTypes.add((essAuthenticationPolicyClass == null)?(essAuthenticationPolicyClass = loadClass("com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy")):essAuthenticationPolicyClass);
            supportedPolicyTypes.add((essAuthenticationPolicyImplClass == null)?(essAuthenticationPolicyImplClass = loadClass("com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl")):essAuthenticationPolicyImplClass);            
            communication.setVersionCode(11);
        }
        
        try {
            int authenticationResult;
            authenticationInfo = communication.getAuthenticationInfo();
            authenticationResult = 7; // authenticated
            NISecurityDatabaseHelper securityDatabase = NISecurityDatabaseManager.getDatabaseHelper();
            // The CIM agent account bypasses the configured authenticator. It is checked against
            // its local account password and accepted only from an address of this host; from
            // anywhere else the result is 2 and the password is not checked.
            if (securityDatabase.isCIMAgentUserAccount(authenticationInfo.getUsername()) == true) {
                // Only allows CIM agent to connect locally.
                if (isLocalAddress(clientAddress) == true) {
                    logger.debug_general("Authenticating CIM Agent user: " + authenticationInfo.getUsername());
                    if (((NIUserAccountImpl) securityDatabase.getUserAccount(authenticationInfo.getUsername())).checkPassword(authenticationInfo.getPassword()) == true) {
                        authorizationInfo = new NIAuthorizationInfo(authenticationInfo.getUsername());
                    }
                    else {
                        authenticationResult = 1;
                    }
                }
                else {
                    logger.warning("CIM Agent user, which is only allowed to use locally, is trying to login remotely.");
                    authenticationResult = 2;
                }
            }
            else {
                authenticationResult = clientAuthenticator.isAuthenticated(authenticationInfo);
                if (authenticationResult == 7) {
                    authorizationInfo = clientAuthenticator.getAuthorizationInfo(authenticationInfo);
                    // When the client sent no username, the name is filled from the authorization
                    // info so the reply and the audit entry carry it.
                    if (authenticationInfo.getUsername() == null) {
                        // need to populate the username value to be returned to the client
                        authenticationInfo.setUsername(authorizationInfo.getUserName());
                    }
                }
            }
            if (authenticationResult == 7) {
                result = authenticationResult; 
                // A client without a token gets a new one. A presented token is checked by the
                // server, and a null result means it cannot be used.
                if (communication.getClientConnectionToken() == null) {
                    token = server.getNewToken();
                    newToken = true;
                }
                else {
                    newToken = server.isNewToken(communication.getClientConnectionToken());
                    token = server.testOldToken(communication.getClientConnectionToken());
                }

                // Token unavailable: the reply carries no token and an error, but keepOpen stays
                // 1, so the command handler is not closed here.
                if (token == null) {
                    communication.setClientConnectionToken(null);
                    communication.handleException(new NITokenUnavailableException());
                    result = 2; // error
                }
                else {
                    String oldLabel = label;
                    label = "<client #" + token + "> ";
                    if (!oldLabel.equals(label)) {
                        logger.debug_general("[Update Label] Old: " + oldLabel + ";  New: " + label);
                    }
                    // Registering under the token is what lets the client's event socket find this
                    // connection through server.getClient.
                    server.addConnectingClient(this, token, handler);
                    commandHandler.setToken(token);
                    responseInitiator.setToken(token);
                }
                
            }
            else {
                communication.handleException(new NIAuthenticationFailureException(authenticationResult));
                result = authenticationResult; 
                keepOpen = 0; // FALSE
                newToken = true;
                logger.debug_general(label + "isAuthenticated is returning the " + NIAuthenticationFailureException.getTextForFailure(authenticationResult) + " code for user: " + ((authenticationInfo == null)?"authInfo==null":authenticationInfo.getUsername()));
            }
	    communication.setClientConnectionToken(token);
            responseInitiator.send(communication);
            if (keepOpen == 0) {
                // A refused client still receives the reply above. The command handler is closed
                // only after a ten-second pause, and this thread is blocked for that time.
                try { Thread.sleep(10000); } catch (InterruptedException e) {logger.throwable(e);}
                commandHandler.close();
            }
	} 
	catch (NIUnsupportedException e) {
            logger.error(label + "UnsupportedException caught when sending back connection communication");
            logger.throwable(e);
            handleConnectionProblem();
            result = 2; // error
	} 
	catch (NIUnavailableServerException e) {
            communication.setClientConnectionToken(null);
	    try {
		responseInitiator.send(communication);
	    } 
            catch (NIUnsupportedException e1) {
                logger.error(label + "UnsupportedException caught when sending back connection communication");
                logger.throwable(e);
                handleConnectionProblem();
	    } 
            catch (IOException e1) {
                logger.error(label + "IOException caught when sending back connection communication (with null token)");
                logger.throwable(e);
                handleConnectionProblem();
	    } 
            result = 2; // error
	} 
	catch (IOException e) {
            logger.error(label + "IOException caught when sending back connection communication");
            logger.throwable(e);
            handleConnectionProblem();
            result = 2; // error
	} 

          
        // An audit entry is written for a fresh token, for an old token that server.isNewToken
        // reports as new, and for every failed authentication, which sets newToken. A client
        // reconnecting with a token not reported as new produces no entry.
        if (newToken)
            writeAuditLogEntry(result);

        // Switch to zipped IO only after the connection communication has been sent back.
        
        if (zipped) {
            // Order matters here. The connection communication above is always sent unzipped, and
            // only afterwards do both streams of this socket switch, so the client can read the
            // negotiation reply before switching too. This runs whatever the authentication
            // result.
            responseInitiator.goZipped();
            commandHandler.goZipped();
        }
        
    }

    /**
     * Echoes the event connection communication back and hands this connection's
     * initiator and handler over as the event connection of the client with the same token.
     *
     * @param communication the event connection communication
     */
    private void handleEventConnectionCommunication(NIEventConnectionCommunication communication) {
       
        NIClientConnectionToken clientConnectionToken = communication.getClientConnectionToken();
        logger.debug_general("NIEventConnectionCommunication received for client: " + clientConnectionToken);
        // The token is set on both socket objects before they are handed to the client that owns
        // it.
        responseInitiator.setToken(clientConnectionToken);
        commandHandler.setToken(clientConnectionToken);
        
        // Get the connection information for the client with this token.
        NIClientConnection client = server.getClient(clientConnectionToken);

        // Echo the event connection communication back
        try {
            responseInitiator.send(communication);
        } catch (NIUnsupportedException e) {
            logger.throwable(e);
        } catch (IOException e) {
            logger.throwable(e);
            e.printStackTrace();
        }
        // This connection object was created for the client's second socket. Its initiator and
        // handler become the event connection of the client registered under the token, and the
        // fields are cleared so this object no longer drives them. The echo above goes out on the
        // same initiator before the handover.
        client.setEventConnection(responseInitiator, commandHandler);
        responseInitiator = null;
        commandHandler = null;

        // Now that the event connection is established, complete the client's connection.
        server.completeClientConnection(client);
        
    }

    public boolean doesResponseACKs() {
        return responseACKs;
    }

    /**
     * Validates the authority for the given NICommand object based on the properties 
     * associated with this client connection.
     *
     * @param command The NICommand object whose authority needs to be validated
     * @return true if authorized, false otherwise
     */
    public boolean isCommandAuthorized(NICommand command) {
        return commandAuthorizer.isAuthorized(command, authenticationInfo, authorizationInfo);
    }

    /**
     * Validates if the user connecting with this client connection has an account password that needs to be changed.
     *
     * @return true if the password is expired, false otherwise
     */
    public boolean isPasswordExpired() {
        // This requires authorizationInfo, which is set only after successful authentication or a
        // CIM agent password check.
        return authorizationInfo.isPasswordExpired();
    }

    /**
     * Validates if the user connected with this client connection has just been created in database and
     * this is the first login.
     *
     * @return true if it is the first login, false otherwise
     */
    public boolean isNewAccount() {
        return authorizationInfo.isNewAccount();
    }

    public NIClientDescriptor getNIClientDescriptor()
    {
        String userName = authorizationInfo.getUserName();
        // The policy ID comes from the ESS authenticator when that one is in use, otherwise from
        // the local policy in the security database. This requires authorizationInfo and token to
        // be set.
        NIAuthenticationPolicyID policyID = (clientAuthenticator instanceof NIEssClientAuthenticator)?((NIEssClientAuthenticator) clientAuthenticator).getPolicyID():(NIAuthenticationPolicyID)NISecurityDatabaseManager.getDatabaseHelper().getLocalPolicy().getID();
        NIUserGroup[] userGroups = authorizationInfo.getUserGroups();

        return new NIClientDescriptor(clientAddress, userName, userGroups, policyID, token.toString());
    }

    public void updateAuthorizations(String userName)
    {
        // The authorization info is rebuilt only when the name matches this connection's user, and
        // authentication info must already be set.
        if (authenticationInfo.getUsername().equals(userName))
            authorizationInfo = new NIAuthorizationInfo(userName);
    }
        

    public void communicationReceived(NICommunication communication, NIHandler handler)
    {
        // ACK policy: version 10 and later ACK every communication, versions 1 to 9 only
        // idempotent commands, and version 0 none. The ACK goes out before the authorization info
        // is attached. An unsupported-format failure is only logged, while an IO failure
        // disconnects.
        if (generateACKsForAllCommands || (generateACKs && ((communication instanceof NICommand) && ((NICommand) communication).isIdempotent()))) {
            NICommandID id = ((NICommand) communication).getID();
            try {
                responseInitiator.send(new NIACKCommunication(id));
            } catch (NIUnsupportedException e) {
                logger.error(label + "unsupported exception caught when sending ACK for id:" + id);
                logger.throwable(e);
            } catch (IOException e) {
                logger.error(label + "IOException caught when sending ACK for id:" + id);
                logger.throwable(e);
                handleConnectionProblem();
            }
        }
        if (communication instanceof NICommand) {
            ((NICommand) communication).setAuthorizationInfo(authorizationInfo);
        }
    }

    public NIAuthenticationInfo getAuthenticationInfo() {
        return authenticationInfo;
    }

    private void writeAuditLogEntry(int result) {
        try {
            NIAuditLogEntryImpl auditLogEntry = new NIAuditLogEntryImpl();
            auditLogEntry.setLogLocation(NIAuditLogUtil.getLogLocation());
            auditLogEntry.setUserName(authenticationInfo.getUsername());
            String logEntryNo = "1000"; // LogEntry Number for successful login
            // The success code 7 is logged as exit code 0, and other results are written in hex,
            // so 2 becomes "2". Audit failures are only logged and never affect the connection.
            if (result == 7) {
                result = 0;
                if (authorizationInfo.isPasswordExpired() == true) {
                    logEntryNo = "1001"; // LogEntry Number for password expired user
                }
            }
            else {
                logEntryNo = "1002"; // LogEntry Number for failed login
            }
            auditLogEntry.setStaticFields(auditLogTable.getEntry(logEntryNo));
            auditLogEntry.setExitCode(Integer.toHexString(result));
            auditLogEntry.setInputParam(getAuditLogInputParam());
            auditLogFileHandler.output(auditLogEntry);
        }
        catch (Exception e) {
            logger.throwable(e);
        }           
    }

    private String getAuditLogInputParam() {
        StringBuffer buffer = new StringBuffer("IP = ");
        buffer.append(clientAddress);
        return buffer.toString();
    }

    private boolean isLocalAddress(InetAddress address) {
        // The result is true when the address equals any address of any local interface. If
        // enumeration fails or nothing matches, the local host address is compared instead; if
        // that cannot be resolved, the result stays false.
        boolean local = false;
        NetworkInterface nif = null;
        try {
            Enumeration enumInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumInterfaces.hasMoreElements() == true) {
                nif = (NetworkInterface) enumInterfaces.nextElement();
                Enumeration enumAddresses = nif.getInetAddresses();
                while (enumAddresses.hasMoreElements() == true) {
                    InetAddress networkAddress = (InetAddress) enumAddresses.nextElement();
                    if (networkAddress.equals(address) == true) {
                        local = true;
                        break;
                    }
                }
                if (local == true) {
                    break;
                }
            }
        }
        catch (SocketException e) {
            logger.throwable(e);
        }

        if (local == false) {
            // Fall back to comparing with the local host address.
            try {
                InetAddress localAddress = InetAddress.getLocalHost();
                local = localAddress.equals(address);
            }
            catch (UnknownHostException e) {
                logger.throwable(e);
            }
        }

        return local;
    }

    static Class localAuthenticationPolicyClass = null;
    static Class localAuthenticationPolicyImplClass = null;
    static Class essAuthenticationPolicyClass = null;
    static Class essAuthenticationPolicyImplClass = null;

    /**
     * Loads the given class by name.
     *
     * @param className the name of the class to load
     * @return the loaded class
     */
    static Class loadClass(String className) {
        
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError carrying the
            // original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        
    }
        
}
