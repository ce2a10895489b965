// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.services;

import java.util.List;

/**
 * A registry of identities.
 */
public interface IAuthRegistry {

	String getRegistryId();

	List<IIdentity> getAllIdentities();
}
