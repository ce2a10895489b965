package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.agent.common.NIPhysConfigServiceAgent;

/**
 * Physical configuration service of the management console; one per process. Operations it does
 * not override keep the default answer of NIPhysConfigServiceAgent, NIUnsupportedException.
 */
public class NIHMCPhysicalConfigurationServiceAgent extends NIPhysConfigServiceAgent
{
    private static NIHMCPhysicalConfigurationServiceAgent instance = null;

    private NIHMCPhysicalConfigurationServiceAgent()
    {
    }

    public static synchronized NIHMCPhysicalConfigurationServiceAgent getInstance()
    {
        if (instance == null)
            instance = new NIHMCPhysicalConfigurationServiceAgent();
        return instance;
    }
}
