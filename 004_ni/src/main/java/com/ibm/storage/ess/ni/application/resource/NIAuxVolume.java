package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

/**
 * <p>
 * The <code>NIAuxVolume</code> resource encapsulates information associated with a volume.<br>
 * 
 * @ibm-api
 */
public interface NIAuxVolume extends NIResource {
	
  /**
   * Threshold condition indicating that the number of logical tracks is greater than the set 
   * threshold value. The values of {@value #LOGICAL_TRACK_STATUS_ZERO_PERCENT} 
   * and {@link #LOGICAL_TRACK_STATUS_UNDER_THRESHOLD} are invalid for all platforms.
   */ 
  static final int LOGICAL_TRACK_STATUS_OVER_THRESHOLD = 1;
	
  /**
   * Threshold condition indicating that the number of logical tracks is less than the set 
   * threshold value. The values of {@value #LOGICAL_TRACK_STATUS_ZERO_PERCENT} 
   * and {@link #LOGICAL_TRACK_STATUS_UNDER_THRESHOLD} are invalid for all platforms.
   */ 
  static final int LOGICAL_TRACK_STATUS_UNDER_THRESHOLD = 0;
  
  /** Threshold condition indicating that the threshold flag is disabled */ 
  static final int LOGICAL_TRACK_STATUS_ZERO_PERCENT = 10;

  /**
   * Returns the unique ID of this auxiliary volume. See above for a description of the ID object.
   * 
   * @return The resource ID for this auxiliary volume.
   */
  public NIResourceID getID();

  /**
   * Returns the name (non unique) of this auxiliary volume.
   * 
   * @return The user name of this auxiliary volume.
   */
  public String getUserName();



  /**
   * Returns the ID of extent pool to which this auxiliary volume belongs.
   * 
   * @return The extent pool ID of this auxiliary volume.
   */
  public NIExtentPoolID getExtentPool();

  /**
   * Returns the storage allocation method ( {@link NIStorageAllocationMethod}) of this
   * auxiliary volume.
   * 
   * @return The storage allocation method of this auxiliary volume.
   */
  public int getStorageAllocMethod();

  /**
   * Returns the auxiliary volume type for this auxiliary volume.
   * 
   * @return The auxiliary volume type (e.g., FIXED_POOL).
   */
  public NIAuxVolumeType getAuxVolumeType();

  /**
   * Returns the amount of usable capacity in bytes for this auxiliary volume.
   * 
   * @return The capacity of this auxiliary volume.
   */
  public long getCapacityUsable();

  /**
   * Returns the amount of capacity in bytes allocated for this auxiliary volume.
   * 
   * @return The capacity allocated for this auxiliary volume.
   */
  public long getCapacityAllocated();
  
  /**
   * Returns the capacity in bytes requested for this auxiliary volume.
   * 
   * @return The capacity requested for this auxiliary volume.
   */
  public long getCapacityRequested();

  /**
   * Returns the most severe data state of any rank objects in this volume.
   * 
   * @return The data state of this auxiliary volume.
   */
  public int getDataState();

  /**
   * Returns the configuration state of this auxiliary volume.
   * 
   * @return The configuration state for this auxiliary volume.
   */
  public int getConfigState();

  /**
   * Sets the user name (non unique) for this auxiliary volume.
   * 
   * @param name The new user name for this auxiliary volume.
   */
  public void setUserName(String name);

  /**
   * Returns the virtual rank for this <code>NIAuxVolume</code>.
   * 
   * @return virtual rank for this <code>NIAuxVolume</code>.
   */
  public NIVirtualRankID getVirtualRank();
  
  /** 
   * Returns the logical track status(TF)
   * 
   * @return The logical track status for this <code>NIAuxVolume</code>.
   */
  public int getLogicalTrackStatus();
  
  /*
   * Returns the logical track threshold for this NIAuxVolume 
   * 
   * @return The logical track threshold for this NIAuxVolume
   */
  public int getLogicalTrackThreshold();

  /*
   * Sets the logical track threshold for this NIAuxVolume 
   * 
   * @param threshold Logical track threshold value
   */
  public void setLogicalTrackThreshold(int threshold);

  /**
   * This object uses code numbers to indicate specific problems or conditions.
   * A problem that does not require an alert is described by this code.<br>
   * If an intervening event is needed, an alert is sent to the client.<br>
   * When the error code is <code>0</code> and the <code>ERROR_CODE.VOL_EXCESS_RANK</code>
   * is not set the state of this volume is normal.<br>
   * The valid error return values are described in <code>ERROR_CODE</code>.
   * 
   * @return The error code describing the problem, or <code>0</code> indicating a normal state.     
   */
  public int getErrorCode();
  
  /**
   * Sets the altered capacity in bytes requested for this auxiliary volume.
   * 
   * @param capacity The modified capacity requested for this auxiliary volume.
   */
  void setCapacityRequested(long capacity);  
}
