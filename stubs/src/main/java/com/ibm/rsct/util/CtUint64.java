// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An unsigned 64-bit value, held in a long (bit pattern).
 */
public class CtUint64 extends CtDataType {

	private final long data;

	public CtUint64(long data) {
		super(5);
		this.data = data;
	}

	public long getJniData() {
		return data;
	}

	public String toString() {
		return String.valueOf(data);
	}
}
