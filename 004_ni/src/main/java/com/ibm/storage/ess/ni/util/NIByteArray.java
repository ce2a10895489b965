package com.ibm.storage.ess.ni.util;

import java.nio.charset.StandardCharsets;

/**
 * Read access to the fields of a raw record sent by the storage facility microcode. Numbers are
 * big-endian unless the record says otherwise (see {@link #setBigEndian(boolean)}); strings are
 * fixed-width ASCII fields, ended early by a NUL byte.
 */
public class NIByteArray
{
    /**
     * Every read indexes this array directly, so an offset past the end throws
     * ArrayIndexOutOfBoundsException. extractString is the one read that returns null instead.
     */
    private byte[] data;
    private boolean bigEndian = true;

    public NIByteArray(byte[] data)
    {
        this.data = data;
    }

    /**
     * Sets the byte order the record was written in; it applies to the reads that ask for it.
     */
    public void setBigEndian(boolean bigEndian)
    {
        this.bigEndian = bigEndian;
    }

    public boolean isBigEndian()
    {
        return bigEndian;
    }

    public int length()
    {
        return data.length;
    }

    public byte extractByte(int offset)
    {
        return data[offset];
    }

    /**
     * Reads a one-byte flag in the microcode's convention: 0 means true.
     */
    public boolean extractBooleanZeroTrue(int offset)
    {
        return data[offset] == 0;
    }

    public short extractShort(int offset)
    {
        // Unlike extractInt(int) and extractLong(int), this read follows the byte order set with
        // setBigEndian.
        return (short) extract(offset, 2, true);
    }

    /**
     * Reads a big-endian int.
     */
    public int extractInt(int offset)
    {
        return (int) extract(offset, 4, false);
    }

    /**
     * @param useByteOrder if true the int is read in the byte order of the record, otherwise
     *        big-endian
     */
    public int extractInt(int offset, boolean useByteOrder)
    {
        return (int) extract(offset, 4, useByteOrder);
    }

    /**
     * Reads a big-endian long.
     */
    public long extractLong(int offset)
    {
        return extract(offset, 8, false);
    }

    public long extractLong(int offset, boolean useByteOrder)
    {
        return extract(offset, 8, useByteOrder);
    }

    /**
     * Reads a string field of the given width. The string ends at the first NUL byte; trailing
     * blanks are removed.
     *
     * @return the string, or null if the field lies outside the record
     */
    public String extractString(int offset, int length)
    {
        // A field that ends exactly at the end of the record is accepted. A zero-width field gives
        // "".
        if (offset < 0 || length < 0 || offset + length > data.length)
            return null;
        int end = offset;
        while (end < offset + length && data[end] != 0)
            end++;
        // trim() also strips leading blanks and control characters, not only trailing ones.
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII).trim();
    }

    private long extract(int offset, int size, boolean useByteOrder)
    {
        long value = 0;
        // With useByteOrder false, setBigEndian has no effect on this read.
        boolean big = useByteOrder ? bigEndian : true;
        for (int i = 0; i < size; i++)
        {
            // For a little-endian short with the bytes 01 00, i=0 reads offset+1 (0x00) and i=1
            // reads offset (0x01), which gives 0x0001 = 1.
            int b = data[offset + (big ? i : size - 1 - i)] & 0xff;
            value = (value << 8) | b;
        }
        // sign-extend values narrower than a long
        int shift = 64 - 8 * size;
        // For size 2, 0xFFFE shifted left then right by 48 gives -2. For size 8 the shift is 0 and
        // the value is unchanged.
        return (value << shift) >> shift;
    }
}
