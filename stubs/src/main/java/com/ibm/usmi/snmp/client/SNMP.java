// Replacement for the management server's SNMP client (com.ibm.usmi.snmp.client), backed by SNMP4J; called members only.
package com.ibm.usmi.snmp.client;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP client: sends GET, GETNEXT and SET requests over UDP, SNMPv1/v2c with a
 * community or SNMPv3 with a user, and reports each answer to the request's Observer
 * on a client thread.
 */
public class SNMP {

	private static final Logger logger = Logger.getLogger("com.ibm.usmi.snmp.client");

	/** Milliseconds to wait for an answer to one try. */
	public static final long TIMEOUT = 5000;
	/** Tries after the first one. */
	public static final int RETRIES = 1;

	private static SNMP instance = null;

	private final Snmp snmp;
	private final USM usm;
	private final ExecutorService workers;

	/**
	 * @return the client; null if it cannot be started
	 */
	public static synchronized SNMP getInstance() {
		if (instance == null) {
			try {
				instance = new SNMP();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not start the SNMP client", e);
				return null;
			}
		}
		return instance;
	}

	private SNMP() throws IOException {
		SecurityProtocols protocols = SecurityProtocols.getInstance();
		protocols.addAuthenticationProtocol(new AuthMD5());
		protocols.addAuthenticationProtocol(new AuthSHA());
		protocols.addPrivacyProtocol(new PrivDES());
		protocols.addPrivacyProtocol(new PrivAES128());
		usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
		snmp.listen();
		final AtomicInteger count = new AtomicInteger();
		workers = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "SNMP client - " + count.getAndIncrement());
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Sends a request. Its Observer is called later, on a client thread, with the request;
	 * {@link SNMPPDU#GetResponsePDU()} then holds the response, or null when no response came
	 * ({@link SNMPPDU#IsTimedOut()} is then true if none came in time).
	 * @param source the local entity (the client sends from its own local port)
	 * @param target the device
	 * @param context the community or SNMPv3 profile
	 * @param pdu the request: GET, GETNEXT or SET
	 * @return 1 if the request is on its way, 0 if it cannot be sent
	 */
	public int SubmitPDU(SNMPEntity source, SNMPEntity target, SNMPContext context, SNMPPDU pdu) {
		if (target == null || target.getAddress() == null || context == null || pdu == null) {
			return 0;
		}
		final int pduType;
		switch (pdu.getType()) {
		case SNMPPDU.GET:
			pduType = PDU.GET;
			break;
		case SNMPPDU.GETNEXT:
			pduType = PDU.GETNEXT;
			break;
		case SNMPPDU.SET:
			pduType = PDU.SET;
			break;
		default:
			return 0;
		}
		if (pdu.getVersion() == 3 ? context.getProfile() == null : context.getCommunity() == null) {
			return 0;
		}
		final SNMPEntity tgt = target;
		final SNMPContext ctx = context;
		final SNMPPDU request = pdu;
		workers.execute(new Runnable() {
			public void run() {
				SNMPPDU response = null;
				boolean timedOut = false;
				try {
					response = exchange(tgt, ctx, request, pduType);
					timedOut = (response == null);
				} catch (Exception e) {
					logger.log(Level.FINE, "SNMP request to " + tgt + " failed", e);
				}
				request.complete(response, timedOut);
			}
		});
		return 1;
	}

	/**
	 * Sends the request and waits for its answer.
	 * @return the response; null when none came in time
	 */
	private SNMPPDU exchange(SNMPEntity target, SNMPContext context, SNMPPDU request, int pduType) throws IOException {
		UdpAddress address = new UdpAddress(InetAddress.getByName(target.getAddress()), target.getPort());
		int version = request.getVersion();
		PDU pdu;
		Target<UdpAddress> snmpTarget;
		byte[] engineID = null;
		if (version == 3) {
			SNMPv3Profile profile = context.getProfile();
			engineID = snmp.discoverAuthoritativeEngineID(address, TIMEOUT);
			if (engineID == null) {
				return null;
			}
			OctetString user = new OctetString(profile.getUserName() == null ? "" : profile.getUserName());
			int level = SecurityLevel.NOAUTH_NOPRIV;
			OID auth = null;
			OID priv = null;
			OctetString authPass = null;
			OctetString privPass = null;
			if (profile.getAuthProtocol() != SNMPv3Profile.AUTH_NONE) {
				auth = (profile.getAuthProtocol() == SNMPv3Profile.AUTH_MD5) ? AuthMD5.ID : AuthSHA.ID;
				authPass = new OctetString(SNMPv3Profile.decrypt(profile.getAuthPassword()));
				level = SecurityLevel.AUTH_NOPRIV;
				if (profile.getPrivProtocol() != SNMPv3Profile.PRIV_NONE) {
					priv = (profile.getPrivProtocol() == SNMPv3Profile.PRIV_DES) ? PrivDES.ID : PrivAES128.ID;
					privPass = new OctetString(SNMPv3Profile.decrypt(profile.getPrivPassword()));
					level = SecurityLevel.AUTH_PRIV;
				}
			}
			OctetString eid = new OctetString(engineID);
			synchronized (usm) {
				usm.removeAllUsers(user, eid);
				usm.addUser(user, eid, new UsmUser(user, auth, authPass, priv, privPass));
			}
			UserTarget<UdpAddress> ut = new UserTarget<UdpAddress>(address, user, engineID, level);
			ut.setVersion(SnmpConstants.version3);
			snmpTarget = ut;
			ScopedPDU scoped = new ScopedPDU();
			if (profile.getContextName() != null) {
				scoped.setContextName(new OctetString(profile.getContextName()));
			}
			byte[] contextEngine = parseHex(profile.getContextEngineID());
			if (contextEngine != null) {
				scoped.setContextEngineID(new OctetString(contextEngine));
			}
			pdu = scoped;
		} else {
			CommunityTarget<UdpAddress> ct = new CommunityTarget<UdpAddress>(address, new OctetString(context.getCommunity()));
			ct.setVersion(version == 2 ? SnmpConstants.version2c : SnmpConstants.version1);
			snmpTarget = ct;
			pdu = new PDU();
		}
		snmpTarget.setTimeout(TIMEOUT);
		snmpTarget.setRetries(RETRIES);
		pdu.setType(pduType);
		pdu.addAll(request.getBindings());
		ResponseEvent<UdpAddress> event = snmp.send(pdu, snmpTarget);
		PDU answer = (event == null) ? null : event.getResponse();
		if (answer == null) {
			return null;
		}
		return SNMPPDU.response(version, answer.getErrorStatus(), answer.getVariableBindings(), engineID);
	}

	/**
	 * @return the bytes of a hexadecimal text ("0x" prefix, ':' and ' ' separators allowed);
	 *         null for null, empty or not hexadecimal text
	 */
	private static byte[] parseHex(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim().replace(":", "").replace(" ", "");
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
		}
		if (s.length() == 0 || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]+")) {
			return null;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
