// Stand-in for the management server's manageable endpoint API (com.ibm.usmi.services.manageableendpoint); called members only.
package com.ibm.usmi.services.manageableendpoint;

/**
 * The manageable endpoint service (tracked by type only).
 */
public interface IManageableEndpointService {
}
