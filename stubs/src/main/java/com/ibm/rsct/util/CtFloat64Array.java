// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An array of 64-bit floating point values.
 */
public class CtFloat64Array extends CtArray {

	private final double[] data;

	public CtFloat64Array(double[] data) {
		super(18);
		this.data = data;
	}

	public double[] getData() {
		return data;
	}

	public String toString() {
		return java.util.Arrays.toString(data);
	}
}
