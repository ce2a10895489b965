package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILoginDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;

import java.io.Serializable;

/**
 * One page of known N-port WWPN logins. startIndex and count describe where the returned
 * descriptors sit, and noMoreEnteries says whether further pages remain.
 */
public class NIQueryKnownWWPNResultImpl extends NIResultImpl implements
		NIQueryKnownWWPNResult, Serializable {
	/**
	 * The field and accessor name noMoreEnteries is spelled this way in both places, so any rename
	 * must change them together.
	 */
	private static final long serialVersionUID = 1L;

	private NILoginDescriptor[] loginDescriptors;
	private int startIndex;
	private int count;
	private boolean noMoreEnteries;
	private int activeNPortLogins;
	private int activeSCSINPortLogins;
	private int activeFICONNPortLogins;
	
	/**
	 * Public constructor 
	 * 
	 * @param startIndex The start index of the returned login descriptors.
	 * @param count The length of the returned login descriptors.
	 * @param noMoreEnteries True if there are no more known N-port WWPNs that are 
	 * 			not returned at this time.
	 * @param loginDescriptors An array of login descritors returned.
	 * @param activeNPortLogins The number of active N-port logins.
	 * @param activeSCSINPortLogins	The number of active SCSI N-port logins.
	 * @param activeFICONNPortLogins	The number of active FICON N-port logins.
	 * @param successful	True if operation is successful, else return false.
	 * @param code	Return code of the operation.
	 */
	public NIQueryKnownWWPNResultImpl(int startIndex, int count, boolean noMoreEnteries, 
								NILoginDescriptor[] loginDescriptors, int activeNPortLogins,
								int activeSCSINPortLogins, int activeFICONNPortLogins, 
								boolean successful, int code) {
		super(successful, code);
		
		this.startIndex = startIndex;
		this.count = count;
		this.noMoreEnteries = noMoreEnteries;
		this.loginDescriptors = loginDescriptors;
		this.activeNPortLogins = activeNPortLogins;
		this.activeSCSINPortLogins = activeSCSINPortLogins;
		this.activeFICONNPortLogins = activeFICONNPortLogins;
	}
	
	/**
	 * Public constructor of return code.
	 * 
	 * @param successful True if operation is successful, else return false.
	 * @param code	Return code of the operation.
	 */
	public NIQueryKnownWWPNResultImpl(boolean successful, int code) {
		// Constructor for results that carry only a status. It stores no descriptors (null), zero
		// counters, and sets noMoreEnteries to true, so a paging loop stops after this result.
		this(0, 0, true, null, 0, 0, 0, successful, code);
	}
	
	public NILoginDescriptor[] getLoginDescriptors() {
		return loginDescriptors;
	}

	public int getStartIndex() {
		return startIndex;
	}
	
	public int getCount() {
		return count;
	}

	public boolean noMoreEnteries() {
		return noMoreEnteries;
	}

	public int getActiveNPortLogins() {
		return this.activeNPortLogins;
	}

	public int getActiveSCSINPortLogins() {
		return this.activeSCSINPortLogins;
	}

	public int getActiveFICONNPortLogins() {
		return this.activeFICONNPortLogins;
	}

	/**
	 * @see com.ibm.storage.ess.ni.results.NIResultImpl#toString()
	 */
	public String toString() {
		// When descriptors is null, the word "null" is printed. An empty array prints "[]". The
		// loop writes every element except the last followed by a comma, and the last element is
		// appended after it.
		String s = null;
		if (loginDescriptors != null) {
			s = "[";
			for (int i=0; i<loginDescriptors.length - 1; i++) 
				s += loginDescriptors[i] + ", ";
			if (loginDescriptors.length != 0)
				s += loginDescriptors[loginDescriptors.length - 1];
			s += "]";
		}
		
		return super.toString() + "; Start index: " + startIndex + 
									"; Count: " + count + 
									"; No more entries: " + noMoreEnteries + 
									"; active N-port logins: " + activeNPortLogins + 
									"; active FICON N-port logins: " + activeFICONNPortLogins + 
									"; active SCSI N-port logins: " + activeSCSINPortLogins +
									"; Descriptors: " + s;
	}
}
