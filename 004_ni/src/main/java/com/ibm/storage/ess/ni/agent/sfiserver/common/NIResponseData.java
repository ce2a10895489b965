package com.ibm.storage.ess.ni.agent.sfiserver.common;

import java.nio.ByteBuffer;

/**
 * Reads a PA ioctl buffer (see {@link NIPabsByteOS} for its layout) as it comes back from the PA,
 * one request at a time: getNextResponse moves to the next request, and the other getters read
 * the current one. The error code is the one the CI connection reported for the whole buffer; 0
 * if there was none.
 */
public class NIResponseData
{
    private byte[] rawData;
    private int numberOfRequests = 0;
    private int current = -1;
    private int next = NIPabsByteOS.HEADER_SIZE;
    private int errorCode = 0;

    public NIResponseData(byte[] rawData)
    {
        // A null buffer becomes empty. Then there is no request, and the getters return 0, "" or
        // empty arrays.
        this.rawData = (rawData == null) ? new byte[0] : rawData;
        // The request count is read only when the whole header is there; otherwise it stays 0.
        if (this.rawData.length >= NIPabsByteOS.HEADER_SIZE)
            numberOfRequests = ByteBuffer.wrap(this.rawData).getInt(4);
    }

    public byte[] getRawData()
    {
        return rawData;
    }

    public void setRawData(byte[] rawData)
    {
        // This does not reset the request count or the position, and null is kept as given.
        this.rawData = rawData;
    }

    /**
     * Moves to the next request of the buffer.
     *
     * @return false if there is none
     */
    public boolean getNextResponse()
    {
        // Stops when a full 64-byte request header no longer fits in the buffer.
        if (next + NIPabsByteOS.REQUEST_HEADER_SIZE > rawData.length)
            return false;
        current = next;
        // intAt reads relative to current, which was just moved.
        int length = intAt(0);
        // A length below 64, 0 included, still moves on by one header, so the walk always ends.
        next = current + Math.max(length, NIPabsByteOS.REQUEST_HEADER_SIZE);
        return true;
    }

    /**
     * @return the number of requests in the buffer
     */
    public int getNumberOfRequest()
    {
        return numberOfRequests;
    }

    /**
     * @return the command of the current request: its CCW's first byte in hex (for example "14"
     *         for a warmstart)
     */
    public String getCommand()
    {
        // A request without CCW bytes has no command.
        if (current < 0 || intAt(24) == 0)
            return "";
        return Integer.toHexString(rawData[current + NIPabsByteOS.REQUEST_HEADER_SIZE] & 0xff).toUpperCase();
    }

    public int getPaIoctlTagID()
    {
        return intAt(4);
    }

    public int getPaIoctlReturnCode()
    {
        return intAt(8);
    }

    /**
     * @return the number of buffer bytes the PA wrote
     */
    public int getByteCount()
    {
        return intAt(12);
    }

    public byte getLss()
    {
        return (current < 0) ? 0 : rawData[current + 16];
    }

    public byte getDevice()
    {
        return (current < 0) ? 0 : rawData[current + 17];
    }

    /**
     * @return the first length bytes of the sense data (at most 32)
     */
    public byte[] getSenseData(int length)
    {
        byte[] sense = new byte[Math.min(length, NIPabsByteOS.SENSE_SIZE)];
        if (current >= 0)
            System.arraycopy(rawData, current + 32, sense, 0, sense.length);
        return sense;
    }

    /**
     * @return the bytes of the data buffer the PA wrote (byte count of them)
     */
    public byte[] getBuffer()
    {
        if (current < 0)
            return new byte[0];
        // The data buffer follows the CCW.
        int start = current + NIPabsByteOS.REQUEST_HEADER_SIZE + intAt(24);
        // This is the smallest of byte count, buffer length and bytes left, and never below 0. For
        // example, byte count 100 with an 8448-byte buffer gives 100.
        int count = Math.max(0, Math.min(getByteCount(), Math.min(intAt(28), rawData.length - start)));
        byte[] buffer = new byte[count];
        System.arraycopy(rawData, start, buffer, 0, count);
        return buffer;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    private int intAt(int offset)
    {
        // This is 0 when there is no current request or the int would run past the end.
        if (current < 0 || current + offset + 4 > rawData.length)
            return 0;
        return ByteBuffer.wrap(rawData).getInt(current + offset);
    }
}
