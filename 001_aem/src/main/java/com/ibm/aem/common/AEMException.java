package com.ibm.aem.common;

/**
 * Checked exception of the energy-management services, thrown when a resource or its data
 * cannot be stored or read.
 */
public class AEMException extends Exception {

	/**
	 * Bump this when the fields of the exception change, so older serialized forms are rejected.
	 */
	private static final long serialVersionUID = 1L;

	public AEMException(String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level failure as the cause, so its stack trace stays visible.
	 */
	public AEMException(String message, Throwable cause) {
		super(message, cause);
	}
}
