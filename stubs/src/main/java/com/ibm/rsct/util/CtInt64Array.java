// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An array of signed 64-bit values.
 */
public class CtInt64Array extends CtArray {

	private final long[] data;

	public CtInt64Array(long[] data) {
		super(15);
		this.data = data;
	}

	public long[] getData() {
		return data;
	}

	public String toString() {
		return java.util.Arrays.toString(data);
	}
}
