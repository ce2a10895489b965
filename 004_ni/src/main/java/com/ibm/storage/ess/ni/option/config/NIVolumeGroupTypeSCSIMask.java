package com.ibm.storage.ess.ni.option.config;

/**
 * The SCSIMask volume group type.
 */
public final class NIVolumeGroupTypeSCSIMask extends NIVolumeGroupType {

    private static final long serialVersionUID = 1L;

    /**
     * The one instance. Since readResolve maps deserialized objects back to it, == against Option
     * stays valid.
     */
    public static final NIVolumeGroupTypeSCSIMask Option = new NIVolumeGroupTypeSCSIMask();

    private NIVolumeGroupTypeSCSIMask() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "SCSIMask";
    }
}
