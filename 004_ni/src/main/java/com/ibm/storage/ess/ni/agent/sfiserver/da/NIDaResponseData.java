/*
 * Wraps a raw response packet as an NIEKMResponse, parsed in the constructor and again whenever
 * setRawData is called, and exposes its error code and tag.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.da;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMResponse;

public class NIDaResponseData extends NIResponseData
{
	private NIEKMResponse ekmResponse;

	public NIDaResponseData(byte[] rawData) {
		super(rawData);
		this.setRawData(rawData);
	}
	public NIEKMResponse getEKMResponse(){
		return ekmResponse;
	}
	public int getErrorCode(){
		// errorCode is a byte, so a stored value above 127 comes back negative after widening to
		// int.
		return ekmResponse.errorCode;
	}
	public int getTagID(){
		return ekmResponse.essniTag;
	}
	
	public void setRawData(byte[] rawData){
		ekmResponse = new NIEKMResponse(rawData);
	}
}
