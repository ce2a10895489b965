/*
 * Shared base that stores an enclosure's identifier, location, rack number and EC level for
 * subclasses, and exposes the first three through getters.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.identifiers.NIEnclosureID;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Common part of the enclosure resources (NIStorageEnclosureImpl): identifier (an enclosure ID or
 * a FRU ID), location, rack number and EC level.
 */
public abstract class NIEnclosureImpl extends NIResourceImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Declared as NIResourceID so that one field can hold either identifier kind the two
     * constructors accept.
     */
    protected NIResourceID id;
    protected String location;
    protected int rackNumber;
    protected String eCLevel;

    public NIEnclosureImpl(NIEnclosureID id, String location, int rackNumber, String eCLevel) {
        this.id = id;
        this.location = location;
        this.rackNumber = rackNumber;
        this.eCLevel = eCLevel;
    }

    /**
     * Makes the same assignments as the other constructor; only the static type of the identifier
     * differs.
     */
    public NIEnclosureImpl(NIFRUID id, String location, int rackNumber, String eCLevel) {
        this.id = id;
        this.location = location;
        this.rackNumber = rackNumber;
        this.eCLevel = eCLevel;
    }

    /**
     * Leaves every field at its default: id, location and eCLevel are null, and rackNumber is 0.
     */
    public NIEnclosureImpl() {
        super();
    }

    public NIResourceID getID() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public int getRackNumber() {
        return rackNumber;
    }
}
