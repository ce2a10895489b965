// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * A 32-bit floating point value.
 */
public class CtFloat32 extends CtDataType {

	private final float data;

	public CtFloat32(float data) {
		super(6);
		this.data = data;
	}

	public float getData() {
		return data;
	}

	public String toString() {
		return String.valueOf(data);
	}
}
