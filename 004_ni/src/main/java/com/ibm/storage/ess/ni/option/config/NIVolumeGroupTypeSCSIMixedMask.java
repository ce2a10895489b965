package com.ibm.storage.ess.ni.option.config;

/**
 * The SCSIMixedMask volume group type.
 */
public final class NIVolumeGroupTypeSCSIMixedMask extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * Shared singleton. The private constructor and readResolve together keep it the only instance
     * of this type.
     */
    public static final NIVolumeGroupTypeSCSIMixedMask Option = new NIVolumeGroupTypeSCSIMixedMask();

    private NIVolumeGroupTypeSCSIMixedMask() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "SCSIMixedMask";
    }
}
