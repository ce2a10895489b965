// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.impl.credential.snmp;

import com.ibm.usmi.server.security.cts.services.ICredential;

/**
 * An SNMP community with its SNMP version, 1 (v1) or 2 (v2c) (credential type 3).
 */
public class SNMPCredential implements ICredential {

	private final String community;
	private final int version;

	public SNMPCredential(String community, int version) {
		this.community = community;
		this.version = version;
	}

	public int getCredentialType() {
		return 3;
	}

	public String getCommunity() {
		return community;
	}

	public int getVersion() {
		return version;
	}

	public String toString() {
		return "SNMPCredential[v" + version + "]";
	}
}
