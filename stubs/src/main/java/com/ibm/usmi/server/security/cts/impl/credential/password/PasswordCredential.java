// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.impl.credential.password;

import com.ibm.usmi.server.security.cts.services.ICredential;

/**
 * A user name and password (credential type 1).
 */
public class PasswordCredential implements ICredential {

	private final char[] password;
	private String userName = null;

	public PasswordCredential(char[] password) {
		this.password = (password == null) ? new char[0] : password.clone();
	}

	public int getCredentialType() {
		return 1;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public char[] getPassword() {
		return password.clone();
	}

	public String toString() {
		return "PasswordCredential[" + userName + "]";
	}
}
