// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.services;

/**
 * A user principal with its credential, stored in an auth registry.
 */
public interface IIdentity {

	String getIdentityId();

	String getUserPrincipal();

	ICredential getCredential();
}
