// Stand-in for the management server's manageable element API (com.ibm.usmi.services.manageableelement); called members only.
package com.ibm.usmi.services.manageableelement;

/**
 * An element with the same object id is already registered.
 */
public class DuplicateObjectIdException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateObjectIdException(String message) {
		super(message);
	}
}
