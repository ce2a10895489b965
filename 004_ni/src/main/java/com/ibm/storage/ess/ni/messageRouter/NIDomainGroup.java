package com.ibm.storage.ess.ni.messageRouter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The server names of the nodes in one domain group, in the order they were discovered.
 */
public class NIDomainGroup
{
    private final Vector members = new Vector();

    synchronized void add(String essServerName)
    {
        // A name already present is not added again, so discovery order is kept without
        // duplicates.
        if (!members.contains(essServerName))
            members.add(essServerName);
    }

    public Enumeration<String> enumeration()
    {
        return members.elements();
    }
}
