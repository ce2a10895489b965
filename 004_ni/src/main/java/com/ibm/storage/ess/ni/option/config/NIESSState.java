package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * State of a storage image: one of {@link #STATE_IPLED}, {@link #STATE_IPLING},
 * {@link #STATE_MLD} or {@link #STATE_UNKNOWN} (the values the NIESS interface names). Each value
 * is a singleton, also across serialization, so values can be compared with ==.
 */
public final class NIESSState implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final NIESSState STATE_IPLED = new NIESSState(0, "IPLed");

    public static final NIESSState STATE_IPLING = new NIESSState(1, "IPLing");

    public static final NIESSState STATE_MLD = new NIESSState(2, "MLD");

    public static final NIESSState STATE_UNKNOWN = new NIESSState(3, "Unknown");

    /**
     * Indexed by ordinal, so the order here must match the ordinals given above.
     */
    private static final NIESSState[] VALUES = {STATE_IPLED, STATE_IPLING, STATE_MLD, STATE_UNKNOWN};

    private final int ordinal;

    /**
     * Not serialized; readResolve swaps in the matching constant, which has its name set.
     */
    private final transient String name;

    private NIESSState(int ordinal, String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    private Object readResolve() {
        // An ordinal outside 0 to 3 in the stream resolves to STATE_UNKNOWN rather than failing.
        return (ordinal >= 0 && ordinal < VALUES.length) ? VALUES[ordinal] : STATE_UNKNOWN;
    }

    public String toString() {
        return name;
    }
}
