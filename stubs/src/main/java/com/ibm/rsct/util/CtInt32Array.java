// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An array of signed 32-bit values.
 */
public class CtInt32Array extends CtArray {

	private final int[] data;

	public CtInt32Array(int[] data) {
		super(13);
		this.data = data;
	}

	public int[] getData() {
		return data;
	}

	public String toString() {
		return java.util.Arrays.toString(data);
	}
}
