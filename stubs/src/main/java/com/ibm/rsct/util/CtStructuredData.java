// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * An ordered list of values of any type (action arguments and results, structured attributes).
 */
public class CtStructuredData extends CtDataType {

	private final CtDataType[] data;

	public CtStructuredData(CtDataType[] data) {
		super(11);
		this.data = data;
	}

	public int getElementCount() {
		return (data == null) ? 0 : data.length;
	}

	public CtDataType[] getData() {
		return data;
	}

	/**
	 * @throws ArrayIndexOutOfBoundsException for an index outside 0 .. getElementCount()-1
	 */
	public CtDataType getData(int index) {
		return data[index];
	}

	public String toString() {
		return java.util.Arrays.toString(data);
	}
}
