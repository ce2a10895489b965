package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Array-site resource. Its STATUS_* values are not the same as NIArray.STATUS_*: here 2 means
 * unassigned and initializing, while in NIArray 2 means unavailable. Do not compare an array-site
 * status against NIArray constants or mix the two when mapping. Unlike NIArray,
 * getDiskInterfaceRate() here returns a long, so convert explicitly if values are passed between
 * the two.
 */
public interface NIArraySite extends NIResource, NIDiskClassConstants {

  /** Array status indicating that the array site is assigned to an array. */
  final int STATUS_ASSIGNED = 0;

  /** Array status indicating that the array site is unassigned. */
  final int STATUS_UNASSIGNED = 1;

  /** Array status indicating that the array site is unassigned and initializing. */
  final int STATUS_UNASSIGNED_INITIALIZING = 2;

  /** Array status indicating that the array site is unassigned and unavailable. */
  final int STATUS_UNASSIGNED_UNAVAILABLE = 3;


  /**
   * Returns the unique ID of this array site. See above for a description of the ID object.
   * 
   * @return The resource ID for this array site.
   */
  public NIResourceID getID();

  /**
   * Returns the ID of the array associated with this array site. See above for a description of an
   * array ID object.
   * 
   * @return The ID of the array associated with this array site.
   */
  public NIArrayID getArrayID();

  /**
   * Returns the machine serial numbers of the disks in this array site.
   * 
   * @return The serial numbers for the disks in this array site.
   */
  public String[] getDiskSerialNumbers();

  /**
   * Returns the ID of the device adapter pair associated with the array sites.
   * 
   * @return The ID of the device adapter pair.
   */
  public int getDeviceAdapterPair();

  /**
   * Returns the disk capacity of the disks associated with this array site.
   * 
   * @return The disk capacity of the disks in this array site.
   */
  public int getDiskCapacity();

  /**
   * Returns the disk RPM of the disks associated with this array site.
   * 
   * @return The disk RPM of the disks in this array site.
   */
  public int getDiskRPM();

  /**
   * Returns the disk interface type (e.g., SSA, etc.) of the disks in this array site.
   * 
   * @return The disk interface type of the disks in this array site.
   */
  public String getDiskInterfaceType();

  /**
   * Returns disk interface rate of the disks in this array site.
   * 
   * @return The disk interface rate of the disks in this array site.
   */
  public long getDiskInterfaceRate();

  /**
   * Returns the class of disk drive ( {@link #DISK_CLASS_UNKNOWN},
   * {@link #DISK_CLASS_RESERVED}, {@link #DISK_CLASS_ENTERPRISE}, {@link #DISK_CLASS_ATA},
   * {@link #DISK_CLASS_SOLID_STATE}) that make up this array site.
   * 
   * @return The disk class for this array site.
   */
  public int getDiskClass();

  /**
   * Returns the number of required spares for the disks in this array site.
   * 
   * @return The required number of spares for the disks in this array site.
   */
  public int getRequiredSpares();

  /**
   * Returns the array status of the array site.
   * 
   * @return The array status of the array site.
   */
  public int getArraySiteStatus();

  /**
   * Returns the position of the array in array site.
   * 
   * @return The position of the array in array site.
   */
  public int getArrayPosition();

  /**
   * Returns the dual loop capacity to determine if it is a dual loop array site.
   * 
   * @return The Dual Loop capacity of the disks in this array site.
   */
  public int getDualLoop();

  /**
   * Indicates if disk encryption is supported based on this <code>NIArraySite</code>'s disk class.
   * 
   * @return True if embedded disk encryption is supported, false otherwise.
   */
  public boolean isDiskEncryptionSupported();

}
