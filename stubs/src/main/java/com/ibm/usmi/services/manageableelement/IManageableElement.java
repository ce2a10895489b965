// Stand-in for the management server's manageable element API (com.ibm.usmi.services.manageableelement); called members only.
package com.ibm.usmi.services.manageableelement;

/**
 * A manageable element, known by the GUID of the resource it manages.
 */
public interface IManageableElement {

	String getGUID();
}
