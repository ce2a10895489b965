package com.ibm.storage.ess.ni.messageRouter.common;

import java.io.Serializable;

/**
 * Address of a process channel on a message router node: the channel ID and the name of the
 * server (node) it lives on. An empty server name means the local node.
 */
public class NIMessageRouterAddress implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int processChannelID;
    private String essServerName;

    public NIMessageRouterAddress(int processChannelID, String essServerName)
    {
        this.processChannelID = processChannelID;
        // Null becomes empty, so equals and hashCode never meet a null name and null and ""
        // address the same node.
        this.essServerName = (essServerName == null) ? "" : essServerName;
    }

    public int getProcessChannelID()
    {
        return processChannelID;
    }

    public String getEssServerName()
    {
        return essServerName;
    }

    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof NIMessageRouterAddress))
            return false;
        NIMessageRouterAddress address = (NIMessageRouterAddress) other;
        // Both the ID and the name must match, consistent with hashCode, so addresses work as hash
        // keys.
        return processChannelID == address.processChannelID && essServerName.equals(address.essServerName);
    }

    public int hashCode()
    {
        return essServerName.hashCode() * 31 + processChannelID;
    }

    public String toString()
    {
        return "(" + processChannelID + ", " + essServerName + ")";
    }
}
