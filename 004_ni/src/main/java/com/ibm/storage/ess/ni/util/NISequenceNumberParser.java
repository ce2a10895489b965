package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * Splits a sequence number into its control unit code (index 1), plant code (indexes 3 and 4) and
 * serial (from index 5), and builds one back from those parts.
 */
public class NISequenceNumberParser {
    private static final String IBM = "IBM";

    private static final int TYPE2105_UNKNOWN = 0;

    private static final int TYPE2107 = 1;

    private static final int TYPE1750 = 2;

    private static final int CONTROL_UNIT_OFFSET = 1;

    private static final int FIRST_PLANT_NUMBER = 3;

    private static final int SECOND_PLANT_NUMBER = 4;

    NISequenceNumberParser() {

    }

    public static String extractSerialFromSequence(String seqNum) {
        return extractSerialFromSequence(seqNum, false);
    }

    public static String extractSerialFromSequence(String seqNum, boolean trimmed) {
        // Throws if seqNum has fewer than five characters.
        char[] outputCharArray = seqNum.toCharArray();

        // The first five characters hold the control unit code and plant code;
        // the remaining characters are the serial number
        for (int i = 0; i < 5; i++) {
            outputCharArray[i] = '0';
        }

        String retVal = new String(outputCharArray);
        if( trimmed ) {
            // The five zeroed leading characters are dropped. For "01013ABCDE" this gives "ABCDE",
            // and "00000ABCDE" untrimmed.
            retVal = trimLeadingZerosFromString( retVal, 5 );
        }

        return retVal;
    }

    /**
     * For "01013ABCDE" this gives "IBM.2107.13ABCDE". With both plant characters '0' it gives
     * "IBM.2107.UnknownABCDE".
     */
    public static String extractMtmsFromSequence( String seqNum ) {
        StringBuffer mtmsBuffer = new StringBuffer();
		mtmsBuffer.append( IBM );
		mtmsBuffer.append( "." );
		mtmsBuffer.append( extractCUTypeFromSequence( seqNum ) );
		mtmsBuffer.append( "." );
		mtmsBuffer.append( extractPlantFromSequence( seqNum ) );
		mtmsBuffer.append( extractSerialFromSequence( seqNum, true ) );
		return mtmsBuffer.toString();

    }

    /**
     * Cuts a fixed count of leading characters without checking that they are zeros. It returns ""
     * when the count reaches the length of the string.
     */
    public static String trimLeadingZerosFromString( String toTrim, int numZeros ) {
        if( numZeros < toTrim.length() ) {
            return toTrim.substring( numZeros );
        } else {
            return "";
        }
    }

    public static String extractCUTypeFromSequence(String seqNum) {
    	char[] seqNumArray = seqNum.toCharArray();

        // Only index 1 of the code is read, so index 0 has no effect on the result.
        if ('0' == seqNumArray[CONTROL_UNIT_OFFSET]) {
            return "Unknown";
        } else if ('1' == seqNumArray[CONTROL_UNIT_OFFSET]) {
            return "2107";
        } else if ('2' == seqNumArray[CONTROL_UNIT_OFFSET]) {
            return "1750";
        } else {
            return "Unknown";
        }
    }

    public static String extractPlantFromSequence(String seqNum) {
        char[] seqNumArray = seqNum.toCharArray();

        char[] plantNumber = {seqNumArray[ FIRST_PLANT_NUMBER ], seqNumArray[ SECOND_PLANT_NUMBER ]};
        if( seqNumArray[ FIRST_PLANT_NUMBER ] == '0' && seqNumArray[ SECOND_PLANT_NUMBER ] == '0' ) {
        	return "Unknown";
        } else {
            return new String( plantNumber );
        }
    }

    /**
     *
     * @param serialNumber the serial number for the storage enclosure
     * @param cuType the control unit type: Unknown, 2105, 1750 or 2107
     * @param plantType the two-character plant code, or Unknown
     * @return a sequence number made of the two-character control unit code,
     * a '0', the two-character plant code and the serial number
     * control unit code - 00 for Unknown or 2105
     * | 01 for 2107
     * | 02 for 1750
     * plant code - 00 for Unknown
     * serial number - 00000 for an unknown sequence
     */
    public static String createSequenceNumber(String serialNumber, String cuType, String plantType) {
        // Any other cuType passes through as given, so the result is only five-plus characters
        // when the type is one of the four named.
        if(cuType.equalsIgnoreCase("Unknown") || cuType.equalsIgnoreCase("2105")) {
            cuType = "00";
        } else if(cuType.equalsIgnoreCase("1750")) {
            cuType = "0" + Integer.toString(TYPE1750);
        } else if(cuType.equalsIgnoreCase("2107")) {
            cuType = "0" + Integer.toString(TYPE2107);
        }

        if(plantType.equalsIgnoreCase("Unknown")) {
            plantType = "00";
        }

        if(serialNumber.equalsIgnoreCase(NIESSID.SEQUENCE_UNKNOWN)) {
            serialNumber = "00000";
        }



        StringBuffer seqNumBuff = new StringBuffer();
        // For ("ABCDE", "2107", "13") this gives "01013ABCDE", which the extract methods above
        // read back.
        seqNumBuff.append(cuType).append("0").append(plantType).append(serialNumber);

        return seqNumBuff.toString();
    }


}
