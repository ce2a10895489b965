package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPathStatus;

import java.io.Serializable;

/**
 * Status of a logical PPRC path over one port pair, with the state also in its 2105 form, which
 * NILogicalPPRCPathImpl.getState() reports.
 */
public class NILogicalPPRCPathStatusImpl implements NILogicalPPRCPathStatus, Serializable {

    private static final long serialVersionUID = 1L;

    private int pathState;

    private int pathState2105;

    /**
     * Both states are stored as given. pathState2105 is the one NILogicalPPRCPathImpl.getState()
     * reports.
     */
    public NILogicalPPRCPathStatusImpl(int pathState, int pathState2105) {
        this.pathState = pathState;
        this.pathState2105 = pathState2105;
    }

    public int getPathState() {
        return pathState;
    }

    public int get2105PathState() {
        return pathState2105;
    }

    public String toString() {
        return "NILogicalPPRCPathStatusImpl[pathState = " + pathState + ", 2105 pathState = " + pathState2105 + "]";
    }
}
