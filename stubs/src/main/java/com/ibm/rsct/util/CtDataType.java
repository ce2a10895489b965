// Stand-in for the RMC (resource monitoring and control) client library: data types (com.ibm.rsct.util); called members only.
package com.ibm.rsct.util;

/**
 * Base of the RMC data values. The type codes are: 1 none, 2 int32, 3 uint32, 4 int64, 5 uint64,
 * 6 float32, 7 float64, 8 string, 9 binary, 10 resource handle, 11 structured data, 13-18 the arrays
 * of int32, uint32, int64, uint64, float32 and float64, 19-22 the arrays of strings, binaries,
 * resource handles and structured data.
 */
public abstract class CtDataType {

	private final int type;

	protected CtDataType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
