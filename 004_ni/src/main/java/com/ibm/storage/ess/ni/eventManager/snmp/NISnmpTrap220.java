/*
 * Formats an SNMP trap message raised when asynchronous PPRC FlashCopy commit failures pass a
 * threshold, naming one unit and session in the same line order as the other PPRC session traps
 * here.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Date;

public class NISnmpTrap220 extends NISnmpTrap {

	private static short CODE = 220;
	private static final String DESCR = "Asynchronous PPRC Number of FlashCopy commit failures exceed threshold";
	private static String TRAP_NAME = "Trap220";
	private NIESSID essID;
    private String mtms;
    private int sessionNumber;
    /**
     * Set once per instance at construction time.
     */
    private String formattedDate = formatDate(new Date());
    private static final long serialVersionUID = 1L;


    public NISnmpTrap220(String mtms, int sessionID) {
        this.essID = new NIESSID("" + mtms);
        // The raw machine string is kept as well, because toString extracts the model from it
        // directly.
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
            "HMC IP:" + getHmcIP() + "\n" +
            "Session ID: " + Integer.toHexString(sessionNumber).toUpperCase();
        return returnString;
    }
}
