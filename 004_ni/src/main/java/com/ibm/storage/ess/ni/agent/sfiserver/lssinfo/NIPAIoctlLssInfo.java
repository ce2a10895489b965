/*
 * Answers LSS ownership and volume questions from the two per-LSS arrays it is given. Each query
 * reads the arrays directly, and an LSS outside them counts as having no volumes instead of
 * throwing. Volume numbers come from scanning bitmap bits, most significant bit first.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.lssinfo;

import com.ibm.storage.ess.ni.commandagent.common.NILssInfo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * LSS information of a storage unit as reported by its storage server: the server that owns each
 * LSS (-1 if none) and the volume bitmap of each LSS (one bit per volume, volume 0 in the high
 * bit of byte 0).
 */
public class NIPAIoctlLssInfo implements NILssInfo, Serializable
{
    private static final long serialVersionUID = 1L;

    private int[] owners;
    private byte[][] volumeBitmaps;

    public NIPAIoctlLssInfo(int[] owners, byte[][] volumeBitmaps)
    {
        this.owners = owners;
        this.volumeBitmaps = volumeBitmaps;
    }

    public boolean isOwnedBy(int serverNum, int lss)
    {
        return lss >= 0 && lss < owners.length && owners[lss] == serverNum;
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
            // Volume 9 tests byte 1 with mask 0x80 >> 1 = 0x40. An unknown LSS gives an empty
            // bitmap, so the loop never runs and -1 comes back.
            if ((bitmap[vol / 8] & (0x80 >> (vol % 8))) != 0)
                return vol;
        }
        return -1;
    }

    public int getLastVolNum(int lss)
    {
        byte[] bitmap = getLssVolBitmap(lss);
        // Scans from the highest bit down, so the first set bit found is the last volume.
        for (int vol = bitmap.length * 8 - 1; vol >= 0; vol--)
        {
            if ((bitmap[vol / 8] & (0x80 >> (vol % 8))) != 0)
                return vol;
        }
        return -1;
    }

    public byte[] getLssVolBitmap(int lss)
    {
        if (lss < 0 || lss >= volumeBitmaps.length || volumeBitmaps[lss] == null)
            return new byte[0];
        return volumeBitmaps[lss];
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof NIPAIoctlLssInfo))
            return false;
        NIPAIoctlLssInfo info = (NIPAIoctlLssInfo) other;
        // deepEquals compares the inner bitmaps by content, matching deepHashCode in hashCode, so
        // equal data gives equal hashes.
        return Arrays.equals(owners, info.owners) && Arrays.deepEquals(volumeBitmaps, info.volumeBitmaps);
    }

    public int hashCode()
    {
        return Arrays.hashCode(owners) * 31 + Arrays.deepHashCode(volumeBitmaps);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer("NIPAIoctlLssInfo[");
        for (int lss = 0; lss < owners.length; lss++)
        {
            // Only owned LSSs are listed, the LSS in hex and the owner in decimal, for example
            // "1a:0".
            if (owners[lss] >= 0)
                buffer.append(Integer.toHexString(lss)).append(':').append(owners[lss]).append(' ');
        }
        return buffer.append(']').toString();
    }
}
