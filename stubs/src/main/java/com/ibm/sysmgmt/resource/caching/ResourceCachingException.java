// Stand-in for the management server's resource caching service (com.ibm.sysmgmt.resource.caching); called members only.
package com.ibm.sysmgmt.resource.caching;

/**
 * Failure of the resource caching service.
 */
public class ResourceCachingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceCachingException(String message) {
		super(message);
	}

	public ResourceCachingException(String message, Throwable cause) {
		super(message, cause);
	}
}
