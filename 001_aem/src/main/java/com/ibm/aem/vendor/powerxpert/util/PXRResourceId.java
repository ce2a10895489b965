package com.ibm.aem.vendor.powerxpert.util;

import com.ibm.aem.common.polling.AbstractData;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PowerXpert resource Id parsing class
 */
public class PXRResourceId {

    static final String copyright = "(C)Copyright Example Corp.  2008, 2008";

    /*
     * Class name for logging
     */
    private static final String CLASSNAME = PXRResourceId.class.getName();

    /*
     * The logger.
     */
    private static final Logger _logger = Logger
            .getLogger("com.ibm.aem.vendor.powerxpert");

    /*
     * Constants
     */
    private static final String POWER_XPERT_ID = "PowerXpert";

    private static final String SEPARATOR = "!";

    private static final String NO_SIDE = "none";

    private static final int EXPECTED_DATA_FIELDS = 4;

    /*
     * Fields
     */
    private String _accessUrl;

    // Hierarchy ID
    private int _hierarchyId = 0;

    // Side attribute (e.g. left or right), empty if none
    private String _side = "";

    // Path for hierarchy items
    private String _hierarchyPath = "";

    // Boolean indicating if polling is active for this resource
    private boolean _pollingActive = false;

    // Type of polling
    private AbstractData.AbstractDataType _pollingType
        = AbstractData.AbstractDataType.UNINITIALIZED_VALUE;

    /**
     * Build a PowerXpert resource uniqueId key
     *
     * @param accessUrl access URL into the driver for the device resource
     * @param hierarchyId Hierarchy ID of the device resource
     * @param side side attribute of the physical resource (left/right, or empty)
     * @return String of the mapped uniqueId
     */
    public static String buildUniqueId(String accessUrl, int hierarchyId, String side) {

        // Layout is PowerXpert!hierarchyId!side!accessUrl. Example: hierarchyId 12, empty side and
        // accessUrl "u1" give "PowerXpert!12!none!u1". The parsing constructor depends on this
        // exact four-field order.
        StringBuffer sb = new StringBuffer();

        sb.append(POWER_XPERT_ID);
        sb.append(SEPARATOR);
        sb.append(Integer.toString(hierarchyId));
        sb.append(SEPARATOR);
        // An empty side is written as "none" so the field never collapses to "!!", which split
        // would still keep but which reads ambiguously; the constructor maps "none" back to empty.
        // A side that is itself "none" therefore comes back as empty.
        if ( side.length() > 0 ) {
            sb.append(side);
        }
        else {
            sb.append(NO_SIDE);
        }
        sb.append(SEPARATOR);
        // The access URL is appended last and unescaped; if it contains "!" the key splits into
        // more than four fields and the constructor rejects it.
        sb.append(accessUrl);

        return sb.toString();
    }

    /**
     * Does this string start with the PowerXpert uniqueId prefix?
     *
     * @param uniqueId PowerXpert uniqueId in string format
     * @return True=valid, False=Not valid
     */
    public static boolean isPowerXpertUniqueId(String uniqueId) {

        // This checks only the prefix, not the separator, so any string beginning with
        // "PowerXpert" passes, including one that the constructor would reject. A null argument
        // throws NullPointerException.
        if (uniqueId.startsWith(POWER_XPERT_ID)) {
            return true;
        }

        return false;
    }

    /**
     * Get the PowerXpert uniqueId prefix (without separator)
     *
     * @return String of PowerXpert uniqueId prefix
     */
    public static String getPowerXpertPrefix() {

        return POWER_XPERT_ID;
    }

    /**
     * Empty constructor
     */
    public PXRResourceId() {
    }

    /**
     * Constructor with uniqueId string passed in
     *
     * Parses the fields out of the uniqueId string
     *
     * @param uniqueId uniqueId string for this resource
     */
    public PXRResourceId(String uniqueId) {
        // String.split drops trailing empty strings, so a key ending in an empty access URL
        // ("PowerXpert!1!none!") yields three fields and is rejected.
        String[] data = uniqueId.split(SEPARATOR);

        if (data.length == EXPECTED_DATA_FIELDS && data[0].equals(POWER_XPERT_ID)) {

            try {
                // On a non-numeric hierarchy id the error is logged and the id stays 0, while side
                // and accessUrl are still filled in.
                _hierarchyId = Integer.parseInt(data[1]);
            }
            catch (NumberFormatException e) {
                _logger
                        .logp(
                                Level.SEVERE, CLASSNAME, "constructor",
                                "NumberFormatException occurred on hierarchyId for PowerXpert uniqueId: "
                                        + uniqueId);
            }

            _side = data[2];
            if (_side.equals(NO_SIDE)) {
                _side = "";
            }

            _accessUrl = data[3];
        }
        else {
            // A rejected key leaves every field at its initial value, with accessUrl null, and
            // nothing signals this to the caller except the log entry.
            _logger.logp(Level.SEVERE, CLASSNAME, "constructor",
                    "Not recognized as a PowerXpert uniqueId: " + uniqueId);
        }
    }

    /**
     * Get the accessUrl value
     *
     * @return String of the accessUrl
     */
    public String getAccessUrl() {
        return _accessUrl;
    }

    /**
     * Set the accessUrl value
     *
     * @param accessUrl String of the accessUrl
     */
    public void setAccessUrl(String accessUrl) {
        _accessUrl = accessUrl;
    }

    /**
     * @return the hierarchyId
     */
    public int getHierarchyId() {
        return _hierarchyId;
    }

    /**
     * Set the hierarchyId value
     *
     * @param hierarchyId the hierarchyId to set
     */
    public void setHierarchyId(int hierarchyId) {
        _hierarchyId = hierarchyId;
    }

    /**
     * @return the side
     */
    public String getSide() {
        return _side;
    }

    /**
     * @param side the side to set
     */
    public void setSide(String side) {
        _side = side;
    }

    /**
     * @return the hierarchyPath
     */
    public String getHierarchyPath() {
        return _hierarchyPath;
    }

    /**
     * @param hierarchyPath the hierarchyPath to set
     */
    public void setHierarchyPath(String hierarchyPath) {
        _hierarchyPath = hierarchyPath;
    }

    /**
     * @return the pollingActive
     */
    public boolean isPollingActive() {
        return _pollingActive;
    }

    /**
     * @param pollingActive the pollingActive to set
     */
    public void setPollingActive(boolean pollingActive) {
        _pollingActive = pollingActive;
    }

    /**
     * @return the pollingType
     */
    public AbstractData.AbstractDataType getPollingType() {
        return _pollingType;
    }

    /**
     * @param pollingType the pollingType to set
     */
    public void setPollingType(AbstractData.AbstractDataType pollingType) {
        _pollingType = pollingType;
    }

    /**
     * Generate a printable string of this object
     *
     * @return String of this resource id
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nAccessUrl     : " + _accessUrl);
        sb.append("\nHierarchyId   : " + _hierarchyId);
        sb.append("\nHierarchyPath : " + _hierarchyPath);
        sb.append("\nSide          : " + _side);
        sb.append("\nPollingActive : " + _pollingActive);
        sb.append("\nPolling Type  : " + _pollingType);
        sb.append("\n\n");
        return sb.toString();
    }

}
