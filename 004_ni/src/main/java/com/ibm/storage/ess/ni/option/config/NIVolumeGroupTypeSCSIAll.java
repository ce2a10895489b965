package com.ibm.storage.ess.ni.option.config;

/**
 * The SCSIAll volume group type.
 */
public final class NIVolumeGroupTypeSCSIAll extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * Compare by identity with this field. Deserialization also yields this same instance through
     * readResolve.
     */
    public static final NIVolumeGroupTypeSCSIAll Option = new NIVolumeGroupTypeSCSIAll();

    private NIVolumeGroupTypeSCSIAll() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "SCSIAll";
    }
}
