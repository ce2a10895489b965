package com.ibm.storage.ess.ni.option.config;

/**
 * The SCSI520All volume group type.
 */
public final class NIVolumeGroupTypeSCSI520All extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * Sole instance; deserialized copies resolve to it, so comparisons with == and instanceof keep
     * working.
     */
    public static final NIVolumeGroupTypeSCSI520All Option = new NIVolumeGroupTypeSCSI520All();

    private NIVolumeGroupTypeSCSI520All() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "SCSI520All";
    }
}
