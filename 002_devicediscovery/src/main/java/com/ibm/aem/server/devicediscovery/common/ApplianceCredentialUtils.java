package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;

import java.util.List;
import java.util.logging.Logger;

/**
 * Stores and looks up appliance credentials through the CTS service. Every method does nothing
 * when the service is unavailable, and it logs CTS failures instead of throwing them.
 */
public class ApplianceCredentialUtils {
	/**
	 * Logger
	 */
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");

	private static final String REGISTRY_ID_PREFIX = "AEMApplianceRegistry";
	private static final String REGISTRY_PASSWORD = "password";
	private static final String FAKE_DIRECTOR_PASSWORD = "password";

	/**
	 * Removes every auth registry bound to this access info as a target service. Nothing happens
	 * when the list is null or empty.
	 */
	public static void removeCredentials(String accessInfo) {
		ICTS ctsService = DeviceDiscoveryActivator.getCTSService(Boolean.TRUE);
		if (ctsService != null) {
			try {
				List<IAuthRegistry> authRegistryList = ctsService.getAllAuthRegistriesByTargetService(accessInfo);
				if (authRegistryList != null && authRegistryList.size() > 0) {
					for (int i = 0; i < authRegistryList.size(); i++) {
						IAuthRegistry authRegistry = authRegistryList.get(i);
						ctsService.removeAuthRegistry(authRegistry.getRegistryId());
					}
				}
			} catch (CTSException ctsx) {
				logger.severe(
						"CTSException caught while trying to remove credentials for appliance with access info: " + accessInfo);
				ctsx.printStackTrace();
			}
		}
	}

	/**
	 * Method to retrieve credentials for an appliance who has the provided access info
	 * @param accessInfo Access info for the appliance whose credentials we want to retrieve
	 * @return The credentials for the appliance which have been persisted in a registry. The 0th index will contain
	 * the principal name retrieved from CTS the 1st index of this array will contain the password for the principal the was
	 * looked up
	 */
	public static String[] retrieveCredentials(String accessInfo) {
		String[] rc = null;

		ICTS ctsService = DeviceDiscoveryActivator.getCTSService(Boolean.TRUE);
		if (ctsService != null) {
			try {
				// (source)any_authenticated_user (target)appliance_access_info mapping takes precedence over appliance_access_info mapping...
				IMapping identityMapping = ctsService.getMapping("any_authenticated_user", accessInfo, 1, "DEFAULT");

				if (identityMapping != null) {
					IIdentity targetIdentity = identityMapping.getTargetUserIdentity();
					if (targetIdentity != null) {
						// The cast assumes the identity carries a password credential. Any other
						// credential type throws ClassCastException, which the CTSException
						// handler does not catch.
						PasswordCredential credential = (PasswordCredential) targetIdentity.getCredential();
						rc = new String[2];
						rc[0] = targetIdentity.getUserPrincipal();
						rc[1] = new String(credential.getPassword());
					}
				}
				if (rc == null) {
					// In the fallback, each registry with identities overwrites rc with its first
					// identity. When several registries match, the last one in the list wins.
					List<IAuthRegistry> authRegistryList = ctsService.getAllAuthRegistriesByTargetService(accessInfo);
					if (authRegistryList != null && authRegistryList.size() > 0) {
						for (int i = 0; i < authRegistryList.size(); i++) {
							IAuthRegistry authRegistry = authRegistryList.get(i);
							List<IIdentity> identityList = authRegistry.getAllIdentities();
							if (identityList != null && identityList.size() > 0) {
								IIdentity identity = identityList.get(0);
								PasswordCredential credential = (PasswordCredential) identity.getCredential();
								rc = new String[2];
								rc[0] = identity.getUserPrincipal();
								rc[1] = new String(credential.getPassword());
							}
						}
					}
					if (rc == null) {
						logger.severe("Could not retrieve credentials for appliance with access info: " + accessInfo + ".");
					}
				}
			} catch (CTSException ctsx) {
				logger.severe("CTSException caught while trying to obtain credentials for appliance with access info: " + accessInfo);
				ctsx.printStackTrace();
			}
		}
		// Callers must handle a null result. This covers a missing CTS service, a CTS failure, and
		// no credentials being found.
		if (rc == null) {
			logger.warning("Returning null credentials for appliance with access info: " + accessInfo);
		}
		return rc;
	}

	/**
	 * Method that stores the provided username and password in a Registry that is associated with an appliance who has the
	 * passed in access info.
	 * @param accessInfo The access info of the appliance for which we want to store credentials.
	 * @param username The username for the principal whose credentials we want to store
	 * @param password The password for the principal whose credentials we want to store
	 */
	public static void storeCredentials(String accessInfo, String username, String password) {
		ICTS ctsService = DeviceDiscoveryActivator.getCTSService(Boolean.TRUE);
		if (ctsService != null) {
			try {
				String authRegistryID = null;
				// The registry id is the prefix plus the access info, so each appliance gets at
				// most one registry. Later calls reuse it rather than creating another.
				IAuthRegistry authRegistry = ctsService.getAuthRegistry(REGISTRY_ID_PREFIX + accessInfo, "domain_auth_registry");
				if (authRegistry == null) {
					authRegistryID = ctsService.addAuthRegistry(REGISTRY_ID_PREFIX + accessInfo, REGISTRY_PASSWORD.toCharArray(),
							"domain_auth_registry");
					authRegistry = ctsService.getAuthRegistryById(authRegistryID);
				} else {
					authRegistryID = authRegistry.getRegistryId();
				}
				// Binding the access info as target service is what lets
				// getAllAuthRegistriesByTargetService find this registry during retrieval and
				// removal.
				ctsService.associateTargetServiceToAuthRegistry(accessInfo, authRegistryID, true);

				PasswordCredential targetCredential = new PasswordCredential(password.toCharArray());
				targetCredential.setUserName(username);
				String targetIdentityID = ctsService.addIdentity(username, targetCredential, authRegistry.getRegistryId());
				IIdentity targetIdentity = ctsService.getIdentityById(targetIdentityID);

				// A source identity named "any_authenticated_user" is added so that addMapping can
				// link it to the target. retrieveCredentials looks this mapping up first.
				PasswordCredential sourceCredential = new PasswordCredential(FAKE_DIRECTOR_PASSWORD.toCharArray());
				sourceCredential.setUserName("any_authenticated_user");
				String sourceIdentityID = ctsService.addIdentity("any_authenticated_user", sourceCredential, authRegistry
						.getRegistryId());
				IIdentity sourceIdentity = ctsService.getIdentityById(sourceIdentityID);

				ctsService.addMapping(sourceIdentity, targetIdentity, accessInfo, "DEFAULT");

			} catch (CTSException ctsx) {
				logger
						.severe("CTSException caught while trying to store credentials for appliance with access info: " + accessInfo);
				ctsx.printStackTrace();
			}
		}
	}

}
