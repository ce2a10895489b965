// Stand-in for the management server's standard properties (com.ibm.usmi.properties); called members only.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.Locale;

/**
 * The "IPv4Address" property (type 20, String[]).
 */
public class IPAddressProperty extends Property {

	private static final long serialVersionUID = 1L;

	public IPAddressProperty(String[] addresses, Locale locale) {
		super("IPv4Address", addresses, 20);
	}
}
