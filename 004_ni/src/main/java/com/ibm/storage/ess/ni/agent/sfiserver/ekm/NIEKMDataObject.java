/*
 * Decodes a raw byte record into public header fields plus a variable-length payload. The
 * constructor stores the array and resolve reads it field by field through NIByteArray, starting
 * at byte 8 and advancing a running offset by each field's width, so the fields must be read in
 * exactly this order. The header spans bytes 8 through 143 and the payload follows it. toString
 * renders every field for logging, hiding the payload bytes for sub order 5.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.io.Serializable;

/**
  Purpose of this class is to hold data(with headers) received from EKM
 
 *  */
public class NIEKMDataObject implements Serializable {
	private static final Logger logger = NILoggerFactory.getLogger(NIEKMDataObject.class);
    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////
    private static final long serialVersionUID = 1L;
    /**
     * Number of four-byte ints in eData, so that array spans 80 bytes of the record.
     */
    public static final int DA_EVENT_ATTR_EDATA_LENGTH = 20;
    public static final int K = 1024;
    
    public static final int DA_MAX_EVENT_PAYLOAD = 3 * K;  
    /**
     * Bytes before this offset are not decoded; resolve starts reading here.
     */
    public static final int DA_EVENT_ATTR_OFFSET = 8;
    public static final int DA_EVENT_ATTR_MACHINE_LENGTH = 12;
    public static final int DA_KEY_STORE_START_BYTE_INDEX = 0;
    public static final int DA_KEY_STORE_BYTE_COUNT_INDEX = 1;

    /**
     * Holds the caller's array itself rather than a copy; resolve reads from it.
     */
    public byte[] data = null;

    public int attrSize;
    public int offset2buff;
    public long pTcb;

    public byte subOrder;
    public byte reserved1;
    public byte hmcId;
    public byte ekmId;

    public int exchnageId;

    public short uniqueId;
    public short encryptGroup;

    // this is 12 chars in length buffer
    public String machine;

    public byte lpar;
    public byte reserved2;
    public short lrc;

    public int reserved3;
    public int reserved4;

    public int eData[] = new int[DA_EVENT_ATTR_EDATA_LENGTH];
    public int payloadSize;
    
    // this is a generic byte array since the payload can be different depending on the event type
    public byte[] kmPayload;

    /**
     * Parses at once, so every public field is set when construction returns; an
     * IllegalArgumentException from resolve aborts construction.
     */
    public NIEKMDataObject( byte rawBytes[] )
    { 
        data = rawBytes; 
        resolve();
    }
    

    protected void resolve()
    {
        // first lets wrap byte array in NIByteArray
        NIByteArray wrapper = new NIByteArray(data);
        // Each step below reads one field at currentOffset and then advances by its width, giving
        // offsets 8 attrSize, 12 offset2buff, 16 pTcb, 24 to 27 the four single bytes, 28
        // exchnageId, 32 uniqueId, 34 encryptGroup, 36 machine.
        int currentOffset = DA_EVENT_ATTR_OFFSET; 

        // now extract the data
        attrSize = wrapper.extractInt(currentOffset);
        currentOffset += 4;

        offset2buff = wrapper.extractInt(currentOffset);
        currentOffset += 4;

        pTcb = wrapper.extractLong(currentOffset);
        currentOffset += 8;

        subOrder = wrapper.extractByte(currentOffset);
        currentOffset += 1;

        reserved1 = wrapper.extractByte(currentOffset);
        currentOffset += 1;

        hmcId = wrapper.extractByte(currentOffset);
        currentOffset += 1;

        ekmId = wrapper.extractByte(currentOffset);
        currentOffset += 1;

        exchnageId = wrapper.extractInt(currentOffset);
        currentOffset += 4;

        uniqueId = wrapper.extractShort(currentOffset);
        currentOffset += 2;

        encryptGroup = wrapper.extractShort(currentOffset);
        currentOffset += 2;

        // machine is a fixed 12-byte field at offset 36, so lpar always sits at 48 whatever the
        // decoded string holds.
        machine = wrapper.extractString(currentOffset, DA_EVENT_ATTR_MACHINE_LENGTH);
        currentOffset += DA_EVENT_ATTR_MACHINE_LENGTH;

        lpar = wrapper.extractByte(currentOffset);
        currentOffset += 1;

        reserved2 = wrapper.extractByte(currentOffset);
        currentOffset += 1;

        lrc = wrapper.extractShort(currentOffset);
        currentOffset += 2;

        reserved3 = wrapper.extractInt(currentOffset);
        currentOffset += 4;

        reserved4 = wrapper.extractInt(currentOffset);
        currentOffset += 4;

        // eData fills offsets 60 through 139, twenty ints of four bytes each.
        for (int i = 0; i < DA_EVENT_ATTR_EDATA_LENGTH; i++){
            eData[i] = wrapper.extractInt(currentOffset);
            currentOffset += 4;
        }

        // payloadSize sits at offset 140, so the payload starts at 144.
        payloadSize = wrapper.extractInt(currentOffset);
        currentOffset += 4;

        // Rejects a negative size or one running past the array before allocating; for example a
        // 200-byte array leaves 56 bytes after offset 144, so payloadSize 57 throws.
        if (payloadSize < 0 || payloadSize > data.length - currentOffset){
            throw new IllegalArgumentException("Invalid payload size " + payloadSize
                    + " for " + data.length + " bytes of data");
        }

        //create a new kmPayload array with specified length
        kmPayload = new byte[payloadSize];

        // Copies exactly payloadSize bytes; a size of zero leaves kmPayload empty rather than
        // null.
        for (int i =0; i < payloadSize; i++){
            kmPayload[i] = wrapper.extractByte(currentOffset);
            currentOffset += 1;
        }
    }

    public String toString()
    {
        StringBuffer sbuf = new StringBuffer("NIEKMDataObject {");
        sbuf.append("attrSize = " + attrSize + ", ");
        sbuf.append("offset2buff = " + offset2buff + ", ");
        sbuf.append("pTcb = " + pTcb + ", ");

        sbuf.append("subOrder = " + subOrder + ", ");
        sbuf.append("reserved1 = " + reserved1 + ", ");
        sbuf.append("hmcId = " + hmcId + ", ");
        sbuf.append("ekmId = " + ekmId + ", ");

        sbuf.append("exchangeId = " + exchnageId + ", ");

        sbuf.append("uniqueId = " + uniqueId + ", ");
        sbuf.append("encryptGroup = " + encryptGroup + ", ");

        sbuf.append("machine = " + machine + ", ");

        sbuf.append("lpar = " + lpar + ", ");
        sbuf.append("reserved2 = " + reserved2 + ", ");
        sbuf.append("lrc = " + lrc + ",");

        sbuf.append("reserved3 = " + reserved3 + ", ");
        sbuf.append("reserved4 = " + reserved4 + ", ");
        sbuf.append("eData[] = " + NIByteArrayServices.getDashedIntString(eData) +", ");

        sbuf.append("payloadSize = " + payloadSize + ", ");
        // payload of sub order 5 is not written out
        if (5 == subOrder){
            sbuf.append("PayLoad[] = <<< " + kmPayload.length +" bytes data hidden... >>> } ");
        }else{
            sbuf.append("PayLoad[] = " + NIByteArrayServices.getDashedHexString(kmPayload) +" } ");
        }

        return sbuf.toString();
    }
}
