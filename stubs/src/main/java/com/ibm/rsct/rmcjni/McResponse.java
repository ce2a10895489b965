// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CuErrorData;

/**
 * Base of the RMC responses: a response either carries an error or not.
 */
public class McResponse {

	private final CuErrorData error;

	public McResponse() {
		this(null);
	}

	public McResponse(CuErrorData error) {
		this.error = error;
	}

	public boolean hasError() {
		return error != null;
	}

	/**
	 * @return the error, or null when the response has none
	 */
	public CuErrorData getError() {
		return error;
	}

	/**
	 * @return the message of the error, or null when the response has none
	 */
	public String getErrorMessage() {
		return (error == null) ? null : error.getErrorMessage();
	}
}
