// Stand-in for the management server's manageable endpoint API (com.ibm.usmi.services.manageableendpoint); called members only.
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

/**
 * Creates the manageable endpoints (MEPs) of one resource type.
 */
public interface IManageableEndpointFactory {

	/**
	 * @return the MEP for the resource with the given internal id; null if there is none
	 */
	IManageableElement getElement(long oid);
}
