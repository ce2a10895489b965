// Stand-in for the management server's byte-buffer helper (com.tivoli.twg.libs); called members only.
package com.tivoli.twg.libs;

/**
 * Byte-array helpers.
 */
public class IntelByteBuffer {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Renders bytes as a string of hexadecimal digits, two per byte, in array order.
	 * @return the hex string; "" for null
	 */
	public static String BytesToString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}
}
