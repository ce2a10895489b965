package com.ibm.storage.ess.ni.agent;

/**
 * What kind of node this NI process runs on, from the system property
 * <code>com.ibm.storage.ess.ni.agent.AgentType</code>: 2 = 2107 storage server node (CEC),
 * 3 = 2107 management console (HMC, the default), 4 = 1750 storage server node, 5 = 1750 management
 * console.
 */
public class NIAgentProperties
{
    private static final String AGENT_TYPE_PROPERTY = "com.ibm.storage.ess.ni.agent.AgentType";

    public static int getAgentType()
    {
        // The property is read on every call, so a change takes effect at once. It defaults to 3
        // when unset and is trimmed. A non-numeric value throws NumberFormatException from every
        // check.
        return Integer.parseInt(System.getProperty(AGENT_TYPE_PROPERTY, "3").trim());
    }

    public static boolean is2107()
    {
        return is2107CEC() || is2107MC();
    }

    public static boolean is2107CEC()
    {
        return getAgentType() == 2;
    }

    public static boolean is2107MC()
    {
        return getAgentType() == 3;
    }

    public static boolean is1750()
    {
        return getAgentType() == 4 || getAgentType() == 5;
    }

    public static boolean is1750CEC()
    {
        return getAgentType() == 4;
    }

    /**
     * @return whether this is a management console
     */
    public static boolean isMC()
    {
        return getAgentType() == 3 || getAgentType() == 5;
    }
}
