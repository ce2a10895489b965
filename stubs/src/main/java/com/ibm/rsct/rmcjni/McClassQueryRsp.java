// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CuErrorData;

/**
 * The class attributes of a resource class.
 */
public class McClassQueryRsp extends McResponse {

	private final McAttribute[] attributes;

	public McClassQueryRsp(McAttribute[] attributes, CuErrorData error) {
		super(error);
		this.attributes = attributes;
	}

	public McAttribute[] getAttributes() {
		return attributes;
	}
}
