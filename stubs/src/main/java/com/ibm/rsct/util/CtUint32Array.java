// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An array of unsigned 32-bit values, each held in a long.
 */
public class CtUint32Array extends CtArray {

	private final long[] data;

	public CtUint32Array(long[] data) {
		super(14);
		this.data = data;
	}

	public long[] getData() {
		return data;
	}

	public String toString() {
		return java.util.Arrays.toString(data);
	}
}
