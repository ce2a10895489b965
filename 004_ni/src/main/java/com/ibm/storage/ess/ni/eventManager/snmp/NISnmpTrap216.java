/*
 * Formats an SNMP trap message for a failed asynchronous PPRC slave termination that involves a
 * master unit and a subordinate unit. The constructor parses both machine strings into
 * identifiers, and toString lays those identifiers out below a timestamp.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Date;

public class NISnmpTrap216 extends NISnmpTrap {

	private static short CODE = 216;
	private static final String DESCR = "Asynchronous PPRC Slave Termination Unsuccessful";
	private static String TRAP_NAME = "Trap216";
	private NIESSID essID;
    private NIESSID subordinateEssID;
    private String mtms;
    private int sessionNumber;
    /**
     * Set at construction, so the message shows when the trap was created rather than when
     * toString runs.
     */
    private String formattedDate = formatDate(new Date());
    private static final long serialVersionUID = 1L;


    public NISnmpTrap216(String masterMTMS, int sessionID, String subordinateMTMS) {
        this.essID = new NIESSID("" + masterMTMS);
        this.mtms = masterMTMS;
        this.sessionNumber = sessionID;
        this.subordinateEssID = new NIESSID("" + subordinateMTMS);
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
        String masterString = "Master: IBM " + essID.getType() + "-" + extractModelNumber(mtms) + " " +
        essID.getManufacturePlant() + "-" + essID.getSequence() + "\n";

        String subordString = "Subordinate: IBM " + subordinateEssID.getType() + "-" +
            (subordinateEssID.getModel() == null ? "XXX" : subordinateEssID.getModel()) + " " +
            subordinateEssID.getManufacturePlant() + "-" + subordinateEssID.getSequence() + "\n";
        String returnString = formattedDate + "\n" +
            DESCR + "\n" +
            "UNIT: Mnf Type-Mod SerialNm\n" +
            masterString +
            subordString +
            "HMC IP: " + getHmcIP() + "\n" +
            "Session ID: " + Integer.toHexString(sessionNumber).toUpperCase();
        return returnString;
    }
}
