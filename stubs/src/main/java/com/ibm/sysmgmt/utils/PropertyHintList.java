// Stand-in for the management server's property hint list (com.ibm.sysmgmt.utils); called members only.
package com.ibm.sysmgmt.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of named attributes, each with a type code, an optional hint text and
 * a value. Values can be set under names that were not declared.
 */
public class PropertyHintList {

	private static class Entry {
		int type;
		String hint;
		Object value;
	}

	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

	public PropertyHintList() {
	}

	/**
	 * @param names attribute names
	 * @param types type codes, matched to the names by position
	 */
	public PropertyHintList(String[] names, int[] types) {
		this(names, types, null);
	}

	/**
	 * @param names attribute names
	 * @param types type codes, matched to the names by position
	 * @param hints hint texts, matched to the names by position
	 */
	public PropertyHintList(String[] names, int[] types, String[] hints) {
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				Entry e = new Entry();
				e.type = (types != null && i < types.length) ? types[i] : 0;
				e.hint = (hints != null && i < hints.length) ? hints[i] : null;
				entries.put(names[i], e);
			}
		}
	}

	/**
	 * @return the value of the attribute, or null if none is set
	 */
	public synchronized Object getAttributeValue(String name) {
		Entry e = entries.get(name);
		return (e == null) ? null : e.value;
	}

	/**
	 * Sets the value of the attribute, declaring it if needed.
	 */
	public synchronized void setAttributeValue(String name, Object value) {
		Entry e = entries.get(name);
		if (e == null) {
			e = new Entry();
			entries.put(name, e);
		}
		e.value = value;
	}

	/**
	 * @return the type code the attribute was declared with; -1 if it is not in the list
	 */
	public synchronized int getAttributeType(String name) {
		Entry e = entries.get(name);
		return (e == null) ? -1 : e.type;
	}

	/**
	 * @return true if a non-null value is set for the attribute
	 */
	public synchronized boolean hasAttributeValue(String name) {
		Entry e = entries.get(name);
		return (e != null) && (e.value != null);
	}

	public synchronized String toString() {
		StringBuilder sb = new StringBuilder("PropertyHintList[");
		boolean first = true;
		for (Map.Entry<String, Entry> me : entries.entrySet()) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append(me.getKey()).append('(').append(me.getValue().type).append(")=").append(me.getValue().value);
		}
		return sb.append(']').toString();
	}
}
