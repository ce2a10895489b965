/*
 * Describes, as getters only, one performance sample for an I/O port. It gives the port, its link
 * type and the capture time, and counters of bytes, operations and accumulated time for ECKD, PPRC
 * and SCSI traffic. It also gives a set of Fibre Channel error counts. The byte and time
 * increments are reported as separate values beside the counters.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

import java.util.Calendar;

public interface NIPortPerformanceResult extends NIResult 
{
    /**
     * Link speed codes are consecutive byte values from 0x01 to 0x06, one per kind of link listed,
     * and share the byte type that getLinkType returns.
     */
    public final byte LINK_SPEED_ESCON   = 0x01;
    public final byte LINK_SPEED_FC_1GB  = 0x02;
    public final byte LINK_SPEED_FC_2GB  = 0x03;
    public final byte LINK_SPEED_FC_4GB  = 0x04;
    public final byte LINK_SPEED_FC_8GB  = 0x05;
    public final byte LINK_SPEED_FC_16GB  = 0x06;
    
    public NIIOPortID getIOPort();
    public byte getLinkType();
    
    public byte getByteIncrement();
    public byte getTimeIncrement();
    
    public long getECKDBytesRead();
    public long getECKDBytesWrite();
    public long getECKDReadOperations();
    public long getECKDWriteOperations();
    public long getECKDAccumulatedReadTime();
    public long getECKDAccumulatedWriteTime();

    public long getPPRCBytesSend();
    public long getPPRCBytesReceived();
    public long getPPRCSendOperations();
    public long getPPRCReceivedOperations();
    public long getPPRCSendTimeAccumulated();
    public long getPPRCReceivedTimeAccumulted();

    public long getSCSIBytesRead();
    public long getSCSIBytesWrite();
    public long getSCSIReadOperations();
    public long getSCSIWriteOperations();
    public long getSCSIReadTimeAccumlated();
    public long getSCSIWriteTimeAccumlated();

    public Calendar getTime();

    /**
     * Each Fibre Channel error getter returns its own count as a long, kept apart from the ECKD,
     * PPRC and SCSI traffic counters above.
     */
    public long getFCLinkFailureErrorCount();
    public long getFCLossSynErrorCount();
    public long getFCLossSignalErrorCount();
    public long getFCPrimSequenceErrorCount();
    public long getFCInvalidTransWordCount();
    public long getFCCRCErrorCount();
    public long getFCLRSentCount();
    public long getFCLRReceivedCount();
    public long getFCIllegalFrameCount();
    public long getFCOutOfOrderDataCount();
    public long getFCOutOfOrderACKCount();
    public long getFCDupFrameCount();
    public long getFCInvalidRelativeOffCount();
    public long getFCSequenceTimeoutCount();
    public long getFCBitErrorRateCount();
}
