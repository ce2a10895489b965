/*
 * Formats an SNMP trap message announcing the first successful asynchronous PPRC consistency group
 * after earlier failures, for one unit and session given to the constructor.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Date;

public class NISnmpTrap219 extends NISnmpTrap {

	private static short CODE = 219;
	private static final String DESCR = "Asynchronous PPRC First successful Consistency Group after prior failures";
	private static String TRAP_NAME = "Trap219";
	private NIESSID essID;
    private String mtms;
    private int sessionNumber;
    /**
     * Fixed when the trap is created; every toString call reuses this same text.
     */
    private String formattedDate = formatDate(new Date());
    private static final long serialVersionUID = 1L;


    public NISnmpTrap219(String mtms, int sessionID) {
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
        // The leading spaces indent the unit line so it sits beneath the UNIT column header that
        // precedes it.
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
