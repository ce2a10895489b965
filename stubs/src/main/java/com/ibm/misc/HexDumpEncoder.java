// Stand-in for the vendor JDK's hex dump encoder (com.ibm.misc); called members only.
package com.ibm.misc;

/**
 * Renders bytes as a hex dump: lines of 16 bytes, each line the offset (4 hex
 * digits), the bytes in hex (an extra space after the eighth) and the printable
 * characters ('.' for the others).
 */
public class HexDumpEncoder {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public HexDumpEncoder() {
	}

	/**
	 * @return the dump, one line per 16 bytes, each ending with a line separator; "" for null or no bytes
	 */
	public String encodeBuffer(byte[] data) {
		if (data == null) {
			return "";
		}
		String nl = System.lineSeparator();
		StringBuilder sb = new StringBuilder();
		for (int off = 0; off < data.length; off += 16) {
			hex(sb, off >> 8);
			hex(sb, off);
			sb.append(": ");
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				if (off + i < data.length) {
					byte b = data[off + i];
					hex(sb, b);
					sb.append(' ');
					text.append((b >= 0x20 && b < 0x7f) ? (char) b : '.');
				} else {
					sb.append("   ");
				}
				if (i == 7) {
					sb.append(' ');
				}
			}
			sb.append(' ').append(text).append(nl);
		}
		return sb.toString();
	}

	private static void hex(StringBuilder sb, int b) {
		sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
	}
}
