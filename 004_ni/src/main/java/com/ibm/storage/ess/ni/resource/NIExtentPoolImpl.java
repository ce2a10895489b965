/*
 * Models one extent pool as a mix of read-only facts (counts, extent type, rank group, statuses)
 * and a small set of editable settings: the user name, plus the real and virtual extent limits,
 * thresholds and enable flags. Each editable setter first records its own name through the
 * inherited addChangedMethod and then stores the value, so the inherited list names the settings
 * touched since construction or the last clearSetMethods. The constructor fills the fields
 * directly and records nothing, so a freshly built pool reports no changes. toString lists every
 * field, including the space-efficient volume count.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * Extent pool resource: rank group, extent type, name, counts of ranks and volumes, real and
 * virtual extent counts, limits, thresholds and states, and the encryption group. The limit,
 * threshold and name setters record the change through addChangedMethod.
 */
public class NIExtentPoolImpl extends NIResourceImpl implements NIExtentPool {

    private static final long serialVersionUID = 1L;

    /**
     * Kept with its specific type; getID hands it out as NIResourceID.
     */
    protected NIExtentPoolID id;
    protected int rankGroup;
    protected NIExtentType extentType;
    protected String userName;
    protected int numRanks;
    protected int numVolumes;
    protected int numVirtualRanks;
    protected int numAuxiliaryVolumes;
    protected long numExtents;
    protected long numVirtualExtents;
    /**
     * Each enable flag pairs with the limit fields below it. The code here stores a flag and its
     * limit independently and never consults one when reading the other.
     */
    protected boolean extentLimitEnabled;
    protected boolean virtualExtentLimitEnabled;
    /**
     * Limits and thresholds are floats stored exactly as passed; no range or ordering between a
     * limit and its threshold is checked here.
     */
    protected float extentLimit;
    protected float extentThreshold;
    protected float virtualExtentLimit;
    protected float virtualExtentThreshold;
    /**
     * The two status values have no setters, so they change only when a new pool is built.
     */
    protected int extentStatus;
    protected int virtualExtentStatus;
    protected NIEncryptionGroupID encryptionGroupID;
    /**
     * Not a constructor argument; stays 0 for pools built here.
     */
    protected int numSpaceEfficientVolumes;

    /**
     * Assigns the fields directly instead of going through the setters, which is why the inherited
     * change list is empty after construction.
     */
    public NIExtentPoolImpl(NIExtentPoolID id,
                            int rankGroup,
                            NIExtentType extentType,
                            String userName,
                            int numRanks,
                            int numVolumes,
                            int numVirtualRanks,
                            int numAuxiliaryVolumes,
                            long numExtents,
                            long numVirtualExtents,
                            boolean extentLimitEnabled,
                            boolean virtualExtentLimitEnabled,
                            float extentLimit,
                            float extentThreshold,
                            float virtualExtentLimit,
                            float virtualExtentThreshold,
                            int extentStatus,
                            int virtualExtentStatus,
                            NIEncryptionGroupID encryptionGroupID) {
        this.id = id;
        this.rankGroup = rankGroup;
        this.extentType = extentType;
        this.userName = userName;
        this.numRanks = numRanks;
        this.numVolumes = numVolumes;
        this.numVirtualRanks = numVirtualRanks;
        this.numAuxiliaryVolumes = numAuxiliaryVolumes;
        this.numExtents = numExtents;
        this.numVirtualExtents = numVirtualExtents;
        this.extentLimitEnabled = extentLimitEnabled;
        this.virtualExtentLimitEnabled = virtualExtentLimitEnabled;
        this.extentLimit = extentLimit;
        this.extentThreshold = extentThreshold;
        this.virtualExtentLimit = virtualExtentLimit;
        this.virtualExtentThreshold = virtualExtentThreshold;
        this.extentStatus = extentStatus;
        this.virtualExtentStatus = virtualExtentStatus;
        this.encryptionGroupID = encryptionGroupID;
    }

    public NIResourceID getID() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Records the call before assigning, and records it even when the new name equals the current
     * one, so a setter call counts as a change whether or not the value differs.
     */
    public void setUserName(String name) {
        addChangedMethod("setUserName");
        this.userName = name;
    }

    public int getRankGroup() {
        return rankGroup;
    }

    public int getNumRanks() {
        return numRanks;
    }

    public int getNumVolumes() {
        return numVolumes;
    }

    public NIExtentType getExtentType() {
        return extentType;
    }

    public long getNumExtents() {
        return numExtents;
    }

    public boolean isExtentLimitEnabled() {
        return extentLimitEnabled;
    }

    /**
     * The recorded string must match this method's name. Renaming the method without changing this
     * literal would make the two disagree.
     */
    public void setExtentLimitEnabled(boolean limit) {
        addChangedMethod("setExtentLimitEnabled");
        this.extentLimitEnabled = limit;
    }

    public float getExtentLimit() {
        return extentLimit;
    }

    /**
     * Repeated calls keep one entry. For example, setExtentLimit(90f), then
     * setExtentThreshold(80f), then setExtentLimit(95f) leave the list as [setExtentLimit,
     * setExtentThreshold] and the limit at 95.0.
     */
    public void setExtentLimit(float limit) {
        addChangedMethod("setExtentLimit");
        this.extentLimit = limit;
    }

    public float getExtentThreshold() {
        return extentThreshold;
    }

    public void setExtentThreshold(float threshold) {
        addChangedMethod("setExtentThreshold");
        this.extentThreshold = threshold;
    }

    public int getExtentStatus() {
        return extentStatus;
    }

    /**
     * The counts stay as the constructor set them; nothing here recomputes them from ranks or
     * volumes.
     */
    public long getNumVirtualExtents() {
        return numVirtualExtents;
    }

    public int getNumVirtualRanks() {
        return numVirtualRanks;
    }

    public int getNumAuxiliaryVolumes() {
        return numAuxiliaryVolumes;
    }

    public int getVirtualExtentStatus() {
        return virtualExtentStatus;
    }

    public boolean isVirtualExtentLimitEnabled() {
        return virtualExtentLimitEnabled;
    }

    /**
     * The virtual-extent setters record names separate from their real-extent counterparts, so
     * changing one kind never marks the other as changed.
     */
    public void setVirtualExtentLimitEnabled(boolean limit) {
        addChangedMethod("setVirtualExtentLimitEnabled");
        this.virtualExtentLimitEnabled = limit;
    }

    public float getVirtualExtentLimit() {
        return virtualExtentLimit;
    }

    public void setVirtualExtentLimit(float limit) {
        addChangedMethod("setVirtualExtentLimit");
        this.virtualExtentLimit = limit;
    }

    public float getVirtualExtentThreshold() {
        return virtualExtentThreshold;
    }

    public void setVirtualExtentThreshold(float threshold) {
        addChangedMethod("setVirtualExtentThreshold");
        this.virtualExtentThreshold = threshold;
    }

    /**
     * Read-only; the encryption group has no setter.
     */
    public NIEncryptionGroupID getEncryptionGroupID() {
        return encryptionGroupID;
    }

    public int getNumSpaceEfficientVolumes() {
        return numSpaceEfficientVolumes;
    }

    /**
     * Sets the number of space-efficient volumes of a pool decoded from an event record; not a
     * modification, so it is not recorded through addChangedMethod.
     */
    public void setNumSpaceEfficientVolumes(int numSpaceEfficientVolumes) {
        this.numSpaceEfficientVolumes = numSpaceEfficientVolumes;
    }

    /**
     * Prints the fields in an order that differs from the declarations: numSpaceEfficientVolumes
     * follows numAuxiliaryVolumes, and each status comes after its limit and threshold. Floats
     * print in Java's default form, so 95 shows as 95.0.
     */
    public String toString() {
        StringBuffer b = new StringBuffer("NIExtentPool: [");
        b.append("id = " + id + ", ");
        b.append("rankGroup = " + rankGroup + ", ");
        b.append("extentType = " + extentType + ", ");
        b.append("userName = " + userName + ", ");
        b.append("numRanks = " + numRanks + ", ");
        b.append("numVolumes = " + numVolumes + ", ");
        b.append("numVirtualRanks = " + numVirtualRanks + ", ");
        b.append("numAuxiliaryVolumes = " + numAuxiliaryVolumes + ", ");
        b.append("numSpaceEfficientVolumes = " + numSpaceEfficientVolumes + ", ");
        b.append("numExtents = " + numExtents + ", ");
        b.append("numVirtualExtents = " + numVirtualExtents + ", ");
        b.append("extentLimitEnabled = " + extentLimitEnabled + ", ");
        b.append("extentLimit = " + extentLimit + ", ");
        b.append("extentThreshold = " + extentThreshold + ", ");
        b.append("extentStatus = " + extentStatus + ", ");
        b.append("virtualExtentLimitEnabled = " + virtualExtentLimitEnabled + ", ");
        b.append("virtualExtentLimit = " + virtualExtentLimit + ", ");
        b.append("virtualExtentThreshold = " + virtualExtentThreshold + ", ");
        b.append("virtualExtentStatus = " + virtualExtentStatus + ", ");
        b.append("encryptionGroupID = " + encryptionGroupID + "]");
        return b.toString();
    }
}
