/*
 * Formats an SNMP trap message when an extent pool reaches its capacity threshold. The constructor
 * only stores the pool and machine string, so toString reads the pool's ID, limit, threshold and
 * status at the moment it runs, while the timestamp stays fixed at construction.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.util.Date;

public class NISnmpTrap223 extends NISnmpTrap
{
    private static final long serialVersionUID = 1L;
    private static short CODE = 223;
    private static final String DESCR = "Extent Pool Capacity Threshold Reached";
    private static String TRAP_NAME = "Trap223";
    private String formattedDate = formatDate(new Date());
    private NIExtentPool ep;
    private String mtms;

    public NISnmpTrap223(NIExtentPool theEP, String theMTMS)
    {
        ep = theEP;
        mtms = theMTMS;
    }

    @Override
    public String getTrapName()
    {
        return TRAP_NAME;
    }

    @Override
    public short getTrapCode()
    {
        return CODE;
    }

    public String toString()
    {
        // The cast requires the pool's ID to be an NIExtentPoolID; any other type throws
        // ClassCastException here.
        NIExtentPoolID epID = (NIExtentPoolID) ep.getID();
        NIESSID essID = epID.getESS();
        String essString = "      IBM " + essID.getType() + "-" + extractModelNumber(mtms) + " " +
            essID.getManufacturePlant() + "-" + essID.getSequence() + "\n";

        String returnString = formattedDate + "\n" +
            DESCR + "\n" +
            "UNIT: Mnf Type-Mod SerialNm\n" +
            essString +
            "HMC IP:" + getHmcIP() + "\n" +
            "Extent Pool ID: P" + epID.getExtentPoolNumber() + "\n" +
            "Limit: " + (int)(ep.getExtentLimit() * 100F) + "%\n" +
            "Threshold:  " + (int)(ep.getExtentThreshold() * 100F) + "%\n" +
            "Status: " + ep.getExtentStatus();

        return returnString;
    }

}
