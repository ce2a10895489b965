// Stand-in for the management server's SNMP discovery module (com.ibm.usmi.services.discovery.snmp); called members only, its own discovery work done for real.
package com.ibm.usmi.services.discovery.snmp;

import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.snmp.client.SNMP;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPContext;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPEntity;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.helpers.SNMPResourceHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Discovers the SNMP device at one address: GETs the system group
 * (sysDescr .. sysLocation) with each configuration in turn until one is
 * answered, drops the device if its sysObjectID does not pass that
 * configuration's include/exclude filters, and otherwise hands its address
 * block and device data to {@link #createManageableEndpoints}.
 */
public abstract class SNMPDiscoveryQueueElement implements Runnable {

	private static final Logger elementLogger = Logger.getLogger("com.ibm.usmi.services.discovery.snmp");

	private static final String[] SYSTEM_GROUP = { "1.3.6.1.2.1.1.1.0", "1.3.6.1.2.1.1.2.0", "1.3.6.1.2.1.1.3.0",
			"1.3.6.1.2.1.1.4.0", "1.3.6.1.2.1.1.5.0", "1.3.6.1.2.1.1.6.0" };

	/** Longest wait for one answer, beyond the client's own timeouts. */
	private static final long ANSWER_WAIT = 3 * SNMP.TIMEOUT * (SNMP.RETRIES + 1);

	private final String ipAddress;
	private final List<SNMPConfigurationData> configurations;
	private volatile SNMPConfigurationData answered = null;
	private volatile String answeredAddress = null;

	/**
	 * @param ipAddress the address of the device
	 * @param config the configurations to try, in order
	 */
	public SNMPDiscoveryQueueElement(String ipAddress, List<SNMPConfigurationData> config) {
		this.ipAddress = ipAddress;
		this.configurations = (config == null) ? Collections.<SNMPConfigurationData>emptyList() : config;
	}

	/**
	 * Called for a device that answered and passed the filters.
	 */
	public abstract void createManageableEndpoints(SNMPAddressBlock[] addressBlocks, SNMPDeviceData deviceData);

	/**
	 * @param discoveryInstanceId the discovery the credentials were used in
	 * @param accessInfo access info of the device ("snmp://ip:port")
	 * @return the credential resource instance the device at that address answered to
	 *         in this element; empty if there is none
	 */
	public List<ResourceInstance> getSNMPCredentialInstances(String discoveryInstanceId, String accessInfo) {
		List<ResourceInstance> list = new ArrayList<ResourceInstance>();
		SNMPConfigurationData config = answered;
		if (config != null && config.getCredential() != null && answeredAddress != null
				&& answeredAddress.equals(SNMPResourceHelper.getIPAddressFromAccessInfo(accessInfo))) {
			list.add(config.getCredential());
		}
		return list;
	}

	public void run() {
		InetAddress address;
		try {
			address = InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e) {
			elementLogger.log(Level.FINE, "Cannot resolve " + ipAddress, e);
			return;
		}
		SNMP snmp = SNMP.getInstance();
		if (snmp == null) {
			elementLogger.severe("No SNMP client for discovering " + ipAddress);
			return;
		}
		String ip = address.getHostAddress();
		SNMPAddressBlock[] blocks = new SNMPAddressBlock[] { new SNMPAddressBlock(ip, address.getHostName()) };
		for (SNMPConfigurationData config : configurations) {
			SNMPContext context = config.createContext();
			if (context == null) {
				continue;
			}
			SNMPPDU rsp = getSystemGroup(snmp, blocks, config, context);
			if (rsp == null || rsp.GetError() != 0 || rsp.GetVblCount() != SYSTEM_GROUP.length) {
				continue;
			}
			String sysObjectID = rsp.GetVblString(2);
			if (!passes(sysObjectID, config)) {
				elementLogger.fine("Device " + ip + " with sysObjectID " + sysObjectID + " is filtered out");
				return;
			}
			SNMPDeviceData data = new SNMPDeviceData();
			data.setIpAddress(ip);
			data.setPort(config.getPort());
			data.setVersion(config.getVersion());
			data.setEngineID(rsp.getEngineID());
			data.getSystemSubTree().setSysDescr(rsp.GetVblString(1));
			data.getSystemSubTree().setSysObjectID(sysObjectID);
			data.getSystemSubTree().setSysUpTime(rsp.GetVblInt64(3));
			data.getSystemSubTree().setSysContact(rsp.GetVblString(4));
			data.getSystemSubTree().setSysName(rsp.GetVblString(5));
			data.getSystemSubTree().setSysLocation(rsp.GetVblString(6));
			answered = config;
			answeredAddress = ip;
			createManageableEndpoints(blocks, data);
			return;
		}
		elementLogger.fine("No SNMP answer from " + ip);
	}

	private SNMPPDU getSystemGroup(SNMP snmp, SNMPAddressBlock[] blocks, SNMPConfigurationData config, SNMPContext context) {
		final CountDownLatch latch = new CountDownLatch(1);
		SNMPPDU request = new SNMPPDU(SNMPPDU.GET, new Observer() {
			public void update(Observable o, Object arg) {
				latch.countDown();
			}
		});
		request.setVersion(config.getVersion());
		for (String oid : SYSTEM_GROUP) {
			request.AddVblItem(0, oid);
		}
		SNMPEntity target = new SNMPEntity(blocks);
		target.SetPort(config.getPort());
		if (snmp.SubmitPDU(null, target, context, request) != 1) {
			return null;
		}
		try {
			if (!latch.await(ANSWER_WAIT, TimeUnit.MILLISECONDS)) {
				return null;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		return request.GetResponsePDU();
	}

	private static boolean passes(String sysObjectID, SNMPConfigurationData config) {
		String id = normalize(sysObjectID);
		List<String> include = config.getIncludeOIDs();
		if (include != null && !contains(include, id)) {
			return false;
		}
		List<String> exclude = config.getExcludeOIDs();
		return exclude == null || !contains(exclude, id);
	}

	private static boolean contains(List<String> oids, String id) {
		for (String oid : oids) {
			if (normalize(oid).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static String normalize(String oid) {
		String s = (oid == null) ? "" : oid.trim();
		return s.startsWith(".") ? s.substring(1) : s;
	}
}
