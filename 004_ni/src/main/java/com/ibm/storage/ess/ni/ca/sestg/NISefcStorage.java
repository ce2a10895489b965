package com.ibm.storage.ess.ni.ca.sestg;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resource record for an extent pool's repository and virtual rank area. Fields fall into two
 * groups: values reported by the storage side, and the three requested values an admin may change.
 * Those three are tracked in abModifyMap, so a caller can send only what was changed.
 */
public class NISefcStorage extends NIResourceImpl implements
		com.ibm.storage.ess.ni.application.resource.NIResource {

	private static final long serialVersionUID = 1L;

	/**
	 * Each DEGRADED_WITH_* state equals its base state plus this value, e.g. CFG_STATE_PENDING
	 * 0x0001 + 256 = 0x0101 and DATA_STATE_PINNED 1 + 256 = 0x0101.
	 */
	public static final int DEGRADED_INCR = 256;
	public static final int CFG_STATE_NORMAL = 0x0000;
	public static final int CFG_STATE_PENDING = 0x0001;
	public static final int CFG_STATE_CONFIGURING = 0x0002;
	public static final int CFG_STATE_RECONFIGURING = 0x0003;
	public static final int CFG_STATE_MIGRATING = 0x0004;
	public static final int CFG_STATE_DECONFIGURING = 0x0005;
	public static final int CFG_STATE_CFG_ERROR = 0x0006;
	public static final int CFG_STATE_RECFG_ERROR = 0x0007;
	public static final int CFG_STATE_MIGRATION_ERROR = 0x0008;
	public static final int CFG_STATE_CFG_PENDING_ERROR = 0x0010;
	public static final int CFG_STATE_CFG_OUT_OF_SYNC = 0x000C;
	public static final int CFG_STATE_DECFG_ERROR = 0x0038;
	public static final int CFG_STATE_DEGRADED_WITH_PENDING = 0x0101;
	public static final int CFG_STATE_DEGRADED_WITH_CONFIGURING = 0x0102;
	public static final int CFG_STATE_DEGRADED_WITH_RECONFIGURING = 0x0103;
	public static final int CFG_STATE_DEGRADED_WITH_MIGRATING = 0x0104;
	public static final int CFG_STATE_DEGRADED_WITH_DECONFIGURING = 0x0105;
	public static final int CFG_STATE_DEGRADED_WITH_CFG_ERROR = 0x0106;
	public static final int CFG_STATE_DEGRADED_WITH_RECFG_ERROR = 0x0107;
	public static final int CFG_STATE_DEGRADED_WITH_MIGRATION_ERROR = 0x0108;
	public static final int CFG_STATE_DEGRADED_WITH_CFG_PENDING_ERROR = 0x0110;
	public static final int CFG_STATE_DEGRADED_WITH_CFG_OUT_OF_SYNC = 0x010C;
	public static final int CFG_STATE_DEGRADED_WITH_DECFG_ERROR = 0x0138;
	/**
	 * CFG_STATE_UNKNOWN and DATA_STATE_UNKNOWN share the value 0x0200, so a state number only has
	 * meaning next to the field it came from.
	 */
	public static final int CFG_STATE_UNKNOWN = 0x0200;
	public static final int CFG_STATE_PARTIAL_NO_RAV = 0x0201;
	public static final int CFG_STATE_PARTIAL_NO_VRAVS = 0x0202;

	public static final int DATA_STATE_NORMAL = 0;
	public static final int DATA_STATE_PINNED = 1;
	public static final int DATA_STATE_READ_ONLY = 2;
	public static final int DATA_STATE_INACCESSIBLE = 3;
	public static final int DATA_STATE_EXTENT_FAULT = 4;
	public static final int DATA_STATE_INDETERMINATE_DATA_LOSS = 5;
	public static final int DATA_STATE_RANK_FAILED = 6;
	public static final int DATA_STATE_RANK_REPAIRING = 7;
	public static final int DATA_STATE_RANK_REPAIRED = 8;
	public static final int DATA_STATE_GLOBAL_INACCESSIBLE = 9;
	public static final int DATA_STATE_GLOBAL_LOST = 10;
	public static final int DATA_STATE_NVS_DATA_INACCESSIBLE = 11;
	public static final int DATA_STATE_DEGRADED_WITH_PINNED = 0x0101;
	public static final int DATA_STATE_DEGRADED_WITH_READ_ONLY = 0x0102;
	public static final int DATA_STATE_DEGRADED_WITH_INACCESSIBLE = 0x0103;
	public static final int DATA_STATE_DEGRADED_WITH_EXTENT_FAULT = 0x0104;
	public static final int DATA_STATE_DEGRADED_WITH_INDETERMINATE_DATA_LOSS = 0x0105;
	public static final int DATA_STATE_DEGRADED_WITH_RANK_FAILED = 0x0106;
	public static final int DATA_STATE_DEGRADED_WITH_RANK_REPAIRING = 0x0107;
	public static final int DATA_STATE_DEGRADED_WITH_RANK_REPAIRED = 0x0108;
	public static final int DATA_STATE_DEGRADED_WITH_GLOBAL_INACCESSIBLE = 0x0109;
	public static final int DATA_STATE_DEGRADED_WITH_GLOBAL_LOST = 0x010A;
	public static final int DATA_STATE_DEGRADED_WITH_NVS_DATA_INACCESSIBLE = 0x010B;
	public static final int DATA_STATE_UNKNOWN = 0x0200;

	public static final int MAX_AUX_VOL_ID = 8191;

	public static final int UNDEFINED_INT = -1;

	/**
	 * modify map indices
	 */
	public static final byte MODMAP_REPOSITORY_THRESHOLD_INDEX = 0;
	/**
	 * These indices must stay below MODMAP_SIZE, because each one addresses a slot in abModifyMap.
	 */
	public static final byte MODMAP_REPOSITORY_CAPACITY_INDEX = 1;
	public static final byte MODMAP_VRAV_CAPACITY_INDEX = 2;

	private static final byte MODMAP_SIZE = 3;

	/**
	 * non-modifiable fields - values set calling the constructor that takes all
	 * parameters these are all initialized to undefined values.
	 */
	private NIExtentType extentType;
	private NIExtentPoolID extentPoolId;
	private long virtualCapacity; // capacity of Virtual Rank Area.
	private long repositoryCapacity; // capacity of reservation area.
	private long capacityAllocated; // total bytes that are in use.
	private long repositoryCapacityUsed; // Repository bytes used.
	private int repositoryThreshold; // alert threshold for repository %.
	private int repositoryThresholdStatus; // alert status for repository.
	private int dataState;
	private int configState;
	private List lstVravIds; // list of NIAuxVolumeIDs associated with this
								// RepositoryArea.
	private NIAuxVolumeID ravId; // id of the RAV for this extent pool.
	private long repositoryCapacityRequested; // capacity for reservation area
												// requested on modify.
	private long virtualCapacityRequested; // capacity of Virtual Rank Area
											// requested on modify.
	private boolean[] abModifyMap; // records if a modifiable field is changed
									// (modified).

	/**
	 * This is a convenience constructor for the default case: repositoryCapacity
	 * = 0 The other non-modifiable fields are initialized only at one other
	 * constructor - which takes the extentType and other such fields as
	 * parameters.
	 * 
	 */
	public NISefcStorage(NIExtentPoolID aExtentPoolId, long aVirtualCapacity) {
		// The repository capacity is 0 here, so the requested repository capacity also starts at
		// 0.
		this(aExtentPoolId, 0, aVirtualCapacity);
	}

	/**
	 * This constructor is called while creating a new NISefcStorage object. The modifyMap
	 * fields are all set to false. The remaining non-modifiable fields are
	 * initialized to undefined values.
	 */
	public NISefcStorage(NIExtentPoolID aExtentPoolId,
			long aRepositoryCapacity, long aVirtualCapacity) {
		extentPoolId = aExtentPoolId;
		repositoryCapacity = aRepositoryCapacity;
		virtualCapacity = aVirtualCapacity;
		// The requested values start equal to the current ones, so an unmodified object reports no
		// requested change.
		repositoryCapacityRequested = repositoryCapacity;
		virtualCapacityRequested = virtualCapacity;

		extentType = null;
		// Reported values start at UNDEFINED_INT (-1), which stored in a long reads as -1. The
		// threshold starts at 0 rather than -1.
		capacityAllocated = UNDEFINED_INT;
		repositoryCapacityUsed = UNDEFINED_INT;
		repositoryThreshold = 0;
		repositoryThresholdStatus = UNDEFINED_INT;
		dataState = UNDEFINED_INT;
		configState = UNDEFINED_INT;
		// A null list is replaced with an empty list the first time getVravIds is called.
		lstVravIds = null;
		ravId = null;

		abModifyMap = new boolean[MODMAP_SIZE];
		// No field starts out marked as modified. Only the three admin setters set a flag.
		Arrays.fill(abModifyMap, false);
	}

	/**
	 * Creates a fully populated object. The modifyMap fields are all set to
	 * false. The non-modifiable fields are all initialized to the given values.
	 */
	public NISefcStorage(NIExtentPoolID aExtentPoolId,
			long aRepositoryCapacity, long aVirtualCapacity,
			NIExtentType aExtentType, long aCapacityAllocated,
			long aRepositoryCapacityUsed, int aRepositoryThreshold,
			int aRepositoryThresholdStatus, int aDataState, int aConfigState,
			List aLstVravIds, NIAuxVolumeID aRavId,
			long aRepositoryCapacityRequested, long aVirtualCapacityRequested) {
		// The requested values are taken as given, independently of the current capacities. A null
		// aLstVravIds is kept as null until getVravIds is called.
		extentPoolId = aExtentPoolId;
		repositoryCapacity = aRepositoryCapacity;
		virtualCapacity = aVirtualCapacity;

		extentType = aExtentType;
		capacityAllocated = aCapacityAllocated;
		repositoryCapacityUsed = aRepositoryCapacityUsed;
		repositoryThreshold = aRepositoryThreshold;
		repositoryThresholdStatus = aRepositoryThresholdStatus;
		dataState = aDataState;
		configState = aConfigState;
		lstVravIds = aLstVravIds;
		ravId = aRavId;
		repositoryCapacityRequested = aRepositoryCapacityRequested;
		virtualCapacityRequested = aVirtualCapacityRequested;

		abModifyMap = new boolean[MODMAP_SIZE];
		Arrays.fill(abModifyMap, false);
	}

	/**
	 * The extent pool id serves as the resource id, so two records for the same pool share the
	 * same id.
	 */
	public com.ibm.storage.ess.ni.identifiers.NIResourceID getID() {
		return getExtentPoolId();
	}

	/**
	 * Return the private modifyMap array. Note: do not make a copy of this
	 * otherwise the caller will not see any modifications to object.
	 * 
	 * @return private boolean[] modifyMap field.
	 */
	public boolean[] getModifyMap() {
		// Callers receive the live array, so a setter called later is visible through a reference
		// they already hold, and a caller can also clear the flags through it.
		return abModifyMap;
	}

	/**
	 * @return the extentPoolId field.
	 */
	public NIExtentPoolID getExtentPoolId() {
		return extentPoolId;
	}

	/**
	 * @return the repositoryThreshold field.
	 */
	public int getRepositoryThreshold() {
		return repositoryThreshold;
	}

	/**
	 * This is the admin function - sets the updated repositoryThreshold field.
	 * Also sets the corresponding repositoryThreshold flag in the modifyMap
	 * array.
	 * 
	 * @param aRepositoryThreshold
	 *            Parameter that gets put into the repositoryThreshold field.
	 */
	public void setRepositoryThreshold(int aRepositoryThreshold) {
		// The flag is set even when the new value equals the old one.
		abModifyMap[MODMAP_REPOSITORY_THRESHOLD_INDEX] = true;
		repositoryThreshold = aRepositoryThreshold;
	}


	/**
	 * This is the admin function - sets the updated repository capacity field.
	 * Also sets the corresponding repository capacity flag in the modifyMap array.
	 * 
	 * @param aRepositoryCapacityRequested
	 *            Parameter that gets put into the repositoryCapacityRequested field.
	 */
	public void setRepositoryCapacityRequested(long aRepositoryCapacityRequested) {
		// The flag is set whether or not the value actually changed.
		abModifyMap[MODMAP_REPOSITORY_CAPACITY_INDEX] = true;
		repositoryCapacityRequested = aRepositoryCapacityRequested;
	}

	/**
	 * @return the repositoryCapacityRequested field.
	 */
	public long getRepositoryCapacityRequested() {
		return repositoryCapacityRequested;
	}

	/**
	 * This is the admin function - sets the updated virtualCapacityRequested field.
	 * Also sets the corresponding virtual capacity flag in the modifyMap
	 * array.
	 * 
	 * @param aVirtualCapacityRequested
	 *            Parameter that gets put into the virtualCapacityRequested field.
	 */
	public void setVirtualCapacityRequested(long aVirtualCapacityRequested) {
		// This flag guards virtualCapacityRequested. The virtualCapacity field itself is never
		// changed by a setter.
		abModifyMap[MODMAP_VRAV_CAPACITY_INDEX] = true;
		virtualCapacityRequested = aVirtualCapacityRequested;
	}

	/**
	 * @return the virtualCapacityRequested field.
	 */
	public long getVirtualCapacityRequested() {
		return virtualCapacityRequested;
	}

	/**
	 * @return the capacityAllocated field.
	 */
	public long getCapacityAllocated() {
		return capacityAllocated;
	}

	/**
	 * @return the extentType field.
	 */
	public NIExtentType getExtentType() {
		return extentType;
	}

	/**
	 * @return the ravId field.
	 */
	public NIAuxVolumeID getRavId() {
		return ravId;
	}

	/**
	 * @return the repositoryCapacity field.
	 */
	public long getRepositoryCapacity() {
		return repositoryCapacity;
	}

	/**
	 * @return the repositoryCapacityUsed field.
	 */
	public long getRepositoryCapacityUsed() {
		return repositoryCapacityUsed;
	}

	/**
	 * @return the repositoryThresholdStatus field.
	 */
	public int getRepositoryThresholdStatus() {
		return repositoryThresholdStatus;
	}

	/**
	 * @return the virtualCapacity field.
	 */
	public long getVirtualCapacity() {
		return virtualCapacity;
	}

	/**
	 * @return the configState field.
	 */
	public int getConfigState() {
		return configState;
	}

	/**
	 * @return the DataState field.
	 */
	public int getDataState() {
		return dataState;
	}

	/**
	 * @return the lstVravIds field.
	 */
	public List getVravIds() {
		// The list is created lazily, so this getter never returns null. Calling it, including
		// from toString, replaces a null list with the shared empty list.
		if (lstVravIds == null) {
			lstVravIds = new ArrayList(0);
		}
		return lstVravIds;
	}

	/**
	 * Overrides Object's equals method. Just checks to see if the toString's
	 * are the same. Probably not the most efficient way, but it suffices.
	 * 
	 * @param aNISefcStorage
	 *            the NISefcStorage to check and make sure it is equal.
	 * @return true if equal, else false.
	 */
	public boolean equals(Object aNISefcStorage) {
		// The exact runtime class must match, so a subclass instance never equals an instance of
		// this class.
		if (aNISefcStorage == null || getClass() != aNISefcStorage.getClass()) {
			return false;
		}

		boolean isEqual = true;
		// Equality depends only on the text from toString. Fields that toString leaves out, such
		// as the modify flags, do not affect it.
		String localThis = toString();
		String rhs = aNISefcStorage.toString();
		if (localThis.compareTo(rhs) != 0) {
			isEqual = false;
		}
		return isEqual;
	}

	/**
	 * @return String representation of this object.
	 */
	public String toString() {
		StringBuffer outString = new StringBuffer("NISefcStorage: [");
		// Going through getVravIds means a null list prints as an empty brace pair.
		List vravList = getVravIds();
		int vravCnt = vravList.size();

		outString.append("extentPoolId = " + extentPoolId + ", ");
		outString.append("ravId = " + ravId + ", ");
		outString.append("vravIds = { ");
		for (int ii = 0; ii < vravCnt; ii++) {
			outString.append(vravList.get(ii) + " ");
		}
		outString.append("}, ");
		outString.append("extentType = " + extentType + ", ");
		outString.append("configState = " + configState + ", ");
		outString.append("dataState = " + dataState + ", ");
		outString.append("repositoryThreshold = " + repositoryThreshold + ", ");
		outString.append("repositoryThresholdStatus = "
				+ repositoryThresholdStatus + ", ");
		outString.append("repositoryCapacity = " + repositoryCapacity + ", ");
		outString.append("virtualCapacity = " + virtualCapacity + ", ");
		outString
				.append("repositoryCapacityRequested = " + repositoryCapacityRequested + ", ");
		outString
				.append("virtualCapacityRequested = " + virtualCapacityRequested + ", ");
		outString.append("capacityAllocated = " + capacityAllocated + ", ");
		outString.append("repositoryCapacityUsed = " + repositoryCapacityUsed
				+ "] ");
		return outString.toString();
	}
}
