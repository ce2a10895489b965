// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * A signed 32-bit value.
 */
public class CtInt32 extends CtDataType {

	private final int data;

	public CtInt32(int data) {
		super(2);
		this.data = data;
	}

	public int getData() {
		return data;
	}

	public String toString() {
		return String.valueOf(data);
	}
}
