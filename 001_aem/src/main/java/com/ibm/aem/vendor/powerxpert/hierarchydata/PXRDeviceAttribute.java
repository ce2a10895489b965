package com.ibm.aem.vendor.powerxpert.hierarchydata;

/**
 * A measured attribute of a reporting hierarchy node (for example a phase current or an inlet
 * temperature), with the device it comes from when the database names it.
 */
public class PXRDeviceAttribute {

    private String _path;
    private String _name;
    private int _rating;
    private String _units;
    private String _reportingUnits;
    private String _phase;
    private String _side;
    /**
     * Not a constructor argument. It stays null until setDevice is called, which is how an
     * attribute without a named device is represented.
     */
    private PXRDevice _device = null;

    /**
     * @param rating rating of the attribute (for example the breaker size in amperes), -1 if none
     * @param reportingUnits units of the reported values (see PXRDatabase.REPORTING_UNITS_*)
     * @param side side of the node the attribute belongs to, empty if none
     */
    public PXRDeviceAttribute(String path, String name, int rating, String units, String reportingUnits, String phase, String side) {
        _path = path;
        _name = name;
        _rating = rating;
        _units = units;
        _reportingUnits = reportingUnits;
        _phase = phase;
        _side = side;
    }

    public String getPath() {
        return _path;
    }

    public String getName() {
        return _name;
    }

    public int getRating() {
        return _rating;
    }

    public String getUnits() {
        return _units;
    }

    public String getReportingUnits() {
        return _reportingUnits;
    }

    public String getPhase() {
        return _phase;
    }

    public String getSide() {
        return _side;
    }

    /**
     * @return the device the attribute comes from, or null
     */
    public PXRDevice getDevice() {
        return _device;
    }

    /**
     * The only mutable field. It may be replaced, or set back to null.
     */
    public void setDevice(PXRDevice device) {
        _device = device;
    }

    @Override
    public String toString() {
        // Embeds the device's own toString, or "null" when there is no device.
        return "PXRDeviceAttribute[path=" + _path + ", name=" + _name + ", rating=" + _rating + ", units=" + _units
                + ", reportingUnits=" + _reportingUnits + ", phase=" + _phase + ", side=" + _side + ", device=" + _device + "]";
    }
}
