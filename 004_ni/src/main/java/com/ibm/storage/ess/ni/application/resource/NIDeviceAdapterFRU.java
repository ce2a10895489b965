package com.ibm.storage.ess.ni.application.resource;

/**
 * A device adapter field replaceable unit.
 */
public interface NIDeviceAdapterFRU extends NIFRU {

  /**
   * Returns the ID of the device adapter pair this adapter belongs to.
   *
   * @return The device adapter pair ID.
   */
  public int getDeviceAdapterPairID();

  /**
   * Returns the logical name of this adapter.
   *
   * @return The logical name.
   */
  public String getLogicalName();
}
