// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An unsigned 32-bit value, held in a long.
 */
public class CtUint32 extends CtDataType {

	private final long data;

	public CtUint32(long data) {
		super(3);
		this.data = data;
	}

	public long getJniData() {
		return data;
	}

	public String toString() {
		return String.valueOf(data);
	}
}
