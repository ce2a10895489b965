package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * A logical subsystem (LSS). The setters record the change, so a modified LSS can be passed to
 * the logical configuration service.
 */
public interface NILSS extends NIResource {

  /** Returns the subsystem ID (SSID) of the LSS. */
  public int getSSID();

  /** Sets the SSID; for a non-CKD LSS this is the same as {@link #setFbSSID(int)}. */
  public void setSSID(int ssid);

  /** Sets the SSID of a fixed block LSS. */
  public void setFbSSID(int ssid);

  /** Returns the LSS number inside the storage image. */
  public int getLSSNumber();

  /** Returns the address group of the LSS. */
  public NIAddressGroupID getAddressGroupID();

  /** Sets the address group of the LSS. */
  public void setAddressGroupID(NIAddressGroupID newAddrGrpID);

  /** Returns the device type of the LSS. */
  public NIDeviceType getDeviceType();

  /** Sets the device type of the LSS. */
  public void setDeviceType(NIDeviceType deviceType);

  /** Returns the number of devices defined on the LSS. */
  public int getConfiguredDevices();

  /** Sets the number of devices defined on the LSS. */
  public void setConfiguredDevices(int configuredDevices);

  /** Returns the control unit base type. */
  public NICKDBaseCUType getCUBaseType();

  /** Sets the control unit base type. */
  public void setCUBaseType(NICKDBaseCUType newCUBaseType);

  /** Returns whether critical mode is enabled. */
  public boolean isCriticalModeEnabled();

  /** Enables or disables critical mode. */
  public void setCriticalModeEnabled(boolean criticalModeEnabled);

  /** Returns whether extended long busy (ELB) is enabled. */
  public boolean isELBEnabled();

  /** Enables or disables extended long busy (ELB). */
  public void setELBEnabled(boolean newElbEnabledState);

  /** Returns the ELB active time. */
  public int getELBActiveTime();

  /** Sets the ELB active time. */
  public void setELBActiveTime(int newElbActiveTime);

  /** Returns the concurrent copy (CC) timeout. */
  public int getCCTimeout();

  /** Sets the concurrent copy (CC) timeout. */
  public void setCCTimeout(int newCCTimeout);

  /** Returns the extended remote copy (XRC) timeout. */
  public int getXRCTimeout();

  /** Sets the extended remote copy (XRC) timeout. */
  public void setXRCTimeout(int newXRCTimeout);
}
