package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.util.NIStruct;

import java.nio.ByteBuffer;

/**
 * Request and answer of the FB "LUN HARD" ioctl, which reads or sets the HARD (hardware assisted
 * resilient data) settings of a fixed-block volume. Layout (big-endian): 0 ESSNI tag, 4 LSS,
 * 5 device, 6 reserved (2 bytes), 8 return code, 12 data length, 16 data.
 */
public class NIFbIoctlLunHard extends NIStruct
{
    /**
     * This is the number of bytes before the data: tag, LSS, device, reserved, return code and
     * length.
     */
    public static final int HEADER_SIZE = 16;

    public int essniTagID;
    public byte lss;
    public byte device;
    public short reserved;
    public int returnCode;
    public byte[] data = new byte[0];

    public NIFbIoctlLunHard()
    {
    }

    public NIFbIoctlLunHard(byte[] raw)
    {
        fillFrom(ByteBuffer.wrap(raw));
    }

    public int getSize()
    {
        // This matches the number of bytes insertInto writes.
        return HEADER_SIZE + data.length;
    }

    public void insertInto(ByteBuffer buffer)
    {
        buffer.putInt(essniTagID);
        buffer.put(lss);
        buffer.put(device);
        buffer.putShort(reserved);
        buffer.putInt(returnCode);
        // The length is taken from the array, so it always matches the data written.
        buffer.putInt(data.length);
        buffer.put(data);
    }

    public void fillFrom(ByteBuffer buffer)
    {
        essniTagID = buffer.getInt();
        lss = buffer.get();
        device = buffer.get();
        reserved = buffer.getShort();
        returnCode = buffer.getInt();
        int length = buffer.getInt();
        // The length is checked before allocating. For example, a length of 100 with 40 bytes left
        // throws.
        if (length < 0 || length > buffer.remaining())
            throw new IllegalArgumentException("Invalid data length " + length + " with " + buffer.remaining()
                + " bytes remaining");
        data = new byte[length];
        buffer.get(data);
    }
}
