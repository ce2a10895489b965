// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuErrorData;

/**
 * The answer of one resource to an action: the data the action gave back.
 */
public class McActionRsp extends McResponse {

	private final CtStructuredData[] data;

	public McActionRsp(CtStructuredData[] data, CuErrorData error) {
		super(error);
		this.data = data;
	}

	public CtStructuredData[] getData() {
		return data;
	}
}
