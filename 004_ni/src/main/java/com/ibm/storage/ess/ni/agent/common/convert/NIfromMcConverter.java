package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtFloat32;
import com.ibm.rsct.util.CtFloat64;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtInt32Array;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtInt64Array;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtUint32;
import com.ibm.rsct.util.CtUint32Array;
import com.ibm.rsct.util.CtUint64;
import com.ibm.rsct.util.CtUint64Array;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Turns RMC attribute values into Java values. A null value stands for an attribute the query did
 * not return and gives: null for strings, arrays and times, false for booleans, -1 for numbers (the
 * code the attributes use for "none" or "not known") and 0 for a node name.
 */
public class NIfromMcConverter {

    /**
     * Format of the time attributes.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Only static methods; no instances.
     */
    private NIfromMcConverter() {
    }

    /**
     * @return the string of a string value, the decimal form of a number, or null
     */
    public static String toString(CtDataType value) {
        if (value == null) {
            return null;
        }
        if (value instanceof CtString) {
            return ((CtString) value).getData();
        }
        // Other types use their own toString.
        return value.toString();
    }

    /**
     * @return true for a number other than 0
     */
    public static boolean toBoolean(CtDataType value) {
        Long n = number(value);
        // Values that are not numbers, such as strings or arrays, give false just as null does. A
        // float of 0.5 truncates to 0 and gives false.
        return n != null && n.longValue() != 0;
    }

    public static int toInteger(CtDataType value) {
        // The narrowing cast keeps the low 32 bits, so 4294967296 becomes 0, while -1 stays -1.
        return (int) toLong(value);
    }

    public static long toLong(CtDataType value) {
        Long n = number(value);
        // A number that really is -1 and a missing or non-numeric value cannot be told apart.
        return (n == null) ? -1 : n.longValue();
    }

    /**
     * @return the value of a number, or null for null or a value that is not a number
     */
    private static Long number(CtDataType value) {
        if (value instanceof CtInt32) {
            return Long.valueOf(((CtInt32) value).getData());
        } else if (value instanceof CtUint32) {
            return Long.valueOf(((CtUint32) value).getJniData());
        } else if (value instanceof CtInt64) {
            return Long.valueOf(((CtInt64) value).getData());
        } else if (value instanceof CtUint64) {
            return Long.valueOf(((CtUint64) value).getJniData());
        } else if (value instanceof CtFloat32) {
            // Floats truncate toward zero: 2.9 gives 2, -2.9 gives -2, and NaN gives 0.
            return Long.valueOf((long) ((CtFloat32) value).getData());
        } else if (value instanceof CtFloat64) {
            return Long.valueOf((long) ((CtFloat64) value).getData());
        }
        return null;
    }

    /**
     * Reads a node name written as hex digits (with or without "0x"); null or an empty string gives 0.
     */
    public static long toLongfromHexString(CtDataType value) {
        String s = toString(value);
        if (s == null) {
            return 0;
        }
        s = s.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        // "0x" alone, or only blanks, gives 0 as well.
        if (s.length() == 0) {
            return 0;
        }
        // Up to 16 hex digits are taken as unsigned, so "FFFFFFFFFFFFFFFF" comes back as -1. A
        // non-hex digit throws NumberFormatException.
        return Long.parseUnsignedLong(s, 16);
    }

    /**
     * @return the strings of an array of strings, or null
     */
    public static String[] toStringArray(CtArray value) {
        if (value == null || value.getData() == null) {
            return null;
        }
        // The data must be a CtString[]; an array of other elements throws ClassCastException.
        CtString[] data = (CtString[]) value.getData();
        String[] result = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            // Null elements stay null.
            result[i] = (data[i] == null) ? null : data[i].getData();
        }
        return result;
    }

    /**
     * @return the numbers of an array of integers, or null
     */
    public static int[] toIntegerArray(CtArray value) {
        if (value instanceof CtInt32Array) {
            int[] data = ((CtInt32Array) value).getData();
            // The array is cloned, so callers cannot change the value's data through the result.
            return (data == null) ? null : (int[]) data.clone();
        }
        long[] data = null;
        if (value instanceof CtUint32Array) {
            data = ((CtUint32Array) value).getData();
        } else if (value instanceof CtInt64Array) {
            data = ((CtInt64Array) value).getData();
        } else if (value instanceof CtUint64Array) {
            data = ((CtUint64Array) value).getData();
        }
        // Null and arrays of other kinds, such as strings, give null.
        if (data == null) {
            return null;
        }
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Only the low 32 bits are kept: the unsigned value 4294967295 becomes -1.
            result[i] = (int) data[i];
        }
        return result;
    }

    /**
     * Reads a time in the form {@value #TIME_FORMAT} (local time).
     *
     * @return the time, or null for null, an empty string or another form
     */
    public static Calendar stringToCalendar(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        // A new format is made on each call, so concurrent callers never share a SimpleDateFormat,
        // which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        // Non-lenient parsing gives null for day 30 of February or hour 25, where lenient parsing
        // would roll them over.
        format.setLenient(false);
        try {
            // The result uses the default time zone and locale.
            Calendar c = Calendar.getInstance();
            // parse need not use the whole string, so text after a complete time is ignored.
            c.setTime(format.parse(value.trim()));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }
}
