package com.ibm.storage.ess.ni.option.config;

/**
 * The SCSI520Map256 volume group type.
 */
public final class NIVolumeGroupTypeSCSI520Map256 extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * The only instance. readResolve returns it for deserialized copies, so identity comparison
     * with Option holds.
     */
    public static final NIVolumeGroupTypeSCSI520Map256 Option = new NIVolumeGroupTypeSCSI520Map256();

    private NIVolumeGroupTypeSCSI520Map256() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "SCSI520Map256";
    }
}
