// Stand-in for the remote sign-in client API (com.ibm.security.authn); called members only.
package com.ibm.security.authn;

import javax.security.auth.callback.Callback;

/**
 * Callback through which a login module asks for the SecurityDescriptor.
 */
public class SecurityDescriptorCallback implements Callback {

	private SecurityDescriptor securityDescriptor;

	public void setSecurityDescriptor(SecurityDescriptor securityDescriptor) {
		this.securityDescriptor = securityDescriptor;
	}
}
