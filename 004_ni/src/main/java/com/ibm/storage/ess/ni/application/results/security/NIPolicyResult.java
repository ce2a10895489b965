package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of an authentication policy request (create, delete, rename, modify, activate).
 */
public interface NIPolicyResult extends NISecurityResult {

	/**
	 * As for the codes of NISecurityResult, the _LOCAL variant is the _ALTERNATE one with
	 * LOCAL_ERROR_BIT added to its low byte.
	 */
	int DUPLICATE_POLICY_NAME_LOCAL				= 0xBE741195;
	/**
	 * Each _LOCAL code differs from its _ALTERNATE code by 0x80 in the low byte, e.g. 0x15 becomes
	 * 0x95.
	 */
	int DUPLICATE_POLICY_NAME_ALTERNATE			= 0xBE741115;
	int MAXIMUM_POLICIES_REACHED_LOCAL			= 0xBE741196;
	int MAXIMUM_POLICIES_REACHED_ALTERNATE		= 0xBE741116;
	int POLICY_NOT_FOUND_LOCAL					= 0xBE741197;
	int POLICY_NOT_FOUND_ALTERNATE				= 0xBE741117;
}
