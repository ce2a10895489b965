package com.ibm.storage.ess.ni.option.config;

/**
 * The SCSIMap256 volume group type.
 */
public final class NIVolumeGroupTypeSCSIMap256 extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * Sole instance of this type. readResolve replaces deserialized copies with it, so ==
     * comparisons stay valid.
     */
    public static final NIVolumeGroupTypeSCSIMap256 Option = new NIVolumeGroupTypeSCSIMap256();

    private NIVolumeGroupTypeSCSIMap256() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "SCSIMap256";
    }
}
