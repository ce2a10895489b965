/*
 * Checks the LSS ownership and volume data that NIDefaultLssInfo builds from the file named by the
 * essni.debug.file property. read writes a temporary debug file, points the property at it,
 * constructs the object and deletes the file again. After each test, restore puts the property
 * back to the value it had when the test instance was created.
 */
package com.ibm.storage.ess.ni.agent.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * The LSS information of debug mode: the LSS lines of the debug file, else even LSSs on server 0
 * and odd ones on server 1 without volumes.
 */
public class NIDefaultLssInfoTest
{
    /**
     * Captured when the test instance is created, which JUnit does once per test, so this holds
     * the setting from before any test changed it.
     */
    private final String debug = System.getProperty("essni.debug.file");

    @After
    public void restore()
    {
        // setProperty with a null value throws NullPointerException, so a property that was
        // originally absent has to be cleared instead.
        if (debug == null)
            System.clearProperty("essni.debug.file");
        else
            System.setProperty("essni.debug.file", debug);
    }

    /**
     * The file is deleted in the finally block right after construction, so the test depends on
     * the constructor having read everything it needs.
     */
    private static NIDefaultLssInfo read(String... lines) throws Exception
    {
        Path file = Files.createTempFile("debug", ".txt");
        try
        {
            Files.write(file, Arrays.asList(lines), StandardCharsets.US_ASCII);
            System.setProperty("essni.debug.file", file.toString());
            return new NIDefaultLssInfo();
        }
        finally
        {
            Files.delete(file);
        }
    }

    @Test
    public void lssLinesOfTheDebugFileGiveOwnersAndVolumes() throws Exception
    {
        // An lss line holds the LSS in hex, the owning server and optional hex volume ranges;
        // comment, image and pool lines are ignored. For "lss 11 0 00-03,10", volumes 0-3 give
        // bitmap byte 0 = 0xf0 and volume 0x10 = 16 gives byte 16 / 8 = 2 with its top bit set,
        // 0x80. So bits are filled from the most significant end, eight volumes per byte.
        NIDefaultLssInfo info = read("# nodes", "image IBM.2107-951.75ABC01", "lss 00 0 00-0F", "lss 11 0 00-03,10",
            "lss 02 1", "pool 0 0 1000 100 90 0 2 fb_pool_0");
        assertTrue(info.isOwnedBy(0, 0x11));
        assertFalse(info.isOwnedBy(1, 0x11));
        assertTrue(info.isOwnedBy(1, 2));
        // Once lss lines are present, an LSS that has no line belongs to neither server, and the
        // even/odd default does not apply.
        assertFalse("no line: no owner", info.isOwnedBy(0, 4) || info.isOwnedBy(1, 5));
        assertEquals(0, info.getFirstVolNum(0));
        assertEquals(15, info.getLastVolNum(0));
        assertEquals(0x10, info.getLastVolNum(0x11));
        assertEquals((byte) 0xf0, info.getLssVolBitmap(0x11)[0]);
        assertEquals((byte) 0x80, info.getLssVolBitmap(0x11)[2]);
        assertFalse(info.areVolumesDefined(2));
        // Equality ignores the order of the lines but does depend on the owner: moving LSS 0x11 to
        // server 1 makes the two unequal.
        assertEquals(info, read("lss 11 0 00-03,10", "lss 02 1", "lss 00 0 00-0F"));
        assertNotEquals(info, read("lss 00 0 00-0F", "lss 11 1 00-03,10", "lss 02 1"));
    }

    @Test
    public void withoutLssLinesEvenLSSsAreServer0sAndOddOnesServer1s() throws Exception
    {
        // A path that does not exist is not an error; it gives the same default as a file without
        // lss lines.
        System.setProperty("essni.debug.file", "/nonexistent/debug.txt");
        NIDefaultLssInfo none = new NIDefaultLssInfo();
        NIDefaultLssInfo empty = read("# no LSS lines", "image IBM.2107-951.75ABC01");
        for (NIDefaultLssInfo info : new NIDefaultLssInfo[] { none, empty })
        {
            // 0x10 is even, so it belongs to server 0; 0x11 is odd, so it belongs to server 1.
            assertTrue(info.isOwnedBy(0, 0x10) && info.isOwnedBy(1, 0x11) && !info.isOwnedBy(0, 0x11));
            assertFalse(info.areVolumesDefined(0));
            assertEquals(-1, info.getFirstVolNum(1));
            // Even without volumes the bitmap has 32 bytes, which is 32 * 8 = 256 volume bits for
            // each LSS.
            assertEquals(32, info.getLssVolBitmap(0).length);
        }
        assertEquals(none, empty);
    }
}
