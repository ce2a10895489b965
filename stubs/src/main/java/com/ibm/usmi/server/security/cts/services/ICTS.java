// Stand-in for the management server's credential trust service (com.ibm.usmi.server.security.cts); called members only.
package com.ibm.usmi.server.security.cts.services;

import java.util.List;

/**
 * The credential trust service (CTS): auth registries of identities, registries
 * associated to target services (e.g. an endpoint's access info), and mappings from
 * a source identity to the identity used at a target service.
 */
public interface ICTS {

	/**
	 * @return the id of the new registry (the given id)
	 */
	String addAuthRegistry(String registryId, char[] password, String registryType) throws CTSException;

	/**
	 * @return the registry with that id and type; null if there is none
	 */
	IAuthRegistry getAuthRegistry(String registryId, String registryType) throws CTSException;

	/**
	 * @return the registry with that id; null if there is none
	 */
	IAuthRegistry getAuthRegistryById(String registryId) throws CTSException;

	/**
	 * Removes the registry with its identities, their mappings and its target associations.
	 */
	void removeAuthRegistry(String registryId) throws CTSException;

	void associateTargetServiceToAuthRegistry(String targetService, String registryId, boolean isDefault) throws CTSException;

	/**
	 * @return the registries associated to the target service; empty if there are none
	 */
	List<IAuthRegistry> getAllAuthRegistriesByTargetService(String targetService) throws CTSException;

	/**
	 * @return the id of the new identity
	 */
	String addIdentity(String userPrincipal, ICredential credential, String registryId) throws CTSException;

	/**
	 * @return the identity; null if there is none
	 */
	IIdentity getIdentityById(String identityId) throws CTSException;

	/**
	 * @return the id of the new mapping
	 */
	String addMapping(IIdentity source, IIdentity target, String targetService, String mappingType) throws CTSException;

	/**
	 * @param sourcePrincipal user principal of the source identity
	 * @param targetService the target service
	 * @param credentialType type of the target identity's credential
	 * @param mappingType e.g. "DEFAULT"
	 * @return the first matching mapping; null if there is none
	 */
	IMapping getMapping(String sourcePrincipal, String targetService, int credentialType, String mappingType) throws CTSException;
}
