package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;

import java.util.Calendar;

/**
 * A storage facility: the physical machine, with its power control settings and measurements.
 */
public interface NIStorageFacility extends NIResource {

  /** Returns the user-defined name. */
  public String getUserName();

  /** Sets the user-defined name. */
  public void setUserName(String userName);

  /** Returns the user-defined description. */
  public String getUserDescription();

  /** Sets the user-defined description. */
  public void setUserDescription(String userDescription);

  /** Returns the configuration state. */
  public int getConfiguration();

  /** Sets the configuration state. */
  public void setConfiguration(int configuration);

  /** Returns the power control mode. */
  public NISFPowerControlMode getPowerControlMode();

  /** Sets the power control mode. */
  public void setPowerControlMode(NISFPowerControlMode powerControlMode);

  /** Returns the requested power control mode. */
  public NISFPowerControlMode getRequestedPowerMode();

  /** Sets the requested power control mode. */
  public void setRequestedPowerMode(NISFPowerControlMode requestedPowerMode);

  /** Returns the actual power state (powered on or off). */
  public int getPowerState();

  /** Sets the power state. */
  public void setPowerState(int powerState);

  /** Returns the times when the facility is programmed to power off. */
  public String[] getPowerOffTimes();

  /** Sets the times when the facility is programmed to power off. */
  public void setPowerOffTimes(String[] powerOffTimes);

  /** Returns the times when the facility is programmed to power on. */
  public String[] getPowerOnTimes();

  /** Sets the times when the facility is programmed to power on. */
  public void setPowerOnTimes(String[] powerOnTimes);

  /** Returns whether the z Series option for logical power control is enabled. */
  public boolean getZSeriesPowerControl();

  /** Enables or disables the z Series option for logical power control. */
  public void setZSeriesPowerControl(boolean zSeriesPowerControl);

  /** Returns the manufacturer. */
  public String getManufacturer();

  /** Returns the model. */
  public String getModel();

  /** Returns the processor memory. */
  public int getProcessorMemory();

  /** Returns the order machine type. */
  public String getOrderMachineType();

  /** Returns the measured power usage. */
  public int getMeasuredPowerUsage();

  /** Returns the measured average internal temperature. */
  public int getMeasuredAverageInternalTemp();

  /** Returns the maximum operating temperature. */
  public int getMeasuredMaximumOperatingTemp();

  /** Returns the measured I/O usage. */
  public long getMeasuredIOUsage();

  /** Returns when the measurements were last updated. */
  public Calendar getTimeMeasurementUpdated();
}
