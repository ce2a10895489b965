/*
 * Holds the source port, target port and distance of one direct ESCON path candidate; the values
 * are only stored and shown by toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;

import java.io.Serializable;

/**
 * A PPRC path candidate over a direct ESCON link between two ports.
 */
public class NIESCONDirectCandidateConnectionImpl implements NIPPRCCandidateConnection, Serializable {

    private static final long serialVersionUID = 1L;

    private NIESCONPortID source;

    private NIESCONPortID target;

    /**
     * Kept as a Java byte, so it holds and prints only values from -128 to 127.
     */
    private byte distance;

    public NIESCONDirectCandidateConnectionImpl(NIESCONPortID source, NIESCONPortID target, byte distance) {
        this.source = source;
        this.target = target;
        this.distance = distance;
    }

    public String toString() {
        return "NIESCONDirectCandidateConnectionImpl[source = " + source + ", target = " + target + ", distance = "
                + distance + "]";
    }
}
