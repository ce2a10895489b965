package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;

import java.io.Serializable;
import java.util.Vector;

/**
 * Holds out-of-sync track counts, one entry per path, and can merge results that arrive split
 * across several queries.
 */
public class NIQueryOutOfSyncResultImpl extends NIResultImpl 
						implements NIQueryOutOfSyncResult, Serializable  {
	private static final long serialVersionUID = 1L;
	
	protected long[] numOutOfSyncTracks;

	/**
	 * Public constructor
	 * @param numOutOfSyncTracks	Array of number of out-of-sync 
	 * 								tracks for each path.
	 * @param successful			True if operation is successful
	 * @param code					Return code of the operation.
	 */
	public NIQueryOutOfSyncResultImpl(long[] numOutOfSyncTracks, 
										boolean successful, long code) {
		super(successful, code);

		this.numOutOfSyncTracks = numOutOfSyncTracks;
	}
	
	/**
	 * Get array of number of out-of-sync tracks.
	 * 
	 * @return Array of number of out-of-sync tracks.
	 */
	public long[] getNumOutOfSyncTracks() {
		return numOutOfSyncTracks;
	}
	
	/**
	 * @see com.ibm.storage.ess.ni.results.NIResultImpl#toString()
	 */
	public String toString() {
		String s = null;
		if (numOutOfSyncTracks != null) {
			s = "[";
			for (int i=0; i<numOutOfSyncTracks.length - 1; i++) 
				s += numOutOfSyncTracks[i] + ", ";
			if (numOutOfSyncTracks.length != 0)
				s += numOutOfSyncTracks[numOutOfSyncTracks.length - 1];
			s += "]";
		}
		return super.toString() + "; # out of sync tracks: " + s;
	}

	/**
	 * Combines the out-of-sync track counts of the given results into the
	 * first non-null result. If a later result is unsuccessful, that result
	 * is returned unchanged instead.
	 */
	public Object combine(Object[] results) {
		NIQueryOutOfSyncResultImpl combinedResult = null;
		boolean failed = false;
		Vector all = new Vector();
		int numTracks = 0;
		for (int i=0; i<results.length && !failed; i++) {
			if (results[i] == null) 
				continue;
			NIQueryOutOfSyncResultImpl result = (NIQueryOutOfSyncResultImpl)results[i];
			// The first non-null entry is accepted even when it is unsuccessful. Only later
			// entries are checked with isSuccessful().
			if (combinedResult == null) {
				combinedResult = result;
				all.add(result.numOutOfSyncTracks);
				numTracks += result.numOutOfSyncTracks.length;
			}
			else if (result.isSuccessful()) {
				all.add(result.numOutOfSyncTracks);
				numTracks += result.numOutOfSyncTracks.length;
			}
			else {
				// When a later result fails, that result is returned and the merged array is never
				// built. The first result's own array has not been replaced at this point.
				combinedResult = result;
				failed = true;
			}
		}
		if (!failed) {
			// numTracks was summed from the same arrays in the first pass, so the copy loop fills
			// this array exactly.
			combinedResult.numOutOfSyncTracks = new long[numTracks];
			int copied = 0;
			for (int i=0, size=all.size(); i<size; i++) {
				long[] current = (long[])all.get(i);
				for (int k=0; k<current.length; k++)
					combinedResult.numOutOfSyncTracks[copied + k] = current[k];
				copied += current.length;
			}
		}
		return combinedResult;
	}
	
	/**
	 * Return the size of number of track arrays.
	 * @return The length of the numOfTracks array 
	 */
	public int getSize() {
		return numOutOfSyncTracks == null ? 0 : numOutOfSyncTracks.length;
	}
}
