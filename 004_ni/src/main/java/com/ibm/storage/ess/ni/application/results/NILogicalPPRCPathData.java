package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * One port pair of a logical PPRC path, with its status.
 */
public interface NILogicalPPRCPathData {

    /**
     * Retrieves the port on the primary (local) side of the path.
     */
    NIHostPortID getPrimaryPortID();

    /**
     * Retrieves the port on the secondary (remote) side of the path.
     */
    NIResourceID getSecondaryPortID();

    /**
     * Retrieves the status of the path over this port pair.
     */
    NILogicalPPRCPathStatus getPPRCPathStatus();
}
