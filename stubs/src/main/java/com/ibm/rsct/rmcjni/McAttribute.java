// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni); called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtDataType;

/**
 * A named attribute value.
 */
public class McAttribute {

	private final String name;
	private final int flags;
	private final CtDataType value;

	public McAttribute(String name, int flags, CtDataType value) {
		this.name = name;
		this.flags = flags;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public CtDataType getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
