package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * <p>
 * The <code>NIExtentPool</code> resource encapsulates information associated with an ESS
 * Extent Pool.<br>
 * <p>
 * 
 * @ibm-api
 */
public interface NIExtentPool extends NIResource {

  /** Extent pool state reported by extent threshold. <code>ESS_EXTENT_THRESHOLD_EXCEEDED</code>. */
  static final int EXTENT_THRESHOLD_EXCEEDED = 1;

  /**
   * Extent pool state reported by extent threshold. <code>ESS_EXTENT_BELOW_THRESHOLD</code>.
   */
  static final int EXTENT_BELOW_THRESHOLD = 0;

  /**
   * Extent pool state reported by extent limit. <code>ESS_EXTENT_POOL_FULL</code>.
   */
  static final int EXTENT_POOL_FULL = 10;

  /**
   * Returns the unique ID of this extent pool. See above for a description of the ID object.
   * 
   * @return The resource ID for this extent pool.
   */
  public NIResourceID getID();

  /**
   * Returns the name (non unique) of this extent pool.
   * 
   * @return The user name of this extent pool.
   */
  public String getUserName();

  /**
   * Sets the user name (non unique) for this extent pool.
   * 
   * @param name The new user name for this extent pool.
   */
  public void setUserName(String name);

  /**
   * Returns the internal rank group for the extent pool.
   * 
   * @return The internal rank group for this extent pool.
   */
  public int getRankGroup();

  /**
   * Returns the number of ranks in this extent pool.
   * 
   * @return The number of ranks in this extent pool.
   */
  public int getNumRanks();

  /**
   * Returns the number of volumes in this extent pool.
   * 
   * @return The number of volumes in this extent pool.
   */
  public int getNumVolumes();

  /**
   * Returns the extent type (e.g., FIXED_POOL, etc.) for this extent pool. One of
   * {@link NIExtentType#ES9_CKD}, {@link NIExtentType#ES9_FB}, {@link NIExtentType#ES2_CKD}.
   *
   * @return The extent type for this extent pool.
   */
  public NIExtentType getExtentType();

  /**
   * Returns the number of extents in this extent pool.
   * 
   * @return The number of extents in this extent pool.
   */
  public long getNumExtents();

  /**
   * Indicates if the extent limit function is on.
   * 
   * @return The value of the extent limit function of this extent pool.
   */
  public boolean isExtentLimitEnabled();
  
  /**
   * Sets the extent limit function to on or off.
   * If set to true, the <code>ESS5.getUserExtentLimit() &amp; ESS5.getRasUserExtentThreshold</code>
   * are honored.
   *  
   * @param limit The value of the extent limit function of this extent pool.
   */
  public void setExtentLimitEnabled(boolean limit);

  /**
   * Returns the maximum number of extents that can be allocated from this extent pool object. 
   * The minimum value is <code>0.004 (.4%)</code>. The maximum value is <code>1.0 (100%)</code>.
   * 
   * @return The maximum number of extents allowed for this extent pool.
   */
  public float getExtentLimit();
  
  /**
   * Sets the maximum number of extents that can be allocated from this extent pool object.<br>
   * The minimum value is <code>0.004 (.4%)</code>. The maximum value is <code>1.0 (100%)</code>.
   * 
   * @param limit The maximum number of extents allowed for this extent pool.
   */
  public void setExtentLimit(float limit);

  /**
   * Returns the maximum number of extents that can be allocated from this extent pool object
   * before notification is sent to a client. The default value is <code>1.0 (100%)</code>.
   * The maximum value is <code>0.5</code>.
   * 
   * @return The percentage of extents at which notification is sent to client.
   */
  public float getExtentThreshold();

  /**
   * Sets the maximum number of extents that can be allocated from this extent pool object
   * before notification is sent to a client.  The default value is <code>1.0 (100%)</code>.
   * The maximum value is <code>0.5</code>.
   * 
   * @param threshold The percentage of extents at which notification is sent to client.
   */
  public void setExtentThreshold(float threshold);

  /**
   * Returns the extent limit status of the extent pool. One of {@link #EXTENT_THRESHOLD_EXCEEDED},
   * {@link #EXTENT_BELOW_THRESHOLD}, {@link #EXTENT_POOL_FULL}.
   * 
   * @return The extent limit status of the extent pool.
   */
  public int getExtentStatus();

  /**
   * Returns the number of <i>allocated</i> virtual extents for this
   * <code>NIExtentPool</code>.
   * 
   * @return The number of <i>allocated</i> virtual extents for this
   *         <code>NIExtentPool</code>.
   * @see #getNumVirtualRanks()
   */
  public long getNumVirtualExtents();

  /**
   * Returns number of <i>allocated</i> virtual ranks for this 
   * <code>NIExtentPool</code>.
   * 
   * @return The number of <i>allocated</i> virtual ranks for this 
   *         <code>NIExtentPool</code>.
   * @see #getNumVirtualExtents() 
   */
  public int getNumVirtualRanks();
  
  /**
   * Returns the number of auxiliary volumes in this extent pool.
   * 
   * @return The number of auxiliary volumes in this extent pool.
   */
  public int getNumAuxiliaryVolumes();

  /**
   * Returns the virtual extent limit status of the extent pool. 
   * One of {@link #EXTENT_THRESHOLD_EXCEEDED}, {@link #EXTENT_BELOW_THRESHOLD},
   * {@link #EXTENT_POOL_FULL}.
   * 
   * @return The virtual extent limit status of the extent pool.
   */
  public int getVirtualExtentStatus();

  /**
   * Indicates if the virtual extent limit function is on.
   * 
   * @return The value of the virtual extent limit function of this extent pool.
   */
  public boolean isVirtualExtentLimitEnabled();

  /**
   * Sets the virtual extent limit function to on or off.
   * If set to true, the <code>UserVirtualExtentLimit &amp; RasUserVirtualExtentThreshold</code>
   * are honored.
   * 
   * @param limit The value of the virtual extent limit function of this extent pool.
   */
  public void setVirtualExtentLimitEnabled(boolean limit);

  /**
   * Returns the maximum number of virtual extents that can be allocated from this
   * extent pool object.  The minimum value is <code>.004 (.4%)</code>.
   * The maximum value is <code>1.0 (100%)</code>.
   * 
   * @return The maximum the number of virtual extents allowed for this extent pool.
   */
  public float getVirtualExtentLimit();

  /**
   * Sets the maximum number of virtual extents that can be allocated from this extent pool object.
   * The minimum value is <code>.004 (.4%)</code>. The maximum value is <code>1.0 (100%)</code>.
   * 
   * @param limit The maximum the number of virtual extents allowed for this extent pool.
   */
  public void setVirtualExtentLimit(float limit);

  /**
   * Returns the maximum number of virtual extents that can be allocated from this
   * extent pool object before notification is sent to a client. The default value is
   * <code>1.0 (100%)</code>.
   * 
   * @return The percentage of virtual extents at which notification is sent to a client. 
   */
  public float getVirtualExtentThreshold();

  /**
   * Sets the maximum number of virtual extents that can be allocated from this extent pool object
   * before notification is sent to a client. The default value is <code>1.0 (100%)</code>.
   * 
   * @param threshold The percentage of virtual extents at which notification is sent to a client.
   */
  public void setVirtualExtentThreshold(float threshold);
  
  /**
   * Returns the encryption group ID to which this extent pool is assigned.
   * 
   * @return The encryption group ID to which this extent pool is assigned.
   */
  public NIEncryptionGroupID getEncryptionGroupID(); 
  
}
