/*
 * Holds the source and target fibre channel ports of one path candidate. The constructor stores
 * both as given, and toString is their only reader.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIFCPPortID;

import java.io.Serializable;

/**
 * A PPRC path candidate between two fibre channel ports.
 */
public class NIFCPCandidateConnectionImpl implements NIPPRCCandidateConnection, Serializable {

    private static final long serialVersionUID = 1L;

    private NIFCPPortID source;

    private NIFCPPortID target;

    public NIFCPCandidateConnectionImpl(NIFCPPortID source, NIFCPPortID target) {
        this.source = source;
        this.target = target;
    }

    /**
     * A null port prints as "null", so a candidate with no target still produces a complete line.
     */
    public String toString() {
        return "NIFCPCandidateConnectionImpl[source = " + source + ", target = " + target + "]";
    }
}
