package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * This interface contains status information about a consistency group transmit.  <br><U> Note<U>: The more detailed status information retrieved from
 * the box is <b>unparsed</b> and is available through getRawData(). Most of the questions
 * that can be asked against this object are answered as <b>boolean</b>. Other answers are returned as <code>long</code>.
 */
public interface NIXDCIncrementStatus extends NIRawQueryResult {

	/**
	 * @return Status data as a byte array.
	 */
	public byte[] getRawData();
	/**
	 * @return <code>true</code> if the status data contains indication that no volumes were defined.
	 */
	public boolean noVolumesDefined();
	/**
	 * @return <code>true</code> if the status data contains indication that inaccessible data found.
	 */
	public boolean inaccessibleData();
	/**
	 * @return <code>true</code> if the status data contains indication that no copy session found.
	 */
	public boolean sessionNotStarted();
	/**
	 * @return <code>true</code> if the status data contains indication that the CG is fully revertible or not revertible.
	 */
	public boolean isRevertibleOrNotRevertibleAndEqual();
	/**
	 * @return <code>true</code> if the status data contains indication that the CG is non-revertible and equal.
	 */
	public boolean isNonRevertibleAndEqual();
	/**
	 * @return <code>true</code> if the status data contains indication that the CG is partially revertible and partially non-revertible.
	 */
	public boolean isRevertibleAndNotRevertible();
	/**
	 * @return <code>true</code> if the status data contains indication that the CG was found fully "revertible".
	 */
	public boolean isAllRevertible();
	/**
	 * @return <code>true</code> if the status data contains indication that the CG is not consistent.
	 */
	public boolean isConsistencyGroupCorrupted();
	/**
	 * @return Session ID the status data is related to.
	 */
	public NISessionID getSessionID();
	/**
	 * @return Count of the out-of-sync tracks for the session.
	 */
	public long getOOSTracksForSession();
	/**
	 * @return A count of the tracks left to be sent to the remote site in a "consistent and copy" scenario.
	 */
	public long getFLCTracksLeftToCopy();
	/**
	 * @return A sequence number of the last CG that was sent to the remote site. Compared with an older
	 * value, a significantly greater current value may show a progress being made in sending data between the sites.
	 */
	public long getLastCGFLCSequenceNumber();
}
