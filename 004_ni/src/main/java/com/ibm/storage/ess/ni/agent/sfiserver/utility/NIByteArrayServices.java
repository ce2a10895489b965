package com.ibm.storage.ess.ni.agent.sfiserver.utility;

/**
 * Text forms of raw microcode data for the logs.
 */
public class NIByteArrayServices
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static final int BYTES_PER_LINE = 16;

    /**
     * @return the bytes as hex digits, two per byte, without separators
     */
    public static String getHexString(byte[] data)
    {
        if (data == null)
            return "null";
        StringBuffer buffer = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++)
            appendHex(buffer, data[i]);
        return buffer.toString();
    }

    /**
     * @return the first length bytes as a hex dump, 16 bytes a line, each line starting with the
     *         label and the offset
     */
    public static String getHexString(byte[] data, int length, String label)
    {
        if (data == null)
            return label + ": null";
        // length is capped at the array size. A length of 0 or less gives an empty string, without
        // the label.
        int count = Math.min(length, data.length);
        StringBuffer buffer = new StringBuffer();
        for (int line = 0; line < count; line += BYTES_PER_LINE)
        {
            // Later lines start with a newline and four tabs.
            if (line > 0)
                buffer.append("\n\t\t\t\t");
            buffer.append(label).append(' ');
            String offset = Integer.toHexString(line).toUpperCase();
            for (int i = offset.length(); i < 4; i++)
                buffer.append('0');
            buffer.append(offset).append(':');
            for (int i = line; i < Math.min(line + BYTES_PER_LINE, count); i++)
            {
                // There is a space before every group of 4 bytes, for example "LBL 0010: 01020304
                // 05060708".
                if ((i - line) % 4 == 0)
                    buffer.append(' ');
                appendHex(buffer, data[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * @return the ints in decimal, separated by dashes
     */
    public static String getDashedIntString(int[] data)
    {
        if (data == null)
            return "null";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            if (i > 0)
                buffer.append('-');
            buffer.append(data[i]);
        }
        return buffer.toString();
    }

    /**
     * @return the bytes in hex, separated by dashes
     */
    public static String getDashedHexString(byte[] data)
    {
        if (data == null)
            return "null";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            if (i > 0)
                buffer.append('-');
            appendHex(buffer, data[i]);
        }
        return buffer.toString();
    }

    private static void appendHex(StringBuffer buffer, byte b)
    {
        // The mask after the shift drops the sign extension, so byte -1 shows as "FF".
        buffer.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
    }
}
