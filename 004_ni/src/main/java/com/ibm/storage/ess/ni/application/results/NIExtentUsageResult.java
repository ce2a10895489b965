package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * 
 * Defines the Methods for interface NIExtentUsageResult
 * 
 */
public interface NIExtentUsageResult extends NIResult {

	/**
	 * returns true if operation was successful.
	 * 
	 * @return boolean
	 */
	public boolean isSuccessful();

	/**
	 * ExtUsg interface return code.
	 * 
	 * @return int
	 */
	public int getCode();

	/**
	 * returns Configuration State
	 * 
	 * 
	 * @return int
	 */
	public int getConfigurationSate();

	/**
	 * returns Data state
	 * 
	 * 
	 * @return int
	 */
	public int getDataState();

	/**
	 * returns total number of Extents.
	 * 
	 * 
	 * @return int
	 */
	public int getNumExtents();

	/**
	 * returns total number of Extents used.
	 * 
	 * 
	 * @return int
	 */
	public int getNumExtentsUsed();

	/**
	 * returns the Extent Pool ID
	 * 
	 * 
	 * @return {@link com.ibm.storage.ess.ni.identifiers.NIExtentPoolID}
	 */
	public NIExtentPoolID getPool();

	/**
	 * returns the Rank ID
	 * 
	 * 
	 * @return {@link com.ibm.storage.ess.ni.identifiers.NIRankID}
	 */
	public NIRankID getRank();

	
    /**
     * returns the Extent Type
     * 
     * 
     * @return {@link com.ibm.storage.ess.ni.option.config.NIExtentType}
     */
	public NIExtentType getType();

	/**
	 * returns the number of extents allocated
	 * 
	 * 
	 * @return int
	 */
	public int getNumExtentsAllocated();

	/**
	 * returns the number of extents migrating source
	 * 
	 * 
	 * @return int
	 */
	public int getNumExtentsMigratingSource();

	/**
	 * returns the number of extents migrating target
	 * 
	 * 
	 * @return int
	 */
	public int getNumExtentsMigratingTarget();
}
