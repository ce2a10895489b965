package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.ni.commandagent.common.NILssInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * LSS information used when the microcode is not asked, i.e. in debug mode (the system property
 * essni.debug.file set): read from the debug file that property names, when that file exists and
 * holds LSS lines. Each LSS line is
 * <code>lss &lt;hex LSS&gt; &lt;owning server&gt; [&lt;hex volume ranges, e.g. 00-0F,20&gt;]</code>
 * (the LSS lines of the microcode stand-in's data); all other lines are ignored, and LSSs without a
 * line belong to no server. The file is read each time an instance is made. Without such a file:
 * even LSSs belong to server 0 and odd ones to server 1, and no LSS has volumes.
 */
public class NIDefaultLssInfo implements NILssInfo, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final int LSS_COUNT = 256;
    private static final int VOL_BITMAP_SIZE = 32;

    private int[] owners = new int[LSS_COUNT];
    /**
     * 32 bytes give 256 volumes per LSS; volume 0 is the high bit of byte 0.
     */
    private byte[][] volumeBitmaps = new byte[LSS_COUNT][VOL_BITMAP_SIZE];

    public NIDefaultLssInfo()
    {
        String file = System.getProperty("essni.debug.file");
        if (file == null || !read(file))
        {
            for (int lss = 0; lss < LSS_COUNT; lss++)
            {
                // Also reached when the file exists but holds no LSS line or fails to read. This
                // loop then overwrites any owners and bitmaps that read set.
                owners[lss] = lss % 2;
                volumeBitmaps[lss] = new byte[VOL_BITMAP_SIZE];
            }
        }
    }

    /**
     * Reads the LSS lines of the file into owners and volumeBitmaps.
     *
     * @return false if there is no such file or it holds no LSS line
     */
    private boolean read(String file)
    {
        // -1 marks an LSS without a line; it matches no server and toString skips it.
        Arrays.fill(owners, -1);
        boolean found = false;
        try (BufferedReader r = new BufferedReader(new FileReader(file)))
        {
            for (String line = r.readLine(); line != null; line = r.readLine())
            {
                String[] w = line.trim().split("\\s+");
                // A blank line splits to a single empty word, so w[0] always exists here.
                if (!w[0].equals("lss") || w.length < 3)
                    continue;
                // Only IOException is caught below. A bad number or an LSS outside 00-FF ends the
                // constructor with an exception.
                int lss = Integer.parseInt(w[1], 16);
                owners[lss] = Integer.parseInt(w[2]);
                // A later line for the same LSS replaces its owner and its volumes.
                volumeBitmaps[lss] = new byte[VOL_BITMAP_SIZE];
                if (w.length > 3)
                {
                    String[] ranges = w[3].split(",");
                    for (int i = 0; i < ranges.length; i++)
                    {
                        String[] ends = ranges[i].split("-");
                        // A range with one end is a single volume. "00-0F" sets volumes 0 to 15,
                        // which makes bytes 0 and 1 both 0xFF.
                        int last = Integer.parseInt(ends[ends.length - 1], 16);
                        for (int vol = Integer.parseInt(ends[0], 16); vol <= last; vol++)
                            volumeBitmaps[lss][vol / 8] |= (byte) (0x80 >> (vol % 8));
                    }
                }
                found = true;
            }
        }
        catch (IOException e)
        {
            // no such file, or it cannot be read
            return false;
        }
        return found;
    }

    public boolean isOwnedBy(int serverNum, int lss)
    {
        // An LSS outside 0-255 belongs to no server.
        return lss >= 0 && lss < LSS_COUNT && owners[lss] == serverNum;
    }

    public boolean areVolumesDefined(int lss)
    {
        return getFirstVolNum(lss) >= 0;
    }

    public int getFirstVolNum(int lss)
    {
        byte[] bitmap = getLssVolBitmap(lss);
        for (int vol = 0; vol < bitmap.length * 8; vol++)
        {
            if ((bitmap[vol / 8] & (0x80 >> (vol % 8))) != 0)
                return vol;
        }
        return -1;
    }

    public int getLastVolNum(int lss)
    {
        byte[] bitmap = getLssVolBitmap(lss);
        for (int vol = bitmap.length * 8 - 1; vol >= 0; vol--)
        {
            if ((bitmap[vol / 8] & (0x80 >> (vol % 8))) != 0)
                return vol;
        }
        return -1;
    }

    public byte[] getLssVolBitmap(int lss)
    {
        if (lss < 0 || lss >= LSS_COUNT)
            return new byte[VOL_BITMAP_SIZE];
        // The stored array itself is returned, so a change a caller makes to it changes this
        // instance.
        return volumeBitmaps[lss];
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof NIDefaultLssInfo))
            return false;
        NIDefaultLssInfo info = (NIDefaultLssInfo) other;
        return Arrays.equals(owners, info.owners) && Arrays.deepEquals(volumeBitmaps, info.volumeBitmaps);
    }

    public int hashCode()
    {
        return Arrays.hashCode(owners) * 31 + Arrays.deepHashCode(volumeBitmaps);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer("NIDefaultLssInfo[");
        for (int lss = 0; lss < LSS_COUNT; lss++)
        {
            if (owners[lss] >= 0)
                buffer.append(Integer.toHexString(lss)).append(':').append(owners[lss]).append(' ');
        }
        return buffer.append(']').toString();
    }
}
