// Stand-in for the management server's client service (an IUsmiClientService implementation); plain: the SNMP credentials stored per access URL.
package standin.aem;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the SNMP community credentials stored for an access URL; they are stored from the
 * credential resources that discovery puts in a resource's collection.
 */
public class HostClientService implements IUsmiClientService {

	private static class Identity implements IIdentity {
		private final String id;
		private final ICredential credential;

		Identity(String id, ICredential credential) {
			this.id = id;
			this.credential = credential;
		}

		public String getIdentityId() {
			return id;
		}

		public String getUserPrincipal() {
			return "any_authenticated_user";
		}

		public ICredential getCredential() {
			return credential;
		}
	}

	private final Map<String, List<IIdentity>> credentials = new HashMap<String, List<IIdentity>>();
	private int count = 0;

	/**
	 * Stores an "SNMPCredentials" resource (Community, Version) for the access URL; other
	 * resources are ignored.
	 */
	public synchronized void storeCredential(String accessInfo, ResourceInstance credential) {
		if (accessInfo == null || credential == null || !"SNMPCredentials".equals(credential.getResourceType())) {
			return;
		}
		Property community = credential.getProperty("Community");
		Property version = credential.getProperty("Version");
		if (community == null || community.getValue() == null) {
			return;
		}
		int v = 1;
		try {
			v = (version == null || version.getValue() == null) ? 1 : Integer.parseInt(version.getValue().trim());
		} catch (NumberFormatException e) {
			v = 1;
		}
		List<IIdentity> list = credentials.get(accessInfo);
		if (list == null) {
			list = new ArrayList<IIdentity>();
			credentials.put(accessInfo, list);
		}
		list.clear();
		list.add(new Identity("identity-" + (++count), new SNMPCredential(community.getValue(), v)));
	}

	public synchronized List<IIdentity> getCredentials(String accessInfo, String protocol, List<Integer> credentialTypes) {
		List<IIdentity> out = new ArrayList<IIdentity>();
		List<IIdentity> list = credentials.get(accessInfo);
		if (list == null || !"SNMP".equalsIgnoreCase(protocol)) {
			return out;
		}
		for (IIdentity identity : list) {
			if (credentialTypes == null || credentialTypes.contains(Integer.valueOf(identity.getCredential().getCredentialType()))) {
				out.add(identity);
			}
		}
		return out;
	}

	public synchronized void removeAllCredentials(String accessInfo, String protocol) {
		if ("SNMP".equalsIgnoreCase(protocol)) {
			credentials.remove(accessInfo);
		}
	}
}
