// Replacement for the management server's SNMP client helpers (com.ibm.usmi.snmp.client.helpers); called members only.
package com.ibm.usmi.snmp.client.helpers;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the SNMP device data and address blocks of discovered devices, keyed by
 * access info ("snmp://ip:port"). Stored values are copies: changing an object
 * after storing it, or one obtained by parsing, does not change what is kept.
 */
public class SNMPResourceHelper {

	private static final Map<String, byte[]> deviceData = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, byte[]> addressBlocks = new ConcurrentHashMap<String, byte[]>();

	private SNMPResourceHelper() {
	}

	public static void storeDeviceData(String accessInfo, SNMPDeviceData data)
			throws ResourceCollectionException, ResourceCachingException {
		if (accessInfo == null || data == null) {
			throw new ResourceCollectionException("No access info or device data to store");
		}
		deviceData.put(accessInfo, toBytes(data));
	}

	/**
	 * @throws ResourceCollectionException when no device data is kept for the access info
	 */
	public static SNMPDeviceData parseDeviceData(String accessInfo) throws ResourceCollectionException {
		byte[] b = (accessInfo == null) ? null : deviceData.get(accessInfo);
		if (b == null) {
			throw new ResourceCollectionException("No SNMP device data for " + accessInfo);
		}
		return (SNMPDeviceData) fromBytes(b);
	}

	public static void storeAddressBlockData(String accessInfo, SNMPAddressBlock[] blocks) throws ResourceCollectionException {
		if (accessInfo == null || blocks == null) {
			throw new ResourceCollectionException("No access info or address blocks to store");
		}
		addressBlocks.put(accessInfo, toBytes(blocks));
	}

	/**
	 * @throws ResourceCollectionException when no address blocks are kept for the access info
	 */
	public static SNMPAddressBlock[] parseAddressBlockData(String accessInfo) throws ResourceCollectionException {
		byte[] b = (accessInfo == null) ? null : addressBlocks.get(accessInfo);
		if (b == null) {
			throw new ResourceCollectionException("No SNMP address blocks for " + accessInfo);
		}
		return (SNMPAddressBlock[]) fromBytes(b);
	}

	/**
	 * @return the host of an access info such as "snmp://10.0.0.5:161" (an IPv6 host
	 *         without its brackets); the text itself when it has no scheme
	 */
	public static String getIPAddressFromAccessInfo(String accessInfo) {
		if (accessInfo == null) {
			return null;
		}
		if (accessInfo.indexOf("://") < 0) {
			return accessInfo;
		}
		try {
			String host = new URI(accessInfo.trim()).getHost();
			if (host != null && host.startsWith("[") && host.endsWith("]")) {
				host = host.substring(1, host.length() - 1);
			}
			return host;
		} catch (URISyntaxException e) {
			return null;
		}
	}

	private static byte[] toBytes(Object o) throws ResourceCollectionException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(o);
			out.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new ResourceCollectionException("Could not store SNMP data", e);
		}
	}

	private static Object fromBytes(byte[] b) throws ResourceCollectionException {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new ResourceCollectionException("Could not read stored SNMP data", e);
		}
	}
}
