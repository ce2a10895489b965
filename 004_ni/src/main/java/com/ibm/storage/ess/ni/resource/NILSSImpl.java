package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;

/**
 * This implementation of the NILSS interface represents a logical subsystem.
 *
 */
public class NILSSImpl extends NIResourceImpl implements NILSS {

    /**
     * Fixed stream identifier, so serialized instances stay compatible as long as the field layout
     * is compatible; change it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 7722821279565032259L;

    // LSS resource identifier
    protected NILSSID lssId;

    // LSS address group
    protected NIAddressGroupID addrGroupID;

    // LSS device type
    protected NIDeviceType deviceType;

    /**
     * Count of devices defined on this LSS; only the constructor and setConfiguredDevices write
     * it, and neither checks the range.
     */
    protected int configuredDevices;

    // CU base type.
    protected NICKDBaseCUType cuBaseType;

    // Critical mode enabled/disabled.
    protected boolean criticalModeEnabled;

    // ELB enabled/disabled.
    protected boolean elbEnabled;

    // Active time for ELB.
    protected int elbActiveTime;

    // LSS Configuration State.
    protected int configurationState;

    // CC timeout value.
    protected int ccTimeout;

    // XRC timeout value.
    protected int xrcTimeout;

    /**
     * Constructor for the server to build the object
     *
     * @param lssId Identifier for this LSS
     * @param deviceType IBM ESS logical subsystem type
     * @param addrGroupID Identifier for this LSS address group
     * @param configuredDevices number of configured devices
     * @param cuBaseType control unit base type
     * @param criticalModeEnabled critical mode enabled/disabled
     * @param elbEnabled extended long busy enabled/disabled
     * @param elbActiveTime active time for ELB
     * @param ccTimeout CC timeout value
     * @param xrcTimeout XRC timeout value
     */
    public NILSSImpl(NILSSID lssId,
                     NIDeviceType deviceType,
                     NIAddressGroupID addrGroupID,
                     int configuredDevices,
                     NICKDBaseCUType cuBaseType,
                     boolean criticalModeEnabled,
                     boolean elbEnabled,
                     int elbActiveTime,
                     int ccTimeout,
                     int xrcTimeout) {

        // Set private members
        this.lssId = lssId;
        // Fields are stored as given with no null checks; getSSID, getLSSNumber and toString
        // dereference lssId and fail with a null pointer if it was null.
        this.deviceType = deviceType;
        this.addrGroupID = addrGroupID;
        this.configuredDevices = configuredDevices;
        this.cuBaseType = cuBaseType;
        this.criticalModeEnabled = criticalModeEnabled;
        this.elbEnabled = elbEnabled;
        this.elbActiveTime = elbActiveTime;
        this.ccTimeout = ccTimeout;
        this.xrcTimeout = xrcTimeout;

        // Configuration state is initially set to 0
        configurationState = 0;

    }

    /**
     * Constructor for an empty NILSS.
     */
    public NILSSImpl() {
        // The empty constructor leaves lssId null, so getSSID, getLSSNumber and toString throw
        // until setID supplies an identifier.
        super();
    }

    /**
      * Returns the identifier for the resource represented
      * by this AdaptedObject.
      *
      * @return An identifier for the server resource this AdaptedObject
      * represents.
      */
    public NIResourceID getID() {

        return lssId;

    }

    /**
     * Returns the SSID of the LSS.
     *
     * @return the SSID.
     */
    public int getSSID() {

        // The SSID lives inside the identifier object rather than in a field of its own, so it
        // changes only when lssId is replaced.
        return lssId.getSSID();

    }


    /**
     * Sets the SSID for the LSS.  For non-CKD LSSs this delegates to setFbSSID.
     *
     * @param ssid Subsystem id.
     */
    public void setSSID(int ssid) {

        // Only a CKD device type records "setSSID"; every other type, including a null device
        // type, goes through setFbSSID and records "setFbSSID" instead.
        if (this.deviceType instanceof NIDeviceTypeCKD) {

            // The identifier is rebuilt rather than changed in place, keeping the ESS and LSS
            // number and swapping only the SSID; lssId must be non-null here.
            this.lssId = new NILSSID(lssId.getESS(), lssId.getLSSNumber(), ssid);

            // add method to list of changed methods
            addChangedMethod("setSSID");

        } else {
            // Non-CKD LSSs are tracked under a separate changed-method name, so whoever reads the
            // change list can tell the two cases apart.
            setFbSSID(ssid);

        } // end else

    }

    /**
     * Sets the SSID for the LSS.  For use with FB LSSs.
     *
     * @param ssid Subsystem id.
     */
    public void setFbSSID(int ssid) {

        // Same rebuild as setSSID, but it ignores the device type, so calling it directly on a CKD
        // LSS is still recorded as "setFbSSID".
        this.lssId = new NILSSID(lssId.getESS(), lssId.getLSSNumber(), ssid);

        // add method to list of changed methods
        addChangedMethod("setFbSSID");

    }


    /**
     * Sets the critical mode of the LSS.
     *
     * @param criticalModeEnabled specifies whether critical mode is enabled.
     */
    public void setCriticalModeEnabled(boolean criticalModeEnabled) {

        // Unlike the other setters, this one records a change only when the value actually
        // differs, so setting the current value leaves the change list untouched.
        if (this.criticalModeEnabled != criticalModeEnabled) {
            // add method to list of changed methods
            addChangedMethod("setCriticalModeEnabled");

        }

        // update method for the criticalModeEnabled instance
        this.criticalModeEnabled = criticalModeEnabled;

    }


    /**
     * Sets the ELB (Extended Long Busy) enabled state for the LSS.
     *
     * @param newElbEnabledState The new ELB enabled state
     */
    public void setELBEnabled(boolean newElbEnabledState) {

        // add method to list of changed methods
        addChangedMethod("setELBEnabled");

        // set the new ELB enabled state
        this.elbEnabled = newElbEnabledState;

    }

    /**
     * Returns the address group for this LSS.
     *
     * @return The address group.
     */
    public NIAddressGroupID getAddressGroupID() {

        return addrGroupID;

    }

    /**
     * Returns the device type for the LSS.
     *
     * @return the device type.
     */
    public NIDeviceType getDeviceType() {

        return deviceType;

    }

    /**
     * Returns a count of the defined devices for this LSS.
     *
     * @return the number of defined devices
     */
    public int getConfiguredDevices() {

        return configuredDevices;

    }

    /**
     * Returns the base type of the CU.
     *
     * @return the base type of the CU
     */
    public NICKDBaseCUType getCUBaseType() {

        return cuBaseType;

    }

    /**
     * Sets the new base type for the CU.
     *
     * @param newCUBaseType The new CU base type.
     */
    public void setCUBaseType(NICKDBaseCUType newCUBaseType) {

        // add method to list of changed methods
        addChangedMethod("setCUBaseType");

        // set the new base type
        this.cuBaseType = newCUBaseType;

    }


    /**
     * This replaces the identifier without recording a changed method, unlike the other setters.
     */
    public void setID(NILSSID lssId) {

        this.lssId = lssId;

    }

    /**
     * Returns whether critical mode is enabled.
     *
     * @return critical mode enabled/disabled
     */
    public boolean isCriticalModeEnabled() {

        return criticalModeEnabled;

    }

    /**
     * Returns whether Extended Long Busy (ELB) is enabled.
     *
     * @return ELB enabled/disabled
     */
    public boolean isELBEnabled() {

        return elbEnabled;

    }

     /**
      * Returns the LSS number of this LSS.
      *
      * @return the LSS number inside the ESS.
      */
    public int getLSSNumber() {

        return lssId.getLSSNumber();

    }


    /**
     * Sets the address group ID for the LSS.
     *
     * @param newAddrGrpID The new address group for this LSS.
     */
    public void setAddressGroupID(NIAddressGroupID newAddrGrpID) {

        // add method to list of changed methods
        addChangedMethod("setAddressGroupID");

        // set the new address group
        this.addrGroupID = newAddrGrpID;

    }

    /**
     * Sets the device type for the LSS.
     *
     * @param deviceType The new device type for this LSS.
     */
    public void setDeviceType(NIDeviceType deviceType) {

        // add method to list of changed methods
        addChangedMethod("setDeviceType");

        // set the new type
        this.deviceType = deviceType;

    }

    /**
     * Sets the number of configured devices for this LSS.
     *
     * @param configuredDevices the number of devices configured.
     */
    public void setConfiguredDevices(int configuredDevices) {

        // add method to list of changed methods
        addChangedMethod("setConfiguredDevices");

        this.configuredDevices = configuredDevices;

    }

    /**
     * Returns the ELB Active Time.
     *
     * @return The ELB Active Time for this LSS.
     */
    public int getELBActiveTime() {

        return (this.elbActiveTime);

    }

    /**
     * Returns the CC (Concurrent Copy) Timeout.
     *
     * @return The CC Timeout period for this LSS.
     */
    public int getCCTimeout() {

        return (this.ccTimeout);

    }

    /**
     * Returns the XRC (Extended Remote Copy) Timeout.
     *
     * @return The XRC Timeout period for this LSS.
     */
    public int getXRCTimeout() {

        return (this.xrcTimeout);

    }


    /**
     * Sets the ELB Active Time for the LSS.
     *
     * @param newElbActiveTime The new ELB Active Time
     */
    public void setELBActiveTime(int newElbActiveTime) {

        // add method to list of changed methods
        addChangedMethod("setELBActiveTime");

        // The value is stored without a range check; getELBActiveTime returns it unchanged.
        this.elbActiveTime = newElbActiveTime;

    }

    /**
     * Sets the current Concurrent Copy Timeout value.
     *
     * @param newCCTimeout New CC Timeout period.
     */
    public void setCCTimeout(int newCCTimeout) {

        // add method to list of changed methods
        addChangedMethod("setCCTimeout");

        this.ccTimeout = newCCTimeout;

    }


    /**
     * Sets the current Extended Remote Copy Timeout value.
     *
     * @param newXRCTimeout New XRC Timeout period.
     */
    public void setXRCTimeout(int newXRCTimeout) {

        // add method to list of changed methods
        addChangedMethod("setXRCTimeout");

        this.xrcTimeout = newXRCTimeout;

    }



    /**
     * Returns a representation of this object in String format
     *
     * @return A String representation of this object
     */
    public String toString() {

        // variable declarations
        StringBuffer stringBufferToReturn;

        // initialize variables
        stringBufferToReturn = new StringBuffer("NILSS: [");

        // append information to return
        stringBufferToReturn.append("id = " + lssId + ", ");
        // Each entry ends with ", " and the last one closes the bracket; keep that pattern if
        // fields are added or reordered.
        stringBufferToReturn.append("deviceType = " + deviceType + ", ");
        stringBufferToReturn.append("addrGroupID = " + addrGroupID + ", ");
        stringBufferToReturn.append("configuredDevices = " + configuredDevices + ", ");
        stringBufferToReturn.append("cuBaseType = " + cuBaseType + ", ");
        stringBufferToReturn.append("configurationState = " + configurationState + ", ");
        stringBufferToReturn.append("criticalModeEnabled = " + criticalModeEnabled + ", ");
        stringBufferToReturn.append("elbActiveTime = " + elbActiveTime + ", ");
        stringBufferToReturn.append("elbEnabled = " + elbEnabled + ", ");
        // The SSID comes from lssId, so this line throws if no identifier has been set; xrcTimeout
        // is not included in the output.
        stringBufferToReturn.append("ssid = " + lssId.getSSID() + ", ");
        stringBufferToReturn.append("ccTimeout = " + ccTimeout + "]");

        return (stringBufferToReturn.toString());

    }

}
