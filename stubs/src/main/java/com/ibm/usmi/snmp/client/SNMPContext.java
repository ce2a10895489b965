// Replacement for the management server's SNMP client (com.ibm.usmi.snmp.client), backed by SNMP4J; called members only.
package com.ibm.usmi.snmp.client;

/**
 * Security for a request: an SNMPv1/v2c community or an SNMPv3 profile.
 */
public class SNMPContext {

	private final String community;
	private final SNMPv3Profile profile;

	public SNMPContext(SNMPv3Profile profile) {
		this.profile = profile;
		this.community = null;
	}

	public SNMPContext(String community) {
		this.community = community;
		this.profile = null;
	}

	String getCommunity() {
		return community;
	}

	SNMPv3Profile getProfile() {
		return profile;
	}
}
