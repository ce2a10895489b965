package com.ibm.storage.ess.ni.option.config;

/**
 * The FiconEsconMask volume group type.
 */
public final class NIVolumeGroupTypeFiconEsconMask extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * Sole instance; deserialized copies resolve to it, so comparisons with == and instanceof keep
     * working.
     */
    public static final NIVolumeGroupTypeFiconEsconMask Option = new NIVolumeGroupTypeFiconEsconMask();

    private NIVolumeGroupTypeFiconEsconMask() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "FiconEsconMask";
    }
}
