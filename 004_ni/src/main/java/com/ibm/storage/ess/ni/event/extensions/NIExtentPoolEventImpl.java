package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * Base of the extent pool events; decodes an extent pool from its raw record.
 * <p>
 * Layout of an extent pool record (offsets from the start of the record; numbers in the byte
 * order of the event, flags 0 = true, limits and thresholds in percent):
 * <pre>
 *   0 MTMS of the storage image, 18 characters     60 number of ranks
 *  20 extent pool number                           64 number of volumes
 *  24 rank group                                   68 number of auxiliary volumes
 *  28 user name, 32 characters                     72 number of extents (8 bytes)
 *  80 extent limit enabled flag (1 byte, 3 pad)    84 extent limit
 *  88 extent threshold                             92 extent status
 *  96 encryption group number (-1 for none)
 * </pre>
 * A record with space-efficient data (the event's use flag set) goes on with the virtual
 * capacity: 100 number of virtual ranks, 104 number of space-efficient volumes, 108 number of
 * virtual extents (8 bytes), 116 virtual extent limit enabled flag (1 byte, 3 pad), 120 virtual
 * extent limit, 124 virtual extent threshold, 128 virtual extent status.
 */
public abstract class NIExtentPoolEventImpl extends NIEventImpl implements NIEventExtractionConstants
{
    private static final long serialVersionUID = 1L;

    /**
     * A record without space-efficient data ends after the encryption group number: 96 + 4 = 100
     * bytes.
     */
    public static final int RECORD_LENGTH = 100;
    /**
     * The space-efficient part adds 32 bytes: five 4-byte fields, one 8-byte count and the 4-byte
     * flag slot, so 100 + 32 = 132.
     */
    public static final int SE_RECORD_LENGTH = 132;

    protected NIExtentPool extractNIExtentPool(NIByteArray array, int offset, boolean useFlag)
    {
        String mtms = array.extractString(offset, NI_MTMS_STRLEN + 1);
        NIESSID ess = new NIESSID("" + mtms);
        int poolNumber = array.extractInt(offset + 20, true);
        int rankGroup = array.extractInt(offset + 24, true);
        String userName = array.extractString(offset + 28, NI_EXTENT_POOL_NAME_STRLEN);
        int numRanks = array.extractInt(offset + 60, true);
        int numVolumes = array.extractInt(offset + 64, true);
        int numAuxiliaryVolumes = array.extractInt(offset + 68, true);
        long numExtents = array.extractLong(offset + 72, true);
        // Zero-true: a 0 byte means the limit is enabled.
        boolean extentLimitEnabled = array.extractBooleanZeroTrue(offset + 80);
        // Dividing by 100F gives a fraction, not a percent: a stored 85 becomes 0.85F. The
        // threshold and both virtual values are scaled the same way.
        float extentLimit = array.extractInt(offset + 84, true) / 100F;
        float extentThreshold = array.extractInt(offset + 88, true) / 100F;
        int extentStatus = array.extractInt(offset + 92, true);
        int encryptionGroup = array.extractInt(offset + 96, true);

        // These defaults apply when useFlag is false, so such a pool shows no virtual capacity and
        // a disabled virtual limit.
        int numVirtualRanks = 0;
        int numSpaceEfficientVolumes = 0;
        long numVirtualExtents = 0;
        boolean virtualExtentLimitEnabled = false;
        float virtualExtentLimit = 0;
        float virtualExtentThreshold = 0;
        int virtualExtentStatus = 0;
        // The bytes from offset + 100 on are read only here, so a 100-byte record is enough when
        // useFlag is false.
        if (useFlag)
        {
            numVirtualRanks = array.extractInt(offset + 100, true);
            numSpaceEfficientVolumes = array.extractInt(offset + 104, true);
            numVirtualExtents = array.extractLong(offset + 108, true);
            virtualExtentLimitEnabled = array.extractBooleanZeroTrue(offset + 116);
            virtualExtentLimit = array.extractInt(offset + 120, true) / 100F;
            virtualExtentThreshold = array.extractInt(offset + 124, true) / 100F;
            virtualExtentStatus = array.extractInt(offset + 128, true);
        }

        // A negative encryption group number, -1 for none, gives a null group ID.
        NIExtentPoolImpl pool = new NIExtentPoolImpl(new NIExtentPoolID(ess, poolNumber), rankGroup, null, userName,
            numRanks, numVolumes, numVirtualRanks, numAuxiliaryVolumes, numExtents, numVirtualExtents,
            extentLimitEnabled, virtualExtentLimitEnabled, extentLimit, extentThreshold, virtualExtentLimit,
            virtualExtentThreshold, extentStatus, virtualExtentStatus,
            (encryptionGroup < 0) ? null : new NIEncryptionGroupID(ess, encryptionGroup));
        pool.setNumSpaceEfficientVolumes(numSpaceEfficientVolumes);
        return pool;
    }

    public Class[] getListenerTypes()
    {
        return super.getListenerTypes();
    }
}
