/*
 * Decodes and re-encodes a fixed 136-byte command header followed by a payload whose length comes
 * from totalSize. The constructor wraps the packet in a ByteBuffer, which reads big-endian by
 * default, and fillFrom reads each field in wire order, copies the payload and works out how many
 * zero bytes round totalSize up to a multiple of four. insertInto writes the same fields in the
 * same order, then the payload and padding, so the two methods must change together. getSize
 * reports that padded length.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIStruct;

import java.nio.ByteBuffer;

public class NIEKMResponse extends NIStruct{
	private static final Logger logger = NILoggerFactory.getLogger(NIEKMResponse.class);

	public static final int DA_CI_CMD_ENCRYPTION = 1;

    public static final int REASON_SUCCESS = 0;
	public static final int REASON_HMC_UNAVAILABLE = 1;
	public static final int REASON_FAIL_TO_CONNECT_EKM = 2;
	public static final int REASON_SOCKET_NOT_OPEN = 3;
	public static final int REASON_NO_TCPIP_ADDRESS = 4;
	
    /**
     * Sum of the header widths read by fillFrom: 56 bytes of scalar fields plus 80 bytes of hData.
     */
    public static final int DA_CMD_HAEDER_SIZE = 136;
    public static final int DA_CMD_HEADER_HDATA_LENGTH = 20;

    /**
     * The constructor's fillFrom call overwrites this initial value with the packet's first int.
     */
    public int cmdType = DA_CI_CMD_ENCRYPTION;
    public int structSize;
    public long pTCB;

    public byte subOrder;
    private byte unused;
    public byte hmcId;
    public byte ekmId;
    public int totalSize;
    public int essniTag;
    public int exchangeId;
    public short uniqueId;
    public short encryptGroup;
    public byte lpar;
    public byte errorCode;
    public byte reserved0;
    public byte subOrderRC;
    public short lrc;
    public short reserved1;
    public int reserved2;
    public int reserved3;
    public int reserved4;
    public int hData[] = new int[DA_CMD_HEADER_HDATA_LENGTH];

    /**
     * Payload bytes that follow the header, sized totalSize minus 136.
     */
    byte buffer[];
    
    /**
     * Count of zero bytes insertInto appends after the payload so the written length is a multiple
     * of four.
     */
    int paddingSize;

    /**
     * A packet shorter than the 136-byte header makes ByteBuffer throw BufferUnderflowException
     * while fillFrom reads it.
     */
    public NIEKMResponse(byte[] packet) {
		
		paddingSize = 0;

        fillFrom(ByteBuffer.wrap(packet));
	}

    /**
     * Example: totalSize 150 gives paddingSize 2, so this returns 152.
     */
    public int getSize(){
        return totalSize + paddingSize;
    }

    /**
     * The target needs at least getSize() bytes remaining, or ByteBuffer throws
     * BufferOverflowException part way through; the parameter shadows the payload field, which is
     * reached as this.buffer.
     */
    public void insertInto(ByteBuffer buffer) {
    	
        buffer.putInt(cmdType);
        buffer.putInt(structSize);
        buffer.putLong(pTCB);
        buffer.put(subOrder);
        buffer.put(unused);
        buffer.put(hmcId);
        buffer.put(ekmId);
        buffer.putInt(totalSize);
        buffer.putInt(essniTag);
        buffer.putInt(exchangeId);
        buffer.putShort(uniqueId);
        buffer.putShort(encryptGroup);
        buffer.put(lpar);
        buffer.put(errorCode);
        buffer.put(reserved0);
        buffer.put(subOrderRC);
        buffer.putShort(lrc);
        buffer.putShort(reserved1);
        buffer.putInt(reserved2);
        buffer.putInt(reserved3);
        buffer.putInt(reserved4);

        for (int i=0; i < hData.length; i++){
            buffer.putInt(hData[i]);
        }

        //fill in the payload
        for (int i = 0; i < this.buffer.length; i++){
            buffer.put(this.buffer[i]);
        }
        
        // payload also needs to be padded
        if (paddingSize != 0){
            // A new byte array is zero-filled, so this writes paddingSize zero bytes.
            buffer.put(new byte[paddingSize]);
            logger.debug_general("Padding " + paddingSize + " 0s.");
        }
    }

    /**
     * Advances the buffer's position past everything it reads, header first and then payload.
     */
    public void fillFrom(ByteBuffer buffer) {
    	
    	cmdType = buffer.getInt();
        structSize = buffer.getInt();
        pTCB = buffer.getLong();
        subOrder = buffer.get();
        unused = buffer.get();
        hmcId = buffer.get();
        ekmId = buffer.get();
        totalSize = buffer.getInt();
        essniTag = buffer.getInt();
        exchangeId = buffer.getInt();
        uniqueId = buffer.getShort();
        encryptGroup = buffer.getShort();
        lpar = buffer.get();
        errorCode = buffer.get();
        reserved0 = buffer.get();
        subOrderRC = buffer.get();
        lrc = buffer.getShort();
        reserved1 = buffer.getShort();
        reserved2 = buffer.getInt();
        reserved3 = buffer.getInt();
        reserved4 = buffer.getInt();

        for (int i=0; i < hData.length; i++){
            hData[i] = buffer.getInt();
        }

        //fill in the payload
        int payloadLength = totalSize - DA_CMD_HAEDER_SIZE;
        // Rejects a totalSize below the header size, or one claiming more bytes than the packet
        // still holds, before any array is allocated.
        if (payloadLength < 0 || payloadLength > buffer.remaining()){
            throw new IllegalArgumentException("Invalid total size " + totalSize
                    + " with " + buffer.remaining() + " bytes remaining");
        }
        this.buffer = new byte[payloadLength];

        for (int i=0; i < this.buffer.length; i++){

            this.buffer[i] = buffer.get();
        }
        
        //do we need padding?
        if (totalSize % 4 != 0){
            paddingSize = 4 - (totalSize % 4);
        }
    }

    public String toString(){

        StringBuffer sbuf = new StringBuffer();
        sbuf.append("EKMResponseData { ");
        sbuf.append("cmdType = " + cmdType + ", ");
        sbuf.append("structSize = " + structSize + ", ");
        sbuf.append("pTCB = " + pTCB + ", ");
        sbuf.append("subOrder = " + subOrder + ", ");
        sbuf.append("unused = " + unused + ", ");
        sbuf.append("hmcId = " + hmcId + ", ");
        sbuf.append("ekmId = " + ekmId + ", ");

        sbuf.append("totalSize = " + totalSize + ", ");
        sbuf.append("essniTag = " + essniTag + ", ");
        sbuf.append("exchangeId = " + exchangeId + ", ");

        sbuf.append("uniqueId = " + uniqueId + ", ");
        sbuf.append("encryptGroup = " + encryptGroup + ", ");
        sbuf.append("lpar = " + lpar + ", ");
        sbuf.append("errorCode = " + errorCode + ", ");
        sbuf.append("reserved0 = " + reserved0 + ", ");

        sbuf.append("subOrderRC = " + subOrderRC + ", ");
        sbuf.append("lrc = " + lrc + ", ");
        sbuf.append("reserved1 = " + reserved1 + ", ");

        sbuf.append("reserved2 = " + reserved2 + ", ");
        sbuf.append("reserved3 = " + reserved3 + ", ");
        sbuf.append("reserved4 = " + reserved4 + ", ");

        sbuf.append("hData[] = " + NIByteArrayServices.getDashedIntString(hData) +", ");

        sbuf.append("buffer[] = " + NIByteArrayServices.getDashedHexString(buffer) +", ");
        sbuf.append("paddingSize = " + paddingSize + "}");

        return sbuf.toString();
    }

}
