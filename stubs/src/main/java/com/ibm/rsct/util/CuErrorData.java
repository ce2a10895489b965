// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * The error of an RMC call or response: its id and message.
 */
public class CuErrorData {

	private final int errorId;
	private final String errorMessage;

	public CuErrorData(int errorId, String errorMessage) {
		this.errorId = errorId;
		this.errorMessage = errorMessage;
	}

	public int getErrorId() {
		return errorId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String toString() {
		return "0x" + Integer.toHexString(errorId) + ": " + errorMessage;
	}
}
