package com.ibm.storage.ess.ni.option.config;

/**
 * The local power control mode.
 */
public final class NISFPowerControlModeLocal extends NISFPowerControlMode {

    private static final long serialVersionUID = 1L;

    /**
     * Sole instance; deserialized copies resolve to it, so comparisons with == keep working.
     */
    public static final NISFPowerControlModeLocal Option = new NISFPowerControlModeLocal();

    private NISFPowerControlModeLocal() {
    }

    /**
     * Keeps the value a singleton across serialization.
     */
    private Object readResolve() {
        return Option;
    }

    public String toString() {
        return "Local";
    }
}
