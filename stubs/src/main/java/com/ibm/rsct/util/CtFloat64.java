// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * A 64-bit floating point value.
 */
public class CtFloat64 extends CtDataType {

	private final double data;

	public CtFloat64(double data) {
		super(7);
		this.data = data;
	}

	public double getData() {
		return data;
	}

	public String toString() {
		return String.valueOf(data);
	}
}
