package com.ibm.storage.ess.ni.application.results;

/**
 * Status of a logical PPRC path over one port pair.
 */
public interface NILogicalPPRCPathStatus {

    /**
     * Retrieves the state of the path.
     */
    int getPathState();
}
