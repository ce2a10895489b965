// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * A character string.
 */
public class CtString extends CtDataType {

	private final String data;

	public CtString(String data) {
		super(8);
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public String toString() {
		return String.valueOf(data);
	}
}
