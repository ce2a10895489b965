/*
 * Wraps the raw bytes of an EKM reply with the inherited success flag and return code, and prints
 * those bytes as a dashed hex string after the inherited text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.results.NIEKMResult;

public class NIEKMResultImpl extends NIResultImpl implements NIEKMResult {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Kept by reference, so later changes made by the caller show through getResultBytes.
	 */
	protected byte[] bytes;

	public NIEKMResultImpl(byte[] ekmResultBytes, boolean successful, long code){
		super(successful,code);
		this.bytes = ekmResultBytes;
	}

	public byte[] getResultBytes() {
		return this.bytes;
	}
	
	public String toString() {
	    StringBuffer string = new StringBuffer(super.toString());
	    
	    string.append("; bytes[] = " + NIByteArrayServices.getDashedHexString(bytes));
	    
	    return string.toString();
	}
}
