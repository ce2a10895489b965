// Stand-in for the remote sign-in client API (com.ibm.security.authn); called members only.
package com.ibm.security.authn;

/**
 * Thrown when a credential is read after it was destroyed.
 */
public class CredentialDestroyedException extends Exception {

	private static final long serialVersionUID = 1L;

	public CredentialDestroyedException(String message) {
		super(message);
	}
}
