package com.ibm.storage.ess.ni.communication.extensions.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogEntryImpl;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogFileHandler;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTable;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogUtil;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.extensions.NIHandler;
import com.ibm.storage.ess.ni.communication.extensions.common.NIACKCommunication;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NICommandAuthorizer;
import com.ibm.storage.ess.ni.server.common.NIServer;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.NIQueueFullException;
import com.ibm.storage.ess.ni.util.ackManager.NIACKManager;
import com.ibm.storage.ess.ni.util.ackManager.NIACKTask;
import com.ibm.storage.ess.ni.util.ackManager.NINACKProcessor;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * This acts as a registry and factory for client connections to the NI
 * ESS Server.  When a client attempts to connect, it must provide a valid
 * {@link NIClientConnectionToken <code>NIClientConnectionToken</code>}.  If it
 * does not provide one, the server will provide one.  Once a connection for this
 * token is established, the connection should not be broken for any reason other
 * than server shutdown or the NI Server purposely shutting down the connection.
 *
 */
public class NICommunicationServer
   implements NICommunicationConstants
   , NINACKProcessor
{
    private static final Logger logger = NILoggerFactory.getLogger(NICommunicationServer.class);

    /**
     * Hashtable used for a registry of connected clients
     */
    private NIClientTable clients;
    
    /**
     * number generator used to generate {@link NIClientConnectionToken <code>NIClientConnectionToken</code>}s
     */
    private Random rng;
    
    /**
     * The {@link NIConnectionServer <code>NIConnectionServer</code>} that does most of the work of accepting
     * connections from clients.
     */
    private NIConnectionServer connectionServer;

    /**
     * Whether or not this server is receiving connections.
     */
    private boolean acceptConnections;
    
    /**
     * The NI Server to send/receive commands and events from
     */
    private NIServer essniServer;

    /**
     * The NIConnection factory used for creating server sockets
     */
    private NIConnectionFactory connectionFactory;

    /**
     * Single instance of NICommunicationServer
     */
    private static NICommunicationServer singleton = null;
    
    /**
     * Will allow a command to be re-driven if we don't receive an ACK from
     * the client
     */
    private NIACKManager responseACKManager=null;

    /** boolean value indicate whether an alternate HMC is under control */
    private boolean isAlternateConfigured = false;

    /**
     * <code>NICommunicationServer</code> constructor.
     * 
     */
    private NICommunicationServer() throws IOException {
        rng = new SecureRandom();
        acceptConnections = false;
        essniServer = null;
        connectionFactory = NIConnectionFactory.getConnectionFactory();
        ServerSocket serverSock ;
        //check java property for test/debug run
        if ( System.getProperty("essni.debug.file") == null ) {
            serverSock = connectionFactory.createNewServerSocket(1750);
        } else {
            if ( System.getProperty("debug_hmc_id", "1").equals("1") ) {
                serverSock = connectionFactory.createNewServerSocket(1750);        
            } else {
                serverSock = connectionFactory.createNewServerSocket(1850);        
            }
        }
        connectionServer = new NIConnectionServer(serverSock, this);
        // The TreeMap comparator orders keys only while the TreeMap exists; NIClientTable copies
        // it into a Hashtable, which uses the token's equals and hashCode.
        clients = new NIClientTable(new TreeMap(NIClientConnectionToken.getComparator()));

        //==========ACK processing==================================
        responseACKManager=new NIACKManager();

        // check if double HMCs are configured
        if ( NIManagementCommandAgent.dualHMCsConfigured() )
        	isAlternateConfigured = true; 
    }

    /**
     * Set the NI Server to use for management of events and commands
     * 
     * @param essniServer The NI Server to send/receive commands and events from
     */
    public void setESSNIServer( NIServer essniServer) {
        this.essniServer = essniServer;
    }
    
    /**
     * @return<code>NICommunicationServer</code> a single instance of a 
     * NICommunicationServer object
     */
    public static NICommunicationServer getInstanceOf() throws IOException {
        // Creation is not synchronized; two threads calling this at the same time can each build a
        // server and bind the port.
        if ( singleton == null ) {
            singleton = new NICommunicationServer();
        }
        return singleton;
    }

    /**
     * Starts accepting connections from clients.
     */
    public void startup() {
        acceptConnections = true;
        connectionServer.start();
    }

    /**
     * Stops accepting connections from clients and disconnects all clients 
     */
    public void shutdown() {
        // New tokens are refused first, then the listener stops, then every client is disconnected
        // non-gracefully, which starts a disconnection timer for each connected client.
        acceptConnections = false;
	    connectionServer.shutdown();
        disconnectAll();        
    }

    /**
     * used when printing log messages
     *
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} that is
     *   being interacting with.
     * @return a string containing the <code>NIClientConnectionToken</code>.
     */
    private String label(NIClientConnectionToken token) {
        // Safe with a null token, which is printed as "?".
        return "<client #"+((token!=null) ? token.toString() : "?")+"> ";        
    }

    /**
     * Disconnects the given client, and if graceful, does not attempt to flush any
     * commands or events to it.  If not graceful, then it waits a certain period 
     * of time before actually removing connection information from its registry
     * since it is anticipated that it may soon be re-established.  If re-established,
     * then any queued commands and events are then flushed to the client.
     *
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} representing 
     *   the client that is to be disconnected.
     * @param graceful Whether the client disconnect is graceful or not.  If not,
     *   then it expects that the client may try to reconnect.
     */    
    public void disconnectClient( NIClientConnectionToken token, boolean graceful) {
        NICCB ccb;
        // sanity check
        if ( token != null && clients.containsKey(token) ) {
            // first, confirm that the client wasn't already disconnected
            ccb = (NICCB)clients.get(token);
            if (ccb != null) {
                synchronized (ccb) {
                    logger.debug_general(label(token)+"disconnectClient called, with state: "+ccb.getStateString());
    
                    switch ( ccb.state ) {
                    case NICCB.CONNECTING:
                    case NICCB.CONNECTED:
                        ccb.clientConnection.disconnect();
                        // Graceful disconnects drop the client at once with no queue; the
                        // non-graceful path keeps the control block and starts a disconnection
                        // that buffers traffic until reconnect or timeout.
                        if ( graceful ) {
                            logger.debug_general(label(token)+"client disconnected gracefully");
                            if ( ccb.executor != null ) {
                                ccb.executor.shutdown();
                            }
                            clients.remove(token);
                            ccb.clientConnection = null;
                            // unregister for event notification
                            try {
                                essniServer.getEventServer().setSubscriber(token, new NIEventImpl[0]);
                            }
                            catch(NIUnavailableServerException e){
                                logger.error(label(token)+"unavailable server exception received when unregistering client");
                                logger.throwable(e);
                            }
                            catch(NIServerException e){
                                logger.error(label(token)+"server exception received when unregistering client");
                                logger.throwable(e);
                            }
                    
                        } else {
                            logger.debug_general(label(token)+"client disconnected");
                            // The NIClientDisconnection constructor starts the 15-minute removal
                            // timer, so every non-graceful disconnect from CONNECTING or CONNECTED
                            // arms one.
                            ccb.clientDisconnection = new NIClientDisconnection( ccb, this );
                            ccb.state = NICCB.DISCONNECTED;
                        }
                        break;
                    default:
                        // From DISCONNECTED, RECONNECTING or FLUSHING only the state changes; no
                        // new queue or timer is created, so an existing one is reused.
                        ccb.state = NICCB.DISCONNECTED;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Disconnects all clients
     */     
    public void disconnectAll() {
        // step through all clients
        synchronized ( clients ) {
            Iterator       i         = clients.keySet().iterator();
            NIClientConnectionToken token         = null;
            while ( i.hasNext() ) {
                // disconnect a client
                token = (NIClientConnectionToken)i.next();                
                disconnectClient( token, false);
            }
        }
    }

    /**
     * Returns the {@link NIClientConnection <code>NIClientConnection</code>} object associated
     * with the token.
     *
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} representing 
     *   the client the request is for.
     * @return The NIClientConnection associated with the token, null if there isn't 
     *   a valid one for the token.
     */    
    public NIClientConnection getClient(NIClientConnectionToken token) {
        NIClientConnection retval = null;
        NICCB ccb = (NICCB)clients.get(token);
        if ( ccb != null ) {
            retval = ccb.clientConnection;
        }
        return retval;
    }
    
    /**
     * retrieves the number of connected clients
     */     
    public int getNumberOfConnectedClients() {
        int retval = 0;

	NICCB ccb;
        synchronized ( clients ) {
	   Enumeration e = clients.elements();
	   while ( e.hasMoreElements() ) {
	       ccb = (NICCB)e.nextElement();
	       if ( ccb.state == NICCB.CONNECTED ) {
		  ++retval;
              }
           }
        }
        return retval;
    }    
    
    /**
     * returns the {@link NIClientAuthenticator <code>NIClientAuthenticator</code>}.
     * 
     * @return The <code>NIClientAuthenticator</code>
     */
    public NIClientAuthenticator getClientAuthenticator() {
        return essniServer.getClientAuthenticator();
    }
    
    /**
     * Return the {@link NICommandAuthorizer <code>NICommandAuthorizer</code>}
     * of this <code>NICommunicationServer</code>.
     * 
     * @return a <code>NICommandAuthorizer</code>
     */
    public NICommandAuthorizer getCommandAuthorizer() {
        return essniServer.getCommandAuthorizer();    
    }
    
    /**
     * Adds a {@link NIClientConnection <code>NIClientConnection</code>} object 
     * for this client
     *
     * @param clientConnection This NIClientConnection should be used to communicate 
     *   with the client.
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} that
     *   uniquely identifies this particular connected client.  
     * @param handler The handler that is given the executor of this client.
     */
    public void addConnectingClient(NIClientConnection clientConnection, NIClientConnectionToken token, NIHandler handler) {
        NICCB ccb;
        // see if client is already in the database
        if ( clients.containsKey(token) ) {
            ccb = (NICCB)clients.get(token);
            synchronized (ccb) {
                ccb.clientConnection = clientConnection;
                ccb.state = NICCB.RECONNECTING;
                handler.setExecutor( ccb.executor );
            }
        } else {
            ccb = new NICCB( token, clientConnection );
            // Only a first-time token gets a new executor; it is shut down when the client is
            // removed gracefully or by the timeout.
            ccb.executor = new NIClientCommunicationExecutor( token, essniServer.getDefaultCommunicationExecutor(this) );
            clients.put( token, ccb );
            handler.setExecutor( ccb.executor );
        }
    }
    
    /**
     * Marks that the client has finished connecting, and at this point, if the
     * client disconnects again, it is not to be considered part of the authentication
     * process anymore.
     *
     * @param clientConnection This NIClientConnection should the client for which
     *   the connection has completed.
     */    
    public void completeClientConnection(NIClientConnection clientConnection) {
        // The ccb is looked up by the connection's token; a token already removed leaves ccb null
        // and the synchronized block fails.
        NICCB ccb = (NICCB)clients.get(clientConnection.getToken());
        synchronized (ccb) {
            // A pending disconnection means traffic may be queued, so the client goes to FLUSHING
            // and the queue is replayed before it counts as CONNECTED.
            if ( ccb.clientDisconnection != null ) {
                logger.debug_general(label(ccb.token)+"Client reconnected");
                ccb.state = NICCB.FLUSHING;
                ccb.clientDisconnection.flush();
            } else if ( ccb.state == NICCB.RECONNECTING ) {
                logger.debug_general(label(ccb.token)+"Client reconnected");
                ccb.state = NICCB.CONNECTED;
            } else {
                logger.debug_general(label(ccb.token)+"Client connected");
                ccb.state = NICCB.CONNECTED;
            }
        }
    }
    
    /**
     * Creates a token that is not yet used by any client.
     *
     * @return a new, unused <code>NIClientConnectionToken</code>
     */      
    public NIClientConnectionToken getNewToken() throws NIUnavailableServerException {
        NIClientConnectionToken token = null;
        // first verify that we are accepting connections
        if ( ! acceptConnections ) {
            // we are shutdown OR not yet started, so don't accept the connection
            logger.debug_general("Connection refused", "NICommunicationServer", "connectionReceived", null );
            // Code 2 marks a server that is shut down or not yet started, and code 1 marks a
            // server at its connection limit.
            NIUnavailableServerException toss = new NIUnavailableServerException(2);
            toss.setUnavailableESSServerName(NIMessageRouterMetaData.getEssServerName());
            throw toss;                
        }
        // next verify that we aren't exceeding the maximum number of connections
        else if ( getNumberOfConnectedClients() >= 256 ) {
            // we have too many connections, so refuse this one
            logger.debug_general("Connection refused, too many connections", "NICommunicationServer", "connectionReceived", null );
            logger.debug_general("connections: "+getNumberOfConnectedClients(),"NICommunicationServer", "connectionReceived", null );
            NIUnavailableServerException toss = new NIUnavailableServerException(1);
            toss.setUnavailableESSServerName(NIMessageRouterMetaData.getEssServerName());
            throw toss;                
        }
        
        // now get an appropriate token for that the client can use
        // token is a random integer value, so we need to be sure there isn't 
        //   already a client with this token in the database.
        do {
            token = new NIClientConnectionToken( rng.nextInt() );
        } while ( clients.containsKey( token ) );
        return token;
    }
    
    /**
     * Tests to see if a token is already attached to a client
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} that
     *   needs to be verified.  
     * @return Whether or not the token can be issued to a client
     */      
    public boolean isNewToken( NIClientConnectionToken token ) {
        return !clients.containsKey( token );
    }

    /**
     * Tests to see if a token is already attached to a client
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} that
     *   needs to be verified.
     * @return The token if it can be re-used, otherwise null
     */
    public NIClientConnectionToken testOldToken( NIClientConnectionToken token ) throws NIUnavailableServerException {
        NIClientConnection cc;
        NIClientConnectionToken usabletoken=null;
        // first verify that we are accepting connections
        if ( ! acceptConnections ) {
            // we are shutdown OR not yet started, so don't accept the connection
            logger.debug_general("Connection refused", "NICommunicationServer", "connectionReceived", null );
            NIUnavailableServerException toss = new NIUnavailableServerException(2);
            toss.setUnavailableESSServerName(NIMessageRouterMetaData.getEssServerName());
            throw toss;                
        }
        // next verify that we aren't exceeding the maximum number of connections
        else if ( getNumberOfConnectedClients() >= 256 ) {
            // we have too many connections, so refuse this one
            logger.debug_general("Connection refused, too many connections", "NICommunicationServer", "connectionReceived", null );
            logger.debug_general("connections: "+getNumberOfConnectedClients(), "NICommunicationServer", "connectionReceived", null );
            NIUnavailableServerException toss = new NIUnavailableServerException(1);
            toss.setUnavailableESSServerName(NIMessageRouterMetaData.getEssServerName());
            throw toss;                
        }
        if ( clients.containsKey( token ) ) { 
            cc = getClient(token);
            // A registered token may be reused only when its connection is gone or fails
            // testConnection, which lets a dropped client resume its session.
            if ( cc != null && cc.testConnection() ) {
                //This token is currently in use, and has an active connection... we
                //   can't use it!
                logger.debug_general("token is in use, and connection is active... fail:" + token);
            } else {
                //This token is in use, but its connection is dead, so the client
                //   may use the token again.
                usabletoken = token;
                logger.debug_general("token is in use, but connection is not active... OK!: " + token);
            }
        } else {
            //this token is available, so tell the client to use it.
            logger.debug_general("token is not in use... OK!: "+ token);
            usabletoken = token;
        }
        return usabletoken;
    }
        
    /**
     * called when there is a problem with the server socket
     * 
     * @param connectionServer the <code>NIConnectionServer</code> that is having the problem
     */ 
    public void handleConnectionProblem( NIConnectionServer connectionServer) {
        // Restart is retried without limit: each failure waits up to 10 s on the connection
        // server's monitor and then calls this method again, and the finally block retries even
        // when the wait is interrupted.
        try {
            connectionServer.restart();
        } catch( IOException e ) {
            try {
                logger.warning("Exception during server restart", "NICommunicationServer", "handleConnectionProblem", null);           
                logger.throwable(e);
                synchronized( connectionServer ) {
                    logger.warning("Waiting to restart server", "NICommunicationServer", "handleConnectionProblem", null);
                    connectionServer.wait(10000);
                }
            } catch( InterruptedException e2 ) {
                logger.warning("exception during waiting", "NICommunicationServer", "handleConnectionProblem", null);        
                logger.throwable(e2);
            } finally {
                logger.warning("Restarting server", "NICommunicationServer", "handleConnectionProblem", null );
                handleConnectionProblem( connectionServer );
            }
        }
    }
  
    /**
     * retrieves a list of all connected clients
     *
     * @return An array containing the descriptors of all connected clients 
     */      
    public NIClientDescriptor[] getConnectedClients() {
        NIClientDescriptor[] retval = null;
        NICCB ccb;
        synchronized( clients ) {
           // Array size and fill loop both run under the clients lock and count only CONNECTED
           // entries, so the array is sized for the entries the loop fills.
           retval = new NIClientDescriptor[getNumberOfConnectedClients()];
           int retvalindex=0;
	   Enumeration e = clients.elements();
	   while ( e.hasMoreElements() ) {
	       ccb = (NICCB)e.nextElement();
	       synchronized (ccb) {
		   if ( ccb.state == NICCB.CONNECTED ) {
		      retval[retvalindex++] = ccb.clientConnection.getNIClientDescriptor();
		   }
	       }
           }        
        }
        return retval;
    }
  
    /**
     * Tell all connected clients that the authorizations have been updated
     *
     * @param authorizations The new set of authorizations
     */
    public void updateClientsAuthorization(String authorizations) {
        NICCB ccb;
        Enumeration e = clients.elements();
        while ( e.hasMoreElements() ) {
	    ccb = (NICCB)e.nextElement();
	    synchronized (ccb) {
	        if ( ccb.clientConnection != null ) {
		    ccb.clientConnection.updateAuthorizations(authorizations);
		}
	    }
        }        
    }
    
    /**
     * sends a command to an NIServer client
     *
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} that is
     *   the destination address of this command.
     * @param command The {@link NICommand <code>NICommand</code>} to be sent
     */
    public void send(NIClientConnectionToken token, NICommand command ) 
       throws NIClientUnavailableException, NIUnsupportedException {
        send(token,command,new NIResponseACKTask(command,this));   
    }
    
    /**
     * 
     * Are we sure this response get delivered?
     * If it doesn't, send it again.
     */
    public void processNACK(NIACKTask task,boolean expunged){
        // Runs when the ACK deadline scheduled in send passes; a task already marked acked is left
        // alone, so a late ACK stops further redrives.
        NIResponseACKTask responseACKTask=(NIResponseACKTask)task;
        if(!responseACKTask.acked){
            // never get the ACK from the client. Maybe the response is lost!
            responseACKTask.retry++;

            logger.debug_general("no ack received for command < " + responseACKTask.id + " >..."
            	+ " resending ( retry = " + responseACKTask.retry + ")");
            try{
                send(responseACKTask.id.getClientID(),responseACKTask.getResponse(true),responseACKTask);               
            }catch(NIUnsupportedException uspe){
                logger.error("unsupported exception when trying to redrive response: " + responseACKTask.command);
                logger.throwable(uspe);
            }catch (NIClientUnavailableException cue){
                logger.error("client unavailable exception when trying to redrive response: " + responseACKTask.command );
                logger.throwable(cue);
            }
        }
    }

        /**
     * sends a command to an NIServer client, with a already pre-scheduled response ACK task associated
     *
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} that is
     *   the destination address of this command.
     * @param command The {@link NICommand <code>NICommand</code>} to be sent
     * @param responseACKTask The ACK task associated with this NICommand
     */
    public void send(NIClientConnectionToken token, NICommand command,NIResponseACKTask responseACKTask) 
       throws NIClientUnavailableException, NIUnsupportedException {
        int state;
        NIClientConnection cc;
        // Determine if the client is capable of doing response ACKing
        boolean doesclientdoresponseacks;
        NICCB ccb = (NICCB)clients.get(token);
        if ( ccb != null ) {            
            synchronized (ccb) {
                state = ccb.state;
                cc = ccb.clientConnection;                
                // doesResponseACKs is read under the ccb lock together with state and connection
                // so all three describe the same moment; clientConnection may be null if the ccb
                // was just removed, which this call does not guard against.
                doesclientdoresponseacks = cc.doesResponseACKs();
            }
            // Any state other than CONNECTED or CONNECTING (DISCONNECTED, RECONNECTING, FLUSHING)
            // parks the command on the disconnection queue instead of writing to the socket.
            if ( state != NICCB.CONNECTED &&
                 state != NICCB.CONNECTING ) {
                // make sure we delegate the command if necessary
                NICommand unacked = null;
                if(doesclientdoresponseacks){
                    unacked = responseACKTask.getResponse(false);
                    // If earlier redrives already swapped in a replacement command, queue that
                    // replacement so the client later sees the same object the ACK task tracks.
                    if(unacked!=null && !command.equals(unacked)) {
                	logger.debug_general("Find delegated command {" + unacked
                    	    + "} for command {" + command + "}"); 
                    
                	//we should use newly created command, if available
                	command = unacked;
                    }
                }
                synchronized (ccb) {
                    if ( ccb.clientDisconnection != null ) {
                        ccb.clientDisconnection.enqueue( command );
                    } else {
                        logger.error(label(token) + "don't know what to do... don't have a clientDisconnection, and state is: " + ccb.getStateString());
                    }
                }
            } else {
                try {
                    cc.send(command);
                    if(doesclientdoresponseacks){
                        //immediately after sending, schedule the check for ack receipt
                        responseACKManager.scheduleACK(responseACKTask, 25000L);
                    }
                } catch ( NIClientUnavailableException e ) {
                    // if we have an exception, then we're not connected,
                    // so we need to put it on the disconnection queue.
                    // we can't be sure what the state was when we got
                    // this exception, it's entirely possible that we
                    // used to be connected, but the connection went
                    // sour since we last checked.
                    NICommand unacked = null;
                    // The same delegation rule as the disconnected branch: a send failure means
                    // the connection went bad after the state was read outside the lock.
                    if(doesclientdoresponseacks){
                        unacked = responseACKTask.getResponse(false);
                        if(unacked!=null && !command.equals(unacked)){
                	    logger.debug_general("Find delegated command {" + unacked
                            	+ "} for command {" + command + "}"); 
                            
                            //we should use newly created command, if available
                            command = unacked;                
                        }
                    }

                    logger.error(label(token) + "got client unavailable exception when trying to send response: " + command );
                    logger.throwable(e);
                    synchronized (ccb) {
                        if ( ccb.clientDisconnection != null ) {
                            ccb.clientDisconnection.enqueue( command );
                        } else {
                            logger.error(label(token) + "this shouldn't happen... tried to send response, failed, then still didn't have a disconnection queue");
                        }
                    }                        
                }
            }
        } else {
            // well, we CAN'T just accept it!
            // a command that was already re-routed by the peer HMC is not re-routed again
            if (command.isProcessedByPeerHMC()) {
                throw new NIClientUnavailableException();
            }
            // Time to check if we have an alternate HMC to dump this to...
            if (!isAlternateConfigured) {
                throw new NIClientUnavailableException();               
            } else {
                try{
                    logger.debug_general("Re-routing to alternate HMC for command: " + command );
                    //let the peerHMC know it doesn't need to alter the commandURI
                    command.setProcessedByPeerHMC(true);
                    sendToAlternate(command);
                } catch (IOException e) {
                    // not much we can do here, but raise a client unavailable
                    throw new NIClientUnavailableException();
                }
            }
        }
    }

    private void sendToAlternate(NICommand command) throws IOException {
	// The peer name is chosen only from the two names in the code: if this server is "HMC1" the
	// command goes to "HMC2", and any other name sends it to "HMC1".
	NIMessageRouterFactory.getInstanceOf().getChannel().getNIMessageRouterOutputStream()
		.send(new NIMessageRouterAddress(4, NIMessageRouterMetaData.getEssServerName().equals("HMC1")? "HMC2":"HMC1" ), new NICommandTransporter(command));
    }


    /**
     * sends a event to an NIServer client
     *
     * @param token The {@link NIClientConnectionToken <code>NIClientConnectionToken</code>} that is
     *   the destination address of this command.
     * @param event The NIEvent to be sent
     */
    public void send(NIClientConnectionToken token, NIEventImpl event ) throws NIClientUnavailableException, NIUnsupportedException {
        NICCB ccb = (NICCB)clients.get(token);
        if ( ccb != null ) {
            synchronized ( ccb ) {
                if ( ccb.state == NICCB.CONNECTED ) {                    
                    try {
                        ccb.clientConnection.send(event);
                    } catch ( NIClientUnavailableException e ) {
                        logger.error(label(token)+"got client unavailable exception when trying to send event: " + event );
                        logger.throwable(e);
                        // in dual HMC mode, an event that was never processed before is not queued
                        if ( isAlternateConfigured && event.getProcessedTimes() <= 0 ) {
                            if ( ccb.clientDisconnection == null ) {
                                logger.error(label(token)+"this shouldn't happen... tried to send event, failed, then still didn't have a disconnection queue");
                            }
                            throw e;
                        }
                        if ( ccb.clientDisconnection != null ) {
                            ccb.clientDisconnection.enqueue( event );
                        } else {
                            logger.error(label(token)+"this shouldn't happen... tried to send event, failed, then still didn't have a disconnection queue");
                            throw e;
                        }
                    }
                } else if ( ccb.clientDisconnection != null ) {
                    ccb.clientDisconnection.enqueue( event );
                } else {
                    logger.error(label(token)+"don't know what to do... don't have a clientDisconnection, and state is: " + ccb.getStateString());
                }
            }
        } else {
            // no connection to this client
            throw new NIClientUnavailableException();
        }
    }

    /**
     * @param response The {@link NIACKCommunication <code>NIACKCommunication</code>}
     *   that was received from the client.
     */
    public void ackReceived(NIACKCommunication response){
        responseACKManager.ackReceived(response.getID());
    }

    /**
     *
     *
     * holds communications while a client connection is re-established.
     */
    private class NIClientDisconnection extends TimerTask {
        private static final int QUEUE_SIZE = 50;
        private static final double REDUCTION_PERCENT = 0.1;
        private NIQueue queue;
        private NICCB ccb;
        private Timer suicideTimer;
        private NINACKProcessor nackProcessor;
        
        public NIClientDisconnection( NICCB ccb, NINACKProcessor nackProcessor ) {
            this.ccb = ccb;
            this.nackProcessor = nackProcessor;

            // create queue
            queue = new NIQueue( QUEUE_SIZE, REDUCTION_PERCENT );
            
            // set suicide timer
            suicideTimer = new Timer();
            // 15*60*1000 = 900000 ms. Each instance owns its own Timer thread, which is cancelled
            // both on timeout and on flush.
            suicideTimer.schedule(this, 15*60*1000 ); // 15 min
        }

        public void run() {
            // this should only occur if a client is disconnected for 15 min
            // at which point, the user must log back on...
            suicideTimer.cancel();
            synchronized( clients ) {
            synchronized( ccb ) {
                // The timer may fire while a reconnect is replaying the queue; a FLUSHING client
                // is kept so the replay can finish and set the state to CONNECTED.
                if ( ccb.state != NICCB.FLUSHING ) {
                    logger.debug_general(label(ccb.token)+"Removing this client from the queue of disconnected clients");
                    // remove ourself
                    synchronized ( clients ) {
                        if ( ccb.executor != null ) {
                            ccb.executor.shutdown();
                        }
                        clients.remove( ccb.token );
                        ccb.clientConnection = null;
                        // unregister for event notification
                        try {
                            // An empty subscription array unregisters the token from event
                            // delivery so events are no longer routed to the removed client.
                            essniServer.getEventServer().setSubscriber(ccb.token, new NIEventImpl[0]);
                        }
                        catch(NIUnavailableServerException e){
                            logger.error(label(ccb.token)+"unavailable server exception received when unregistering client");
                            logger.throwable(e);
                        }
                        catch(NIServerException e){
                            logger.error(label(ccb.token)+"server exception received when unregistering client");
                            logger.throwable(e);
                        }

                    }
                } else {
                    logger.debug_general(label(ccb.token)+"cleanup timer popped, but we are flushing... allow that to finish");                    
                    // we are flushing, so get out of the way
                }
            }
            }
        }
        
        /**
         * Synchronized on this object so enqueue cannot add to the queue while it is being
         * drained; the caller also holds the ccb lock.
         */
        public synchronized void flush() {
            suicideTimer.cancel();
            logger.debug_general(label(ccb.token)+"sending "+queue.getSize()+" queued events and responses for client");
            // send everything in the queue to the client
            try {
                while ( ! queue.isEmpty() ) {
                    NICommunication c = (NICommunication)queue.dequeue();
                    try {
                        if ( c instanceof NIEvent ) {
                            logger.debug_general(label(ccb.token)+"sending event: "+c.getClass().getName()+"< id: "+((NIEventImpl)c).getID()+" >");
                            ccb.clientConnection.send((NIEvent)c);
                        } else if ( c instanceof NICommand ) {
                            logger.debug_general(label(ccb.token)+"sending response: "+c.getClass().getName()+"< id: "+((NICommand)c).getID()+" >");
                            try{
                                // A replayed response gets a fresh ACK task, so its retry count
                                // starts again at zero instead of carrying over from before the
                                // disconnect.
                                NIResponseACKTask task=new NIResponseACKTask((NICommand)c,nackProcessor);
                                ccb.clientConnection.send((NICommand)c);       
                                boolean doesclientdoresponseacks = ccb.clientConnection.doesResponseACKs();
                                if(doesclientdoresponseacks){
                                    responseACKManager.scheduleACK(task, 25000L);
                                }
                            }catch(NIClientUnavailableException unavailableException){
                                logger.error(label(ccb.token)+"got client unavailable exception when trying to flush response: " + c.getClass().getName()+"< id: "+((NICommand)c).getID()+" >");
                                logger.throwable(unavailableException);
                                
                            }
                        } else {
                            logger.error(label(ccb.token)+"communication in queue that is neither an event or a command.... shouldn't happen");
                            logger.error(label(ccb.token)+":"+c);
                        }
                    } catch ( NIUnsupportedException e ) {
                        // to handle bad event/response in queue
                        logger.error(label(ccb.token)+"unsupported exception while flushing queue... skipping this one");
                        logger.throwable(e);
                    } catch ( NIClientUnavailableException e ) {
                        // A lost connection aborts the whole flush, leaving the rest of the queue
                        // in place; other per-item failures skip only that item.
                        throw e;
                    } catch ( Exception e ) {
                        logger.error(label(ccb.token)+"unknow exception while flushing queue... skipping this one");
                        logger.throwable(e);
                    }
                }
                // Clearing clientDisconnection and setting CONNECTED happen only after the queue
                // fully drains; on abort the state stays FLUSHING and the 15-minute timer has
                // already been cancelled.
                ccb.clientDisconnection = null;                
                ccb.state = NICCB.CONNECTED;
            } catch ( InterruptedException e ) {
                // in dequeue... shouldn't happen
                logger.error(label(ccb.token)+"interrupted while flushing queue.... aborting");
                logger.throwable(e);
            } catch ( NIClientUnavailableException e ) {
                // in disconnect
                logger.error(label(ccb.token)+"client unavailable exception while flushing queue.... aborting");
                logger.throwable(e);
            } catch ( Exception e ) {
                // in disconnect
                logger.error(label(ccb.token)+"caught unexpected exception while flushing the queue.... aborting");
                logger.throwable(e);
            }
        }
        
        /**
         * Called under the ccb lock; a communication arriving after the flush finished (state
         * CONNECTED) is sent straight away instead of being queued.
         */
        public synchronized void enqueue( NICommunication communication ) {
            String id="null";
            try{
                if(communication==null){
                    logger.error(label(ccb.token)+"enqueue was passed a null communication.... shouldn't happen");
                    return;
                }
                if ( communication instanceof NIEvent ) {
                    id=((NIEventImpl)communication).getID().toString();
                } else if ( communication instanceof NICommand ) {
                    id=((NICommand)communication).getID().toString();
                }else{
                    logger.error(label(ccb.token)+"communication object is neither an event or a command.... shouldn't happen");
                    return;
                }
            }catch(NullPointerException npe){
                // no id available, keep "null"
            }
            // id stays "null" when the object has no ID, so the log message is still built.
            String msg=communication.getClass().getName()+"< id: "+id+" >";
            if ( ccb.state == NICCB.CONNECTED ) {
                // the queue has already been flushed, so send it on its way!
                try{
                    if ( communication instanceof NIEvent ) {
                        logger.debug_general(label(ccb.token)+"sending event right away... queue has been flushed: "+msg);
                        ccb.clientConnection.send(((NIEvent)communication));
                    } else if ( communication instanceof NICommand ) {
                        logger.debug_general(label(ccb.token)+"sending response right away... queue has been flushed: "+msg);
                        ccb.clientConnection.send((NICommand)communication);
                    } else{
                        logger.error(label(ccb.token)+"communication in queue that is neither an event or a command.... shouldn't happen");
                    }                
                } catch ( NIUnsupportedException e ) {
                    // to handle bad event/response in queue
                    logger.error(label(ccb.token)+"unsupported exception while sending in enqueue... skipping this one");
                    logger.throwable(e);
                } catch ( NIClientUnavailableException e ) {
                    // in disconnect
                    logger.error(label(ccb.token)+"client unavailable exception while sending in enqueue.... aborting");
                    logger.throwable(e);
                }
            } else {
                try {
                    // The queue holds 50 items; a full queue drops the new item and logs it, and
                    // REDUCTION_PERCENT 0.1 is passed on to NIQueue.
                    queue.enqueue(communication);
                    logger.debug_general(label(ccb.token)+"saved event/response in case the client reconnects soon: "+msg);
                } catch ( IllegalArgumentException e ) {
                    logger.error(label(ccb.token)+"enqueue was passed a null communication... ignoring");
                } catch ( NIQueueFullException e ) {
                    logger.error(label(ccb.token)+"disconnected client queue is full.... dropping "+msg+" on the floor");
                }
            }
        }
    }

    /**
     *
     *
     * holds state information about connected clients
     */
    private class NICCB {
        NIClientConnectionToken token;
        NIClientConnection clientConnection;
        NIClientDisconnection clientDisconnection;
        NIClientCommunicationExecutor executor;
        int state;    
        
        public static final int CONNECTING = 0;
        public static final int CONNECTED = 1;
        public static final int DISCONNECTED = 2;
        public static final int RECONNECTING = 3;
        public static final int FLUSHING = 4;
        
        private String[] stateString = {"CONNECTING", "CONNECTED", "DISCONNECTED", "RECONNECTING", "FLUSHING" };
        
        public NICCB(NIClientConnectionToken token, NIClientConnection clientConnection ) {
            this.token = token;
            this.clientConnection = clientConnection;
            this.state = CONNECTING;
        }
        
        public NIClientConnection getClientConnection() { 
            return clientConnection;
        }
        
        public String getStateString() {
            String retval = "UNKNOWN";
            
            // Any value outside 0 to 4 prints as "UNKNOWN".
            if ( state >= 0 && state <= 4 ) {
                retval = stateString[state];
            }
            
            return retval;
        }
    }


    /**
     *
     * Registry of client control blocks, which writes an audit log entry
     * when a client is removed.
     */
    private class NIClientTable {
        private Hashtable clients;
        private NIAuditLogFileHandler auditLogFileHandler;
        private NIAuditLogTable auditLogTable;


        public NIClientTable(Map table) {
            clients = new Hashtable(table);
            auditLogFileHandler = NIAuditLogFileHandler.getInstance();
            auditLogTable = NIAuditLogTable.getInstance();
        }
        
        public Object get(Object key) {
            return clients.get(key);
        }
        
        /**
         * The audit entry is written before the entry leaves the table, while the client
         * connection is still reachable from it.
         */
        public Object remove(Object key) {

            NICCB entry = (NICCB)clients.get(key);
            
            if (entry != null)
                writeAuditLogEntry(entry.getClientConnection());

            return clients.remove(key);
        }

        public Object put(Object key, Object value) {
            return clients.put(key, value);
        }

        public boolean containsKey(Object key) {
            return clients.containsKey(key);
        }
        
        public Set keySet() {
            return clients.keySet();
        }
        
        public Enumeration elements() {
            return clients.elements();
        }

    /**
     *  This method is to write an audit log entry of type
     *  client disconnected when the client disconnects
     */
    private void writeAuditLogEntry(NIClientConnection entry) {
                  try {
            NIAuditLogEntryImpl eli = new NIAuditLogEntryImpl();
            eli.setLogLocation(NIAuditLogUtil.getLogLocation());
            // The entry's static fields come from the audit table entry keyed "1010"; the exit
            // code is always "0" in hex.
            eli.setStaticFields(auditLogTable.getEntry("1010"));
            
            eli.setUserName(entry.getAuthenticationInfo().getUsername());
            eli.setExitCode(Integer.toHexString(0));
            auditLogFileHandler.output(eli);
          } catch( Exception e) {
            logger.throwable(e);
          }
    }


    }

 /**
  * Pairs a sent response with its ACK deadline; processNACK bumps retry on each missed ACK and
  * resends the same task object, so the count survives across redrives.
  */
 private class NIResponseACKTask extends NIACKTask {

     //here we are checking the number of tries made
     private static final long MAXIMUM_TRIES_BEFORE_DUMMY_USED = 2;

     //default number of retry
     private int retry=0;
            private NIResponseACKTask(NICommand response, NINACKProcessor nackProcessor){
                super(response, nackProcessor);
            }
                
     /**
      * If "mayUseDummy" is true, always return a dummy command if the number of tries has
      * been exceeded the maximum allowed.  Otherwise the original command is returned.
      * This invariant maintains the integrity of the original response so subsequent
      * redrive retries will use the original response
      * @param mayUseDummy
      * @return the dummy command or the original response command
      */
     public NICommand getResponse(boolean mayUseDummy) {
	if (mayUseDummy && this.retry >= MAXIMUM_TRIES_BEFORE_DUMMY_USED) {
     	    NICommand cmd = new NICommand(null, null);
    	    cmd.setAddress(command.getAddress());
    	    cmd.setID(command.getID());
            cmd.setException(new NIUnsupportedException("No ACK from client, use dummy command instead of the original response {" + command + "}!"));

	    logger.warning(
	    	"A dummy command { " + cmd
            	    + " } used here instead of the original response command { " 
            		+ command + " } ");
	    return cmd;
	}
	else {
	    return command;
	}
     }
 }    

}
