// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CuErrorData;

/**
 * The answer to setting attributes of one resource.
 */
public class McSetRsp extends McResponse {

	private final McErrorAttr[] errorAttributes;

	public McSetRsp(McErrorAttr[] errorAttributes, CuErrorData error) {
		super(error);
		this.errorAttributes = errorAttributes;
	}

	/**
	 * @return the attributes that could not be set, or null when all were set
	 */
	public McErrorAttr[] getErrorAttributes() {
		return errorAttributes;
	}
}
