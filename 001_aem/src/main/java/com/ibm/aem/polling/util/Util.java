package com.ibm.aem.polling.util;

import com.ibm.usmi.snmp.client.SNMPPDU;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Helpers shared by the polling and discovery extensions.
 */
public class Util
{
	// SMI syntax tags of the varbind values
	private static final int SMI_INTEGER = 2;
	private static final int SMI_OCTET_STRING = 4;
	private static final int SMI_OBJECT_ID = 6;
	private static final int SMI_IP_ADDRESS = 64;
	private static final int SMI_COUNTER32 = 65;
	private static final int SMI_GAUGE32 = 66;
	private static final int SMI_TIMETICKS = 67;
	private static final int SMI_COUNTER64 = 70;

	private static final Pattern IPV4_PATTERN =
		Pattern.compile("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");

	/**
	 * Maps every varbind of a response to its value, keyed by the OID as answered (dotted, no
	 * leading dot). INTEGER values are Integers; Counter32, Gauge32, TimeTicks and Counter64 are
	 * Longs; OCTET STRING, OBJECT IDENTIFIER and IpAddress values are Strings. Varbinds with no
	 * value (noSuchObject, noSuchInstance, endOfMibView) are left out.
	 * @param rsp the response PDU
	 * @return OID to value; empty when rsp is null
	 */
	public static Hashtable<String, Object> hashSNMPOIDs(SNMPPDU rsp) {
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		if (rsp == null) {
			return values;
		}
		int count = rsp.GetVblCount();
		// varbind indexes are 1-based
		for (int i = 1; i <= count; i++) {
			String oid = rsp.GetVblItemName(i);
			if (oid == null) {
				continue;
			}
			Object value = null;
			switch (rsp.GetVblItemType(i)) {
				case SMI_INTEGER:
					// INTEGER is signed 32-bit, so it fits an Integer.
					value = Integer.valueOf(rsp.GetVblInt(i));
					break;
				case SMI_COUNTER32:
				case SMI_GAUGE32:
				case SMI_TIMETICKS:
				case SMI_COUNTER64:
					// Read as 64-bit, so unsigned 32-bit counters above Integer.MAX_VALUE and
					// Counter64 values are not cut down.
					value = Long.valueOf(rsp.GetVblInt64(i));
					break;
				case SMI_OCTET_STRING:
				case SMI_OBJECT_ID:
				case SMI_IP_ADDRESS:
					value = rsp.GetVblString(i);
					break;
				// Any other tag leaves value null, and the OID is then left out of the map.
				default:
					break;
			}
			if (value != null) {
				values.put(oid, value);
			}
		}
		return values;
	}

	/**
	 * Tells whether the address is an IPv4 address in dotted-decimal form.
	 */
	public static boolean isIpv4Address(String address) {
		// Surrounding whitespace is ignored. Null is never an address.
		return address != null && IPV4_PATTERN.matcher(address.trim()).matches();
	}

	/**
	 * Gets the host of an access URL such as "http://192.168.0.5:80"; an IPv6 host keeps its
	 * brackets, so the result can be put back into a URL.
	 * @return the host, or null when the access info has none
	 */
	public static String getIpAddress(String accessInfo) {
		if (accessInfo == null) {
			return null;
		}
		try {
			return new URI(accessInfo.trim()).getHost();
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
