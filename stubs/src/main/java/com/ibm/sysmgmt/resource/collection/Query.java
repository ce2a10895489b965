// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

/**
 * Evaluates the query strings of criteria and filters: conditions of the form
 * {@code Name = value} or {@code Name='value'} joined by AND; a condition holds
 * when the property's text value equals the value (case-insensitively).
 */
final class Query {

	private Query() {
	}

	static boolean matches(String query, ResourceInstance resource) {
		if (query == null || query.trim().length() == 0) {
			return true;
		}
		for (String cond : query.split("(?i)\\s+AND\\s+")) {
			int eq = cond.indexOf('=');
			if (eq < 0) {
				return false;
			}
			String name = cond.substring(0, eq).trim();
			String value = cond.substring(eq + 1).trim();
			if (value.length() >= 2 && (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\""))) {
				value = value.substring(1, value.length() - 1);
			}
			Property p = resource.getProperty(name);
			String actual = (p == null) ? null : p.getValue();
			if (actual == null || !actual.trim().equalsIgnoreCase(value)) {
				return false;
			}
		}
		return true;
	}
}
