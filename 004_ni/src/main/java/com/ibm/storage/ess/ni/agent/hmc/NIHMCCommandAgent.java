/*
 * Sets up the HMC-side command agent. The constructor keeps the communication server, and start
 * builds the service agents, registers them with the inherited command agent, and shares one
 * domain service agent with the event server, the emailer client and the EKM heartbeat thread.
 * That domain service agent is created only when the system property
 * com.ibm.storage.ess.ni.agent.SimulatorProperty is absent or exactly "false"; otherwise null is
 * passed to each of those consumers. The base class start runs last, after registration and after
 * the heartbeat thread is started.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMHeartbeatThread;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.emailer.NIEmailerClient;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

public class NIHMCCommandAgent extends NIManagementCommandAgent {

    private static final Logger logger =
            NILoggerFactory.getLogger(NIHMCCommandAgent.class);

    /**
     * Remains null until start runs, and stays null when the simulator property is not "false".
     */
    NIDomainServiceAgent dsa = null;

    /**
     * Kept only so that start can hand it to NIESSNIServiceAgent.
     */
    NICommunicationServer commServer = null;
    
    public NIHMCCommandAgent(NIEventServer eventServer,
                             NIMessageRouterAddress agent, NICommunicationServer commServer) {

        super(eventServer, agent);

        this.commServer = commServer;
    }

    /**
     * stop the agent.
     */
    public void stop() {
        super.stop();
    };

    /**
     * Initialized the command agent by setting the agent services objects.
     * 
     * @throws NICommandAgentStartupException
     */

    public void start() throws NICommandAgentStartupException {

        /*
         * Create the agent side instances of all required services and add them
         * to the CommandAgent.
         */

    	NIDomainServiceAgent agent = null;
    	
    	     // only creates the domain service agent if SimulatorProperty is set to false
           if(System.getProperty("com.ibm.storage.ess.ni.agent.SimulatorProperty", "false").compareTo("false") == 0)
        	   agent = this.dsa = new NIDomainServiceAgent(cmdAgent);

        // The dsa field and the local agent both refer to the same object, or both are null.
        // Constructing NIFileManagementServiceAgent here creates its offload directory and fills
        // its type map, logging any failure instead of throwing.
        cmdAgent.setServiceClasses(new Object[] { dsa,
        										  eventServer,
        										  agent,
                                                  NIHMCPhysicalConfigurationServiceAgent
                                                          .getInstance(),
                                                  new NIPersistentDataServiceAgent(),
                                                  new NIESSNIServiceAgent(commServer),
                                                  new NIEKMServiceAgent(dsa),
                                                  new NIDiagnosticControlServiceAgent(),
                                                  new NIFileManagementServiceAgent() });
        
        ( (NIEventServerImpl) eventServer ).setDomainService( dsa );
        NIEmailerClient.getInstance().setDomainService( dsa );
        // Start the EKM Heartbeat Thread
        NIEKMHeartbeatThread ekmHeartbeatThread = NIEKMHeartbeatThread.getNIEKMHeartbeatThread();
        // The thread is given the domain service agent before it is started.
        ekmHeartbeatThread.setDomainServiceAgent( dsa );
        ekmHeartbeatThread.start();
        logger.debug_general("EKM Heartbeat Thread Started");

        super.start();

    }

}
