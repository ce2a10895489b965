package com.ibm.storage.ess.ni.option.config;

/**
 * The count-key-data (CKD) device type.
 */
public final class NIDeviceTypeCKD extends NIDeviceType {

    private static final long serialVersionUID = 1L;

    public static final NIDeviceTypeCKD Option = new NIDeviceTypeCKD();

    /**
     * Private, so Option is the only instance; readResolve returns it in place of any deserialized
     * copy.
     */
    private NIDeviceTypeCKD() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "CKD";
    }
}
