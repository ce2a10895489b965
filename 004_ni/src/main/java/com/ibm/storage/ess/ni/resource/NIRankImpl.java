/*
 * Describes one rank as a set of values fixed at construction and read back through getters. There
 * are no setters, so the change list inherited from NIResourceImpl stays empty for instances built
 * here. The related array, pool and encryption group identifiers are held as references to the
 * objects passed in. toString turns the array ID list into a brace-delimited, space-separated form
 * and appends every other field.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * Rank resource: the arrays it aggregates, its extent pool and extent type, geometry (tracks,
 * strips, stripes, extents), states and encryption group. The error code is not a constructor
 * argument and stays 0.
 */
public class NIRankImpl extends NIResourceImpl implements NIRank {

    private static final long serialVersionUID = 1L;

    protected NIRankID id;
    /**
     * Stored as the caller's array, and getArrayIDs returns that same object, so changes made
     * through either reference show in this rank. It may be null.
     */
    protected NIArrayID[] arrayIDs;
    protected NIExtentType extentType;
    protected NIExtentPoolID extentPoolID;
    protected String rankSerial;
    protected int rankGroup;
    protected NIRaidType raidType;
    /**
     * Geometry values and counts are longs. The code here does not relate them to each other; for
     * example, it never derives numExtents from extentSize.
     */
    protected long numExtents;
    protected long numWideArrays;
    protected long numNarrowArrays;
    protected long trackSize;
    protected long stripSize;
    protected long sizeOfStripe;
    /**
     * The two states are plain ints passed through unchanged; no names are attached to them here.
     */
    protected int dataState;
    protected int configurationState;
    protected long extentSize;
    protected NIEncryptionGroupID encryptionGroupID;
    protected int errorCode;

    /**
     * Assigns each argument as passed; it calls no setter and validates nothing.
     */
    public NIRankImpl(NIRankID id,
                      NIArrayID[] arrayIDs,
                      NIExtentType extentType,
                      NIExtentPoolID extentPoolID,
                      String rankSerial,
                      int rankGroup,
                      NIRaidType raidType,
                      long numExtents,
                      long numWideArrays,
                      long numNarrowArrays,
                      long trackSize,
                      long stripSize,
                      long sizeOfStripe,
                      int dataState,
                      int configurationState,
                      long extentSize,
                      NIEncryptionGroupID encryptionGroupID) {
        this.id = id;
        this.arrayIDs = arrayIDs;
        this.extentType = extentType;
        this.extentPoolID = extentPoolID;
        this.rankSerial = rankSerial;
        this.rankGroup = rankGroup;
        this.raidType = raidType;
        this.numExtents = numExtents;
        this.numWideArrays = numWideArrays;
        this.numNarrowArrays = numNarrowArrays;
        this.trackSize = trackSize;
        this.stripSize = stripSize;
        this.sizeOfStripe = sizeOfStripe;
        this.dataState = dataState;
        this.configurationState = configurationState;
        this.extentSize = extentSize;
        this.encryptionGroupID = encryptionGroupID;
    }

    /**
     * Returns the rank ID under the wider NIResourceID return type.
     */
    public NIResourceID getID() {
        return id;
    }

    public NIExtentPoolID getExtentPoolID() {
        return extentPoolID;
    }

    public String getRankSerial() {
        return rankSerial;
    }

    public NIArrayID[] getArrayIDs() {
        return arrayIDs;
    }

    public int getRankGroup() {
        return rankGroup;
    }

    public NIExtentType getExtentType() {
        return extentType;
    }

    public long getNumExtents() {
        return numExtents;
    }

    /**
     * The getter name capitalizes RAID while the field is raidType; both refer to the same value.
     */
    public NIRaidType getRAIDType() {
        return raidType;
    }

    public long getNumWideArrays() {
        return numWideArrays;
    }

    public long getNumNarrowArrays() {
        return numNarrowArrays;
    }

    public long getTrackSize() {
        return trackSize;
    }

    public long getStripSize() {
        return stripSize;
    }

    public long getSizeOfStripe() {
        return sizeOfStripe;
    }

    public long getExtentSize() {
        return extentSize;
    }

    public int getDataState() {
        return dataState;
    }

    public int getConfigurationState() {
        return configurationState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public NIEncryptionGroupID getEncryptionGroupID() {
        return encryptionGroupID;
    }

    public String toString() {
        // Builds the array list first: an opening brace and a space, each ID followed by one
        // space, then a closing brace. IDs A and B give "{ A B }", while a null or empty array
        // gives "{ }", so those two cases print the same.
        StringBuffer arrays = new StringBuffer("{ ");
        // The null check keeps toString from failing on a rank built without arrays.
        if (arrayIDs != null) {
            for (int i = 0; i < arrayIDs.length; i++) {
                arrays.append(arrayIDs[i] + " ");
            }
        }
        arrays.append("}");

        // Prints extentSize before the two states, which differs from the constructor order.
        StringBuffer b = new StringBuffer("NIRank: [");
        b.append("id = " + id + ", ");
        b.append("arrayIDs = " + arrays + ", ");
        b.append("extentType = " + extentType + ", ");
        b.append("extentPoolID = " + extentPoolID + ", ");
        b.append("rankSerial = " + rankSerial + ", ");
        b.append("rankGroup = " + rankGroup + ", ");
        b.append("raidType = " + raidType + ", ");
        b.append("numExtents = " + numExtents + ", ");
        b.append("numWideArrays = " + numWideArrays + ", ");
        b.append("numNarrowArrays = " + numNarrowArrays + ", ");
        b.append("trackSize = " + trackSize + ", ");
        b.append("stripSize = " + stripSize + ", ");
        b.append("sizeOfStripe = " + sizeOfStripe + ", ");
        b.append("extentSize = " + extentSize + ", ");
        b.append("dataState = " + dataState + ", ");
        b.append("configurationState = " + configurationState + ", ");
        b.append("errorCode = " + errorCode + ", ");
        b.append("encryptionGroupID = " + encryptionGroupID + "]");
        return b.toString();
    }
}
