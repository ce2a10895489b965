package com.ibm.storage.ess.ni.converters;

import com.ibm.storage.ess.ni.util.NIMtmsParser;

/**
 * Conversions of resource attributes that are not option values.
 */
public class NIMiscConverter {

    private NIMiscConverter() {
    }

    /**
     * Returns the machine type of the ordered MTMS: the type part when the string is an MTMS
     * (see {@link NIMtmsParser}), the trimmed string itself when it is a single part (a bare
     * type), and null for null or a blank string.
     */
    public static String toOrderMachineType(String orderedMtms) {
        // Null and blank input never reach the parser.
        if (orderedMtms == null || orderedMtms.trim().length() == 0) {
            return null;
        }
        // The parser gives a null type for a single-part string, which is then returned trimmed.
        String type = new NIMtmsParser(orderedMtms).getType();
        return (type != null) ? type : orderedMtms.trim();
    }
}
