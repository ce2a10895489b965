/*
 * Holds the attributes of one array site as a serializable resource record: ids of the site and
 * its array, disk serial numbers, disk capacity, speed and interface data, spares, status,
 * position, a dual-loop value and an encryption flag. Values arrive through one of two
 * constructors or through setters, and most setters pass their own name to the inherited
 * addChangedMethod before storing the value. Deserialization goes through readObject, which
 * rewrites a disk class of 0 as 1. toString renders every field in one bracketed line.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.IOException;
import java.io.ObjectInputStream;

public class NIArraySiteImpl extends NIResourceImpl
    implements NIArraySite {
    private static final long serialVersionUID = 1L;

    protected NIArraySiteID id;
    protected NIArrayID arrayID;
    /**
     * Holds the caller's array itself, not a copy; the constructors, setter and getter all pass
     * the same reference along, so a change made through any holder shows up here.
     */
    protected String[] diskSerialNumbers;
    protected int deviceAdapterPair;
    protected int diskCapacity;
    protected int diskRPM;
    protected String diskInterfaceType;
    protected long diskInterfaceRate;
    /**
     * The -1 initializer survives only with the no-argument constructor; both full constructors
     * overwrite it, and after deserialization the field holds the stream's value, with 0 remapped
     * by readObject.
     */
    protected int diskClass = -1;
    protected int requiredSpares;
    protected int arraySiteStatus;
    protected int arrayPosition;
    /**
     * Set only by the second constructor and setDualLoop; the first constructor leaves it at 0.
     */
    protected int dualLoop;
    protected boolean encryptionSupported;

    /**
     * Copies each argument into its field as given, with no checks; dualLoop is not a parameter
     * here and stays 0.
     */
    public NIArraySiteImpl(NIArraySiteID arraySiteID,
                           NIArrayID NIarrayID,
                           String[] diskSerialNumbers,
                           int deviceAdapterPair,
                           int diskCapacity,
                           int diskRPM,
                           String diskInterfaceType,
                           long diskInterfaceRate,
                           int diskClass,
                           int requiredSpares,
                           int arraySiteStatus,
                           int arrayPosition,
                           boolean encryptionSupported) {

        this.id = arraySiteID;
        this.arrayID = NIarrayID;
        this.diskSerialNumbers = diskSerialNumbers;
        this.deviceAdapterPair = deviceAdapterPair;
        this.diskCapacity = diskCapacity;
        this.diskRPM = diskRPM;
        this.diskInterfaceType = diskInterfaceType;
        this.diskInterfaceRate = diskInterfaceRate;
        this.diskClass = diskClass;
        this.requiredSpares = requiredSpares;
        this.arraySiteStatus = arraySiteStatus;
        this.arrayPosition = arrayPosition;
        this.encryptionSupported = encryptionSupported;

    }

    /**
     * This variant takes dualLoop instead of an encryption flag: it delegates to the main
     * constructor with encryptionSupported false and then stores dualLoop. No setter exists for
     * the flag, so isDiskEncryptionSupported returns false for any object built this way.
     */
    public NIArraySiteImpl(NIArraySiteID arraySiteID, NIArrayID NIarrayID,
                           String[] diskSerialNumbers,
        int deviceAdapterPair, int diskCapacity, int diskRPM,
        String diskInterfaceType, long diskInterfaceRate, int diskClass,
        int requiredSpares, int arraySiteStatus, int arrayPosition, int dualLoop) {
      this(arraySiteID, NIarrayID, diskSerialNumbers, deviceAdapterPair,
           diskCapacity, diskRPM, diskInterfaceType, diskInterfaceRate,
           diskClass, requiredSpares, arraySiteStatus, arrayPosition, false);
      this.dualLoop = dualLoop;
    }
    
    public NIArraySiteImpl() {
        super();
    }

    /**
     * The cast throws ClassCastException for any NIResourceID that is not an NIArraySiteID; null
     * passes the cast and clears the id.
     */
    public void setID(NIResourceID id) {
        this.id = (NIArraySiteID)id;
    }

    public void setArrayID(NIArrayID niArrayID) {
        // This setter and each one down to setArrayPosition pass their own method name to the
        // inherited addChangedMethod before the new value is stored.
        addChangedMethod("setArrayID");
        this.arrayID = niArrayID;
    }

    public void setDiskSerialNumbers(String[] diskSerialNumbers) {
        addChangedMethod("setDiskSerialNumbers");
        this.diskSerialNumbers = diskSerialNumbers;
    }

    public void setDeviceAdapterPair(int deviceAdapterPair) {
        addChangedMethod("setDeviceAdapterPair");
        this.deviceAdapterPair = deviceAdapterPair;
    }

    public void setDiskCapacity(int diskCapacity) {
        addChangedMethod("setDiskCapacity");
        this.diskCapacity = diskCapacity;
    }

    public void setDiskRPM(int diskRPM) {
        addChangedMethod("setDiskRPM");
        this.diskRPM = diskRPM;
    }

    public void setDiskInterfaceType(String diskInterfaceType) {
        addChangedMethod("setDiskInterfaceType");
        this.diskInterfaceType = diskInterfaceType;
    }

    public void setDiskInterfaceRate(long diskInterfaceRate) {
        addChangedMethod("setDiskInterfaceRate");
        this.diskInterfaceRate = diskInterfaceRate;
    }

    public void setDiskClass(int diskClass) {
        addChangedMethod("setDiskClass");
        this.diskClass = diskClass;
    }

    public void setRequiredSpares(int requiredSpares) {
        addChangedMethod("setRequiredSpares");
        this.requiredSpares = requiredSpares;
    }

    public void setArraySiteStatus(int arraySiteStatus) {
        addChangedMethod("setArraySiteStatus");
        this.arraySiteStatus = arraySiteStatus;
    }

    public void setArrayPosition(int arrayPosition) {
        addChangedMethod("setArrayPosition");
        this.arrayPosition = arrayPosition;
    }

    public NIResourceID getID() {
        return this.id;
    }

    public NIArrayID getArrayID() {
        return this.arrayID;
    }

    public String[] getDiskSerialNumbers() {
        return this.diskSerialNumbers;
    }

    public int getDeviceAdapterPair() {
        return this.deviceAdapterPair;
    }

    public int getDiskCapacity() {
        return this.diskCapacity;
    }

    public int getDiskRPM() {
        return this.diskRPM;
    }

    public String getDiskInterfaceType() {
        return this.diskInterfaceType;
    }

    public long getDiskInterfaceRate() {
        return this.diskInterfaceRate;
    }

    public int getDiskClass() {
        return this.diskClass;
    }

    public int getRequiredSpares() {
        return this.requiredSpares;
    }

    public int getArraySiteStatus() {
        return this.arraySiteStatus;
    }

    public int getArrayPosition() {
        return this.arrayPosition;
    }

    /**
     * This is the custom deserialization hook: defaultReadObject restores the fields from the
     * stream, and then a disk class of 0 is rewritten as 1. For example, a stream value of 0
     * becomes 1, while -1 or 2 pass through unchanged.
     */
    private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException {
          in.defaultReadObject();
          if (diskClass == 0){
            diskClass = 1;
          }
        }

    /**
     * Builds one line such as "NIArraySite: [id = ..., diskSerialNumbers = { S1 S2 }, ...,
     * encryptionSupported = false]". The serial numbers are rendered first into their own buffer.
     */
    public String toString() {
        StringBuffer storageBuf;
        StringBuffer storageDiskSNBuf = new StringBuffer("{ ");
        // A null array and an empty array both print as "{ }". Each element, including a null one
        // printed as "null", is followed by a space, so ["S1", "S2"] gives "{ S1 S2 }".
        if (diskSerialNumbers != null) {
                    for (int idx = 0; idx < (diskSerialNumbers.length); idx++) {
                        storageDiskSNBuf.append(diskSerialNumbers[idx] + " ");
                    }
                }
        storageDiskSNBuf.append ( "}");    
                      
        storageBuf = new StringBuffer("NIArraySite: [");
        storageBuf.append("id = " + id + ", ");
        storageBuf.append("arrayID = " + arrayID + ", ");
        storageBuf.append("diskSerialNumbers = " + storageDiskSNBuf + ", ");
        storageBuf.append("deviceAdapterPair = " + deviceAdapterPair + ", ");
        storageBuf.append("diskCapacity = " + diskCapacity + ", ");
        storageBuf.append("diskRPM = " + diskRPM + ", ");
        storageBuf.append("diskInterfaceType = " + diskInterfaceType + ", ");
        storageBuf.append("diskInterfaceRate = " + diskInterfaceRate + ", ");
        storageBuf.append("diskClass = " + diskClass + ", ");
        storageBuf.append("requiredSpares = " + requiredSpares + ", ");
        storageBuf.append("arraySiteStatus = " + arraySiteStatus + ", ");
        storageBuf.append("arrayPosition = " + arrayPosition + ", ");
        storageBuf.append("dualLoop = " + dualLoop + ", ");
        storageBuf.append("encryptionSupported = " + encryptionSupported + "]");
        return storageBuf.toString();
    }

    public int getDualLoop() {
      return dualLoop;
    }

    public void setDualLoop(int dualLoop) {
      this.dualLoop = dualLoop;
    }

	/**
	 * Reflects the flag given to the main constructor; with no setter for it, only construction
	 * decides the value.
	 */
	public boolean isDiskEncryptionSupported() {
		return encryptionSupported;
	}
	
}
