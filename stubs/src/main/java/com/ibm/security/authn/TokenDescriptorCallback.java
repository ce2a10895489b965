// Stand-in for the remote sign-in client API (com.ibm.security.authn); called members only.
package com.ibm.security.authn;

import javax.security.auth.callback.Callback;

/**
 * Callback through which a login module asks for the token to sign in with.
 */
public class TokenDescriptorCallback implements Callback {

	private TokenDescriptor tokenDescriptor;

	public void setTokenDescriptor(TokenDescriptor tokenDescriptor) {
		this.tokenDescriptor = tokenDescriptor;
	}

	public TokenDescriptor getTokenDescriptor() {
		return tokenDescriptor;
	}
}
