package com.ibm.storage.ess.ni.agent.sfiserver.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Builds the request buffer of a PA ioctl: one or more CCWs, each with room for the answer of the
 * PA. All numbers are big-endian.
 * <pre>
 * header (16 bytes): 0 ioctl code, 4 number of requests, 8 total length, 12 byte offset
 * request:           0 request length     4 ESSNI tag       8 return code   12 byte count
 *                   16 LSS (1 byte)      17 device (1 byte) 18 source index (2 bytes)
 *                   20 IOEBLK offset     24 CCW length     28 buffer length
 *                   32 sense data (32 bytes)
 *                   64 CCW, then the data buffer
 * </pre>
 * The first byte of a CCW names its command. The PA fills in the return code, the byte count (the
 * number of buffer bytes it wrote), the sense data and the buffer. Each request gets a new tag of
 * the outstanding request table, under which its answer is found.
 */
public class NIPabsByteOS
{
    public static final int HEADER_SIZE = 16;
    public static final int REQUEST_HEADER_SIZE = 64;
    public static final int SENSE_SIZE = 32;

    private final int ioctlCode;
    private final int byteOffset;
    private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
    private int numberOfRequests = 0;
    private byte[] result = null;

    /**
     * @param ioctlCode the ioctl the buffer is for
     * @param byteOffset offset of the buffer in the PA's memory, recorded in the header
     */
    public NIPabsByteOS(int ioctlCode, int byteOffset)
    {
        this.ioctlCode = ioctlCode;
        this.byteOffset = byteOffset;
    }

    /**
     * Adds a request.
     *
     * @param ccw the CCW; its first byte is the command
     * @param srcIdx index of the request in the caller's list
     * @param length number of CCW bytes to take
     * @param byteOffset ignored when it is 0; otherwise the number of leading CCW bytes skipped
     * @param ioeblk offset of the IOEBLK within the CCW
     * @param buffer the data buffer; its length is the room the PA has for the answer
     * @return the tag of the request
     */
    public int addPabiArray(byte[] ccw, int srcIdx, int length, int byteOffset, int ioeblk, byte[] buffer)
    {
        // Once closed, the header already holds the request count and total length, so a later
        // request would be left out of them.
        if (result != null)
            throw new IllegalStateException("The PA buffer is closed");
        // Takes no more bytes than the CCW has past the skipped ones. For example, an 8-byte CCW
        // with byteOffset 2 and length 10 gives 6 bytes.
        int ccwLength = Math.min(length, ccw.length - byteOffset);
        // Each call uses up a tag. The caller must register it in the outstanding request table
        // before sending, or the answer has nowhere to go.
        int tag = NIOutstandingRequestTable.getInstance().nextTag();
        // Example: the LSS information query has 64 + 8 + 8448 = 8520 bytes.
        int requestLength = REQUEST_HEADER_SIZE + ccwLength + buffer.length;
        ByteBuffer request = ByteBuffer.allocate(requestLength);
        // The length comes first so that a reader can step from one request to the next.
        request.putInt(requestLength);
        request.putInt(tag);
        // The return code and byte count start at 0; the PA writes them.
        request.putInt(0);
        request.putInt(0);
        // LSS and device are always sent as 0 from here.
        request.put((byte) 0);
        request.put((byte) 0);
        // Only the low 16 bits of srcIdx are kept.
        request.putShort((short) srcIdx);
        request.putInt(ioeblk);
        request.putInt(ccwLength);
        request.putInt(buffer.length);
        request.put(new byte[SENSE_SIZE]);
        // byteOffset here is the parameter, which hides the field of the same name.
        request.put(ccw, byteOffset, ccwLength);
        request.put(buffer);
        requests.write(request.array(), 0, requestLength);
        numberOfRequests++;
        return tag;
    }

    /**
     * Ends the buffer; no request can be added afterwards.
     */
    public void closeOS()
    {
        // A second close keeps the first result, so toByteArray returns the same array every time.
        if (result != null)
            return;
        byte[] body = requests.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + body.length);
        buffer.putInt(ioctlCode);
        buffer.putInt(numberOfRequests);
        // The total includes the 16 header bytes: one request of 8520 bytes gives 8536.
        buffer.putInt(HEADER_SIZE + body.length);
        // This is the offset given to the constructor, not any per-request one.
        buffer.putInt(byteOffset);
        buffer.put(body);
        result = buffer.array();
    }

    /**
     * @return the buffer; closes it if that has not been done
     */
    public byte[] toByteArray()
    {
        closeOS();
        return result;
    }
}
