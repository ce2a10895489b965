/*
 * Formats an SNMP trap message reporting that asynchronous PPRC has paused for one unit and
 * session; the unit's identifier is parsed once at construction and read by toString.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Date;

public class NISnmpTrap217 extends NISnmpTrap {

	private static short CODE = 217;
	private static final String DESCR = "Asynchronous PPRC Paused";
	private static String TRAP_NAME = "Trap217";
	private NIESSID essID;
    private String mtms;
    private int sessionNumber;
    /**
     * Evaluated as the object is built, so the timestamp is creation time, not toString time.
     */
    private String formattedDate = formatDate(new Date());
    private static final long serialVersionUID = 1L;


    public NISnmpTrap217(String mtms, int sessionID) {
        this.essID = new NIESSID("" + mtms);
        this.mtms = mtms;
        this.sessionNumber = sessionID;
    }

    @Override
    public String getTrapName() {
        return TRAP_NAME;
    }

    @Override
    public short getTrapCode() {
        return CODE;
    }

    public String toString() {
        // Type, plant and sequence come from the parsed identifier, but the model is pulled from
        // the raw machine string.
        String essString = "      IBM " + essID.getType() + "-" + extractModelNumber(mtms) + " " +
        essID.getManufacturePlant() + "-" + essID.getSequence() + "\n";

        String returnString = formattedDate + "\n" +
            DESCR + "\n" +
            "UNIT: Mnf Type-Mod SerialNm\n" +
            essString +
            "HMC IP: " + getHmcIP() + "\n" +
            "Session ID: " + Integer.toHexString(sessionNumber).toUpperCase();
        return returnString;
    }
}
