package com.ibm.storage.ess.ni.option.config;

/**
 * The SCSI520Mask volume group type.
 */
public final class NIVolumeGroupTypeSCSI520Mask extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * Single shared value. The private constructor and readResolve keep every reference pointing
     * at this instance.
     */
    public static final NIVolumeGroupTypeSCSI520Mask Option = new NIVolumeGroupTypeSCSI520Mask();

    private NIVolumeGroupTypeSCSI520Mask() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "SCSI520Mask";
    }
}
