package com.ibm.storage.ess.ni.converters;

import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeLocal;

/**
 * Turns the integer codes of the resource attributes into option values.
 * <p>
 * Code tables (the tree holds no other source for them; a converter the other way must use the
 * same numbers):
 * <ul>
 * <li>image state: 0 = {@link NIESSState#STATE_IPLED}, 1 = {@link NIESSState#STATE_IPLING},
 * 2 = {@link NIESSState#STATE_MLD}, 3 and any other code = {@link NIESSState#STATE_UNKNOWN};</li>
 * <li>power control mode: 0 = {@link NISFPowerControlModeLocal#Option}, the only mode with an
 * option class; any other code gives null.</li>
 * </ul>
 */
public class NIOptionConverter {

    private NIOptionConverter() {
    }

    public static NIESSState toNIESSState(int code) {
        switch (code) {
        case 0:
            return NIESSState.STATE_IPLED;
        case 1:
            return NIESSState.STATE_IPLING;
        case 2:
            return NIESSState.STATE_MLD;
        // Code 3 and every code not listed, negative ones included, map to STATE_UNKNOWN, so this
        // never returns null.
        default:
            return NIESSState.STATE_UNKNOWN;
        }
    }

    public static NISFPowerControlMode toNISFPowerControlMode(int code) {
        // Callers must handle null for every code other than 0.
        return (code == 0) ? NISFPowerControlModeLocal.Option : null;
    }
}
