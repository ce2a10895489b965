// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CuErrorData;

/**
 * The answer to undefining one resource.
 */
public class McUndefRsrcRsp extends McResponse {

	public McUndefRsrcRsp() {
		super();
	}

	public McUndefRsrcRsp(CuErrorData error) {
		super(error);
	}
}
