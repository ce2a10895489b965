// Stand-in for the management server's standard properties (com.ibm.usmi.properties); called members only.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.Locale;

/**
 * The "HostName" property (type 20, String[]).
 */
public class IPHostProperty extends Property {

	private static final long serialVersionUID = 1L;

	public IPHostProperty(String[] hostNames, Locale locale) {
		super("HostName", hostNames, 20);
	}
}
