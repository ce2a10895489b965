/*
 * Formats an SNMP trap message reporting that a space-efficient repository or over-provisioned
 * volume hit a warning watermark; the constructor stores the unit identifier and four numeric
 * details, and toString prints them below the unit header.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Date;

public class NISnmpTrap221 extends NISnmpTrap {

    private static short CODE = 221;
    private static final String DESCR = "Space Efficient Repository or Over-provisioned Volume has reached a warning watermark";
    private static String TRAP_NAME = "Trap221";
    private NIESSID essID;
    private String mtms;
    /**
     * Computed at construction, so the reported time is when the trap object was made.
     */
    private String formattedDate = formatDate(new Date());
    private int volumeType;
    private int extPoolID;
    private int watermark;
    private int exhausted;
    
	private static final long serialVersionUID = 1L;


    public NISnmpTrap221(String mtms, int volumeType, int extPoolID, int watermark, int exhausted) {
        this.essID = new NIESSID("" + mtms);
        this.mtms = mtms;
        this.volumeType = volumeType;
        this.extPoolID = extPoolID;
        this.watermark = watermark;
        this.exhausted = exhausted;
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
            "Volume Type: " + volumeType + "\n" +
            "Reason code: " + exhausted + "\n" +
            "Extent Pool ID: 0x" + Integer.toHexString(extPoolID) + "\n" +
            "Percentage Full: " + watermark + "%";
        return returnString;
    }
}
