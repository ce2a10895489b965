package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIRequestedPortState;

/**
 * Common part of the I/O port resources (NIESCONPortImpl, NINetworkPortImpl): identifier,
 * physical location, the three position numbers, the requested and current port state, the port
 * type and the port speed text.
 */
public abstract class NIIOPortImpl extends NIResourceImpl implements NIIOPort {

    private static final long serialVersionUID = 1L;

    protected NIIOPortID id;
    protected String location;
    protected int adapterPosition;
    protected int cardPosition;
    protected int portPosition;
    protected NIRequestedPortState requestedState;
    protected int portState;
    /**
     * Port type; the ESCON port passes its logical port ID in this place.
     */
    protected int portType;
    protected String portSpeedStr;

    /**
     * Creates a port with a requested state; the current port state stays 0.
     */
    public NIIOPortImpl(NIIOPortID id,
                        String location,
                        int adapterPosition,
                        int cardPosition,
                        int portPosition,
                        NIRequestedPortState requestedState,
                        int portType) {
        this.id = id;
        this.location = location;
        this.adapterPosition = adapterPosition;
        this.cardPosition = cardPosition;
        this.portPosition = portPosition;
        this.requestedState = requestedState;
        this.portType = portType;
    }

    /**
     * Creates a port with a current state; the requested state stays null.
     */
    public NIIOPortImpl(NIIOPortID id,
                        String location,
                        int adapterPosition,
                        int cardPosition,
                        int portPosition,
                        int portState,
                        int portType) {
        this.id = id;
        this.location = location;
        this.adapterPosition = adapterPosition;
        this.cardPosition = cardPosition;
        this.portPosition = portPosition;
        this.portState = portState;
        this.portType = portType;
    }

    /**
     * Leaves every field at its default: null references, and 0 for positions, states and type.
     */
    public NIIOPortImpl() {
        super();
    }

    public NIResourceID getID() {
        return id;
    }

    /**
     * Sets the speed text shown by toString. It is derived data, so it is not recorded as a change.
     */
    protected void setPortSpeedString(String portSpeed) {
        this.portSpeedStr = portSpeed;
    }

    /**
     * Returns the port fields, each followed by ", " and without brackets, so that subclasses can
     * wrap and extend it.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        // A subclass may print its name and "[", then this text, then its own fields, then "]".
        b.append("id = " + id + ", ");
        b.append("location = " + location + ", ");
        b.append("adapterPosition = " + adapterPosition + ", ");
        b.append("cardPosition = " + cardPosition + ", ");
        b.append("portPosition = " + portPosition + ", ");
        // Prints "null" for ports built with a current state, while portState prints 0 for ports
        // built with a requested state.
        b.append("requestedState = " + requestedState + ", ");
        b.append("portState = " + portState + ", ");
        b.append("portType = " + portType + ", ");
        // portSpeedStr stays null, and prints as "null", until setPortSpeedString is called.
        b.append("portSpeed = " + portSpeedStr + ", ");
        return b.toString();
    }
}
