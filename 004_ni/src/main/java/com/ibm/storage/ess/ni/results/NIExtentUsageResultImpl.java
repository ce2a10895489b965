/*
 * Holds one snapshot of extent usage for an extent pool and rank as a serializable result object.
 * The success flag and reason code go to the NIResultImpl parent, and every other value is copied
 * into a private field by the single constructor. No method here changes a field after
 * construction; each getter returns its field as stored. toString puts the parent's text first and
 * then each field as a labelled pair, so logs show both the outcome and the counts.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

import java.io.Serializable;

/**
 * represents usage of extents on extent pools.
 */
public class NIExtentUsageResultImpl extends NIResultImpl implements
		NIExtentUsageResult, Serializable {

	private static final Logger logger = NILoggerFactory
			.getLogger(NIAsyncPPRCMasterInfoImpl.class);

	/**
	 * The value is fixed at 1, so changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int configState;
	private int dataState;
	private int numExtents;
	private int numExtentsUsed;
	private NIExtentPoolID pool;
	private NIRankID rank;
	private NIExtentType type;
	private int numExtentsAllocated;
	private int numExtentsMigratingSource;
	private int numExtentsMigratingTarget;

	/**
	 * creates new result for extent usage information
	 *
	 * @param wasSuccessful
	 * @param errorReasonCode
	 * @param configState
	 * @param dataState
	 * @param numExtents
	 * @param numExtentsUsed
	 * @param pool
	 * @param rank
	 * @param type
	 * @param numExtentsAllocated
	 * @param numExtentsMigratingSource
	 * @param numExtentsMigratingTarget
	 */
	public NIExtentUsageResultImpl(boolean wasSuccessful, long errorReasonCode,
			int configState, int dataState, int numExtents,
			int numExtentsUsed, NIExtentPoolID pool, NIRankID rank,
			NIExtentType type, int numExtentsAllocated,
            int numExtentsMigratingSource, int numExtentsMigratingTarget) {
		// The parent keeps the success flag and reason code, and the parent's toString output
		// opens this class's toString output.
		super(wasSuccessful, errorReasonCode);

		// The state codes are stored as plain ints, and no range is checked here.
		this.configState = configState;
		this.dataState = dataState;
		this.numExtents = numExtents;
		// The value is stored unchanged with no check against numExtents.
		this.numExtentsUsed = numExtentsUsed;
		// The pool, rank and type references are kept as given and may be null;
		// StringBuffer.append then prints them as "null" in toString.
		this.pool = pool;
		this.rank = rank;
		this.type = type;
		// The allocated and migrating counts are independent values; nothing ties them to
		// numExtents or numExtentsUsed.
		this.numExtentsAllocated = numExtentsAllocated;
        this.numExtentsMigratingSource = numExtentsMigratingSource;
        this.numExtentsMigratingTarget = numExtentsMigratingTarget;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getConfigurationSate()
	 */
	public int getConfigurationSate() {
		return configState;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getDataState()
	 */
	public int getDataState() {
		return dataState;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getNumExtents()
	 */
	public int getNumExtents() {
		return numExtents;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getNumExtentsUsed()
	 */
	public int getNumExtentsUsed() {
		return numExtentsUsed;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getPool()
	 */
	public NIExtentPoolID getPool() {
		return pool;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getRank()
	 */
	public NIRankID getRank() {
		return rank;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getType()
	 */
	public NIExtentType getType() {
		return type;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getNumExtentsAllocated()
	 */
	public int getNumExtentsAllocated() {
		return numExtentsAllocated;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getNumExtentsMigratingSource()
	 */
	public int getNumExtentsMigratingSource() {
		return numExtentsMigratingSource;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIExtentUsageResult#getNumExtentsMigratingTarget()
	 */
	public int getNumExtentsMigratingTarget() {
		return numExtentsMigratingTarget;
	}

	/**
	 * @return a string representation of this result
	 */
	public String toString() {

		// Pairs are separated by "; ". Allocated is printed right after used, not in constructor
		// order. For example, 100 extents with 40 used gives "; # extents: 100; # extents used:
		// 40".
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append("; Config state: ");
		buffer.append(configState);
		buffer.append("; Data state: ");
		buffer.append(dataState);
		buffer.append("; # extents: ");
		buffer.append(numExtents);
		buffer.append("; # extents used: ");
		buffer.append(numExtentsUsed);
		buffer.append("; # extents allocated: ");
		buffer.append(numExtentsAllocated);
		buffer.append("; Extent pool: ");
		buffer.append(pool);
		buffer.append("; Rank: ");
		buffer.append(rank);
        buffer.append("; Type: ");
        buffer.append(type);
        // The two migrating counts come last, so any text parsing this output must expect them
        // after Type.
        buffer.append("; extents in migrating source: ");
        buffer.append(numExtentsMigratingSource);
        buffer.append("; extents in migrating target: ");
        buffer.append(numExtentsMigratingTarget);

		// Only a new String is returned; the buffer itself never leaves the method.
		return buffer.toString();
	}
}
