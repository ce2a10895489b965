package com.ibm.aem.polling;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.EnergyManagedResource.ResourceType;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.snmp.client.SNMP;
import com.ibm.usmi.snmp.client.SNMPContext;
import com.ibm.usmi.snmp.client.SNMPEntity;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SNMPv3Profile;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polls the stored resources through the polling extensions. For each device-level resource
 * (power units, UPSs, metering units, cooling units, storage devices) whose polling is active,
 * the first extension in the list whose isSupported accepts it gets the resource, the poll time,
 * the DB service and the moid, and is run through pre-process, process and post-process.
 * Sensors, outlets and outlet groups are polled through their device; gateways and agents
 * through the resources behind them. Some extensions accept any resource they are offered, so the
 * order of the list decides between them.
 *
 * SNMP extensions are only offered resources with an SNMP access URL ("snmp://host:port"), their
 * own or, for a metering unit, that of its communication agent. Their requests are sent one PDU
 * per SNMPOid with the credentials stored for that access URL, and each step gets its list back
 * with the responses attached.
 */
public class PollingEngine
{
	private static final String CLASSNAME = PollingEngine.class.getName();
	private static final Logger _logger = Logger.getLogger("com.ibm.aem.polling");

	/**
	 * Only these types are read from the DB; sensors, outlets, gateways and agents are reached
	 * through these resources.
	 */
	private static final ResourceType[] POLLED_TYPES = { ResourceType.IPDU, ResourceType.UPS, ResourceType.METERING_UNIT,
			ResourceType.COOLING_UNIT, ResourceType.STORAGE_DEVICE };

	private static final String SNMP_SCHEME = "snmp://";

	// PDU types
	private static final int PDU_GET = 160;
	private static final int PDU_SET = 163;

	/**
	 * Longest wait in milliseconds for the answer to one request; the SNMP client reports its own
	 * time-out before that.
	 */
	private static final long RESPONSE_WAIT = 60000;

	private final List<?> _extensions;
	/**
	 * Keyed by extension instance; an extension without an entry is offered every resource with an
	 * SNMP access URL.
	 */
	private final Map<Object, List<String>> _systemOIDs;

	/**
	 * @param extensions the polling extensions (SNMPPollingExtI or AppliancePollingExtI
	 *        instances), in the order they are offered a resource
	 */
	public PollingEngine(List<?> extensions) {
		// No registrations, so every SNMP extension is offered every SNMP-reachable resource and
		// list order alone decides.
		this(extensions, Collections.<Object, List<String>>emptyMap());
	}

	/**
	 * @param systemOIDs the system OIDs an SNMP extension was registered for; an extension with
	 *        an entry is only offered resources whose SNMP OID (or, for a metering unit without one,
	 *        its communication agent's) is among them, as several extensions accept any resource
	 *        and rely on that registration
	 */
	public PollingEngine(List<?> extensions, Map<Object, List<String>> systemOIDs) {
		_extensions = extensions;
		_systemOIDs = systemOIDs;
	}

	/**
	 * Polls every stored device-level resource once.
	 */
	public void pollAll() {
		_logger.entering(CLASSNAME, "pollAll");

		// May block up to ten minutes while the DB service is missing.
		AemDBServiceI dbService = Activator.getAemDBService(true);
		if (dbService == null) {
			_logger.severe("AEM DB service not available; nothing polled");
			_logger.exiting(CLASSNAME, "pollAll");
			return;
		}
		for (ResourceType type : POLLED_TYPES) {
			List<EnergyManagedResource> resources = dbService.getAllResourceData(type);
			// A type with no stored list is skipped; the other types are still polled.
			if (resources == null) {
				continue;
			}
			for (EnergyManagedResource emr : resources) {
				poll(emr, dbService);
			}
		}

		_logger.exiting(CLASSNAME, "pollAll");
	}

	/**
	 * Polls one resource.
	 * @return true when an extension took the resource
	 */
	public boolean poll(EnergyManagedResource emr) {
		// May block up to ten minutes while the DB service is missing.
		AemDBServiceI dbService = Activator.getAemDBService(true);
		if (dbService == null) {
			_logger.severe("AEM DB service not available; " + emr + " not polled");
			return false;
		}
		return poll(emr, dbService);
	}

	/**
	 * Synchronized: the extension instances keep the state of the poll they are running.
	 */
	private synchronized boolean poll(EnergyManagedResource emr, AemDBServiceI dbService) {
		// A null or inactive resource is offered to no extension.
		if (emr == null || !emr.isPollingActive()) {
			return false;
		}
		// Seconds since the epoch, shared by all steps of this poll; 1,700,000,123,456 ms gives
		// 1,700,000,123.
		int timeStop = (int) (System.currentTimeMillis() / 1000);
		// Worked out once per resource, as for a metering unit it takes a DB lookup of its agent.
		String snmpAccessInfo = getSNMPAccessInfo(emr, dbService);

		for (Object extension : _extensions) {
			SNMPPollingExtI snmpExt = null;
			AppliancePollingExtI applianceExt = null;
			boolean supported = false;
			try {
				// An SNMP extension without access URL or registration is neither set up nor
				// asked. The setters run before isSupported so it can read them, and they stay set
				// on an extension that declines.
				if (extension instanceof SNMPPollingExtI && snmpAccessInfo != null && isRegisteredFor(extension, emr, dbService)) {
					snmpExt = (SNMPPollingExtI) extension;
					snmpExt.setEmr(emr);
					snmpExt.setTimeStop(timeStop);
					snmpExt.setDbService(dbService);
					snmpExt.setMoid(emr.getMoid());
					supported = snmpExt.isSupported(emr);
				} else if (extension instanceof AppliancePollingExtI) {
					applianceExt = (AppliancePollingExtI) extension;
					applianceExt.setEmr(emr);
					applianceExt.setTimeStop(timeStop);
					applianceExt.setDbService(dbService);
					applianceExt.setMoid(emr.getMoid());
					supported = applianceExt.isSupported(emr);
				}
			} catch (Exception e) {
				// An extension that cannot judge the resource does not take it.
				_logger.log(Level.FINE, extension.getClass().getName() + ".isSupported failed for " + emr, e);
				supported = false;
			}
			// A declining or failing extension hands the resource to the next one in the list.
			if (!supported) {
				continue;
			}

			_logger.log(Level.FINE, "Polling " + emr.getName() + " (moid " + emr.getMoid() + ") with " + extension.getClass().getName());
			try {
				if (snmpExt != null) {
					runSNMPExtension(snmpExt, snmpAccessInfo);
				} else {
					runApplianceExtension(applianceExt);
				}
			} catch (Exception e) {
				// A failing extension ends this resource's poll; the next resource is still polled.
				_logger.log(Level.SEVERE, "Polling of " + emr + " by " + extension.getClass().getName() + " failed", e);
			}
			// True even when the run failed: the resource was taken, and no later extension tries
			// it.
			return true;
		}
		_logger.log(Level.FINER, "No polling extension for " + emr);
		return false;
	}

	private void runSNMPExtension(SNMPPollingExtI ext, String accessInfo) {
		// One target per poll, so the credentials are looked up once and shared by all three
		// steps.
		SNMPTarget target = new SNMPTarget(accessInfo);

		// Each list is fetched only after the previous step ran, so a step can shape the next
		// request. An exception skips the remaining steps; SNMP extensions have no cleanup.
		List<SNMPOid> oids = ext.getPreProcessOids();
		target.send(oids);
		ext.preProcess(oids);

		oids = ext.getProcessOids();
		target.send(oids);
		ext.process(oids);

		oids = ext.getPostProcessOids();
		target.send(oids);
		ext.postProcess(oids);
	}

	private void runApplianceExtension(AppliancePollingExtI ext) {
		// cleanup runs even when a step throws; the exception still reaches poll, which logs it.
		try {
			ext.preProcess();
			ext.process();
			ext.postProcess();
		} finally {
			ext.cleanup();
		}
	}

	/**
	 * @return the resource's SNMP access URL, that of its communication agent for a metering unit
	 *         without one, or null
	 */
	private String getSNMPAccessInfo(EnergyManagedResource emr, AemDBServiceI dbService) {
		// The resource's own SNMP URL wins over its agent's.
		if (emr instanceof AccessPoint) {
			String accessURL = ((AccessPoint) emr).getAccessURL();
			if (isSNMPAccessInfo(accessURL)) {
				return accessURL;
			}
		}
		// Only a metering unit falls back to its communication agent.
		if (emr instanceof MeteringUnit) {
			EnergyManagedResource agent = dbService.getBaseResource(((MeteringUnit) emr).getCommAgentMoid(), ResourceType.COMM_AGENT);
			if (agent instanceof AccessPoint) {
				String accessURL = ((AccessPoint) agent).getAccessURL();
				if (isSNMPAccessInfo(accessURL)) {
					return accessURL;
				}
			}
		}
		return null;
	}

	private boolean isRegisteredFor(Object extension, EnergyManagedResource emr, AemDBServiceI dbService) {
		List<String> oids = _systemOIDs.get(extension);
		// An extension without a registration takes part whatever the OID.
		if (oids == null) {
			return true;
		}
		String oid = emr.getSNMPOid();
		if (oid == null && emr instanceof MeteringUnit) {
			EnergyManagedResource agent = dbService.getBaseResource(((MeteringUnit) emr).getCommAgentMoid(), ResourceType.COMM_AGENT);
			oid = (agent == null) ? null : agent.getSNMPOid();
		}
		// A resource whose OID cannot be found is accepted only if the list holds null.
		return oids.contains(oid);
	}

	private static boolean isSNMPAccessInfo(String accessInfo) {
		return accessInfo != null && accessInfo.regionMatches(true, 0, SNMP_SCHEME, 0, SNMP_SCHEME.length());
	}

	/**
	 * The SNMP device behind an access URL, with the credentials stored for it. Sends the
	 * requests of one poll.
	 */
	private static class SNMPTarget
	{
		private final String accessInfo;
		/**
		 * Filled by resolve; while target or context is null, no request of this poll is sent.
		 */
		private SNMPEntity source = null;
		private SNMPEntity target = null;
		private SNMPContext context = null;
		/**
		 * Stays 0 unless a credential sets it.
		 */
		private int version = 0;
		private boolean resolved = false;

		SNMPTarget(String accessInfo) {
			this.accessInfo = accessInfo;
		}

		/**
		 * Sends every request of the list, one after the other, and attaches each response; a
		 * request that cannot be sent or is not answered keeps a null response.
		 */
		void send(List<SNMPOid> oids) {
			if (oids == null || oids.isEmpty()) {
				return;
			}
			if (!resolved) {
				resolve();
				// Marked resolved even when resolve failed, so a failing lookup is not repeated
				// within the same poll.
				resolved = true;
			}
			for (SNMPOid oid : oids) {
				if (oid == null) {
					continue;
				}
				// Cleared first so that a list kept from an earlier poll does not carry an old
				// answer.
				oid.setResponse(null);
				if (context == null || target == null) {
					continue;
				}
				oid.setResponse(sendOne(oid));
			}
		}

		private SNMPPDU sendOne(SNMPOid oid) {
			// Counted down by the SNMP client's callback, on an answer or on the client's own
			// time-out.
			final CountDownLatch answered = new CountDownLatch(1);
			Observer observer = new Observer() {
				public void update(Observable o, Object arg) {
					answered.countDown();
				}
			};

			SNMPPDU request;
			if (oid.isGet()) {
				String[] names = oid.getOids();
				// A GET without names or a SET without values is not sent and leaves a null
				// response.
				if (names == null || names.length == 0) {
					return null;
				}
				request = new SNMPPDU(PDU_GET, observer);
				for (String name : names) {
					request.AddVblItem(0, name);
				}
			} else {
				if (oid.getVals() == null || oid.getVals().isEmpty()) {
					return null;
				}
				request = new SNMPPDU(PDU_SET, observer);
				for (Map.Entry<String, Object> val : oid.getVals().entrySet()) {
					request.AddVblItem(val.getKey(), val.getValue());
				}
			}
			request.setVersion(version);

			// Any return value other than 1 counts as not sent.
			if (SNMP.getInstance().SubmitPDU(source, target, context, request) != 1) {
				_logger.log(Level.SEVERE, "Failed to send " + oid + " to " + accessInfo);
				return null;
			}
			try {
				if (!answered.await(RESPONSE_WAIT, TimeUnit.MILLISECONDS)) {
					_logger.log(Level.WARNING, "No answer from " + accessInfo + " to " + oid);
					return null;
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the request counts as unanswered.
				Thread.currentThread().interrupt();
				return null;
			}
			// The callback also fires on the client's time-out, so this check tells a time-out
			// from an answer.
			if (request.IsTimedOut()) {
				_logger.log(Level.WARNING, "Request " + oid + " to " + accessInfo + " timed out");
				return null;
			}
			return request.GetResponsePDU();
		}

		/**
		 * Sets the source, the target (host and port of the access URL) and the security context
		 * from the SNMP credentials stored for the access URL.
		 */
		private void resolve() {
			try {
				URI uri = new URI(accessInfo);
				String host = uri.getHost();
				if (host != null && host.startsWith("[") && host.endsWith("]")) {
					host = host.substring(1, host.length() - 1);
				}
				if (host == null) {
					_logger.severe("No host in access URL " + accessInfo);
					return;
				}
				target = new SNMPEntity(host);
				// With no port in the URL, getPort gives -1, and that value is set.
				target.SetPort(uri.getPort());
			} catch (URISyntaxException e) {
				_logger.log(Level.SEVERE, "Invalid access URL " + accessInfo, e);
				return;
			}
			try {
				source = new SNMPEntity(InetAddress.getLocalHost().getHostAddress());
			} catch (UnknownHostException e) {
				_logger.log(Level.SEVERE, "Local address not available", e);
				// Clearing target makes send skip every request of this poll.
				target = null;
				return;
			}

			IIdentity identity = getIdentity(accessInfo);
			ICredential cred = (identity == null) ? null : identity.getCredential();
			if (cred == null) {
				_logger.severe("No SNMP credentials for " + accessInfo);
				return;
			}
			// Types 4 and 3 are the two requested in getIdentity; 4 is handled as SNMPv3, 3 as a
			// community credential.
			if (cred.getCredentialType() == 4) {
				SNMPV3Credentials v3Cred = (SNMPV3Credentials) cred;
				SNMPv3Profile profile = new SNMPv3Profile();
				profile.setProfileName(v3Cred.getProfilename());
				profile.setUserName(identity.getUserPrincipal());
				String authPass = v3Cred.getAuthenticationPassword();
				// A blank or missing password sets no password and leaves the protocol at 0;
				// authentication and privacy are decided separately.
				if (authPass != null && !authPass.trim().equals("")) {
					profile.setAuthPassword(SNMPv3Profile.encrypt(authPass.getBytes()));
					profile.setAuthProtocol(SNMPv3Profile.mapAuthenticationProtocol(v3Cred.getAuthenticationprotocol()));
				} else {
					profile.setAuthProtocol(0);
				}
				String privPass = v3Cred.getPrivacypassword();
				if (privPass != null && !privPass.trim().equals("")) {
					profile.setPrivPassword(SNMPv3Profile.encrypt(privPass.getBytes()));
					profile.setPrivProtocol(SNMPv3Profile.mapPrivacyProtocol(v3Cred.getPrivacyprotocol()));
				} else {
					profile.setPrivProtocol(0);
				}
				profile.setContextName(v3Cred.getContextName());
				profile.setContextEngineID(v3Cred.getContextEngineId());
				context = new SNMPContext(profile);
				version = 3;
			} else if (cred.getCredentialType() == 3) {
				SNMPCredential communityCred = (SNMPCredential) cred;
				context = new SNMPContext(communityCred.getCommunity());
				// The version comes from the credential, not from the URL.
				version = communityCred.getVersion();
			} else {
				// Context stays null, so nothing is sent.
				_logger.severe("Credential type " + cred.getCredentialType() + " of " + accessInfo + " is not an SNMP one");
			}
		}

		/**
		 * Gets the SNMP identity stored for the access URL, preferring one with a user other
		 * than any_authenticated_user.
		 */
		private static IIdentity getIdentity(String accessInfo) {
			IUsmiClientService clientService = DeviceDiscoveryActivator.getClientService(true);
			if (clientService == null) {
				return null;
			}
			ArrayList<Integer> credentialTypes = new ArrayList<Integer>();
			credentialTypes.add(Integer.valueOf(3));
			credentialTypes.add(Integer.valueOf(4));
			List<IIdentity> identities = clientService.getCredentials(accessInfo, "SNMP", credentialTypes);
			if (identities == null) {
				return null;
			}
			// The first identity is the fallback, and the first with a named user other than
			// any_authenticated_user wins at once. An empty list gives null.
			IIdentity identity = null;
			for (IIdentity candidate : identities) {
				String user = candidate.getUserPrincipal();
				if (user != null && !user.equals("any_authenticated_user")) {
					return candidate;
				} else if (identity == null) {
					identity = candidate;
				}
			}
			return identity;
		}
	}
}
