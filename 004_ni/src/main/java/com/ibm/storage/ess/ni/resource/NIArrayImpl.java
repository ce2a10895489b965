/*
 * Holds the description of one storage array and hands it back through the NIArray getters. The
 * constructor stores every argument as given, and each getter returns its field unchanged.
 * toString writes the whole state on one line for logs. The fields are protected and not final, so
 * subclasses can change them after construction.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * Array resource: the array sites it is built from, its RAID type, disk attributes, assignment
 * status and data state.
 */
public class NIArrayImpl extends NIResourceImpl implements NIArray {

    /**
     * A fixed stream identifier, so serialized arrays still read back after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Returned by getID through the general resource ID type.
     */
    protected NIArrayID id;
    protected NIRankID rankID;
    protected String serialNumber;
    protected NIRaidType raidType;
    protected NIArraySiteConfiguration[] arraySiteConfiguration;
    /**
     * May be null; toString allows for that.
     */
    protected NIArraySiteID[] arraySites;
    protected int deviceAdapterPairID;
    protected int diskCapacity;
    protected int diskRPM;
    protected String diskInterfaceType;
    protected int diskInterfaceRate;
    protected int diskClass;
    protected int arrayStatus;
    protected int rankPosition;
    protected int dataState;
    protected boolean encryptionSupported;

    /**
     * Assigns each argument to its field without checks or copies. The two arrays are kept by
     * reference, so later changes a caller makes to them show through the getters and toString.
     */
    public NIArrayImpl(NIArrayID id,
                       NIRankID rankID,
                       String serialNumber,
                       NIRaidType raidType,
                       NIArraySiteConfiguration[] arraySiteConfiguration,
                       NIArraySiteID[] arraySites,
                       int deviceAdapterPairID,
                       int diskCapacity,
                       int diskRPM,
                       String diskInterfaceType,
                       int diskInterfaceRate,
                       int diskClass,
                       int arrayStatus,
                       int rankPosition,
                       int dataState,
                       boolean encryptionSupported) {
        this.id = id;
        this.rankID = rankID;
        this.serialNumber = serialNumber;
        this.raidType = raidType;
        this.arraySiteConfiguration = arraySiteConfiguration;
        this.arraySites = arraySites;
        this.deviceAdapterPairID = deviceAdapterPairID;
        this.diskCapacity = diskCapacity;
        this.diskRPM = diskRPM;
        this.diskInterfaceType = diskInterfaceType;
        this.diskInterfaceRate = diskInterfaceRate;
        this.diskClass = diskClass;
        this.arrayStatus = arrayStatus;
        this.rankPosition = rankPosition;
        this.dataState = dataState;
        this.encryptionSupported = encryptionSupported;
    }

    /**
     * Returns the array ID, typed as NIResourceID.
     */
    public NIResourceID getID() {
        return id;
    }

    public NIRankID getRankID() {
        return rankID;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public NIRaidType getRaidType() {
        return raidType;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that writes to it changes this
     * object.
     */
    public NIArraySiteConfiguration[] getArraySiteConfiguration() {
        return arraySiteConfiguration;
    }

    /**
     * Same sharing as getArraySiteConfiguration: the stored array is returned itself.
     */
    public NIArraySiteID[] getArraySites() {
        return arraySites;
    }

    public int getDeviceAdapterPairID() {
        return deviceAdapterPairID;
    }

    public int getDiskCapacity() {
        return diskCapacity;
    }

    public int getDiskRPM() {
        return diskRPM;
    }

    public String getDiskInterfaceType() {
        return diskInterfaceType;
    }

    public int getDiskInterfaceRate() {
        return diskInterfaceRate;
    }

    public int getDiskClass() {
        return diskClass;
    }

    public int getArrayStatus() {
        return arrayStatus;
    }

    public int getRankPosition() {
        return rankPosition;
    }

    public int getDataState() {
        return dataState;
    }

    /**
     * Reports the encryptionSupported field under a different name.
     */
    public boolean isDiskEncryptionSupported() {
        return encryptionSupported;
    }

    /**
     * Builds the list of array sites first, so it can be inserted as one value among the other
     * fields.
     */
    public String toString() {
        StringBuffer sites = new StringBuffer("{ ");
        // A null site array prints as "{ }", the same as an empty one.
        if (arraySites != null) {
            for (int i = 0; i < arraySites.length; i++) {
                // Each site is followed by a space, so sites A and B give "{ A B }".
                sites.append(arraySites[i] + " ");
            }
        }
        sites.append("}");

        // Lists the fields in declaration order, except arraySiteConfiguration, which does not
        // appear in the text.
        StringBuffer b = new StringBuffer("NIArray: [");
        b.append("id = " + id + ", ");
        b.append("rankID = " + rankID + ", ");
        b.append("serialNumber = " + serialNumber + ", ");
        b.append("raidType = " + raidType + ", ");
        b.append("arraySites = " + sites + ", ");
        b.append("deviceAdapterPairID = " + deviceAdapterPairID + ", ");
        b.append("diskCapacity = " + diskCapacity + ", ");
        b.append("diskRPM = " + diskRPM + ", ");
        b.append("diskInterfaceType = " + diskInterfaceType + ", ");
        b.append("diskInterfaceRate = " + diskInterfaceRate + ", ");
        b.append("diskClass = " + diskClass + ", ");
        b.append("arrayStatus = " + arrayStatus + ", ");
        b.append("rankPosition = " + rankPosition + ", ");
        b.append("dataState = " + dataState + ", ");
        // The last field has no trailing comma and closes the bracket opened with "NIArray: [".
        b.append("encryptionSupported = " + encryptionSupported + "]");
        return b.toString();
    }
}
