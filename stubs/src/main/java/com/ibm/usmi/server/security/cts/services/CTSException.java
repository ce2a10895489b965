// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.services;

/**
 * Failure of the credential trust service.
 */
public class CTSException extends Exception {

	private static final long serialVersionUID = 1L;

	public CTSException(String message) {
		super(message);
	}
}
