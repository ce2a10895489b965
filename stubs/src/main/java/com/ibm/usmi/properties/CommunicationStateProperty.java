// Stand-in for the management server's standard properties (com.ibm.usmi.properties); called members only.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.Locale;

/**
 * The "CommunicationState" property (type 10, an Integer state).
 */
public class CommunicationStateProperty extends Property {

	private static final long serialVersionUID = 1L;

	public CommunicationStateProperty(int state, Locale locale) {
		super("CommunicationState", Integer.valueOf(state), 10);
	}
}
