package com.ibm.storage.ess.ni.option.config;

/**
 * The FiconEsconMixedMask volume group type.
 */
public final class NIVolumeGroupTypeFiconEsconMixedMask extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * Sole instance; deserialized copies resolve to it, so comparisons with == and instanceof keep
     * working.
     */
    public static final NIVolumeGroupTypeFiconEsconMixedMask Option = new NIVolumeGroupTypeFiconEsconMixedMask();

    private NIVolumeGroupTypeFiconEsconMixedMask() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "FiconEsconMixedMask";
    }
}
