/*
 * Holds the seven descriptive strings of one metering device. The constructor sets them once and
 * nothing changes them later, as the class has only getters. PXRDeviceAttribute links to an
 * instance through setDevice and prints it inside its own toString.
 */
package com.ibm.aem.vendor.powerxpert.hierarchydata;

/**
 * A metering device of the PowerXpert system that feeds an attribute of a reporting hierarchy
 * node.
 */
public class PXRDevice {

    private String _path;
    private String _name;
    private String _category;
    private String _type;
    private String _model;
    private String _location;
    private String _side;

    /**
     * Every argument is stored exactly as passed, with no null check or trimming, so a null stays
     * null in the getters.
     */
    public PXRDevice(String path, String name, String category, String type, String model, String location, String side) {
        _path = path;
        _name = name;
        _category = category;
        _type = type;
        _model = model;
        _location = location;
        _side = side;
    }

    public String getPath() {
        return _path;
    }

    public String getName() {
        return _name;
    }

    public String getCategory() {
        return _category;
    }

    public String getType() {
        return _type;
    }

    public String getModel() {
        return _model;
    }

    public String getLocation() {
        return _location;
    }

    public String getSide() {
        return _side;
    }

    @Override
    public String toString() {
        // Fields print in constructor order, a null as the text null.
        return "PXRDevice[path=" + _path + ", name=" + _name + ", category=" + _category + ", type=" + _type
                + ", model=" + _model + ", location=" + _location + ", side=" + _side + "]";
    }
}
