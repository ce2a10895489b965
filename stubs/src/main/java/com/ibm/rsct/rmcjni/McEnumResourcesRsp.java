// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CuErrorData;

/**
 * The handles of the resources a selection string selects.
 */
public class McEnumResourcesRsp extends McResponse {

	private final CtRsrcHandle[] handles;

	public McEnumResourcesRsp(CtRsrcHandle[] handles, CuErrorData error) {
		super(error);
		this.handles = handles;
	}

	/**
	 * @return the handles, or null when no resource was selected
	 */
	public CtRsrcHandle[] getResourceHandles() {
		return handles;
	}
}
