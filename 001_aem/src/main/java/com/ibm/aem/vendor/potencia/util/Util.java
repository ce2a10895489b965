package com.ibm.aem.vendor.potencia.util;

import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.logging.Logger;

public class Util
{
	private static Logger _logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.potencia");

	// Byte order of the entries in the raw buffer read from the device
	protected static final ByteOrder BUFFER_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

	private static final String _systemOid = "1.3.6.1.4.1.2.6.223";

	// @formatter:off
	public enum SNMPOIDs
	{
		FIRMWARE_VERSION("1.3.6.1.4.1.2.6.223.7.3.0"), SERIAL_NUMBER("1.3.6.1.4.1.2.6.223.7.9.0"), MACHINE_TYPE("1.3.6.1.4.1.2.6.223.7.4.0"), MODEL(
				"1.3.6.1.4.1.2.6.223.7.5.0"), PART("1.3.6.1.4.1.2.6.223.7.6.0"), OUTLET_COUNT("1.3.6.1.4.1.2.6.223.8.2.1.0"), EXT_MONITOR_COUNT(
				"1.3.6.1.4.1.2.6.223.9.1.0"), EXT_MONITOR_NUMBER("1.3.6.1.4.1.2.6.223.9.2.1.1.__replace__"), EXT_MONITOR_TEMPERATURE(
				"1.3.6.1.4.1.2.6.223.9.2.1.2.__replace__"), EXT_MONITOR_HUMIDITY("1.3.6.1.4.1.2.6.223.9.2.1.3.__replace__"), OBJECT_NAME(
				"1.3.6.1.4.1.2.6.223.7.7.0"), OBJECT_DESC("1.3.6.1.4.1.2.6.223.7.10.0"), OUTLET_INDEX("1.3.6.1.4.1.2.6.223.8.2.2.1.1.__replace__"), OUTLET_LABEL(
				"1.3.6.1.4.1.2.6.223.8.2.2.1.2.__replace__"), OUTLET_DESCRIPTION("1.3.6.1.4.1.2.6.223.8.2.2.1.4.__replace__"), OUTLET_AVG_PWR(
				"1.3.6.1.4.1.2.6.223.8.2.2.1.5.__replace__"), OUTLET_MAX_PWR("1.3.6.1.4.1.2.6.223.8.2.2.1.6.__replace__"), OUTLET_CURRENT(
				"1.3.6.1.4.1.2.6.223.8.2.2.1.7.__replace__"), OUTLET_CAPACITY("1.3.6.1.4.1.2.6.223.8.2.2.1.8.__replace__"), OUTLET_STATE(
				"1.3.6.1.4.1.2.6.223.8.2.2.1.11.__replace__"), PDU_PHASE_COUNT("1.3.6.1.4.1.2.6.223.8.3.1.0"), PDU_PHASE_NUMBER(
				"1.3.6.1.4.1.2.6.223.8.3.2.1.1.__replace__"), PDU_PHASE_AVG_PWR("1.3.6.1.4.1.2.6.223.8.3.2.1.2.__replace__"), PDU_PHASE_MAX_PWR(
				"1.3.6.1.4.1.2.6.223.8.3.2.1.3.__replace__"), SAMPLE_RATE("1.3.6.1.4.1.2.6.223.4.0"), BUFFER_TAG_VALUE("1.3.6.1.4.1.2.6.223.3.0");

		public final String oid;

		SNMPOIDs(String oid)
		{
			this.oid = oid;
		}

		public String substitute(int replacement)
		{
			// Only the first "__replace__" is replaced. OIDs without it are returned unchanged.
			return oid.replaceFirst("__replace__", Integer.toString(replacement));
		}
	}

	public enum PDUSupported
	{
		Supported, FirmwareNeedsUpdated, UnsupportedModel
	}

	// @formatter:on

	/**
	 * Get the system OID foe the model.
	 * 
	 * @return The system OID.
	 */
	public static String getSystemOid()
	{
		return _systemOid;
	}

	/**
	 * Determine whether the PDU model is supported.
	 * 
	 * @param part
	 *            - the part number
	 * @param firmwareLvl
	 *            - the firmware version
	 * @return the PDSupported enum constant.
	 */
	public static PDUSupported isSupportedPDU(String part, String firmwareLvl)
	{
		return PDUSupported.Supported;
	}

	/**
	 * Method to unpack the contents of the Potencia active energy buffer and return the sample of readings. The sample
	 * consists of the average samples read from the buffer based on the specified polling interval. Hard-coded with the
	 * knowledge that the buffer contains 120 30-second samples and the energy device's eeprom is little endian.
	 * 
	 * 
	 * @param b
	 *            the raw data read from the buffer
	 * @param lastBufferTag
	 *            the buffer tag from the prior active energy sample read
	 * @param currentBufferTag
	 *            the last buffer tag read
	 * @param pollingIntervalMins
	 *            the polling interval in minutes
	 * @param bytesPerEntry
	 *            the number of bytes in each buffer entry
	 * 
	 * @return the sample of averages
	 */

	public static float[] processBuffer(byte[] b, int lastBufferTag, int currentBufferTag, int pollingIntervalMins, int bytesPerEntry)
	{
		// A last tag of -1 reads all 120 entries; otherwise only the entries added since the last
		// read, capped at 120.
		int numEntriesToRead = getNumEntriesToRead(lastBufferTag, currentBufferTag);
		ByteBuffer byteBuf = ByteBuffer.wrap(b).order(BUFFER_BYTE_ORDER);
		// Entries are 30 seconds apart, so two make a minute. For example, 120 entries at a 5
		// minute interval give 60 / 5 = 12 samples of 10 entries each. pollingIntervalMins must be
		// positive or this divides by zero.
		int numSamples = (numEntriesToRead / 2) / pollingIntervalMins;

		float[] ret = new float[numSamples];
		int retIndex = -1;
		// Walks backward from the end of the region being read, so ret[0] holds the newest group
		// of entries.
		for (int bufIndex = numEntriesToRead * bytesPerEntry; bufIndex > 0;)
		{
			double accumulatedData = 0;
			int j;

			// Calculate the average of pollingIntervalMins * 2 entries in the byte buffer
			for (j = 0; j < pollingIntervalMins * 2 && (bufIndex - bytesPerEntry) >= 0; j++)
			{
				bufIndex -= bytesPerEntry;
				if (2 == bytesPerEntry)
				{
					// Two-byte entries are read as signed shorts and anything else as four-byte
					// ints, both in BUFFER_BYTE_ORDER.
					accumulatedData += byteBuf.getShort(bufIndex);
				}
				else
				{
					accumulatedData += byteBuf.getInt(bufIndex);
				}
			}

			// Stops once every slot in ret is filled. Entries left over from the integer division
			// above are never averaged.
			if ((retIndex + 2) > ret.length)
			{
				// No room left for another sample
				break;
			}
			retIndex++;
			// Divides by the real count j, so a partial group still gives a true average.
			ret[retIndex] = (float) (accumulatedData / j);
		}

		return ret;
	}

	/**
	 * Adjust the buffer tag by the number of entries that don't fill a whole polling interval.
	 * 
	 * 
	 * @param lastBufferTag
	 *            the buffer tag from the prior active energy sample read
	 * @param currentBufferTag
	 *            the last buffer tag read
	 * @param pollingIntervalMins
	 *            the polling interval in minutes
	 * 
	 * @return The adjusted buffer tag
	 */

	public static int getAdjustedBufferTag(int lastBufferTag, int currentBufferTag, int pollingIntervalMins)
	{
		int adjustedBufferTag = currentBufferTag;

		// Moves the tag back by the entries left out of whole intervals, so the next read starts
		// with them again.
		int numEntriesIgnored = getNumEntriesToIgnore(lastBufferTag, currentBufferTag, pollingIntervalMins);

		adjustedBufferTag -= numEntriesIgnored;

		return adjustedBufferTag;
	}

	public static PowerUnitOutletGroup[] getSortedOutletGroupList(IPDU pdu)
	{
		PowerUnitOutletGroup[] outletGroups = pdu.getOutletGroups();
		// Sorts the returned array in place. Its elements must be mutually Comparable or
		// Arrays.sort throws ClassCastException.
		Arrays.sort(outletGroups);
		return outletGroups;
	}

	public static PhysicalSensor[] getSortedSensor(IPDU pdu)
	{
		PhysicalSensor[] sensors = pdu.getSensors();
		Arrays.sort(sensors);
		return sensors;
	}

	public static int getTimeStart(int timeLastPolled, int timeStop, int numBufferEntries)
	{
		int timeStart = timeLastPolled;

		// Use the time covered by the buffer entries if it starts more than one entry after the last poll
		int driftedTime = timeStop - numBufferEntries * 30;
		if (driftedTime - timeLastPolled > 30)
		{
			timeStart = driftedTime;
		}

		return timeStart;
	}

	/**
	 * Construct an array of AbstractDataCollection instances for persistence, one per sample.
	 * 
	 * @param lastBufferTag
	 *            the buffer tag from the prior active energy sample read
	 * @param currentBufferTag
	 *            the last buffer tag read
	 * @param pollingIntervalMins
	 *            the polling interval in minutes
	 * @param timeLastReset
	 *            last reset time
	 * @param currentStopTime
	 *            current stop time
	 * @param moid
	 *            moid set on each collection
	 * 
	 * @return an array of AbstractDataCollection instances
	 */
	public static AbstractDataCollection[] buildAbstractDataCollections(int lastBufferTag, int currentBufferTag, int pollingIntervalMins,
			int timeLastReset, int currentStopTime, long moid)
	{
		int numEntriesToRead = getNumEntriesToRead(lastBufferTag, currentBufferTag);
		int numSamples = (numEntriesToRead / 2) / pollingIntervalMins;

		AbstractDataCollection[] cols = new AbstractDataCollection[numSamples];

		// numEntriesToIgnore is the number of buffer entries which will be ignored because they don't fill a
		// polling interval. We have to capture this here since we have to calculate the time range for what
		// we actually will process. Just drop any odd buffer entries on the floor.
		int numEntriesToIgnore = getNumEntriesToIgnore(lastBufferTag, currentBufferTag, pollingIntervalMins);
		int beginTimeSeconds = timeLastReset;
		// -1 means there is no reset time, so the start is taken from the stop time minus the span
		// of the entries read.
		if (beginTimeSeconds == -1)
		{
			beginTimeSeconds = currentStopTime - numEntriesToRead * 30;
		}

		// Leaves out the time of the ignored entries, so the range covers only the entries that
		// are grouped into samples.
		int endTimeSeconds = beginTimeSeconds + (numEntriesToRead - numEntriesToIgnore) * 30;

		// Apportion time over the samples
		int dataWindowSeconds = endTimeSeconds - beginTimeSeconds;
		// Integer division, so numSamples must be non-zero. For example, 610 seconds over 3
		// samples gives windows of 203 seconds.
		int dataPointWindowSeconds = dataWindowSeconds / numSamples;

		int dataPointStartTimeSeconds = beginTimeSeconds;
			int dataPointEndTimeSeconds = dataPointStartTimeSeconds + dataPointWindowSeconds;
		for (int i = 0; i < numSamples; i++)
		{
			cols[i] = new AbstractDataCollection();
			cols[i].setMoid(moid);
				cols[i].setTimeStart(dataPointStartTimeSeconds);
				cols[i].setTimeStop(dataPointEndTimeSeconds);

				dataPointStartTimeSeconds = dataPointEndTimeSeconds;
				// The last window ends exactly at endTimeSeconds and takes the division remainder.
				// In the example above, it ends at begin + 610, not begin + 609.
				if (i == (numSamples - 1))
				{
					dataPointEndTimeSeconds = endTimeSeconds;
				}
				else
				{
					dataPointEndTimeSeconds += dataPointWindowSeconds;
				}
		}

		return cols;
	}

	private static int getNumEntriesToRead(int lastBufferTag, int currentBufferTag)
	{
		// Determine the number of entries in the buffer to process
		int numEntriesToRead = 0;
		if (lastBufferTag == -1)
		{
			// We have not yet read the buffer so read all of the entries
			numEntriesToRead = 120;
		}
		else
		{
			// Only read as many entries as the delta between the last buffer tag and the current buffer tag
			numEntriesToRead = currentBufferTag - lastBufferTag;
		}

		// Never read more than the 120 entries the buffer holds
		if (numEntriesToRead > 120)
		{
			numEntriesToRead = 120;
		}

		return numEntriesToRead;
	}

	private static int getNumEntriesToIgnore(int lastBufferTag, int currentBufferTag, int pollingIntervalMins)
	{
		int numEntriesIgnored = 0;

		// Calculate the number of buffer entries to be read based on how many times the polling
		// interval is met. We need to set aside any polling intervals which will be dropped from the buffer data
		// completely. These entries will just be dropped on the floor.
		int numEntriesToRead = getNumEntriesToRead(lastBufferTag, currentBufferTag);
		// Odd entries that don't make a whole minute are counted, plus the entries of the minutes that
		// don't fill a whole interval. For example, 37 entries at 5 minutes give 1 + (18 % 5) * 2 = 7.
		numEntriesIgnored = (numEntriesToRead % 2) + ((numEntriesToRead/2) % pollingIntervalMins) * 2;

		return numEntriesIgnored;
	}

	public static void addDataToCollection(AbstractDataCollection[] col, AbstractData[] data)
	{
		// data must have at least col.length elements. Each sample index pairs with the collection
		// at the same index.
		for (int i = 0; i < col.length; i++)
		{
			// The section of the buffer will occur at the same index into
			// the data collections
			col[i].addData(data[i]);
		}
	}
}
