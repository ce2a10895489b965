/*
 * Stores the volume attributes given to its constructor and exposes only the volume ID through
 * getID. Every other attribute is read only by toString, which writes them all into one line of
 * text for logs. The constructor checks nothing: each argument is stored as given, so any
 * reference may be null and any number may be zero, and object arguments are kept by reference.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

/**
 * Volume resource as built by NIResourceFactory. Volumes built from a capacity carry an extent
 * pool, data type, storage type, capacity and performance group; mask-based volumes carry a SCSI
 * mask volume and, optionally, a volume group. The fourth argument and the four int arguments
 * after the capacity are always passed as null and 0 by the factory; their meaning is not visible
 * in the callers, so they are only kept and printed.
 */
public class NIVolumeImpl extends NIResourceImpl implements NIVolume {

    private static final long serialVersionUID = 1L;

    /**
     * Returned by getID; it stays null if the constructor was given null.
     */
    protected NIVolumeID id;
    protected String name;
    protected NIVolumeID scsiMaskID;
    protected Object unnamedRef;
    protected NIVolumeGroupID volumeGroupID;
    protected NIExtentPoolID extentPoolID;
    protected boolean maskBased;
    protected NIVolumeType volumeType;
    protected NIDataType dataType;
    protected int storageType;
    protected long capacity;
    protected int unnamedInt1;
    protected int unnamedInt2;
    protected int unnamedInt3;
    protected int unnamedInt4;
    protected int total;
    protected NIPerformanceGroupID performanceGroupID;

    /**
     * The arguments map one to one, in order, onto the fields of the same position, so two
     * neighbouring arguments of the same type (the four ints, or storageType and the int after
     * capacity) can be swapped by a caller without any compile error.
     */
    public NIVolumeImpl(NIVolumeID id,
                        String name,
                        NIVolumeID scsiMaskID,
                        Object unnamedRef,
                        NIVolumeGroupID volumeGroupID,
                        NIExtentPoolID extentPoolID,
                        boolean maskBased,
                        NIVolumeType volumeType,
                        NIDataType dataType,
                        int storageType,
                        long capacity,
                        int unnamedInt1,
                        int unnamedInt2,
                        int unnamedInt3,
                        int unnamedInt4,
                        int total,
                        NIPerformanceGroupID performanceGroupID) {
        this.id = id;
        this.name = name;
        this.scsiMaskID = scsiMaskID;
        this.unnamedRef = unnamedRef;
        this.volumeGroupID = volumeGroupID;
        this.extentPoolID = extentPoolID;
        this.maskBased = maskBased;
        this.volumeType = volumeType;
        this.dataType = dataType;
        this.storageType = storageType;
        this.capacity = capacity;
        this.unnamedInt1 = unnamedInt1;
        this.unnamedInt2 = unnamedInt2;
        this.unnamedInt3 = unnamedInt3;
        this.unnamedInt4 = unnamedInt4;
        this.total = total;
        this.performanceGroupID = performanceGroupID;
    }

    /**
     * The NIVolumeID is returned as an NIResourceID, which compiles only because NIVolumeID is a
     * subtype of it; this is the only accessor of the class.
     */
    public NIResourceID getID() {
        return id;
    }

    /**
     * Fields appear in declaration order as "name = value" pairs separated by ", ", and null
     * references print as "null".
     */
    public String toString() {
        StringBuffer b = new StringBuffer("NIVolume: [");
        b.append("id = " + id + ", ");
        b.append("name = " + name + ", ");
        b.append("scsiMaskID = " + scsiMaskID + ", ");
        b.append("unnamedRef = " + unnamedRef + ", ");
        b.append("volumeGroupID = " + volumeGroupID + ", ");
        b.append("extentPoolID = " + extentPoolID + ", ");
        b.append("maskBased = " + maskBased + ", ");
        b.append("volumeType = " + volumeType + ", ");
        b.append("dataType = " + dataType + ", ");
        b.append("storageType = " + storageType + ", ");
        b.append("capacity = " + capacity + ", ");
        // The four unnamed ints share one entry, joined by slashes; four zeros print as
        // "unnamedInts = 0/0/0/0".
        b.append("unnamedInts = " + unnamedInt1 + "/" + unnamedInt2 + "/" + unnamedInt3 + "/" + unnamedInt4 + ", ");
        b.append("total = " + total + ", ");
        b.append("performanceGroupID = " + performanceGroupID + "]");
        return b.toString();
    }
}
