// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An array of 32-bit floating point values.
 */
public class CtFloat32Array extends CtArray {

	private final float[] data;

	public CtFloat32Array(float[] data) {
		super(17);
		this.data = data;
	}

	public float[] getData() {
		return data;
	}

	public String toString() {
		return java.util.Arrays.toString(data);
	}
}
