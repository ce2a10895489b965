/*
 * Formats an SNMP trap message for one unit and session when the count of asynchronous PPRC
 * consistency group failures exceeds a threshold; only the unit and session are carried, not the
 * threshold itself.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Date;

public class NISnmpTrap218 extends NISnmpTrap {

	private static short CODE = 218;
	private static final String DESCR = "Asynchronous PPRC Number of Consistency Group failures exceed threshold";
	private static String TRAP_NAME = "Trap218";
	private NIESSID essID;
    private String mtms;
    private int sessionNumber;
    /**
     * Captured at construction, so every later call to toString repeats the same time.
     */
    private String formattedDate = formatDate(new Date());
    private static final long serialVersionUID = 1L;


    public NISnmpTrap218(String mtms, int sessionID) {
        // Prefixing "" turns a null machine string into the text "null" before parsing.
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
