// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * Failure of an RMC call as a whole (as opposed to an error carried in a response). Error ids 3 and 5
 * mean that the session is no longer open.
 */
public class CuException extends Exception {

	private static final long serialVersionUID = 1L;

	private final CuErrorData errorData;

	public CuException(int errorId, String message) {
		super(message);
		this.errorData = new CuErrorData(errorId, message);
	}

	public int getErrorId() {
		return errorData.getErrorId();
	}

	public CuErrorData getErrorData() {
		return errorData;
	}
}
