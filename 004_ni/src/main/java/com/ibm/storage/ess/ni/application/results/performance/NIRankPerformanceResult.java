package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

import java.util.Calendar;

/*******************************************************************************
 * This interface represents the performance statistics result of a rank.
 ******************************************************************************/
public interface NIRankPerformanceResult extends NIResult 
{
    /**
     * Gets the {@link NIRankID} for this RankPerformanceStatistics
     * @return a NIRankID
     */
    public NIRankID getRank();
    
    /**
     * Gets the number of bytes read for this rank
     * @return the number of bytes read for this rank
     */
    public long getBytesRead();
    
    /**
     * Gets the number of bytes written for this rank
     * @return the number of bytes written for this rank
     */
    public long getBytesWritten();

    /**
     * Gets the read ops for this rank
     * @return the total number of reads for this rank
     */
    public long getReadOperations();
    
    /**
     * Gets the total number of writes
     * @return the total number of writes for this rank
     */
    public long getWriteOperations();

    /**
     * Gets the accumulated read response time for this rank
     * @return the time of accumulated read response for this rank
     */
    public long getRankReadResponseTime();
    
    /**
     * Gets the accumulated write response time for this rank
     * @return the time of accumulated write response for this rank
     */
    public long getRankWriteResponseTime();
    
    /**
     * <p>The time the performance statistics were captured from the
     * {@link com.ibm.storage.ess.ni.application.commands.base.NICommand}
     * execution.</p>
     * .
     * @return a Calendar object associated with the performance statistics
     */
    public Calendar getTime();

    /***
     * 
     * @return true if data is encrypted
     */
    public boolean isDataEncrypted();
}
