package com.ibm.storage.ess.ni.commandagent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessorMonitor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandReceiver;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.util.NIQueue;

/**
 * Runs the commands sent to one message router address on a set of service objects. A receiver
 * thread takes the commands from the address's process channel and queues them; processor threads
 * run them on the service object that implements the command's service interface and send them
 * back.
 */
public class NICommandAgent implements NIServicesInterface
{
    private static final Logger logger = NILoggerFactory.getLogger(NICommandAgent.class);

    private static final int QUEUE_SIZE = 256;
    private static final double REDUCTION_PERCENT = 0.10;
    /**
     * One processor thread is started per count, all taking commands from the same queue.
     */
    private static final int PROCESSOR_COUNT = 8;

    private NIMessageRouterAddress address;
    private Object[] services = new Object[0];
    private NIMRCommandCommunicator communicator = null;
    private NICommandReceiver receiver = null;
    private NICommandProcessor[] processors = null;

    public NICommandAgent(NIMessageRouterAddress address)
    {
        this.address = address;
    }

    /**
     * Sets the service objects commands run on; null entries are ignored.
     */
    public synchronized void setServiceClasses(Object[] services)
    {
        // Cloned so later changes to the caller's array do not change what getService sees; a null
        // array means no services.
        this.services = (services == null) ? new Object[0] : (Object[]) services.clone();
    }

    /**
     * Adds one service object to those set.
     */
    public synchronized void addServiceClass(Object service)
    {
        // A new array replaces the old one instead of changing it in place. A null service is kept
        // and skipped by getService.
        Object[] more = new Object[services.length + 1];
        System.arraycopy(services, 0, more, 0, services.length);
        more[services.length] = service;
        services = more;
    }

    /**
     * Returns the first service object, in the order set, that implements the named interface;
     * null when the name is not a loadable class or nothing matches.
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
            if (services[i] != null && serviceInterface.isInstance(services[i]))
                return services[i];
        }
        return null;
    }

    /**
     * Sends a command to the agent of the same channel on the peer management console, if one is
     * configured; the command is not answered.
     *
     * @return whether the command was sent
     */
    public boolean sendToPeer(NICommand command)
    {
        NIMRCommandCommunicator current;
        // Only the reference is read under the lock, so the send itself does not hold the agent's
        // monitor.
        synchronized (this)
        {
            current = communicator;
        }
        if (current == null || !NISecurityUtil.dualHMCsConfigured())
            return false;
        // The peer is the other of HMC1 and HMC2: any server name other than HMC1 sends to HMC1.
        String peer = NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? "HMC2" : "HMC1";
        // Overwrites the caller's command: both its return and its destination address change.
        command.getAddress().setReturnAddress(address);
        // Same process channel as this agent, on the peer console.
        command.getAddress().setDestinationAddress(new NIMessageRouterAddress(address.getProcessChannelID(), peer));
        return current.send(command);
    }

    /**
     * Opens the process channel of the agent's address and starts the receiver and processors.
     */
    public synchronized void start() throws NICommandAgentStartupException
    {
        // The communicator is kept even if connect fails, so a later stop still disconnects it.
        communicator = new NIMRCommandCommunicator(address);
        try
        {
            communicator.connect();
        }
        catch (NIMessageRouterException e)
        {
            logger.throwable(e);
            throw new NICommandAgentStartupException("Cannot open the message router channel for " + address + ": "
                + e.getMRErrorMessage());
        }
        // Processors start before the receiver, so commands queued by the receiver always have a
        // consumer.
        NIQueue queue = new NIQueue(QUEUE_SIZE, REDUCTION_PERCENT);
        NICommandProcessorMonitor monitor =
            new NICommandProcessorMonitor("NICommandProcessors " + address, PROCESSOR_COUNT);
        processors = new NICommandProcessor[PROCESSOR_COUNT];
        for (int i = 0; i < PROCESSOR_COUNT; i++)
        {
            // i is the processor number the monitor uses as an array index, so it stays below
            // PROCESSOR_COUNT.
            processors[i] = new NICommandProcessor(queue, this, communicator, monitor, i);
            processors[i].start();
        }
        receiver = new NICommandReceiver(queue, communicator);
        receiver.start();
        logger.debug_general("Command agent started on " + address);
    }

    /**
     * Stops taking commands, lets the processors finish the queued ones and closes the channel.
     */
    public synchronized void stop()
    {
        // The receiver stops first so nothing new is queued while the processors drain; the
        // channel closes last because processors send results through it.
        if (receiver != null)
            receiver.shutdown();
        for (int i = 0; processors != null && i < processors.length; i++)
        {
            try
            {
                processors[i].stopRunning();
            }
            catch (InterruptedException e)
            {
                // An interrupted wait is logged and the remaining processors are still stopped.
                logger.throwable(e);
            }
        }
        if (communicator != null)
            communicator.disconnect();
        // With the fields cleared, stop can run again without effect and sendToPeer returns false.
        receiver = null;
        processors = null;
        communicator = null;
        logger.debug_general("Command agent stopped on " + address);
    }
}
