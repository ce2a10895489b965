package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage enclosure: the enclosure that holds the storage devices (disk drive modules).
 */
public interface NIStorageEnclosure extends NIFRU {

  /** Returns the enclosure number. */
  public int getEnclosureNumber();

  /** Sets the enclosure number. */
  public void setEnclosureNumber(int enclosureNumber);

  /** Returns the feature code. */
  public String getFeatureCode();

  /** Sets the feature code. */
  public void setFeatureCode(String featureCode);

  /** Returns the storage carrier interface IDs; the length is the number of interfaces. */
  public int[] getInterfaceIDs();

  /** Sets the storage carrier interface IDs. */
  public void setInterfaceIDs(int[] interfaceIDs);

  /** Returns the interface address. */
  public int getInterfaceAddress();

  /** Sets the interface address. */
  public void setInterfaceAddress(int interfaceAddress);

  /** Returns the number of storage device locations. */
  public int getNumStorageDeviceSlots();

  /** Sets the number of storage device locations. */
  public void setNumStorageDeviceSlots(int numStorageDeviceSlots);

  /** Returns the number of storage devices that reside in the enclosure. */
  public int getNumStorageDevices();

  /** Sets the number of storage devices that reside in the enclosure. */
  public void setNumStorageDevices(int numStorageDevices);

  /** Returns the service state. */
  public int getServiceState();

  /** Returns the status of the alert indicator. */
  public int getAlertIndicator();

  /** Returns the status of the front indicator. */
  public int getFrontIndicator();

  /** Returns the status of the rear indicator. */
  public int getRearIndicator();

  /** Returns the status of the external enclosure indicator. */
  public int getExtEnclosureIndicator();

  /** Returns the part number. */
  public String getPartNumber();

  /** Returns the serial number. */
  public String getSerialNumber();

  /** Returns the state; the same value as {@link #getFRUState()}. */
  public int getState();
}
