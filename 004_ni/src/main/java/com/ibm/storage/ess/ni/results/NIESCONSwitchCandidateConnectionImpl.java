/*
 * Holds one ESCON path candidate that runs from a source port through a switch port, together with
 * its distance and the ID of the storage facility image reached. The constructor stores the four
 * values as given, and toString is their only reader.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISwitchPortID;

import java.io.Serializable;

/**
 * A PPRC path candidate from an ESCON port through a switch port to a storage facility image.
 */
public class NIESCONSwitchCandidateConnectionImpl implements NIPPRCCandidateConnection, Serializable {

    private static final long serialVersionUID = 1L;

    private NIESCONPortID source;

    private NISwitchPortID switchPort;

    private byte distance;

    /**
     * May be null; it is stored and printed as it was given.
     */
    private NIESSID essID;

    public NIESCONSwitchCandidateConnectionImpl(NIESCONPortID source, NISwitchPortID switchPort, byte distance,
            NIESSID essID) {
        this.source = source;
        this.switchPort = switchPort;
        this.distance = distance;
        this.essID = essID;
    }

    /**
     * Fields print in constructor order, and the distance byte prints as a signed decimal, so a
     * value of 5 prints as "distance = 5".
     */
    public String toString() {
        return "NIESCONSwitchCandidateConnectionImpl[source = " + source + ", switchPort = " + switchPort
                + ", distance = " + distance + ", essID = " + essID + "]";
    }
}
