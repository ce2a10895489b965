/*
 * Holds the attributes of one storage enclosure on top of the generic enclosure data kept by
 * NIEnclosureImpl. Most constructors chain to the ten-argument form, which zeroes the indicators
 * and service state and nulls the part and serial number. The longer constructors then overwrite
 * those defaults. Setters for the layout fields first call addChangedMethod with their own name
 * and then assign, so the inherited change record and the field are updated together. The
 * indicators, service state, part number, serial number and state have no setter here and are
 * fixed at construction.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIStorageEnclosure;
import com.ibm.storage.ess.ni.identifiers.NIEnclosureID;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;

/**
*  <code>NIStorageEnclosureImpl</code> is a container class for
*  the information about a storage enclosure
**/

public class NIStorageEnclosureImpl extends NIEnclosureImpl
  implements NIStorageEnclosure
{
  /**
   * Java serialization compares this value, so changing it stops instances written earlier from
   * being read back with this class.
   */
  private static final long serialVersionUID = 1;

  // data members
  /** Service status of this enclosure */
  protected int                serviceState;
  /** Enclosure number */
  protected int                enclosureNumber;
  /** Feature Code */
  protected String             featureCode;
  /** Storage Carrier Interface IDs.  The length of this array
   *  indicates the number of interface IDs associated with this enc. */
  protected int[]              interfaceIDs;
  /** Interface address */
  protected int                interfaceAddress;

  /** Number of storage device <i>locations</i> */
  protected int                numStorageDeviceSlots;
  /** Number of storage devices which actually reside in the enclosure */
  protected int                numStorageDevices;

  /** Status of the alert indicator */
  protected int      alertIndicator;
  /** Status of the front indicator */
  protected int      frontIndicator;
  /** Status of the rear indicator */
  protected int      rearIndicator;
  /** Status of the external enclosure indicator */
  protected int      extEnclosureIndicator;

  /**
   * Set only by the seventeen- and eighteen-argument constructors; the ten- and eleven-argument
   * forms leave it null.
   */
  protected String partNumber;
  protected String serialNumber;
  /**
   * Assigned only by the two eighteen-argument constructors; every other constructor leaves it at
   * the Java default 0. Both getState and getFRUState return it.
   */
  protected int    state;

  /**
   *  <code>NIStorageEnclosureImpl</code> constructor.
   *  @param id
   *    The unique identifier for this resource
   *  @param enclosureNumber
   *    The enclosure number
   *  @param featureCode
   *    The Feature Code
   *  @param interfaceIDs
   *    Array of Storage Carrier Interface IDs.  The length of this
   *    array indicates the number of interface IDs associated
   *    with this enclosure.
   *  @param interfaceAddress
   *    The interface address
   *  @param numStorageDeviceSlots
   *    Number of storage device <i>locations</i>
   *  @param numStorageDevices
   *    Number of storage devices which actually reside in the enclosure
   **/
  public NIStorageEnclosureImpl (NIEnclosureID    id,
                                 String           location,
                                 int              rackNumber,
                                 String           eCLevel,
                                 int              enclosureNumber,
                                 String           featureCode,
                                 int[]            interfaceIDs,
                                 int              interfaceAddress,
                                 int              numStorageDeviceSlots,
                                 int              numStorageDevices)
  {
    // toString reads id, location, rackNumber and eCLevel as inherited fields, since this class
    // declares none of them.
    super (id, location, rackNumber, eCLevel);
    this.enclosureNumber       = enclosureNumber;
    this.featureCode           = featureCode;
    // The array is stored by reference, not copied, so later changes to the caller's array also
    // show up through getInterfaceIDs and toString.
    this.interfaceIDs          = interfaceIDs;
    this.interfaceAddress      = interfaceAddress;
    this.numStorageDeviceSlots = numStorageDeviceSlots;
    this.numStorageDevices     = numStorageDevices;
    // These zeroes match the Java defaults but give the delegating constructors an explicit
    // baseline that they then overwrite.
    this.alertIndicator        = 0;
    this.frontIndicator        = 0;
    this.rearIndicator         = 0;
    this.extEnclosureIndicator = 0;
    this.serviceState          = 0;
    this.partNumber            = null;
    this.serialNumber          = null;
  }

  /**
   * Leaves every field at its Java default: zero counts, indicators and state, and null strings
   * and interfaceIDs, which toString prints as null.
   */
  public NIStorageEnclosureImpl()
  {
  }

  /**
   * Delegates the layout fields to the ten-argument constructor, then replaces its zero and null
   * defaults with the given indicators, service state, part number and serial number; state stays
   * 0.
   */
  public NIStorageEnclosureImpl (NIEnclosureID    id,
                                 String           location,
                                 int              rackNumber,
                                 String           eCLevel,
                                 int              enclosureNumber,
                                 String           featureCode,
                                 int[]            interfaceIDs,
                                 int              interfaceAddress,
                                 int              numStorageDeviceSlots,
                                 int              numStorageDevices,
                                 int              alertIndicator,
                                 int              frontIndicator,
                                 int              rearIndicator,
                                 int              extEnclosureIndicator,
                                 int              serviceState,
                                 String           partNumber,
                                 String           serialNumber)
  {
    // Java requires this call first, and the order matters here: the ten-argument body resets the
    // indicators to 0 and the strings to null, so the assignments below must follow it.
    this (id,
          location,
          rackNumber,
          eCLevel,
          enclosureNumber,
          featureCode,
          interfaceIDs,
          interfaceAddress,
          numStorageDeviceSlots,
          numStorageDevices);
    this.alertIndicator        = alertIndicator;
    this.frontIndicator        = frontIndicator;
    this.rearIndicator         = rearIndicator;
    this.extEnclosureIndicator = extEnclosureIndicator;
    this.serviceState          = serviceState;
    this.partNumber            = partNumber;
    this.serialNumber          = serialNumber;
  }

  /**
   * Same as the seventeen-argument form plus state; it repeats those assignments instead of
   * chaining to that constructor.
   */
  public NIStorageEnclosureImpl (NIEnclosureID    id,
                                 String           location,
                                 int              rackNumber,
                                 String           eCLevel,
                                 int              enclosureNumber,
                                 String           featureCode,
                                 int[]            interfaceIDs,
                                 int              interfaceAddress,
                                 int              numStorageDeviceSlots,
                                 int              numStorageDevices,
                                 int              alertIndicator,
                                 int              frontIndicator,
                                 int              rearIndicator,
                                 int              extEnclosureIndicator,
                                 int              serviceState,
                                 String           partNumber,
                                 String           serialNumber,
                                 int              state)
  {
    this (id,
          location,
          rackNumber,
          eCLevel,
          enclosureNumber,
          featureCode,
          interfaceIDs,
          interfaceAddress,
          numStorageDeviceSlots,
          numStorageDevices);
    this.alertIndicator        = alertIndicator;
    this.frontIndicator        = frontIndicator;
    this.rearIndicator         = rearIndicator;
    this.extEnclosureIndicator = extEnclosureIndicator;
    this.serviceState          = serviceState;
    this.partNumber            = partNumber;
    this.serialNumber          = serialNumber;
    this.state                 = state;
  }

  /**
   * Takes an NIFRUID instead of an NIEnclosureID and calls the matching superclass constructor
   * directly. It assigns every field itself rather than chaining, so a new field must be set here
   * as well as in the ten-argument constructor.
   */
  public NIStorageEnclosureImpl (NIFRUID          nifruid,
                                 String           location,
                                 int              rackNumber,
                                 String           eCLevel,
                                 int              enclosureNumber,
                                 String           featureCode,
                                 int[]            interfaceIDs,
                                 int              interfaceAddress,
                                 int              numStorageDeviceSlots,
                                 int              numStorageDevices,
                                 int              alertIndicator,
                                 int              frontIndicator,
                                 int              rearIndicator,
                                 int              extEnclosureIndicator,
                                 int              serviceState,
                                 String           partNumber,
                                 String           serialNumber,
                                 int              state)
  {
    super (nifruid, location, rackNumber, eCLevel);
    this.enclosureNumber       = enclosureNumber;
    this.featureCode           = featureCode;
    this.interfaceIDs          = interfaceIDs;
    this.interfaceAddress      = interfaceAddress;
    this.numStorageDeviceSlots = numStorageDeviceSlots;
    this.numStorageDevices     = numStorageDevices;
    this.alertIndicator        = alertIndicator;
    this.frontIndicator        = frontIndicator;
    this.rearIndicator         = rearIndicator;
    this.extEnclosureIndicator = extEnclosureIndicator;
    this.serviceState          = serviceState;
    this.partNumber            = partNumber;
    this.serialNumber          = serialNumber;
    this.state                 = state;
  }

  /**
   * Adds only the service state to the ten-argument defaults; the indicators stay 0, the part and
   * serial number stay null, and state stays 0.
   */
  public NIStorageEnclosureImpl (NIEnclosureID    id,
                                 String           location,
                                 int              rackNumber,
                                 String           eCLevel,
                                 int              enclosureNumber,
                                 String           featureCode,
                                 int[]            interfaceIDs,
                                 int              interfaceAddress,
                                 int              numStorageDeviceSlots,
                                 int              numStorageDevices,
                                 int              serviceState)
  {
    this (id, location, rackNumber, eCLevel, enclosureNumber, featureCode,
          interfaceIDs, interfaceAddress, numStorageDeviceSlots,
          numStorageDevices);
    this.serviceState          = serviceState;
  }


  //
  // getter methods
  //

  public int getEnclosureNumber()
  {
    return this.enclosureNumber;
  }

  public String getFeatureCode()
  {
    return this.featureCode;
  }

  /**
   * Returns the stored array itself, so a caller that modifies it changes this object without
   * addChangedMethod being called.
   */
  public int[] getInterfaceIDs()
  {
    return interfaceIDs;
  }

  public int getInterfaceAddress()
  {
    return interfaceAddress;
  }

  public int getNumStorageDeviceSlots()
  {
    return numStorageDeviceSlots;
  }

  public int getNumStorageDevices()
  {
    return numStorageDevices;
  }

  //
  // configuration methods
  //
  public void setEnclosureNumber (int enclosureNumber)
  {
    // The change is recorded before the field is assigned. The recorded name is the setter's own
    // name, so renaming a setter needs this string changed to match.
    addChangedMethod ("setEnclosureNumber");
    this.enclosureNumber = enclosureNumber;
  }

  public void setFeatureCode (String featureCode)
  {
    addChangedMethod ("setFeatureCode");
    this.featureCode = featureCode;
  }

  /**
   * Keeps the caller's array reference; null is accepted and appears as null in toString.
   */
  public void setInterfaceIDs (int[] interfaceIDs) 
  {
    addChangedMethod ("setInterfaceIDs");
    this.interfaceIDs = interfaceIDs;
  }

  public void setInterfaceAddress(int interfaceAddress)
  {
    addChangedMethod ("setInterfaceAddress");
    this.interfaceAddress = interfaceAddress;
  }

  public void setNumStorageDeviceSlots (int numStorageDeviceSlots)
  {
    addChangedMethod ("setNumStorageDeviceSlots");
    this.numStorageDeviceSlots = numStorageDeviceSlots;
  }

  public void setNumStorageDevices(int numStorageDevices)
  {
    addChangedMethod ("setNumStorageDevices");
    this.numStorageDevices = numStorageDevices;
  }

  /**
   * The values from here on are fixed at construction; no method in this class changes them.
   */
  public int getServiceState()
  {
    return this.serviceState;
  }

  public int getAlertIndicator()
  {
    return this.alertIndicator;
  }

  public int getExtEnclosureIndicator()
  {
    return this.extEnclosureIndicator;
  }

  public int getFrontIndicator()
  {
    return this.frontIndicator;
  }

  public int getRearIndicator()
  {
    return this.rearIndicator;
  }

  public String getPartNumber()
  {
    return this.partNumber;
  }

  public String getSerialNumber()
  {
    return this.serialNumber;
  }

  /**
   *  Returns a String representation of the object
   **/
  public String toString()
  {
    // Stays null when interfaceIDs is null, and the output then reads interfaceIDs = null.
    String iIDsStr = null;
    if (interfaceIDs != null)
    {
      iIDsStr = "[";
      // Declared outside the loop because its final value indexes the last element once the loop
      // ends.
      int i;
      // Stops one short of the end so that separators are written only between entries. For {3, 7}
      // the loop appends "3, " and leaves i at 1, and the step after it appends 7, giving [3, 7].
      // For an empty array, length - 1 is -1, so both the loop and the last step are skipped and
      // the result is [].
      for (i = 0; i < (interfaceIDs.length - 1); i++)
        iIDsStr += (interfaceIDs[i] + ", ");

      // add the last entry
      if (interfaceIDs.length != 0)
        iIDsStr += interfaceIDs[i];

      // close out the list
      iIDsStr += "]";
    }
    // Fields appear in a fixed order, each followed by a comma and a space except state, which
    // closes the bracket.
    StringBuffer retBuffer = new StringBuffer("NIStorageEnclosure: [");
    retBuffer.append ("id = " + id  + ", ");
    retBuffer.append ("location = " + location  + ", ");
    retBuffer.append ("rackNumber = " + rackNumber  + ", ");
    retBuffer.append ("eCLevel = " + eCLevel  + ", ");
    retBuffer.append ("serviceState = " + serviceState  + ", ");
    retBuffer.append ("enclosureNumber = " + enclosureNumber  + ", ");
    retBuffer.append ("featureCode = " + featureCode  + ", ");
    // Uses the bracketed list built above rather than the array's own toString, which prints only
    // a type code and hash.
    retBuffer.append ("interfaceIDs = " + iIDsStr + ", ");
    retBuffer.append ("interfaceAddress = " + interfaceAddress + ", ");
    retBuffer.append ("numStorageDeviceSlots = "+ numStorageDeviceSlots+ ", ");
    retBuffer.append ("numStorageDevices = "+ numStorageDevices+ ", ");
    retBuffer.append ("alertIndicator = "+ alertIndicator+ ", ");
    retBuffer.append ("frontIndicator = "+ frontIndicator+ ", ");
    retBuffer.append ("rearIndicator = "+ rearIndicator+ ", ");
    retBuffer.append ("extEnclosureIndicator = "+ extEnclosureIndicator+ ", ");
    retBuffer.append ("partNumber = "+ partNumber+ ", ");
    retBuffer.append ("serialNumber = "+ serialNumber+ ", ");
    // Prints 0 for any object not built by one of the eighteen-argument constructors.
    retBuffer.append ("state = "+ state+ "]");
    return retBuffer.toString();
  }

  public int getState()
  {
    return this.state;
  }

  /**
   * Reads the same field as getState, so the two always return the same value.
   */
  public int getFRUState()
  {
    return this.state;
  }
}
