// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CuErrorData;

/**
 * The answer to a class action.
 */
public class McClassActionRsp extends McResponse {

	public McClassActionRsp(CuErrorData error) {
		super(error);
	}
}
