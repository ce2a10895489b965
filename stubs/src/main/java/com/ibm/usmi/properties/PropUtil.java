// Stand-in for the management server's standard properties (com.ibm.usmi.properties); called members only.
package com.ibm.usmi.properties;

import java.util.Locale;

/**
 * Display strings of the standard properties. This stand-in has no string
 * tables of the management server, so a key is its own display string.
 */
public class PropUtil {

	private PropUtil() {
	}

	public static String getString(String key, Locale locale) {
		return key;
	}
}
