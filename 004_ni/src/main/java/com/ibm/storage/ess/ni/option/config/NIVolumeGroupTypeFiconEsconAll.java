package com.ibm.storage.ess.ni.option.config;

/**
 * The FiconEsconAll volume group type.
 */
public final class NIVolumeGroupTypeFiconEsconAll extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * Sole instance; deserialized copies resolve to it, so comparisons with == and instanceof keep
     * working.
     */
    public static final NIVolumeGroupTypeFiconEsconAll Option = new NIVolumeGroupTypeFiconEsconAll();

    private NIVolumeGroupTypeFiconEsconAll() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "FiconEsconAll";
    }
}
