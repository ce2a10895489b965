/*
 * Carries the fixed description of one device adapter, set once by the constructor and read back
 * through getters. There is no setter, so the change list inherited from NIResourceImpl stays
 * empty for instances built here. toString prints all six fields on one line.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIDeviceAdapterFRU;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A device adapter: its place, state, the adapter pair it belongs to and its logical name.
 */
public class NIDeviceAdapterFRUImpl extends NIResourceImpl implements NIDeviceAdapterFRU {

    private static final long serialVersionUID = 1L;

    private NIFRUID id;
    private String location;
    private int rackNumber;
    private int fruState;
    private int deviceAdapterPairID;
    private String logicalName;

    public NIDeviceAdapterFRUImpl(NIFRUID id, String location, int rackNumber, int fruState,
            int deviceAdapterPairID, String logicalName) {
        this.id = id;
        this.location = location;
        this.rackNumber = rackNumber;
        this.fruState = fruState;
        this.deviceAdapterPairID = deviceAdapterPairID;
        this.logicalName = logicalName;
    }

    /**
     * Returns the FRU identifier under the wider NIResourceID return type; it is the same object
     * the constructor received.
     */
    public NIResourceID getID() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public int getRackNumber() {
        return rackNumber;
    }

    public int getFRUState() {
        return fruState;
    }

    public int getDeviceAdapterPairID() {
        return deviceAdapterPairID;
    }

    public String getLogicalName() {
        return logicalName;
    }

    /**
     * fruState and the pair ID print as raw integers; no mapping to names happens here.
     */
    public String toString() {
        return "NIDeviceAdapterFRUImpl[ID = " + id + ", location = " + location + ", rack = " + rackNumber
            + ", state = " + fruState + ", pair = " + deviceAdapterPairID + ", logicalName = " + logicalName + "]";
    }
}
