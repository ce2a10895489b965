// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * Base of the array values. This class itself holds an array of strings (type 19); the arrays of
 * numbers are its subclasses. getData() gives the Java array of the elements.
 */
public class CtArray extends CtDataType {

	private final CtString[] data;

	public CtArray(CtString[] data) {
		super(19);
		this.data = data;
	}

	protected CtArray(int type) {
		super(type);
		this.data = null;
	}

	public Object getData() {
		return data;
	}

	public String toString() {
		return java.util.Arrays.toString(data);
	}
}
