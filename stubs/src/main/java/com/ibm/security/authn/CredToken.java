// Stand-in for the remote sign-in client API (com.ibm.security.authn); called members only.
package com.ibm.security.authn;

import java.io.Serializable;
import java.util.Date;

import javax.security.auth.Destroyable;

/**
 * Public credential of a signed-in subject holding the token issued by the sign-in, which later
 * sign-ins can present instead of a user name and password. The token can be read until it
 * expires or is destroyed.
 */
public class CredToken implements Serializable, Destroyable {

	private static final long serialVersionUID = 1L;

	private final TokenDescriptor tokenDescriptor;

	private final Date expiration;

	private boolean destroyed;

	/**
	 * @param tokenDescriptor the issued token
	 * @param expiration when the token expires
	 */
	public CredToken(TokenDescriptor tokenDescriptor, Date expiration) {
		this.tokenDescriptor = tokenDescriptor;
		this.expiration = expiration;
	}

	public TokenDescriptor getTokenDescriptor() throws CredentialExpiredException,
			CredentialDestroyedException {
		if (destroyed)
			throw new CredentialDestroyedException("The token was destroyed");
		if (new Date().after(expiration))
			throw new CredentialExpiredException("The token expired at " + expiration);
		return tokenDescriptor;
	}

	public void destroy() {
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
