// Stand-in for the management server's manageable element API (com.ibm.usmi.services.manageableelement); called members only.
package com.ibm.usmi.services.manageableelement;

/**
 * The manageable element service (tracked by type only).
 */
public interface IManageableElementService {
}
