package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * <p>
 * A <code>NIRank</code> aggregates arrays into a fixed block structure.<br>
 * 
 * @ibm-api
 */
public interface NIRank extends NIResource {

  /** Rank configuration status indicating that the rank is normal. */
  final int CONFIGURATION_STATE_NORMAL = 0;

  /** Rank configuration status indicating that the rank is configuring. */
  final int CONFIGURATION_STATE_CONFIGURING = 1;

  /** Rank configuration status indicating that the rank is unassigned. */
  final int CONFIGURATION_STATE_UNASSIGNED = 2;

  /** Rank configuration status indicating that the rank is reserved. */
  final int CONFIGURATION_STATE_RESERVED = 3;

  /** Rank configuration status indicating that the rank is depopulating. */
  final int CONFIGURATION_STATE_DEPOPULATING = 4;

  /** Rank configuration status indicating that the rank is deconfiguring. */
  final int CONFIGURATION_STATE_DECONFIGURING = 5;

  /** Rank configuration status indicating that the rank has errors. */
  final int CONFIGURATION_STATE_CONFIGURATION_ERRORS = 6;

  /**
   * Rank configuration status indicating that the rank has a configuration that is pending and
   * waiting for array site information.
   */
  final int CONFIGURATION_STATE_CONFIGURATION_PENDING = 9;

  /**
   * A configuration state representing an error occurred and the rank is waiting for the new array
   * site information when CONFIGURATION_STATE is equal to CONFIGURATION_STATE_CONFIGURATION_PENDING
   * .
   */
  final int CONFIGURATION_STATE_CONFIGURATION_PENDING_ERROR = 12;

  /**
   * Rank configuration status indicating that rank configuration is or has been out of sync and the
   * system subsequently discarded the rank(s).
   */
  final int CONFIGURATION_STATE_CONFIGURATION_OUT_OF_SYNC = 16;

  /**
   * Rank configuration status indicating that rank deconfiguration error has occurred.
   */
  final int CONFIGURATION_STATE_DECONFIGURATION_ERROR = 56;

  /**
   * Returns the unique ID of this rank. See above for a description of the ID object.
   * 
   * @return ID of the rank.
   */
  public NIResourceID getID();

  /**
   * Returns the ID of the extent pool to which this rank belongs. See above for a description of the
   * extent pool ID object.
   * 
   * @return ID of the extent pool of this rank
   */
  public NIExtentPoolID getExtentPoolID();

  /**
   * Returns the rank serial number.
   * 
   * @return Rank serial number
   */
  public String getRankSerial();

  /**
   * Returns the arrays ID that this rank uses.
   * 
   * @return Array of array IDs for this rank
   */
  public NIArrayID[] getArrayIDs();

  /**
   * Returns the internal rank group of the rank
   * 
   * @return Internal rank group of this rank
   */
  public int getRankGroup();

  /**
   * Returns the extent type (fixed block or CKD) of this rank
   * 
   * @return The extent type for this rank
   */
  public NIExtentType getExtentType();

  /**
   * Returns the number of extents on this rank
   * 
   * @return The number of extents on this rank
   */
  public long getNumExtents();

  /**
   * Returns the RAID type of the rank. One of {@link NIRaidType#RAID5}, 
   * {@link NIRaidType#RAID5_PLUS}, {@link NIRaidType#RAID6},
   * {@link NIRaidType#RAID6_PLUS}, {@link NIRaidType#RAID10}.
   * 
   * @return RAID type of this rank
   */
  public NIRaidType getRAIDType();

  /**
   * Returns the number of wide arrays in the rank.
   * 
   * @return Number of wide arrays of this rank
   */
  public long getNumWideArrays();

  /**
   * Returns the number of narrow arrays in this rank. For RAID5 arrays: There can be a maximum of
   * one narrow array in a rank. Attempting to create more narrow arrays (or to add capacity to
   * existing narrow arrays by adding more array sites) returns an error. For RAID10 arrays: There
   * can be a maximum of two narrow arrays in a rank. When two narrow-arrays in a rank, they must
   * each host a strip in each stripe.
   * 
   * @return Number of narrow arrays of this rank
   */
  public long getNumNarrowArrays();

  /**
   * Returns the track size in bytes for this rank.
   * 
   * @return Track size in bytes
   */
  public long getTrackSize();

  /**
   * Returns the strip size in tracks for this rank.
   * 
   * @return Strip size in tracks
   */
  public long getStripSize();

  /**
   * Returns the size of a stripe on this rank in tracks.
   * 
   * @return Size of a stripe on this rank in number of tracks.
   */
  public long getSizeOfStripe();

  /**
   * Returns the size of an extent on this rank in bytes.
   * 
   * @return Size of an extent in bytes.
   */
  public long getExtentSize();

  /**
   * Returns the most severe data state of any arrays that are part of this rank.
   * 
   * @return Most severe data state of any arrays that are part of this rank.
   */
  public int getDataState();

  /**
   * Returns the configuration state of the rank.
   * 
   * @return Configuration state of the rank.
   */
  public int getConfigurationState();

  /**
   * This object uses code numbers to indicate specific problems or conditions. The problem does not
   * require any kind of notification. This error code information is for S390 users. If the error
   * code is the default <code>(0)</code>, there is no problem. The valid error code return values
   * are described in <code>ERROR_CODE</code>.
   * 
   * @return Error code describing the problem else 0 as default.
   */
  public int getErrorCode();
  
  /**
   * Returns the encryption group ID to which this rank is assigned.
   * 
   * @return The encryption group ID to which this rank is assigned.
   */
  public NIEncryptionGroupID getEncryptionGroupID();

}
