package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * Array resource. The data-state and status constants are plain ints that reuse the values 0 to 2,
 * so a value is only meaningful next to the getter it came from. DATA_STATE_* values belong to
 * getDataState() and STATUS_* values to getArrayStatus(). The disk-class constants come from
 * NIDiskClassConstants, and getDiskClass() returns one of those. The array-site IDs and the site
 * configuration describe the same array, so keep them consistent when an implementation builds
 * both.
 */
public interface NIArray extends NIResource, NIDiskClassConstants {

  /** Data state indicating that the array is operational. */
  final int DATA_STATE_NORMAL = 0;

  /** Data state indicating that the array is running in a degraded but operational state. */
  final int DATA_STATE_DEGRADED = 1;

  /** Data state indicating that the array is read-only. */
  final int DATA_STATE_READ_ONLY = 2;

  /** Data state indicating that the state of the array is failed. */
  final int DATA_STATE_FAILED = 3;

  /** Data state indicating that the state of the array is repairing. */
  final int DATA_STATE_REPAIRING = 4;

  /** Data state indicating that the state of the array is inaccessible. */
  final int DATA_STATE_INACCESSIBLE = 5;

  /** Array status indicating that the array is assigned to a rank. */
  final int STATUS_ASSIGNED = 0;

  /** Array status indicating that the array is unassigned. */
  final int STATUS_UNASSIGNED = 1;

  /** Array status indicating that the array is unavailable. */
  final int STATUS_UNAVAILABLE = 2;

  /**
   * Returns the unique ID of this array. See above for a description of the ID object.
   * 
   * @return The resource ID for this array.
   */

  public NIResourceID getID();

  /**
   * Returns the ID of the rank to which this array belongs. See above for a description of the rank
   * ID object.
   * 
   * @return The rank ID for this array.
   */
  public NIRankID getRankID();

  /**
   * Returns the machine serial number associated with this array.
   * 
   * @return The serial number of this array.
   */
  public String getSerialNumber();


  /**
   * Returns the RAID type for this array object.
   * 
   * @return The RAID type for this array.
   */

  public NIRaidType getRaidType();

  /**
   * Returns the array site configuration for this array.
   * 
   * @return The array site configuration for this array.
   */
  public NIArraySiteConfiguration[] getArraySiteConfiguration();

  /**
   * Returns the list of IDs of the array sites associated with this array. See the NIArraySite
   * interface for information about the ID object.
   * 
   * @return The array site IDs associated with this array.
   */
  public NIArraySiteID[] getArraySites();

  /**
   * Returns the ID of device adapter with which this array object interacts.
   * 
   * @return The device adapter ID for this array.
   */
  public int getDeviceAdapterPairID();

  /**
   * Returns the disk capacity for this array.
   * 
   * @return The disk capacity for this array.
   */
  public int getDiskCapacity();

  /**
   * Returns the disk RPM for this array.
   * 
   * @return The disk RPM for this array.
   */
  public int getDiskRPM();

  /**
   * Returns the disk interface type (e.g., SSA, etc.) of the disks that make up this array.
   * 
   * @return The disk interface type of this array.
   */
  public String getDiskInterfaceType();

  /**
   * Returns the rate of the disk interface (e.g., 160 Mbits/second, etc.) used by this array.
   * 
   * @return The disk interface rate for this array.
   */
  public int getDiskInterfaceRate();

  /**
   * Returns the class of disk drive ( {@link #DISK_CLASS_UNKNOWN}, {@link #DISK_CLASS_RESERVED},
   * {@link #DISK_CLASS_ENTERPRISE}, {@link #DISK_CLASS_ATA}, {@link #DISK_CLASS_SOLID_STATE}) that
   * make up this array.
   * 
   * @return The disk class for this array.
   */
  public int getDiskClass();

  /**
   * Returns the assignment status of this array. One of {@link #STATUS_ASSIGNED},
   * {@link #STATUS_UNASSIGNED} or {@link #STATUS_UNAVAILABLE}.
   * 
   * @return The assignment status of this array.
   */
  public int getArrayStatus();

  /**
   * Returns the position of this array in the rank.
   * 
   * @return The position of this array in the rank.
   */

  public int getRankPosition();

  /**
   * Returns the data state of this array.
   * 
   * @return The data state of this array.
   */
  public int getDataState();

  /**
   * Indicates if disk encryption is supported based on this <code>NIArray</code>'s disk class.
   * 
   * @return True if embedded disk encryption is supported, false otherwise.
   */
  public boolean isDiskEncryptionSupported();
}
