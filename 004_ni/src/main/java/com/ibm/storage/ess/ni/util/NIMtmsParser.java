package com.ibm.storage.ess.ni.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an MTMS string (manufacturer, machine type, model, serial) into its parts.
 * <p>
 * Accepted form: <code>[manufacturer "."] type [sep model] sep serial</code>, where sep is
 * '-', '.', '*' or a blank, for example "IBM.2107-75ABC01" (no model), "IBM.2107-922.75ABC01",
 * "2107-922*75ABC01" or "IBM.2107.13ABCDE" (the form NISequenceNumberParser builds). The first
 * part is taken as the manufacturer when the string has three or more parts and the first one is
 * not all digits. The serial is the two-character plant code followed by the sequence; a serial
 * that starts with "Unknown" has the plant "Unknown". A string of fewer than two parts (for
 * example "null") is not parsed, and all its parts are null.
 * <p>
 * {@link #getRASString()} gives the pattern that the agents' <code>=?</code> (like) selections
 * match against the MTMS attribute: "%" type "%" serial. It matches whatever manufacturer prefix,
 * separators and model the attribute carries. A string that is not parsed is given back as it is.
 */
public class NIMtmsParser {

    private static final String UNKNOWN = "Unknown";

    /**
     * A run of separators counts as one, because empty parts are dropped.
     */
    private static final String SEPARATORS = ".-* \t";

    private final String mtms;

    private String type;

    private String model;

    private String plant;

    private String sequence;

    private String serial;

    public NIMtmsParser(String mtms) {
        this.mtms = mtms;
        if (mtms == null) {
            return;
        }
        List parts = new ArrayList();
        StringBuffer part = new StringBuffer();
        String s = mtms.trim();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (SEPARATORS.indexOf(c) >= 0) {
                if (part.length() > 0) {
                    parts.add(part.toString());
                    part.setLength(0);
                }
            } else {
                part.append(c);
            }
        }
        if (part.length() > 0) {
            parts.add(part.toString());
        }
        // With fewer than two parts every field stays null, and getRASString returns the input
        // unchanged.
        if (parts.size() < 2) {
            return;
        }
        // "2107-922*75ABC01" keeps "2107" as the type because it is all digits. In
        // "IBM.2107.13ABCDE" the first part is dropped, which leaves type 2107, serial 13ABCDE and
        // no model.
        if (parts.size() >= 3 && !isDigits((String) parts.get(0))) {
            // manufacturer
            parts.remove(0);
        }
        type = (String) parts.get(0);
        serial = (String) parts.get(parts.size() - 1);
        // Several middle parts are joined with '-'. For example, "2107-9-22-75ABC01" gives the
        // model "9-22".
        if (parts.size() > 2) {
            StringBuffer m = new StringBuffer();
            for (int i = 1; i < parts.size() - 1; i++) {
                if (m.length() > 0) {
                    m.append('-');
                }
                m.append((String) parts.get(i));
            }
            model = m.toString();
        }
        // The match is a case-insensitive prefix, so "unknown123" gives the plant "Unknown" and
        // the sequence "123".
        if (serial.regionMatches(true, 0, UNKNOWN, 0, UNKNOWN.length())) {
            plant = UNKNOWN;
            sequence = serial.substring(UNKNOWN.length());
        } else if (serial.length() > 2) {
            plant = serial.substring(0, 2);
            sequence = serial.substring(2);
        } else {
            sequence = serial;
        }
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The machine type, e.g. "2107", or null.
     */
    public String getType() {
        return type;
    }

    /**
     * The model, or null when the string carries none.
     */
    public String getModel() {
        return model;
    }

    /**
     * The two-character plant code (or "Unknown"), or null.
     */
    public String getManufacturePlant() {
        return plant;
    }

    /**
     * The sequence number: the serial without its plant code, or null.
     */
    public String getSequence() {
        return sequence;
    }

    public String getRASString() {
        if (type == null) {
            return mtms;
        }
        // "IBM.2107-922.75ABC01" gives "%2107%75ABC01".
        return "%" + type + "%" + serial;
    }
}
