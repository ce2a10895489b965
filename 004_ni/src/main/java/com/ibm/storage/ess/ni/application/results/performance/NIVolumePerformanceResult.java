/*
 * Describes, as getters only, one performance sample for a volume, stamped with its capture time.
 * It covers cache request and hit counts for normal, sequential and cache fast write traffic, and
 * transfers between cache and DASD. It also covers physical storage operations, bytes and times,
 * host bytes and accumulated times, and HPF requests. Boolean validity getters sit beside groups
 * of counters, along with the volume's extent pool number, extent type and three flags.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

import java.util.Calendar;

public interface NIVolumePerformanceResult extends NIResult
{
	public NIVolumeID getVolume();
	
	public Calendar getTime();
	
	public long getNormalReadRequests();
	public long getNormalReadHits();
	public long getNormalWriteRequests();
	public long getDFWHits();
	public long getSequentialReadRequests();
	public long getSequentalReadHits();
	public long getSequentialWriteRequests();
	public long getDFWSequentialHits();
	public long getCacheFastWriteReadRequests();
	public long getCacheFastWriteReadHits();
	public long getCacheFastWriteRequests();
	public long getCacheFastWriteHits();
	public long getInhibityCacheLoadingRequests();
	public long getBypassCacheRequests();
	public long getSequentialDASDCacheTransfers();
	public long getDASDCacheTransfers();
	public long getCacheDASDTransfer();
	public long getNVSSpaceDelayingDFW();
	public long getNormalDFWOperations();
	public long getSequentialAccessDFWOperations();
	public long getRecordCacheMisses();
	public long getQuickWritePromotes();	
	/**
	 * Unlike the port sample, the byte and time increments here are returned as int rather than
	 * byte.
	 */
	public int getByteIncrement();
	public int getTimeIncrement();
	
	/**
	 * This validity flag is declared just before the irregular track and cache space counters, and
	 * isPhysicalStorageCounterValid just before the extent and physical storage getters.
	 */
	public boolean isReadWriteCounterValid();
	
	public long getIrregularTrackAccesses();
	public long getIrregularTrackHits();
	public long getCacheSpaceDelay();
	public long getLowerInterfaceActivity();
	
	public boolean isPhysicalStorageCounterValid();
	
	public int getExtendPoolNumber();
	public NIExtentType getExtentType();
	public boolean isDynamicExtentAllocationFlagSet();
	public boolean isDataSharingFlagSet();
	public boolean isMigrationErrorFlagSet();
	
	public long getPhysicalStorageReadOperations();
	public long getPhysicalStorageWriteOperations();
	
	public long getPhysicalStorageBytesRead();
	public long getPhysicalStorageBytesWritten();
	
	public long getRecordModeReads();
	public long getSideFileTracksReads();
	public long getContaminatingWrites();
	public long getPPRCTracks();
	public long getNVSSpaceAllociations();
	
	public long getPhysicalStorageReadTime();
	public long getPhysicalStorageWriteTime();
	
	public long getBytesRead();
	public long getBytesWritten();
	
	public long getAccumulatedReadTime();
	public long getAccumulatedWriteTime();	
	
	public boolean isReadWriteHPFValid();
	public long getHPFReadRequests();
	public long getHPFWriteRequests();
}
