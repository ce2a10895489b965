// Stand-in for the remote sign-in client API (com.ibm.security.authn); called members only.
package com.ibm.security.authn;

import java.io.Serializable;
import java.net.URI;

/**
 * A security token and its types: the type it is presented as (input) and the type it was
 * issued as (requested). A token sign-in passes one in; a successful sign-in hands a new one out
 * in its CredToken.
 */
public class TokenDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String token;

	private final URI inputTokenType;

	private final URI requestedTokenType;

	private final String issuer;

	private final String appliesTo;

	/**
	 * @param token the token text
	 * @param inputTokenType the type the token is presented as, or null
	 * @param requestedTokenType the type the token was issued as, or null
	 * @param issuer the issuer name, or null
	 * @param appliesTo the service the token is meant for, or null
	 */
	public TokenDescriptor(String token, URI inputTokenType, URI requestedTokenType, String issuer,
			String appliesTo) {
		this.token = token;
		this.inputTokenType = inputTokenType;
		this.requestedTokenType = requestedTokenType;
		this.issuer = issuer;
		this.appliesTo = appliesTo;
	}

	public String getToken() {
		return token;
	}

	public URI getInputTokenType() {
		return inputTokenType;
	}

	public URI getRequestedTokenType() {
		return requestedTokenType;
	}

	/** The token text is left out. */
	public String toString() {
		return "TokenDescriptor[input=" + inputTokenType + ", requested=" + requestedTokenType + ", issuer="
				+ issuer + ", appliesTo=" + appliesTo + "]";
	}
}
