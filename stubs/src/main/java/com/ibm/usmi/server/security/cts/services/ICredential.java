// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.services;

/**
 * A credential. Types: 1 password, 3 SNMP community, 4 SNMPv3 user.
 */
public interface ICredential {

	int getCredentialType();
}
