/*
 * Checks the SNMP trap path without a server. Hand-built event records are parsed by the extent
 * pool event, the trap text it produces is checked line by line, and the trap is sent through the
 * SNMP manager to an snmp4j receiver bound to a free UDP port on loopback. A system property tells
 * the manager that port, and a proxy storage plex switches SNMP on and off. The receiver's thread
 * feeds a queue that the test polls with a timeout.
 */
package com.ibm.storage.ess.ni.eventManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolChangedEventImpl;
import com.ibm.storage.ess.ni.eventManager.snmp.NISNMPManager;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap217;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap221;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap223;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The trap path without a server: an extent pool change record raises trap 223, whose text is
 * checked and which reaches an SNMP trap receiver on loopback.
 */
public class NISnmpTrapTest
{
    /**
     * An extent pool changed event record as the microcode sends it (big-endian, with the
     * space-efficient part): pool 3 of 2107-951.75ABC01 goes from oldStatus to newStatus.
     */
    static byte[] extentPoolChange(int oldStatus, int newStatus, int seVolumes)
    {
        // Twenty header bytes, then two 132-byte records, 284 bytes in all: the first record
        // carries the old state and the second the new state.
        ByteBuffer b = ByteBuffer.allocate(20 + 2 * 132);
        // Both header fields hold 132, the size of each record.
        b.putInt(4, 132);
        b.putInt(8, 132);
        for (int r = 0; r < 2; r++)
        {
            // For the second record, r = 1 gives an offset of 152.
            int o = 20 + r * 132;
            b.position(o);
            b.put("2107-951.75ABC01".getBytes(StandardCharsets.US_ASCII));
            // Pool number 3 comes back as getExtentPoolNumber() 3 and as "P3" in the trap text.
            b.putInt(o + 20, 3);
            b.position(o + 28);
            b.put("pool_3".getBytes(StandardCharsets.US_ASCII));
            b.putLong(o + 72, 1000);
            // 95 and 85 reappear in the trap text as "Limit: 95%" and "Threshold:  85%".
            b.putInt(o + 84, 95);
            b.putInt(o + 88, 85);
            // Only the status differs between the two records, which is what decides whether a
            // trap is raised.
            b.putInt(o + 92, r == 0 ? oldStatus : newStatus);
            b.putInt(o + 96, -1);
            // With seVolumes set to 0, no trap is raised, as the last assertion of the next test
            // shows.
            b.putInt(o + 104, seVolumes);
        }
        // Every put uses an absolute offset or an explicit position, so the buffer's final
        // position does not matter for the returned array.
        return b.array();
    }

    @Test
    public void extentPoolChangeRaisesTrap223WithItsText()
    {
        NIExtentPoolChangedEventImpl event = new NIExtentPoolChangedEventImpl();
        event.setData(extentPoolChange(0, 1, 2));
        assertEquals(1, event.getNewResource().getExtentStatus());
        assertEquals(3, ((NIExtentPoolID) event.getNewResource().getID()).getExtentPoolNumber());
        NISnmpTrap223 trap = (NISnmpTrap223) event.getSnmpTraps().get(0);
        // lines[0] is not checked, and lines[4] is checked only by its prefix.
        String[] lines = trap.toString().split("\n");
        assertEquals("Extent Pool Capacity Threshold Reached", lines[1]);
        assertEquals("UNIT: Mnf Type-Mod SerialNm", lines[2]);
        assertEquals("      IBM 2107-951 75-ABC01", lines[3]);
        assertTrue(lines[4].startsWith("HMC IP:"));
        // Trap 223 writes the pool number as "P" followed by decimal, while trap 221 below writes
        // 26 as "0x1a".
        assertEquals("Extent Pool ID: P3", lines[5]);
        assertEquals("Limit: 95%", lines[6]);
        assertEquals("Threshold:  85%", lines[7]);
        assertEquals("Status: 1", lines[8]);

        NIExtentPoolChangedEventImpl same = new NIExtentPoolChangedEventImpl();
        same.setData(extentPoolChange(1, 1, 2));
        // When no trap is raised, getSnmpTraps() returns null and not an empty list.
        assertNull("no trap without a status change", same.getSnmpTraps());
        NIExtentPoolChangedEventImpl noSE = new NIExtentPoolChangedEventImpl();
        noSE.setData(extentPoolChange(0, 1, 0));
        assertNull("no trap without space-efficient volumes", noSE.getSnmpTraps());
    }

    @Test
    public void trapTextsOfOtherTraps()
    {
        // Session 26 is written in upper-case hex as "1A".
        String[] t217 = new NISnmpTrap217("IBM.2107-922.75ABC01", 26).toString().split("\n");
        assertEquals("Asynchronous PPRC Paused", t217[1]);
        assertEquals("      IBM 2107-922 75-ABC01", t217[3]);
        assertEquals("Session ID: 1A", t217[5]);
        // With no model in the machine string, the trap text shows "XXX" in its place.
        String[] t221 = new NISnmpTrap221("IBM.2107-75ABC01", 1, 26, 80, 2).toString().split("\n");
        assertEquals("      IBM 2107-XXX 75-ABC01", t221[3]);
        assertEquals("Extent Pool ID: 0x1a", t221[7]);
        assertEquals("Percentage Full: 80%", t221[8]);
    }

    @Test
    public void trapReachesReceiverOnLoopback() throws Exception
    {
        final BlockingQueue received = new LinkedBlockingQueue();
        // Port 0 lets the system choose a free port; the chosen port is read back when the
        // property is set.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        Snmp receiver = new Snmp(transport);
        receiver.addCommandResponder(new CommandResponder()
        {
            public <A extends Address> void processPdu(CommandResponderEvent<A> e)
            {
                received.add(e.getPDU());
            }
        });
        receiver.listen();
        try
        {
            // Points the manager's traps at the port the receiver actually got.
            System.setProperty(NISNMPManager.TRAP_PORT_PROPERTY, Integer.toString(transport.getListenAddress().getPort()));
            NISNMPManager manager = NISNMPManager.getMMSNMPManager();
            manager.setTrapInformation(plex(true, new String[] { "127.0.0.1" }));
            NIExtentPoolChangedEventImpl event = new NIExtentPoolChangedEventImpl();
            // Status goes from 0 to 10 with one space-efficient volume, so the text ends with
            // "Status: 10".
            event.setData(extentPoolChange(0, 10, 1));
            NISnmpTrap trap = (NISnmpTrap) event.getSnmpTraps().get(0);
            manager.sendNISnmpTrap(trap);

            // Waits up to ten seconds for the receiver thread; null fails the next assertion.
            PDU pdu = (PDU) received.poll(10, TimeUnit.SECONDS);
            assertNotNull("trap received", pdu);
            assertEquals(PDU.TRAP, pdu.getType());
            // The trap OID and the text variable both end in the trap number 223.
            assertEquals(new OID(NISNMPManager.TRAP_OID_PREFIX + ".223"), pdu.getVariable(SnmpConstants.snmpTrapOID));
            String text = pdu.getVariable(new OID(NISNMPManager.TRAP_TEXT_OID_PREFIX + ".223")).toString();
            assertEquals(trap.toString(), text);
            assertTrue(text.endsWith("Status: 10"));

            manager.setTrapInformation(plex(false, new String[] { "127.0.0.1" }));
            manager.sendNISnmpTrap(trap);
            // Half a second of silence counts as nothing sent.
            assertNull("nothing sent while SNMP is disabled", received.poll(500, TimeUnit.MILLISECONDS));
        }
        finally
        {
            // The property is cleared so later tests do not inherit this port.
            receiver.close();
            System.clearProperty(NISNMPManager.TRAP_PORT_PROPERTY);
        }
    }

    /**
     * Any method other than these two returns null, so a caller of a method with a primitive
     * return type would get a NullPointerException from the proxy.
     */
    public static NIStoragePlex plex(final boolean enabled, final String[] addresses)
    {
        return (NIStoragePlex) Proxy.newProxyInstance(NIStoragePlex.class.getClassLoader(),
            new Class[] { NIStoragePlex.class }, (proxy, method, args) -> {
                if (method.getName().equals("isSNMPEnabled"))
                    return Boolean.valueOf(enabled);
                if (method.getName().equals("getSNMPAddresses"))
                    return addresses;
                return null;
            });
    }
}
