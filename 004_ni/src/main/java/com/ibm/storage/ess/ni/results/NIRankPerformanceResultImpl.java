/*
 * Holds one rank's performance sample. It records the rank identifier, read and write byte and
 * operation counts, read and write response times, an encryption flag and a Calendar time stamp.
 * The full constructor fills every value along with the outcome. The two-argument constructor
 * records a failure with the given code, keeps the rank and stamps the current time, leaving all
 * counters at 0 and the flag false. Getters return the stored values unchanged, and toString
 * prints them all.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Implementation of the NIRankPerformanceResult interface. 
 * 
 */
public class NIRankPerformanceResultImpl extends NIResultImpl
		implements NIRankPerformanceResult, Serializable {
	private NIRankID rank;
	private long bytesRead;
	private long readOperations;
	private long bytesWritten;
	private long writeOperations;
	/**
	 * toString calls calendar.getTime(), so callers of the full constructor must pass a non-null
	 * Calendar.
	 */
	private Calendar calendar;
	private long rankReadResponseTime;
	private long rankWriteResponseTime;
	private boolean dataEncrypted;
	
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param rankID NIRankID instance
	 * @param bytesRead Bytes Read
	 * @param readOperations Read Operations
	 * @param bytesWritten Bytes Written
	 * @param writeOperations Write Operations
	 * @param cal Calendar instance
	 * @param rankReadRespTime Rank Read Response Time
	 * @param rankWriteRespTime Rank Write Response Time
	 * @param dataEncrypted Is Data Encrypted
	 * @param successful isSuccessful
	 * @param code code
	 */
	public NIRankPerformanceResultImpl(NIRankID rankID, long bytesRead, long readOperations,
			  long bytesWritten, long writeOperations, Calendar cal,
			  long rankReadRespTime, long rankWriteRespTime, boolean dataEncrypted,
			  boolean successful, long code) {
		super(successful, code);
		this.rank = rankID;
		this.bytesRead = bytesRead;
		this.readOperations = readOperations;
		this.bytesWritten = bytesWritten;
		this.writeOperations = writeOperations;
		this.calendar = cal;
		this.rankReadResponseTime = rankReadRespTime;
		this.rankWriteResponseTime = rankWriteRespTime;
		this.dataEncrypted = dataEncrypted;
	}

	/**
	 * 
	 * @param code code
	 * @param rankID NIRankID instance
	 */
	public NIRankPerformanceResultImpl(long code, NIRankID rankID) {
		// Marks the result unsuccessful whatever the code is. Byte counts, operation counts and
		// response times stay at their default 0, and dataEncrypted stays false.
		super(false,  code);
		this.rank=rankID;
		// Stamps the moment the failure result was built, so getTime and toString have a time even
		// though no sample was taken.
		calendar = Calendar.getInstance();
	}

	
	/**
	 * @see com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult#getRank()
	 */
	
	public NIRankID getRank() {
		return this.rank;
	}
	
	/**
	 * @see com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult#getBytesRead()
	 */
	
	public long getBytesRead() {
		return this.bytesRead;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult#getBytesWritten()
	 */
	
	public long getBytesWritten() {
		return this.bytesWritten;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult#getReadOperations()
	 */
	
	public long getReadOperations() {
		return this.readOperations;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult#getWriteOperations()
	 */
	
	public long getWriteOperations() {
		return this.writeOperations;
	}

	public long getRankReadResponseTime() {
		return this.rankReadResponseTime;
	}

	public long getRankWriteResponseTime() {
		return this.rankWriteResponseTime;
	}

	/**
	 * Returns the held Calendar itself, so changing it through this reference changes what
	 * toString later prints.
	 */
	public Calendar getTime() {
		return calendar;
	}
	
	public boolean isDataEncrypted() {
		return this.dataEncrypted;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	
	public String toString() {
		// The text starts with a fixed label and does not call super.toString(), so only this
		// class's own fields appear in it.
		StringBuffer result = new StringBuffer("PERF Rank >>>:  NIRankPerformanceResult: [");

		result.append("Rank ID = " + this.getRank() + ", ");
		result.append("Bytes Read  = " + this.getBytesRead() + ", ");
		result.append("Bytes Written = " + this.getBytesWritten() + ", ");
		result.append("Read Operations  = " + this.getReadOperations() + ", ");
		result.append("Write Operations  = " + this.getWriteOperations() + ", ");
		result.append("Rank Read Response Time  = " + this.getRankReadResponseTime() + ", ");
		result.append("Rank Write Response Time = " + this.getRankWriteResponseTime() + ", ");
		result.append("data encrypted = " + this.isDataEncrypted() + ", ");
		// Converts the Calendar to a Date for printing, which Date.toString renders in the JVM's
		// default time zone.
		result.append("Date = " + this.calendar.getTime() + "]");

		return result.toString();
	}

}
