// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.services;

/**
 * Maps a source identity to the identity to use at a target service.
 */
public interface IMapping {

	String getMappingId();

	IIdentity getSourceUserIdentity();

	IIdentity getTargetUserIdentity();
}
