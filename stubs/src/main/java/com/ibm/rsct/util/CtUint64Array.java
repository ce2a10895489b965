// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An array of unsigned 64-bit values, each held in a long (bit pattern).
 */
public class CtUint64Array extends CtArray {

	private final long[] data;

	public CtUint64Array(long[] data) {
		super(16);
		this.data = data;
	}

	public long[] getData() {
		return data;
	}

	public String toString() {
		return java.util.Arrays.toString(data);
	}
}
