/*
 * Summarizes how a volume's extents are laid out: the volume ID, extent type, data and
 * configuration states, total, real and virtual extent counts, volume type, storage allocation
 * method, and migration details. Every value is set in the single constructor and afterwards only
 * read through getters, with the migrating-from pool array kept by reference. toString joins most
 * of the fields into one semicolon-separated line after the inherited text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

import java.io.Serializable;

public class NIExtentSummaryResultImpl extends NIResultImpl implements NIExtentSummaryResult, Serializable {
    private static final Logger logger = NILoggerFactory.getLogger(NIAsyncPPRCMasterInfoImpl.class);
    private static final long serialVersionUID = 1L;

    private NIVolumeID volume;
    private NIExtentType extentType;
    /**
     * Both states are raw ints; this class stores and prints them as given, without interpreting
     * them.
     */
    private int volumeDataState;
    private int volumeConfigurationState;
    private long numExtents;
    private long numRealExtents;
    private long numVirtualExtents;
    /**
     * These initial values are always overwritten, because the constructor assigns every field
     * from its arguments, so null or 0 here only shows when the caller passes it.
     */
    private NIVolumeType volumeType = null;
    private int storageAllocMethod = 0;
    private int numExtentsMigrating = 0;
    /**
     * Pools that extents are moving from, stored by reference and returned as-is by
     * getExtentPoolsMigratingFrom.
     */
    private NIExtentPoolID[] extentPoolsMigratingFrom;
    
    public NIExtentSummaryResultImpl(boolean successful, long code, NIVolumeID volume, NIExtentType extentType,
            int volumeDataState, int volumeConfigurationState, long numExtents, long numRealExtents, long numVirtualExtents,
            NIVolumeType volumeType, int storageAllocMethod, int numExtentsMigrating,
            NIExtentPoolID[] extentPoolsMigratingFrom) {
        // Success flag and code go to NIResultImpl; the remaining arguments are copied into fields
        // one to one, with no checks on their ranges.
        super(successful, code);

        this.volume = volume;
        this.extentType = extentType;
        this.volumeDataState = volumeDataState;
        this.volumeConfigurationState = volumeConfigurationState;
        this.numExtents = numExtents;
        this.numRealExtents = numRealExtents;
        this.numVirtualExtents = numVirtualExtents;
        this.volumeType = volumeType;
        this.storageAllocMethod = storageAllocMethod;
        this.numExtentsMigrating = numExtentsMigrating;
        this.extentPoolsMigratingFrom = extentPoolsMigratingFrom;
    }

    public NIVolumeID getVolume() {
        return this.volume;
    }

    public NIExtentType getExtentType() {
        return this.extentType;
    }

    public int getVolumeDataState() {
        return this.volumeDataState;
    }

    public int getVolumeConfigurationState() {
        return this.volumeConfigurationState;
    }

    public long getNumExtents() {
        return this.numExtents;
    }

    public long getNumRealExtents() {
        return this.numRealExtents;
    }

    public long getNumVirtualExtents() {
        return this.numVirtualExtents;
    }
    
    
    /**
     * Prints the volume, the extent type, both states, the three counts, the volume type, the
     * allocation method and the migration count. The migrating-from array is left out, so
     * getExtentPoolsMigratingFrom is the only way to read it.
     */
    public String toString() {
        return super.toString() + "; Volume: " + this.volume + "; Extent type: " + this.extentType +
               "; Vol data state: " + this.volumeDataState + "; Vol config state: " + this.volumeConfigurationState +
               "; # extents: " + this.numExtents + "; # real extents: " + this.numRealExtents +
               "; # virtual extents: " + this.numVirtualExtents + "; Volume Type: " + this.volumeType +
               "; allocation method: " + this.storageAllocMethod + "; number of extents in migration: " + this.numExtentsMigrating;
    }

    public int getStorageAllocMethod() {
        return this.storageAllocMethod;
    }

    public NIVolumeType getVolumeType() {
        return this.volumeType;
    }

    public int getNumExtentsMigrating() {
        return this.numExtentsMigrating;
    }

    public NIExtentPoolID[] getExtentPoolsMigratingFrom() {
        return this.extentPoolsMigratingFrom;
    }
}
