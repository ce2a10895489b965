// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CuErrorData;

/**
 * The answer to a resource definition: the handle of the new resource.
 */
public class McDefRsrcRsp extends McResponse {

	private final CtRsrcHandle handle;

	public McDefRsrcRsp(CtRsrcHandle handle, CuErrorData error) {
		super(error);
		this.handle = handle;
	}

	public CtRsrcHandle getResourceHandle() {
		return handle;
	}
}
