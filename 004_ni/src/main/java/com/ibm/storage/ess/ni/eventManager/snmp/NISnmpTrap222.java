/*
 * Formats an SNMP trap message reporting that the connection to a key management server changed,
 * identifying the HMC and the server by ID and address; unlike the storage-unit traps it carries
 * no machine type or serial.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import java.util.Date;

public class NISnmpTrap222 extends NISnmpTrap
{
	private static final long serialVersionUID = 1L;
	private static short CODE = 222;
    private static final String DESCR = "Key Management Server Connectivity Changed";
    private static String TRAP_NAME = "Trap222";
    /**
     * Captured when the trap is constructed.
     */
    private String formattedDate = formatDate(new Date());
    private String hmcID;
    private String ekmServerIP;
    private int ekmID;
    private boolean connected;

    public NISnmpTrap222(String theHMCID, String theEKMServerIP, boolean theConnected, int theEKMID)
    {
        hmcID = theHMCID;
        ekmServerIP = theEKMServerIP;
        connected = theConnected;
        ekmID = theEKMID;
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
        String returnString = formattedDate + "\n" +
            DESCR + "\n" +
            "HMC IP:" + getHmcIP() + "\n" +
            "HMC ID: " + hmcID + "\n" + 
            "EKM Server ID: " + ekmID + "\n" +
            "EKM Server IP: " + ekmServerIP + "\n" +
            "Status: " + (connected ? "Connected" : "Disconnected") + "%";
    
        return returnString;
    }
}
