package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Sends the SNMP traps of the management console to the SNMP managers named in the storage plex.
 * <p>
 * Each trap goes as an SNMPv2c trap (community "public") to every address, on UDP port 162 or the
 * port set in the system property <code>com.ibm.storage.ess.ni.eventManager.snmp.TrapPort</code>.
 * Its trap OID is {@link #TRAP_OID_PREFIX}.trap code (the enterprise-specific trap of SNMPv1 as
 * SNMPv2 writes it), and it carries one value, the trap text (the trap's toString), under
 * {@link #TRAP_TEXT_OID_PREFIX}.trap code.
 */
public class NISNMPManager
{
    private static final Logger logger = NILoggerFactory.getLogger(NISNMPManager.class);

    public static final String TRAP_PORT_PROPERTY = "com.ibm.storage.ess.ni.eventManager.snmp.TrapPort";
    private static final int DEFAULT_TRAP_PORT = 162;
    private static final String COMMUNITY = "public";

    /**
     * Enterprise of the traps (the product's MIB is not in the repository).
     */
    public static final String ENTERPRISE_OID = "1.3.6.1.4.1.2";
    /**
     * Worked example: trap code 5 is sent with trap OID 1.3.6.1.4.1.2.0.5.
     */
    public static final String TRAP_OID_PREFIX = ENTERPRISE_OID + ".0";
    /**
     * Worked example: the text of trap code 5 is carried under 1.3.6.1.4.1.2.1.5.
     */
    public static final String TRAP_TEXT_OID_PREFIX = ENTERPRISE_OID + ".1";

    private static final NISNMPManager mmManager = new NISNMPManager();

    /**
     * Base of the sysUpTime in each trap, taken when the single manager is built.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Traps stay disabled until setTrapInformation is called.
     */
    private boolean enabled = false;
    private String[] addresses = new String[0];

    private NISNMPManager()
    {
    }

    /**
     * @return the trap sender of the management console
     */
    public static NISNMPManager getMMSNMPManager()
    {
        return mmManager;
    }

    /**
     * Takes over whether traps are sent and where to from the storage plex.
     */
    public synchronized void setTrapInformation(NIStoragePlex plex)
    {
        enabled = plex.isSNMPEnabled();
        String[] snmpAddresses = plex.getSNMPAddresses();
        // The array is cloned, so later changes to the plex's array do not change the targets.
        // Null becomes an empty array, so sending reaches no one.
        addresses = (snmpAddresses == null) ? new String[0] : (String[]) snmpAddresses.clone();
        logger.debug_general("SNMP traps " + (enabled ? "enabled" : "disabled") + ", " + addresses.length
            + " address(es)");
    }

    /**
     * Sends the trap to every SNMP address; does nothing while traps are disabled. A failure to
     * reach one address is logged and does not stop the others.
     */
    public void sendNISnmpTrap(NISnmpTrap trap)
    {
        String[] targets;
        synchronized (this)
        {
            // enabled and addresses are read together under the lock, so one trap uses one
            // setting. The network work below runs outside the lock.
            if (!enabled)
            {
                logger.debug_general("SNMP disabled, " + trap.getTrapName() + " not sent");
                return;
            }
            targets = addresses;
        }
        PDU pdu = new PDU();
        pdu.setType(PDU.TRAP);
        // TimeTicks count hundredths of a second: 12,345 ms since start gives 1234.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime,
            new TimeTicks((System.currentTimeMillis() - startTime) / 10)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(TRAP_OID_PREFIX + "." + trap.getTrapCode())));
        pdu.add(new VariableBinding(new OID(TRAP_TEXT_OID_PREFIX + "." + trap.getTrapCode()),
            new OctetString(trap.toString())));
        // Read for each trap, so a changed property applies to the next trap. A missing or
        // non-numeric value gives 162.
        int port = Integer.getInteger(TRAP_PORT_PROPERTY, DEFAULT_TRAP_PORT).intValue();

        Snmp snmp = null;
        try
        {
            // One transport per trap, closed in finally; the same PDU goes to every address.
            snmp = new Snmp(new DefaultUdpTransportMapping());
            for (int i = 0; i < targets.length; i++)
            {
                if (targets[i] == null || targets[i].trim().length() == 0)
                    continue;
                String address = targets[i].trim();
                // Brackets around an IPv6 literal are stripped: "[::1]" becomes "::1".
                if (address.startsWith("[") && address.endsWith("]"))
                    address = address.substring(1, address.length() - 1);
                try
                {
                    CommunityTarget target = new CommunityTarget();
                    target.setCommunity(new OctetString(COMMUNITY));
                    target.setVersion(SnmpConstants.version2c);
                    // getByName may do a DNS lookup. An unknown host throws an IOException, which
                    // is caught below for this address alone.
                    target.setAddress(new UdpAddress(InetAddress.getByName(address), port));
                    snmp.send(pdu, target);
                    logger.debug_general("Sent " + trap.getTrapName() + " to " + address + "/" + port);
                }
                catch (IOException e)
                {
                    logger.error("Could not send " + trap.getTrapName() + " to " + address + ": " + e.getMessage());
                }
            }
        }
        catch (IOException e)
        {
            // Only a transport that fails to open ends the whole send.
            logger.error("Could not open the SNMP transport, " + trap.getTrapName() + " not sent: " + e.getMessage());
        }
        finally
        {
            if (snmp != null)
            {
                try
                {
                    snmp.close();
                }
                catch (IOException e)
                {
                    logger.throwable(e);
                }
            }
        }
    }
}
