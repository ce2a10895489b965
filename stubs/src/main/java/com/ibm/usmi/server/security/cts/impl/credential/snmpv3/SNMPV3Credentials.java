// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.impl.credential.snmpv3;

import com.ibm.usmi.server.security.cts.services.ICredential;

/**
 * An SNMPv3 user profile (credential type 4); the user is the identity's principal.
 * Protocols are names such as "MD5", "SHA", "DES", "AES" (see
 * com.ibm.usmi.snmp.client.SNMPv3Profile); the context engine id is hexadecimal.
 */
public class SNMPV3Credentials implements ICredential {

	private final String profileName;
	private final String authenticationProtocol;
	private final String authenticationPassword;
	private final String privacyProtocol;
	private final String privacyPassword;
	private final String contextName;
	private final String contextEngineId;

	public SNMPV3Credentials(String profileName, String authenticationProtocol, String authenticationPassword,
			String privacyProtocol, String privacyPassword, String contextName, String contextEngineId) {
		this.profileName = profileName;
		this.authenticationProtocol = authenticationProtocol;
		this.authenticationPassword = authenticationPassword;
		this.privacyProtocol = privacyProtocol;
		this.privacyPassword = privacyPassword;
		this.contextName = contextName;
		this.contextEngineId = contextEngineId;
	}

	public int getCredentialType() {
		return 4;
	}

	public String getProfilename() {
		return profileName;
	}

	public String getAuthenticationprotocol() {
		return authenticationProtocol;
	}

	public String getAuthenticationPassword() {
		return authenticationPassword;
	}

	public String getPrivacyprotocol() {
		return privacyProtocol;
	}

	public String getPrivacypassword() {
		return privacyPassword;
	}

	public String getContextName() {
		return contextName;
	}

	public String getContextEngineId() {
		return contextEngineId;
	}

	public String toString() {
		return "SNMPV3Credentials[" + profileName + ", auth=" + authenticationProtocol + ", priv=" + privacyProtocol + "]";
	}
}
