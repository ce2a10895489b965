// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CuErrorData;

/**
 * An attribute that could not be set, with the reason.
 */
public class McErrorAttr {

	private final String attributeName;
	private final CuErrorData error;

	public McErrorAttr(String attributeName, CuErrorData error) {
		this.attributeName = attributeName;
		this.error = error;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public CuErrorData getError() {
		return error;
	}
}
