package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIDDMPack;
import com.ibm.storage.ess.ni.application.resource.NIOfflineESS;
import com.ibm.storage.ess.ni.application.resource.NIOfflineStorageFacility;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeLocal;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;

/**
*  <code>NIStorageFacilityImpl</code> is a container class for the
*  information about a storage facility
**/

public class NIStorageFacilityImpl extends NIResourceImpl
  implements NIOfflineStorageFacility
{
  private static final long serialVersionUID = 1;

  // data members
  protected NIStorageFacilityID            id;
  protected String                         userName;
  protected String                         userDescription;
  protected int                            configuration;
  protected NISFPowerControlMode           powerControlMode;
  protected NISFPowerControlMode           requestedPowerMode;
  protected int                            powerState;
  protected String                         manufacturer;
  protected String[]                       powerOnTimes;
  protected String[]                       powerOffTimes;

  protected boolean                        zSeriesPowerControl;
  protected int                            processorMemory;
  protected NIDDMPack[]                    ddmPacks;

  protected int                            numFibreChannelShortWave;
  protected int                            numFibreChannelLongWave;
  protected int                            numEthernet;
  protected int                            numEscon;
  protected int                            numESS;

  protected String                         model;

  protected NIOfflineESS[]                 offlineESSs;

  protected String                         orderMachineType;

  protected int                            measuredPowerUsage;
  protected int                            measuredAverageInternalTemp;
  protected int                            measuredMaximumOperatingTemp;
  protected long                           measuredIOUsage;
  protected Calendar                       timeMeasurementUpdated;


  /**
   *  <code>NIStorageFacilityImpl</code> constructor.
   *  @param id Unique ID for this storage facility
   *  @param model The model of the storage facility
   *  @param userName The user name
   *  @param userDescription The user description
   *  @param configuration The NIState of the configuration
   *         (enumeration of states)
   *  @param powerControlMode The power control mode for the storage facility
   *         (see {@link NISFPowerControlMode NISFPowerControlMode})
   *  @param requestedPowerMode The power control mode which has been
   *         requested for the storage facility
   *         (see {@link NISFPowerControlMode NISFPowerControlMode})
   *  @param powerState The actual power state (i.e. powered on or off.)
   *  @param powerOffTimes List of strings showing the times when the ESS is
   *         programmed to power off.
   *  @param powerOnTimes List of strings showing the corresponding times when
   *         the ESS is programmed to power on.
   *  @param zSeriesPowerControl Whether the z Series option for logical power 
   *         control is enabled.
   *  @param manufacturer The manufacturer of the Storage Facility
   *  @param processorMemory The processor memory
   *  @param orderMachineType The machine type for the storage facility
   *  @param measuredPowerUsage the measured power usage
   *  @param measuredTemperature the measured average internal temperature
   *  @param measuredMaximumOperatingTemp the maximum operating temperature
   *  @param measuredIOUsage the measured I/O usage
   *  @param timeMeasurementUpdated last time measurement usages were updated
   *
   **/
  public NIStorageFacilityImpl (NIStorageFacilityID  id,
                                String               model,
                                String               userName,
                                String               userDescription,
                                int                  configuration,
                                NISFPowerControlMode powerControlMode,
                                NISFPowerControlMode requestedPowerMode,
                                int                  powerState,
                                String[]             powerOffTimes,
                                String[]             powerOnTimes,
                                boolean              zSeriesPowerControl,
                                String               manufacturer,
                                int                  processorMemory,
                                String               orderMachineType,
                                int                  measuredPowerUsage,
                                int                  measuredTemperature,
                                int                  measuredMaximumOperatingTemp,
                                long                 measuredIOUsage,
                                Calendar             timeMeasurementUpdated)
  {
    // The ddmPacks, offlineESSs, numESS and the port counts are left at their defaults.
    this.id                  = id;
    this.manufacturer        = manufacturer;
    this.userName            = userName;
    this.userDescription     = userDescription;
    this.configuration       = configuration;
    this.powerControlMode    = powerControlMode;
    this.requestedPowerMode  = requestedPowerMode;
    this.powerState          = powerState;
    this.powerOffTimes       = powerOffTimes;
    this.powerOnTimes        = powerOnTimes;
    this.zSeriesPowerControl = zSeriesPowerControl;
    this.model               = model;
    this.processorMemory     = processorMemory;
    this.orderMachineType    = orderMachineType;
    this.measuredPowerUsage  = measuredPowerUsage;
    this.measuredAverageInternalTemp = measuredTemperature;
    this.measuredMaximumOperatingTemp = measuredMaximumOperatingTemp;
    this.measuredIOUsage     = measuredIOUsage;
    this.timeMeasurementUpdated = timeMeasurementUpdated;
  }

   /**
   *  <code>NIStorageFacilityImpl</code> constructor.
   *  @param id Unique ID for this storage facility
   *  @param model The model of the storage facility
   *  @param userName The user name
   *  @param userDescription The user description
   *  @param configuration The NIState of the configuration
   *         (enumeration of states)
   *  @param powerControlMode The power control mode for the storage facility
   *         (see {@link NISFPowerControlMode NISFPowerControlMode})
   *  @param requestedPowerMode The power control mode which has been
   *         requested for the storage facility
   *         (see {@link NISFPowerControlMode NISFPowerControlMode})
   *  @param powerState The actual power state (i.e. powered on or off.)
   *  @param powerOffTimes List of strings showing the times when the ESS is
   *         programmed to power off.
   *  @param powerOnTimes List of strings showing the corresponding times when
   *         the ESS is programmed to power on.
   *  @param zSeriesPowerControl Whether the z Series option for logical power 
   *         control is enabled.
   *  @param manufacturer The manufacturer of the Storage Facility
   **/
  public NIStorageFacilityImpl (NIStorageFacilityID  id,
                                String               model,
                                String               userName,
                                String               userDescription,
                                int                  configuration,
                                NISFPowerControlMode powerControlMode,
                                NISFPowerControlMode requestedPowerMode,
                                int                  powerState,
                                String[]             powerOffTimes,
                                String[]             powerOnTimes,
                                boolean              zSeriesPowerControl,
                                String               manufacturer)
  {
    // All measurements default to zero and the order machine type to null. A null order type is
    // filled in later from the ID by getOrderMachineType.
    this( id, 
          model, 
          userName, 
          userDescription, 
          configuration, 
          powerControlMode, 
          requestedPowerMode, 
          powerState,
          powerOffTimes,
          powerOnTimes, 
          zSeriesPowerControl, 
          manufacturer,
          0, null, 0, 0, 0, 0, null);
  }

  /**
   *  <code>NIStorageFacilityImpl</code> constructor for a storage
   *  facility with offline storage servers.
   *  @param id Unique ID for this storage facility
   *  @param model The model of the storage facility
   *  @param userName The user name
   *  @param userDescription The user description
   *  @param offlineESSs List of offline storage servers in this facility
   *  @param orderMachineType The order machine type for this facility
   **/
  public NIStorageFacilityImpl (NIStorageFacilityID id,
                                String              model,
                                String              userName,
                                String              userDescription,
                                NIOfflineESS[]      offlineESSs,
                                String              orderMachineType)
  {
    // The chained call passes placeholder power settings, including two seven-element power time
    // arrays. Both arrays are then replaced with null below, so callers of getPowerOffTimes and
    // getPowerOnTimes must handle null for offline facilities.
    this (id,
          model,
          userName,
          userDescription,
          0,
          NISFPowerControlModeLocal.Option,
          NISFPowerControlModeLocal.Option,
          0,
          new String[7],
          new String[7],
          false,
          null,
          0,
          orderMachineType,
          0, 0, 0, 0L, null);
    this.ddmPacks                = null;
    this.numFibreChannelShortWave = 0;
    this.numFibreChannelLongWave  = 0;
    this.numEthernet              = 0;
    this.numEscon                 = 0;
    this.powerOffTimes            = null;
    this.powerOnTimes             = null;
    this.offlineESSs              = offlineESSs;
    // When offlineESSs is null, numESS stays 0. Otherwise it matches the array length at
    // construction, and it is not updated if the array changes later.
    if (offlineESSs != null)
        this.numESS               = offlineESSs.length;
  }

  public NIStorageFacilityImpl ()
  {
  }

  //
  // information methods
  //
  public NIResourceID getID()
  {
    return this.id;
  }

  public String getUserName()
  {
    return this.userName;
  }

  public String getUserDescription()
  {
    return this.userDescription;
  }

  public int getConfiguration()
  {
    return this.configuration;
  }

  public NISFPowerControlMode getPowerControlMode()
  {
    return this.powerControlMode;
  }

  public NISFPowerControlMode getRequestedPowerMode()
  {
    return this.requestedPowerMode;
  }

  public int getPowerState()
  {
    return this.powerState;
  }


  //
  // configuration methods
  //
  public void setUserName (String userName)
  {
    addChangedMethod ("setUserName");
    this.userName = userName;
  }

  public void setUserDescription (String userDescription)
  {
    addChangedMethod ("setUserDescription");
    this.userDescription = userDescription;
  }

  public void setRequestedPowerMode (NISFPowerControlMode requestedPowerMode)
  {
    addChangedMethod ("setRequestedPowerMode");
    this.requestedPowerMode = requestedPowerMode;
  }

  public void setID (NIResourceID id) 
  {
    // The cast throws ClassCastException unless the argument is an NIStorageFacilityID or null.
    // Unlike the other setters, this one does not record a change.
    this.id = (NIStorageFacilityID)id;
  }

  public void setConfiguration (int configuration)
  {
    addChangedMethod ("setConfiguration");
    this.configuration = configuration;
  }

  public void setPowerControlMode (NISFPowerControlMode powerControlMode)
  {
    addChangedMethod ("setPowerControlMode");
    this.powerControlMode = powerControlMode;
  }

  public void setPowerState (int powerState)
  {
    addChangedMethod ("setPowerState");
    this.powerState = powerState;
  }


  //
  // information methods
  //
  public NIDDMPack[] getDDMPacks()
  {
    return this.ddmPacks;
  }

  public int getNumFibreChannelShortWave()
  {
    return this.numFibreChannelShortWave;
  }

  public int getNumFibreChannelLongWave()
  {
    return this.numFibreChannelLongWave;
  }

  public int getNumEthernet()
  {
    return this.numEthernet;
  }

  public int getNumESS()
  {
    return this.numESS;
  }



  //
  // configuration methods
  //
  public void setDDMPacks(NIDDMPack[] ddmPacks)
  {
    addChangedMethod ("setDDMPacks");
    this.ddmPacks = ddmPacks;
  }

  public void setNumFibreChannelShortWave(int numFibreChannelShortWave)
  {
    addChangedMethod ("setNumFibreChannelShortWave");
    this.numFibreChannelShortWave = numFibreChannelShortWave;
  }

  public void setNumFibreChannelLongWave(int numFibreChannelLongWave)
  {
    addChangedMethod ("setNumFibreChannelLongWave");
    this.numFibreChannelLongWave = numFibreChannelLongWave;
  }

  public void setNumEthernet(int numEthernet)
  {
    addChangedMethod ("setNumEthernet");
    this.numEthernet = numEthernet;
  }

  public int getNumEscon()
  {
    return this.numEscon;
  }

  public void setNumEscon(int numEscon)
  {
    addChangedMethod ("setNumEscon");
    this.numEscon = numEscon;
  }

  public String getManufacturer()
  {
    return this.manufacturer;
  }

  public String getModel()
  {
     return this.model;
  }

  public String toString()
  {
    StringBuffer retBuffer = new StringBuffer("NIStorageFacility: [");
    retBuffer.append ("id = " + id + ", ");
    retBuffer.append ("userName = " + userName + ", ");
    retBuffer.append ("userDescription = " + userDescription + ", ");
    retBuffer.append ("configuration = " + configuration + ", ");
    retBuffer.append ("remotezSeriesFeature = " + zSeriesPowerControl + ", ");
    retBuffer.append ("powerControlMode = " + powerControlMode + ", ");
    retBuffer.append ("requestedPowerMode = " + requestedPowerMode + ", ");
    retBuffer.append ("model = " + model + ", ");
    retBuffer.append ("powerState = " + powerState + ", ");
    retBuffer.append ("measuredPowerUsage = " + measuredPowerUsage + ", ");
    retBuffer.append ("measuredAverageInternalTemp = " + measuredAverageInternalTemp + ", ");
    retBuffer.append ("measuredMaximumOperatingTemp = " + measuredMaximumOperatingTemp + ", ");
    retBuffer.append ("measuredIOUsage = " + measuredIOUsage + ", ");
    retBuffer.append ("timeMeasurementUpdated = " + timeMeasurementUpdated + ", ");
    // The manufacturer, power times, DDM packs, port counts and offline servers are not included
    // in this text.
    retBuffer.append ("processorMemory = " + processorMemory + "]");
    return retBuffer.toString();
  }

  public String[] getPowerOffTimes()
  {
    return this.powerOffTimes;
  }

  public String[] getPowerOnTimes()
  {
    return this.powerOnTimes;
  }

  public boolean getZSeriesPowerControl()
  {
    return this.zSeriesPowerControl;
  }

  public NIOfflineESS[] getOfflineESSs()
  {
    return this.offlineESSs;
  }

  //
  // configuration methods
  //
  public void setPowerOffTimes (String[] powerOffTimes)
  {
    addChangedMethod ("setPowerOffTimes");
    this.powerOffTimes = powerOffTimes;
  }

  public void setPowerOnTimes (String[] powerOnTimes)
  {
    addChangedMethod ("setPowerOnTimes");
    this.powerOnTimes = powerOnTimes;
  }

  public void setZSeriesPowerControl (boolean zSeriesPowerControl)
  {
    addChangedMethod ("setZSeriesPowerControl");
    this.zSeriesPowerControl = zSeriesPowerControl;
  }

  public void setNumESS (int numESS)
  {
    // Unlike the other setters, this one does not record a change.
    this.numESS = numESS;
  }

  public int getProcessorMemory()
  {
    return this.processorMemory;
  }

  public String getOrderMachineType()
  {
    // The order machine type is lazily filled from the ID type and cached on first read. A null
    // result is returned only when both the stored value and the ID are null.
    if (this.orderMachineType == null && this.id != null)
      this.orderMachineType = this.id.getType();
    return this.orderMachineType;
  }

  public int getMeasuredAverageInternalTemp()
  {
    return this.measuredAverageInternalTemp;
  }

  public long getMeasuredIOUsage()
  {
    return this.measuredIOUsage;
  }

  public int getMeasuredPowerUsage()
  {
    return this.measuredPowerUsage;
  }

  public int getMeasuredMaximumOperatingTemp()
  {
    return this.measuredMaximumOperatingTemp;
  }

  public Calendar getTimeMeasurementUpdated()
  {
    return this.timeMeasurementUpdated;
  }

  // Unset (zero) measurements are written as -1 and restored afterwards
  private void writeObject (ObjectOutputStream os) throws IOException
  {
    // Each measurement field that is zero is written to the stream as -1, so readers of the stream
    // can tell a zero value from a real reading.
    if ( measuredAverageInternalTemp == 0 )
       measuredAverageInternalTemp = -1;

    if ( measuredIOUsage == 0 )
       measuredIOUsage = -1;

    if ( measuredMaximumOperatingTemp == 0 )
       measuredMaximumOperatingTemp = -1;

    if ( measuredPowerUsage == 0 )
       measuredPowerUsage = -1;

    // The finally block puts the fields back even when writing fails, so serializing never leaves
    // the live object altered. A measurement that was already -1 before writing also comes back as
    // 0.
    try
    {
      os.defaultWriteObject();
    }
    finally
    {
      if ( measuredAverageInternalTemp == -1 )
         measuredAverageInternalTemp = 0;

      if ( measuredIOUsage == -1 )
         measuredIOUsage = 0;

      if ( measuredMaximumOperatingTemp == -1 )
         measuredMaximumOperatingTemp = 0;

      if ( measuredPowerUsage == -1 )
         measuredPowerUsage = 0;
    }
  }
}
