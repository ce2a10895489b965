package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtUint32;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeLocal;

/**
 * Turns Java values into RMC attribute values. The option codes are those of
 * {@link NIOptionConverter}, the other way round.
 */
public class NItoMcConverter {

    /**
     * Only static conversions are offered, so the class is never instantiated.
     */
    private NItoMcConverter() {
    }

    /**
     * @return the string; null is sent as an empty string
     */
    public static CtDataType fromString(String value) {
        return new CtString((value == null) ? "" : value);
    }

    /**
     * @return 1 for true, 0 for false
     */
    public static CtDataType fromBoolean(boolean value) {
        return new CtUint32(value ? 1 : 0);
    }

    /**
     * @return the array of strings; null is sent as an empty array and null elements as empty strings
     */
    public static CtDataType fromStringArray(String[] values) {
        CtString[] data = new CtString[(values == null) ? 0 : values.length];
        for (int i = 0; i < data.length; i++) {
            // Every element becomes a CtString, so a null element is sent as an empty string; e.g.
            // {"a", null} gives {"a", ""}.
            data[i] = new CtString((values[i] == null) ? "" : values[i]);
        }
        return new CtArray(data);
    }

    /**
     * @return the volume group number, -1 for none (null)
     */
    public static CtDataType fromVolumeGroupID(NIVolumeGroupID id) {
        // -1 marks "no volume group" because a null identifier has no number.
        return new CtInt32((id == null) ? -1 : id.getID());
    }

    /**
     * @return the image state code: 0 IPLed, 1 IPLing, 2 MLD, 3 unknown (also for null)
     */
    public static CtDataType fromESSState(NIESSState state) {
        // Starts as unknown, so null and any state not named below give 3.
        int code = 3;
        if (state == NIESSState.STATE_IPLED) {
            code = 0;
        } else if (state == NIESSState.STATE_IPLING) {
            code = 1;
        } else if (state == NIESSState.STATE_MLD) {
            code = 2;
        }
        return new CtInt32(code);
    }

    /**
     * @return the power control mode code: 0 local, -1 for null (no mode)
     */
    public static CtDataType fromSfPowerMode(NISFPowerControlMode mode) {
        // Compared by identity with the single local option; every other value, not only null,
        // gives -1.
        return new CtInt32((mode == NISFPowerControlModeLocal.Option) ? 0 : -1);
    }
}
