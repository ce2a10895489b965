package com.ibm.storage.ess.ni.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIHMCCommandAgent;
import com.ibm.storage.ess.ni.agent.sfiserver.NISFIServerAgent;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
import com.ibm.storage.ess.ni.communication.extensions.server.NIClientUnavailableException;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageHandlerThread;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterInputStream;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NICommandAuthorizer;
import com.ibm.storage.ess.ni.security.NIRecoveryToolListener;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.authorization.NISecureCommandAuthorizer;
import com.ibm.storage.ess.ni.server.command.NICommandRouter;
import com.ibm.storage.ess.ni.server.common.NIServer;

import java.io.IOException;

/**
 * The NI server of a management console. Starting it brings up, in this order: logging, the
 * message router, the event server, security (repository, synchronizer, recovery tool listener,
 * the authenticator of the active policy and the command authorizer), the communication server
 * that clients connect to (port 1750), the command router with the receiver of responses on
 * process channel 4, and the HMC command agent on channel 2. Last the communication server starts
 * accepting clients.
 * <p>
 * All settings are system properties read by the classes started here (see README); the server
 * takes no arguments. The message router knows the storage nodes of the known-nodes setting from
 * the start (NISFIServerAgent.KNOWN_NODES_PROPERTY).
 */
public class NIESSNIServer implements NIServer
{
    /**
     * Logging configuration used by the server when none is named, a file or a resource next to
     * NILoggerFactory.
     */
    private static final String SERVER_LOGGING_FILE = "niServerLogging.properties";
    private static final String LOGGING_FILE_SYSTEM_PROPERTY = "com.ibm.storage.ess.ni.logging";

    /**
     * Process channel on which the responses for the clients of this server arrive.
     */
    private static final int SERVER_CHANNEL = 4;

    /**
     * Process channel of the HMC command agent.
     */
    private static final int HMC_AGENT_CHANNEL = 2;

    /**
     * Single instance, created and read under the class lock.
     */
    private static NIESSNIServer instance = null;

    /**
     * Stays null until start() has set the logging property, so code running before that must not
     * log through it.
     */
    private static Logger logger = null;

    private NIClientAuthenticator clientAuthenticator = null;
    private NICommandAuthorizer commandAuthorizer = null;
    private NIEventServer eventServer = null;
    private NICommunicationServer commServer = null;
    private NIMessageRouterChannel serverChannel = null;
    private NICommandRouter commandRouter = null;
    private NIResponseReceiver responseReceiver = null;
    private NIHMCCommandAgent hmcAgent = null;
    private NISecuritySynchronizer synchronizer = null;
    private NIRecoveryToolListener recoveryToolListener = null;
    /**
     * Read and written only under this object's lock.
     */
    private boolean started = false;

    private NIESSNIServer()
    {
    }

    public static synchronized NIESSNIServer getInstanceOf()
    {
        if (instance == null)
            instance = new NIESSNIServer();
        return instance;
    }

    /**
     * Starts the server from the command line and keeps running until it is stopped
     * (NIStopESSNIServer or the recovery tool's terminate request).
     */
    public static void main(String[] args)
    {
        try
        {
            getInstanceOf().start();
        }
        catch (Exception e)
        {
            System.err.println("NI server did not start: " + e);
            e.printStackTrace();
            // Exits with status 1 on failure. On success main returns, and the non-daemon
            // NIResponseReceiver keeps the process running.
            System.exit(1);
        }
        System.out.println("NI server started");
    }

    /**
     * Starts the server; a second call on a started server does nothing.
     *
     * @throws IOException if the communication server cannot listen
     * @throws NIMessageRouterException if the process channels cannot be created
     * @throws NICommandAgentStartupException if the HMC command agent does not start
     */
    public synchronized void start() throws IOException, NIMessageRouterException, NICommandAgentStartupException
    {
        // A second call on a started server returns here without starting anything again.
        if (started)
            return;

        // 1. logging: the server's configuration unless another one is named
        if (System.getProperty(LOGGING_FILE_SYSTEM_PROPERTY) == null)
            System.setProperty(LOGGING_FILE_SYSTEM_PROPERTY, SERVER_LOGGING_FILE);
        // Created only after the property above is set, so this logger uses that configuration.
        logger = NILoggerFactory.getLogger(NIESSNIServer.class);
        logger.debug_general("NI server starting");

        // 2. message router, knowing the nodes of the known-nodes setting
        NIMessageRouter router = NIMessageRouterFactory.getInstanceOf();
        String serverName = router.getEssServerName();
        // Runs after the router instance exists, so the known nodes are announced to it.
        NISFIServerAgent.announceKnownNodes();

        // 3. event server
        eventServer = new NIEventServerImpl();

        // 4. security: repository, synchronizer with the peer console, recovery tool listener,
        // authenticator of the active policy, command authorizer
        NISecurityDatabaseManager.getDatabaseManager();
        synchronizer = NISecuritySynchronizer.getSecuritySynchronizer();
        synchronizer.start();
        // The listener is given the synchronizer, so the synchronizer must exist first.
        recoveryToolListener = new NIRecoveryToolListener(synchronizer);
        recoveryToolListener.start();
        NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
        // With no helper, or a policy of another type, the authenticator stays null. Clients
        // cannot log in, but start continues.
        if (helper != null && helper.getActivePolicy() instanceof NIAuthenticationPolicyImpl)
            setClientAuthenticator(((NIAuthenticationPolicyImpl) helper.getActivePolicy()).getAuthenticator());
        else
            logger.error("No active authentication policy: clients cannot log in");
        // Created before the communication server accepts clients, so it is in place for the first
        // command.
        commandAuthorizer = new NISecureCommandAuthorizer();

        // 5. communication server (binds its port)
        commServer = NICommunicationServer.getInstanceOf();
        // Linked to this server before any client can connect; accepting starts only at startup()
        // below.
        commServer.setESSNIServer(this);

        // 6-7. command router on the server channel and the receiver of its responses
        serverChannel = router.createNIMessageRouterChannel(SERVER_CHANNEL);
        commandRouter = NICommandRouter.getCommandRouter(serverChannel, commServer);
        // Reads the same server channel that the command router was created with.
        responseReceiver = new NIResponseReceiver(serverChannel.getNIMessageRouterInputStream());
        responseReceiver.start();

        // 8-9. HMC command agent and its pipeline
        hmcAgent = new NIHMCCommandAgent(eventServer, new NIMessageRouterAddress(HMC_AGENT_CHANNEL, serverName), commServer);
        hmcAgent.start();

        // 10. clients may connect
        commServer.startup();
        // Set only after every step above has succeeded.
        started = true;
        logger.debug_general("NI server " + serverName + " started");
    }

    /**
     * Stops taking clients, disconnects them and stops the agent, the response receiver and the
     * security threads.
     */
    public synchronized void shutdown()
    {
        if (!started)
            return;
        logger.debug_general("NI server shutting down");
        // Clients stop first, so no new commands arrive while the agents and threads behind them
        // stop.
        commServer.shutdown();
        NIMessageHandlerThread.shutdownAllHandlers();
        hmcAgent.stop();
        responseReceiver.shutdown();
        recoveryToolListener.shutdown();
        synchronizer.shutdown();
        started = false;
    }

    public synchronized boolean isStarted()
    {
        return started;
    }

    /**
     * Replaces the authenticator that checks the credentials of connecting clients.
     */
    public synchronized void setClientAuthenticator(NIClientAuthenticator clientAuthenticator)
    {
        this.clientAuthenticator = clientAuthenticator;
    }

    public synchronized NIClientAuthenticator getClientAuthenticator()
    {
        return clientAuthenticator;
    }

    public NICommandAuthorizer getCommandAuthorizer()
    {
        return commandAuthorizer;
    }

    /**
     * Every client's commands go to the command router.
     */
    public NICommunicationExecutor getDefaultCommunicationExecutor(NICommunicationServer communicationServer)
    {
        // Uses the server channel from start(); before start() it is null.
        return NICommandRouter.getCommandRouter(serverChannel, communicationServer);
    }

    public NIEventServer getEventServer()
    {
        return eventServer;
    }

    /**
     * Hands the commands that arrive on the server channel (responses of the agents, commands the
     * router answered itself or looped back, responses re-routed by the peer console) to the
     * client that sent them.
     */
    private class NIResponseReceiver extends Thread
    {
        private NIMessageRouterInputStream input;
        /**
         * Written by shutdown() on another thread and read by the loop; volatile makes the change
         * visible.
         */
        private volatile boolean running = true;

        NIResponseReceiver(NIMessageRouterInputStream input)
        {
            super("NIResponseReceiver");
            this.input = input;
        }

        public void run()
        {
            while (running)
            {
                Object object;
                try
                {
                    object = input.readObject();
                }
                catch (InterruptedException e)
                {
                    // An interrupt alone does not end the loop; it ends only when running has been
                    // cleared.
                    continue;
                }
                catch (NIMessageRouterException e)
                {
                    // A closed channel ends the receiver. The error is logged only when not
                    // shutting down.
                    if (running)
                        logger.error("Server channel closed: " + e.getMRErrorMessage());
                    break;
                }
                if (object instanceof NICommandTransporter)
                    deliver(((NICommandTransporter) object).getCommand(), (NICommandTransporter) object);
                else
                    logger.error("Unexpected object on the server channel: " + object);
            }
        }

        private void deliver(NICommand command, NICommandTransporter transporter)
        {
            // A transporter without a readable command is logged and dropped.
            if (command == null)
            {
                logger.error("Response could not be read: " + transporter);
                return;
            }
            try
            {
                // The client ID in the command's ID picks the connection. If that client is gone,
                // the response is logged and dropped.
                commServer.send(command.getID().getClientID(), command);
            }
            catch (NIClientUnavailableException e)
            {
                logger.error("Client of the response is not available: " + command);
            }
            catch (NIUnsupportedException e)
            {
                logger.error("Response could not be sent: " + command);
                logger.throwable(e);
            }
        }

        void shutdown()
        {
            // Cleared before the interrupt, so the woken thread sees it and leaves the loop.
            running = false;
            interrupt();
        }
    }
}
