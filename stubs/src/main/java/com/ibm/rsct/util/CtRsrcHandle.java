// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * The handle of one resource, an opaque string; two handles are equal when their strings are.
 */
public class CtRsrcHandle extends CtDataType {

	private final String data;

	public CtRsrcHandle(String data) {
		super(10);
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public boolean equals(Object o) {
		return (o instanceof CtRsrcHandle) && data.equals(((CtRsrcHandle) o).data);
	}

	public int hashCode() {
		return data.hashCode();
	}

	public String toString() {
		return data;
	}
}
