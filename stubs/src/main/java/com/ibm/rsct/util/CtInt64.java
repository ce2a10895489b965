// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * A signed 64-bit value.
 */
public class CtInt64 extends CtDataType {

	private final long data;

	public CtInt64(long data) {
		super(4);
		this.data = data;
	}

	public long getData() {
		return data;
	}

	public String toString() {
		return String.valueOf(data);
	}
}
