// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * A byte string.
 */
public class CtBinary extends CtDataType {

	private final byte[] data;

	public CtBinary(byte[] data) {
		super(9);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public String toString() {
		if (data == null) {
			return "null";
		}
		StringBuffer b = new StringBuffer("0x");
		for (int i = 0; i < data.length; i++) {
			b.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
		}
		return b.toString();
	}
}
