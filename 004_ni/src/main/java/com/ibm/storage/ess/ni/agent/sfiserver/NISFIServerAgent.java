package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMRequestRelay;
import com.ibm.storage.ess.ni.agent.sfiserver.fastccw.NIFastCCWServer;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessorMonitor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandReceiver;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIPeerCommandManager;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIBroadcastMessage;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterDiscoveryThread;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.NIQueue;

import java.net.InetAddress;

/**
 * The NI agent of a storage server node (storage facility image server): the role of an NI
 * process whose agent type (system property com.ibm.storage.ess.ni.agent.AgentType) is 2 (or 4),
 * named by the message router setting ServerName as the storage image MTMS followed by the server
 * number 0 or 1.
 * <p>
 * It opens the CI connection to the microcode, starts the agent cache with its update thread and
 * the peer monitor, the fast CCW server, the relay of the device adapters' key-server requests, and
 * the command agent on process channel 1: its receiver applies the LSS ownership to each command and
 * hands the peer's share to the peer command manager (channel 13), and its processors run the
 * commands on the node's services (logical configuration, FlashCopy, fast CCW, performance).
 * <p>
 * The nodes it should know before discovery finds them come from the system property
 * {@value #KNOWN_NODES_PROPERTY}: a comma-separated list of name@address:port (message router
 * port), for example "HMC1@127.0.0.1:1795,IBM.2107-951.75ABC011@127.0.0.1:1815".
 */
public class NISFIServerAgent implements NIServicesInterface
{
    public static final String KNOWN_NODES_PROPERTY = "com.ibm.storage.ess.ni.agent.sfiserver.KnownNodes";

    private static final String LOGGING_FILE_SYSTEM_PROPERTY = "com.ibm.storage.ess.ni.logging";
    private static final String SERVER_LOGGING_FILE = "niServerLogging.properties";

    public static final int SFI_AGENT_CHANNEL = 1;
    private static final int QUEUE_SIZE = 256;
    private static final double REDUCTION_PERCENT = 0.10;
    private static final int PROCESSOR_COUNT = 8;

    private static Logger logger = null;

    private Object[] services = new Object[0];
    private NICommandProcessor[] processors = null;
    private NICommandReceiver receiver = null;
    private NIPeerCommandManager peerCommandManager = null;
    private NIEKMRequestRelay ekmRelay = null;

    public static void main(String[] args)
    {
        try
        {
            new NISFIServerAgent().start();
        }
        catch (Exception e)
        {
            // A failed start ends the process with exit code 1. The started message is printed
            // only after start returns.
            System.err.println("NI node agent did not start: " + e);
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("NI node agent " + NIMessageRouterFactory.getInstanceOf().getEssServerName() + " started");
        System.out.flush();
    }

    public synchronized void start() throws NIMessageRouterException, NICommandAgentStartupException
    {
        // This is set before the first getLogger, so the server logging file applies unless one
        // was given.
        if (System.getProperty(LOGGING_FILE_SYSTEM_PROPERTY) == null)
            System.setProperty(LOGGING_FILE_SYSTEM_PROPERTY, SERVER_LOGGING_FILE);
        logger = NILoggerFactory.getLogger(NISFIServerAgent.class);
        int agentType = NIAgentProperties.getAgentType();
        if (agentType != 2 && agentType != 4)
            throw new NICommandAgentStartupException("Agent type " + agentType + " is not a storage server node");

        NIMessageRouter router = NIMessageRouterFactory.getInstanceOf();
        String serverName = router.getEssServerName();
        // Known nodes are announced before any connection is made, so the router can already
        // address them.
        announceKnownNodes();

        // This call opens the CI connection to the microcode.
        NICpssddInterface.getInstance();
        NIFastCCWServer fastCCWServer = new NIFastCCWServer();
        try
        {
            fastCCWServer.start();
        }
        catch (Exception e)
        {
            // The agent goes on without a running fast CCW server; the internal agent still gets
            // the server object.
            logger.error("Fast CCW server not started: " + e);
        }
        NIInternalFastCCWAgent fastCCWAgent = new NIInternalFastCCWAgent();
        fastCCWAgent.setFCCWServer(fastCCWServer);
        ekmRelay = new NIEKMRequestRelay();
        ekmRelay.start();

        // the cache starts its update thread and the peer monitor when first used
        NIAgentCache.CACHE.scheduleImmediateUpdate(true);

        // getService returns the first service that implements the requested interface, so this
        // order decides between matches.
        services = new Object[] { NILogicalConfigServiceAgent.newService(), new NIFlashCopyServiceAgent(),
            new NIFastCCWServiceAgent(fastCCWAgent), new NIPerformanceServiceAgent() };

        NIMessageRouterAddress address = new NIMessageRouterAddress(SFI_AGENT_CHANNEL, serverName);
        // The receiver fills this queue and the processors take from it.
        NIQueue queue = new NIQueue(QUEUE_SIZE, REDUCTION_PERCENT);
        peerCommandManager = new NIPeerCommandManager(NIPeerMonitor.PEER_MONITOR, queue);
        NIMRCommandCommunicator communicator = new NIMRCommandCommunicator(address, peerCommandManager);
        communicator.connect();
        // The response communicator is set only after the communicator has connected.
        peerCommandManager.setResponseCommunicator(communicator);
        NICommandProcessorMonitor monitor = new NICommandProcessorMonitor("NICommandProcessors " + address, PROCESSOR_COUNT);
        processors = new NICommandProcessor[PROCESSOR_COUNT];
        // Processors start before the receiver, so commands the receiver queues find running
        // processors.
        for (int i = 0; i < PROCESSOR_COUNT; i++)
        {
            processors[i] = new NICommandProcessor(queue, this, communicator, monitor, i);
            processors[i].start();
        }
        receiver = new NICommandReceiver(queue, communicator, peerCommandManager);
        receiver.start();
        logger.debug_general("NI node agent " + serverName + " started");
    }

    /**
     * This is synchronized with start, so it sees the services start has set. An unknown class
     * name or an interface that no service implements gives null.
     */
    public synchronized Object getService(String serviceName)
    {
        Class serviceInterface;
        try
        {
            serviceInterface = Class.forName(serviceName);
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        for (int i = 0; i < services.length; i++)
        {
            if (serviceInterface.isInstance(services[i]))
                return services[i];
        }
        return null;
    }

    /**
     * Makes the nodes of the known-nodes setting known to the message router, as their
     * announcements would; the NI server of the console reads the setting the same way.
     */
    public static void announceKnownNodes()
    {
        String nodes = System.getProperty(KNOWN_NODES_PROPERTY);
        if (nodes == null || nodes.trim().length() == 0)
            return;
        String[] entries = nodes.split(",");
        for (int i = 0; i < entries.length; i++)
        {
            try
            {
                String entry = entries[i].trim();
                String name = entry.substring(0, entry.lastIndexOf('@'));
                String address = entry.substring(entry.lastIndexOf('@') + 1, entry.lastIndexOf(':'));
                int port = Integer.parseInt(entry.substring(entry.lastIndexOf(':') + 1));
                InetAddress ip = InetAddress.getByName(address);
                // Console names form the group "HMC". Any other node's group is its name without
                // the last character, the server number: IBM.2107-951.75ABC01.
                String group = name.startsWith("HMC") ? "HMC" : name.substring(0, name.length() - 1);
                String announcement = new NIBroadcastMessage(ip, ip, port, name, group, "*", port).toString();
                NIMessageRouterDiscoveryThread.processMessage(announcement.getBytes(), true);
            }
            catch (Exception e)
            {
                // A bad entry is logged and skipped, and the remaining entries are still
                // announced. The logger is looked up here because this static method may run
                // before start has set the field.
                NILoggerFactory.getLogger(NISFIServerAgent.class).error("Invalid known node " + entries[i] + ": " + e);
            }
        }
    }
}
