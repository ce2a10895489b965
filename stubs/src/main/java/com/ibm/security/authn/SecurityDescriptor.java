// Stand-in for the remote sign-in client API (com.ibm.security.authn); called members only.
package com.ibm.security.authn;

/**
 * The credentials the client uses to reach the sign-in service itself (not the user's). The
 * file-based stand-in service needs none, so it only carries them.
 */
public class SecurityDescriptor {

	private final String userName;

	private final char[] password;

	/**
	 * @param userName the service user name, or null
	 * @param password the service password, or null
	 */
	public SecurityDescriptor(String userName, char[] password) {
		this.userName = userName;
		this.password = password;
	}

	/** The password is left out. */
	public String toString() {
		return "SecurityDescriptor[user=" + userName + "]";
	}
}
