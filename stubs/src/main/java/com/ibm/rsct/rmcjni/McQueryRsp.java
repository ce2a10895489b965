// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CuErrorData;

/**
 * The attributes of one resource, from a query of persistent or dynamic attributes.
 */
public class McQueryRsp extends McResponse {

	private final CtRsrcHandle handle;
	private final McAttribute[] attributes;

	public McQueryRsp(CtRsrcHandle handle, McAttribute[] attributes, CuErrorData error) {
		super(error);
		this.handle = handle;
		this.attributes = attributes;
	}

	public McAttribute[] getAttributes() {
		return attributes;
	}

	public CtRsrcHandle getResourceHandle() {
		return handle;
	}
}
