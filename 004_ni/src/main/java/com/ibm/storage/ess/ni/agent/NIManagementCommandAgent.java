package com.ibm.storage.ess.ni.agent;

import com.ibm.storage.ess.ni.agent.hmc.NISecurityServiceAgent;
import com.ibm.storage.ess.ni.commandagent.NICommandAgent;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

/**
 * Base of the command agents of a management console. A subclass registers its service objects on
 * cmdAgent and then calls start(), which adds the security service every console offers and starts
 * the command agent.
 */
public abstract class NIManagementCommandAgent
{
    protected NICommandAgent cmdAgent;
    protected NIEventServer eventServer;

    public NIManagementCommandAgent(NIEventServer eventServer, NIMessageRouterAddress address)
    {
        this.eventServer = eventServer;
        // The command agent is created here so a subclass can register its services on it before
        // start().
        this.cmdAgent = new NICommandAgent(address);
    }

    public void start() throws NICommandAgentStartupException
    {
        // The security service is added after the subclass's own registrations, just before the
        // agent starts.
        cmdAgent.addServiceClass(new NISecurityServiceAgent());
        cmdAgent.start();
    }

    public void stop()
    {
        // Only the command agent is stopped; the event server is not touched.
        cmdAgent.stop();
    }

    /**
     * @return whether this management console has a peer console
     */
    public static boolean dualHMCsConfigured()
    {
        return NISecurityUtil.dualHMCsConfigured();
    }
}
