// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

/**
 * Failure while building or converting resource collection objects.
 */
public class ResourceCollectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceCollectionException(String message) {
		super(message);
	}

	public ResourceCollectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
