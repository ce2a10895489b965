/*
 * Holds one snapshot of I/O port performance counters and Fibre Channel error counters for a
 * single port, together with the time stamp of the sample and the success flag and error code kept
 * by NIResultImpl. Values enter only through the two constructors and are read back through plain
 * getters, so nothing in this class changes a field after construction; only the Calendar handed
 * out by getTime can be altered from outside. The full constructor carries every counter, while
 * the short one builds a failed result in which only the port and the current time are set.
 * toString renders every value as two log lines.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

import java.io.Serializable;
import java.util.Calendar;

/**
 * serialVersionUID is fixed at 1, so adding, removing or retyping fields keeps the same id while
 * changing the stream form: older serialized instances then read added fields as defaults, and a
 * changed field type makes reading fail.
 */
public class NIPortPerformanceResultImpl extends NIResultImpl implements NIPortPerformanceResult, Serializable {

	private NIIOPortID IOPort;
	/**
	 * linkType and both increments are stored as raw bytes exactly as passed; no unit or scaling
	 * is applied anywhere in this class, so interpreting them is left to the reader of the result.
	 */
	private byte linkType;
	private byte byteIncrement;
	private byte timeIncrement;
	/**
	 * ECKD counters are stored as given, with no check on sign or range, and no rate or average is
	 * derived from them here.
	 */
	private long ECKDBytesRead;
	private long ECKDBytesWrite;
	private long ECKDReadOperations;
	private long ECKDWriteOperations;
	private long ECKDAccumulatedReadTime;
	private long ECKDAccumulatedWriteTime;
	/**
	 * PPRC counters follow the same rule: copied unchanged, never validated or combined.
	 */
	private long PPRCBytesSend;
	private long PPRCBytesReceived;
	private long PPRCSendOperations;
	private long PPRCReceivedOperations;
	private long PPRCSendTimeAccumulated;
	private long PPRCReceivedTimeAccumulted;
	/**
	 * SCSI counters, including the two accumulated times declared below, are likewise stored
	 * unchanged.
	 */
	private long SCSIBytesRead;
	private long SCSIBytesWrite;
	private long SCSIReadOperations;
	private long SCSIWriteOperations;
	private long SCSIReadTimeAccumlated;
	private long SCSIWriteTimeAccumlated;

	/**
	 * Error counters stay at Java's default 0 in an instance built by the short constructor, so a
	 * zero here only means "no errors" when the result is successful.
	 */
	private long FCLinkFailureErrorCount;
	private long FCLossSynErrorCount;
	private long FCLossSignalErrorCount;
	private long FCPrimSequenceErrorCount;
	private long FCInvalidTransWordCount;
	private long FCCRCErrorCount;
	private long FCLRSentCount;
	private long FCLRReceivedCount;
	private long FCIllegalFrameCount;
	private long FCOutOfOrderDataCount;
	private long FCOutOfOrderACKCount;
	private long FCDupFrameCount;
	private long FCInvalidRelativeOffCount;
	private long FCSequenceTimeoutCount;
	private long FCBitErrorRateCount;

	/**
	 * Sample time: the full constructor stores the caller's Calendar by reference, the short one
	 * uses Calendar.getInstance(), which is the current time in the default zone and locale.
	 */
	private Calendar calendar;

	private static final long serialVersionUID = 1L;

	/**
	 * Parameter order does not follow field order: within ECKD and SCSI, bytes and operation
	 * counts alternate per direction (bytes read, read operations, bytes write, write operations),
	 * PPRC starts with bytes received before bytes send, and the SCSI accumulated times come only
	 * after the PPRC values. Since nearly all parameters are long, an argument shifted by one
	 * position still compiles and silently lands in the wrong field.
	 */
	public NIPortPerformanceResultImpl(byte linkType, Calendar calendar, NIIOPortID aIOPort, byte aByteIncrement,
			byte aTimeIncrement, long aECKDBytesRead, long aECKDReadOperations, long aECKDBytesWrite,
			long aECKDWriteOperations, long aECKDAccumulatedReadTime, long aECKDAccumulatedWriteTime,
			long aSCSIBytesRead, long aSCSIReadOperations, long aSCSIBytesWrite, long aSCSIWriteOperations,
			long aPPRCBytesReceived, long aPPRCBytesSend, long aPPRCSendOperations, long aPPRCReceivedOperations,
			long aPPRCSendTimeAccumulated, long aPPRCReceivedTimeAccumulted, long aSCSIReadTimeAccumlated,
			long aSCSIWriteTimeAccumlated, long fCLinkFailureErrorCount, long fCLossSynErrorCount,
			long fCLossSignalErrorCount, long fCPrimSequenceErrorCount, long fCInvalidTransWordCount,
			long fCCRCErrorCount, long fCLRSentCount, long fCLRReceivedCount, long fCIllegalFrameCount,
			long fCOutOfOrderDataCount, long fCOutOfOrderACKCount, long fCDupFrameCount,
			long fCInvalidRelativeOffCount, long fCSequenceTimeoutCount, long fCBitErrorRateCount, boolean success,
			long errorCode) {
		// Java requires the base constructor to run first; every field below is then copied one to
		// one with no validation.
		super(success, errorCode);
		this.linkType = linkType;
		this.calendar = calendar;
		this.IOPort = aIOPort;
		this.byteIncrement = aByteIncrement;
		this.timeIncrement = aTimeIncrement;
		this.ECKDBytesRead = aECKDBytesRead;
		this.ECKDReadOperations = aECKDReadOperations;
		this.ECKDBytesWrite = aECKDBytesWrite;
		this.ECKDWriteOperations = aECKDWriteOperations;
		this.ECKDAccumulatedReadTime = aECKDAccumulatedReadTime;
		this.ECKDAccumulatedWriteTime = aECKDAccumulatedWriteTime;
		this.SCSIBytesRead = aSCSIBytesRead;
		this.SCSIReadOperations = aSCSIReadOperations;
		this.SCSIBytesWrite = aSCSIBytesWrite;
		this.SCSIWriteOperations = aSCSIWriteOperations;
		this.PPRCBytesReceived = aPPRCBytesReceived;
		this.PPRCBytesSend = aPPRCBytesSend;
		this.PPRCSendOperations = aPPRCSendOperations;
		this.PPRCReceivedOperations = aPPRCReceivedOperations;
		this.PPRCSendTimeAccumulated = aPPRCSendTimeAccumulated;
		this.PPRCReceivedTimeAccumulted = aPPRCReceivedTimeAccumulted;
		this.SCSIReadTimeAccumlated = aSCSIReadTimeAccumlated;
		this.SCSIWriteTimeAccumlated = aSCSIWriteTimeAccumlated;
		this.FCLinkFailureErrorCount = fCLinkFailureErrorCount;
		this.FCLossSynErrorCount = fCLossSynErrorCount;
		this.FCLossSignalErrorCount = fCLossSignalErrorCount;
		this.FCPrimSequenceErrorCount = fCPrimSequenceErrorCount;
		this.FCInvalidTransWordCount = fCInvalidTransWordCount;
		this.FCCRCErrorCount = fCCRCErrorCount;
		this.FCLRSentCount = fCLRSentCount;
		this.FCLRReceivedCount = fCLRReceivedCount;
		this.FCIllegalFrameCount = fCIllegalFrameCount;
		this.FCOutOfOrderDataCount = fCOutOfOrderDataCount;
		this.FCOutOfOrderACKCount = fCOutOfOrderACKCount;
		this.FCDupFrameCount = fCDupFrameCount;
		this.FCInvalidRelativeOffCount = fCInvalidRelativeOffCount;
		this.FCSequenceTimeoutCount = fCSequenceTimeoutCount;
		this.FCBitErrorRateCount = fCBitErrorRateCount;
	}

	/**
	 * Builds a failed result: false goes to the base class as the success flag, only the port and
	 * a current time stamp are set, and linkType, both increments and every counter keep the
	 * default 0. Callers should check the success flag before reading counters, since these zeros
	 * were never measured.
	 */
	public NIPortPerformanceResultImpl(long errorCode, NIIOPortID aIOPort) {
		super(false, errorCode);
		this.IOPort = aIOPort;
		// Giving failed results a time stamp means toString never reaches calendar.getTime() on a
		// null field for instances built here.
		calendar = Calendar.getInstance();
	}

	public NIIOPortID getIOPort() {
		return IOPort;
	}

	public byte getLinkType() {
		return linkType;
	}

	public byte getByteIncrement() {
		return byteIncrement;
	}

	public byte getTimeIncrement() {
		return timeIncrement;
	}

	public long getECKDBytesRead() {
		return ECKDBytesRead;
	}

	public long getECKDBytesWrite() {
		return ECKDBytesWrite;
	}

	public long getECKDReadOperations() {
		return ECKDReadOperations;
	}

	public long getECKDWriteOperations() {
		return ECKDWriteOperations;
	}

	public long getECKDAccumulatedReadTime() {
		return ECKDAccumulatedReadTime;
	}

	public long getECKDAccumulatedWriteTime() {
		return ECKDAccumulatedWriteTime;
	}

	public long getPPRCBytesSend() {
		return PPRCBytesSend;
	}

	public long getPPRCBytesReceived() {
		return PPRCBytesReceived;
	}

	public long getPPRCSendOperations() {
		return PPRCSendOperations;
	}

	public long getPPRCReceivedOperations() {
		return PPRCReceivedOperations;
	}

	public long getPPRCSendTimeAccumulated() {
		return PPRCSendTimeAccumulated;
	}

	public long getPPRCReceivedTimeAccumulted() {
		return PPRCReceivedTimeAccumulted;
	}

	public long getSCSIBytesRead() {
		return SCSIBytesRead;
	}

	public long getSCSIBytesWrite() {
		return SCSIBytesWrite;
	}

	public long getSCSIReadOperations() {
		return SCSIReadOperations;
	}

	public long getSCSIWriteOperations() {
		return SCSIWriteOperations;
	}

	public long getSCSIReadTimeAccumlated() {
		return SCSIReadTimeAccumlated;
	}

	public long getSCSIWriteTimeAccumlated() {
		return SCSIWriteTimeAccumlated;
	}

	/**
	 * Returns the stored Calendar itself rather than a copy, so changing it from outside also
	 * moves this result's time stamp; it is null if the full constructor received null.
	 */
	public Calendar getTime() {
		return calendar;
	}

	public long getFCLinkFailureErrorCount() {
		return FCLinkFailureErrorCount;
	}

	public long getFCLossSynErrorCount() {
		return FCLossSynErrorCount;
	}

	public long getFCLossSignalErrorCount() {
		return FCLossSignalErrorCount;
	}

	public long getFCPrimSequenceErrorCount() {
		return FCPrimSequenceErrorCount;
	}

	public long getFCInvalidTransWordCount() {
		return FCInvalidTransWordCount;
	}

	public long getFCCRCErrorCount() {
		return FCCRCErrorCount;
	}

	public long getFCLRSentCount() {
		return FCLRSentCount;
	}

	public long getFCLRReceivedCount() {
		return FCLRReceivedCount;
	}

	public long getFCIllegalFrameCount() {
		return FCIllegalFrameCount;
	}

	public long getFCOutOfOrderDataCount() {
		return FCOutOfOrderDataCount;
	}

	public long getFCOutOfOrderACKCount() {
		return FCOutOfOrderACKCount;
	}

	public long getFCDupFrameCount() {
		return FCDupFrameCount;
	}

	public long getFCInvalidRelativeOffCount() {
		return FCInvalidRelativeOffCount;
	}

	public long getFCSequenceTimeoutCount() {
		return FCSequenceTimeoutCount;
	}

	public long getFCBitErrorRateCount() {
		return FCBitErrorRateCount;
	}

	@Override
	public String toString() {
		// Builds the text with repeated String.concat, each step creating a new String; the output
		// is two lines, the first ending after the ECKD write time and the second starting again
		// with the same "PERF Port >>>:" marker.
		String mystring = new String("PERF Port >>>: NIPortPerformanceResult: [");
		String aString;

		// The code from the base class is printed first, whether or not the result succeeded.
		aString = "Error Code : " + getCode() + ", ";
		mystring = mystring.concat(aString);

		// The port is rendered by its own toString; a null port prints as "null" because string
		// concatenation converts null references that way.
		aString = "IOPort ID = " + getIOPort() + ", ";
		mystring = mystring.concat(aString);

		aString = "Link Type = " + getLinkType() + ", ";
		mystring = mystring.concat(aString);

		aString = "Byte Increment = " + getByteIncrement() + ", ";
		mystring = mystring.concat(aString);

		aString = "Time Increment = " + getTimeIncrement() + ", ";
		mystring = mystring.concat(aString);

		aString = "ECKD Bytes Read = " + getECKDBytesRead() + ", ";
		mystring = mystring.concat(aString);

		aString = "ECKD Byte Writes = " + getECKDBytesWrite() + ", ";
		mystring = mystring.concat(aString);

		aString = "ECKD Read Operations = " + getECKDReadOperations() + ", ";
		mystring = mystring.concat(aString);

		aString = "ECKD Write Operations = " + getECKDWriteOperations() + ", ";
		mystring = mystring.concat(aString);

		aString = "ECKD Accumulated Read Time = " + getECKDAccumulatedReadTime() + ", ";
		mystring = mystring.concat(aString);

		// This newline splits the output, so the PPRC, SCSI and FC values appear on a separate
		// line.
		aString = "ECKD Accumulated Write Time = " + getECKDAccumulatedWriteTime() + "\n";
		mystring = mystring.concat(aString);

		// Repeating the prefix lets a log search on "PERF Port >>>:" match both lines of one
		// result.
		aString = "PERF Port >>>: PPRC Bytes Send = " + getPPRCBytesSend() + ", ";
		mystring = mystring.concat(aString);

		aString = "PPRC Bytes Received = " + getPPRCBytesReceived() + ", ";
		mystring = mystring.concat(aString);

		aString = "PPRC Send Operations = " + getPPRCSendOperations() + ", ";
		mystring = mystring.concat(aString);

		aString = "PPRC Received Operations = " + getPPRCReceivedOperations() + ", ";
		mystring = mystring.concat(aString);

		aString = "PPRC Send Time Accumulated = " + getPPRCSendTimeAccumulated() + ", ";
		mystring = mystring.concat(aString);

		aString = "PPRC Received Time Accumulted = " + getPPRCReceivedTimeAccumulted() + ", ";
		mystring = mystring.concat(aString);

		aString = "SCSI Bytes Read = " + getSCSIBytesRead() + ", ";
		mystring = mystring.concat(aString);

		aString = "SCSI Bytes Write = " + getSCSIBytesWrite() + ", ";
		mystring = mystring.concat(aString);

		aString = "SCSI Read Operations = " + getSCSIReadOperations() + ", ";
		mystring = mystring.concat(aString);

		aString = "SCSI Write Operations = " + getSCSIWriteOperations() + ", ";
		mystring = mystring.concat(aString);

		aString = "SCSI Read Accumulated Time On Channel = " + getSCSIReadTimeAccumlated() + ", ";
		mystring = mystring.concat(aString);

		aString = "SCSI Write Accumulated Time On Channel = " + getSCSIWriteTimeAccumlated() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Link Failure Error Count = " + getFCLinkFailureErrorCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Loss of Synchronization Error Count = " + getFCLossSynErrorCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Loss of Signal Error Count = " + getFCLossSignalErrorCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Primitive Sequence Error Count = " + getFCPrimSequenceErrorCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Invalid Trans Word Error Count = " + getFCInvalidTransWordCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC CRC Error Count = " + getFCCRCErrorCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC LR Sent Count = " + getFCLRSentCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC LR Received Count Recovery Count = " + getFCLRReceivedCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Illegal Frame Count = " + getFCIllegalFrameCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Out of Order Data Count = " + getFCOutOfOrderDataCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Out of Order ACK Count = " + getFCOutOfOrderACKCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Duplicate Frame Count = " + getFCDupFrameCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Invalid Relative Offset Count = " + getFCInvalidRelativeOffCount() + ", ";
		mystring = mystring.concat(aString);

		aString = "FC Sequence Timeout Count = " + getFCSequenceTimeoutCount() + ", ";
		mystring = mystring.concat(aString);

		// Bit error rate is the last counter; only the date and the closing bracket follow it.
		aString = "FC Bit Error Rate Count = " + getFCBitErrorRateCount() + ", ";
		mystring = mystring.concat(aString);
		// calendar must be non-null here: the full constructor does not check it, so passing null
		// there makes this line throw NullPointerException. Calendar.getTime() yields a Date,
		// printed in Date.toString form using the default time zone.
		aString = "Date = " + calendar.getTime() + "]";
		mystring = mystring.concat(aString);
		return mystring;
	}

}
