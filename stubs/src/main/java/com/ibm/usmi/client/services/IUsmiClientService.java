// Stand-in for the management server's client service (com.ibm.usmi.client.services); called members only.
package com.ibm.usmi.client.services;

import com.ibm.usmi.server.security.cts.services.IIdentity;

import java.util.List;

/**
 * The client service: the credentials stored for endpoints.
 */
public interface IUsmiClientService {

	/**
	 * @param accessInfo the endpoint (access info or address)
	 * @param protocol e.g. "SNMP"
	 * @param credentialTypes the credential types wanted (3 community, 4 SNMPv3)
	 * @return the identities holding such credentials for the endpoint; may be null or empty
	 */
	List<IIdentity> getCredentials(String accessInfo, String protocol, List<Integer> credentialTypes);

	/**
	 * Removes every credential of the protocol stored for the endpoint.
	 */
	void removeAllCredentials(String accessInfo, String protocol);
}
