// Stand-in for the management server's SNMP discovery module (com.ibm.usmi.services.discovery.snmp); called members only, its own discovery work done for real.
package com.ibm.usmi.services.discovery.snmp;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.snmp.client.SNMPContext;
import com.ibm.usmi.snmp.client.SNMPv3Profile;

import java.util.List;

/**
 * One way to talk to devices during a discovery: a credential (a resource instance
 * of type "SNMPCredentials" with Community and Version 1 or 2, or "SNMPv3Credentials"
 * with UserPrincipal, AuthenticationProtocol, AuthenticationPassword, PrivacyProtocol,
 * PrivacyPassword, ContextName, ContextEngineId), the port, and the sysObjectID
 * filters of the protocol it came from.
 */
public class SNMPConfigurationData {

	private final ResourceInstance credential;
	private final int port;
	private final List<String> includeOIDs;
	private final List<String> excludeOIDs;

	/**
	 * @param credential the credential resource instance
	 * @param port the SNMP port of the devices
	 * @param includeOIDs sysObjectIDs to keep; null for all
	 * @param excludeOIDs sysObjectIDs to drop; null for none
	 */
	public SNMPConfigurationData(ResourceInstance credential, int port, List<String> includeOIDs, List<String> excludeOIDs) {
		this.credential = credential;
		this.port = port;
		this.includeOIDs = includeOIDs;
		this.excludeOIDs = excludeOIDs;
	}

	public ResourceInstance getCredential() {
		return credential;
	}

	public int getPort() {
		return port;
	}

	public List<String> getIncludeOIDs() {
		return includeOIDs;
	}

	public List<String> getExcludeOIDs() {
		return excludeOIDs;
	}

	/**
	 * @return 3 for an SNMPv3 credential, else the credential's Version (1 or 2; 1 when missing)
	 */
	public int getVersion() {
		if (isV3()) {
			return 3;
		}
		String v = value("Version");
		try {
			return (v == null) ? 1 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * @return the community or SNMPv3 profile of the credential; null when it has neither
	 */
	public SNMPContext createContext() {
		if (!isV3()) {
			String community = value("Community");
			return (community == null) ? null : new SNMPContext(community);
		}
		SNMPv3Profile profile = new SNMPv3Profile();
		profile.setProfileName(value("ProfileName"));
		profile.setUserName(value("UserPrincipal"));
		String authPass = value("AuthenticationPassword");
		if (authPass != null && authPass.trim().length() > 0) {
			profile.setAuthPassword(SNMPv3Profile.encrypt(authPass.getBytes()));
			profile.setAuthProtocol(SNMPv3Profile.mapAuthenticationProtocol(value("AuthenticationProtocol")));
		} else {
			profile.setAuthProtocol(SNMPv3Profile.AUTH_NONE);
		}
		String privPass = value("PrivacyPassword");
		if (privPass != null && privPass.trim().length() > 0) {
			profile.setPrivPassword(SNMPv3Profile.encrypt(privPass.getBytes()));
			profile.setPrivProtocol(SNMPv3Profile.mapPrivacyProtocol(value("PrivacyProtocol")));
		} else {
			profile.setPrivProtocol(SNMPv3Profile.PRIV_NONE);
		}
		profile.setContextName(value("ContextName"));
		profile.setContextEngineID(value("ContextEngineId"));
		return new SNMPContext(profile);
	}

	private boolean isV3() {
		return credential != null && "SNMPv3Credentials".equalsIgnoreCase(credential.getResourceType());
	}

	private String value(String name) {
		Property p = (credential == null) ? null : credential.getProperty(name);
		return (p == null) ? null : p.getValue();
	}

	public String toString() {
		return "SNMPConfigurationData[" + (credential == null ? null : credential.getResourceType()) + ", port=" + port + "]";
	}
}
