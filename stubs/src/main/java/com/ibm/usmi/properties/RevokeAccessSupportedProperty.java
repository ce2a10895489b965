// Stand-in for the management server's standard properties (com.ibm.usmi.properties); called members only.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The "IsRevokeAccessSupported" property (type 7, an Integer), with optional qualifiers.
 */
public class RevokeAccessSupportedProperty extends Property {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> qualifiers;

	public RevokeAccessSupportedProperty(Integer value, Locale locale) {
		this(value, locale, null);
	}

	public RevokeAccessSupportedProperty(Integer value, Locale locale, Map<String, String> qualifiers) {
		super("IsRevokeAccessSupported", value, 7);
		this.qualifiers = (qualifiers == null) ? new HashMap<String, String>() : new HashMap<String, String>(qualifiers);
	}

	public String toString() {
		return qualifiers.isEmpty() ? super.toString() : super.toString() + qualifiers;
	}
}
