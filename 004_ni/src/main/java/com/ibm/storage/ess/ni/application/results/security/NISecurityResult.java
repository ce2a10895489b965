/*
 * Gathers integer result codes for security and user account operations, plus a bit that tells
 * local codes from alternate ones. Hex literals above 0x7FFFFFFF are legal int constants in Java,
 * so each code in this set is a negative int.
 */
package com.ibm.storage.ess.ni.application.results.security;

import com.ibm.storage.ess.ni.application.results.NIResult;

public interface NISecurityResult extends NIResult 
{
	/**
	 * Each local code here equals its alternate twin with this bit set in the lowest byte; for
	 * example 0xBE741100 | 0x80 gives 0xBE741180, the local user-not-found code, and LOCAL_BUSY
	 * pairs with ALTERNATE_BUSY the same way.
	 */
	int LOCAL_ERROR_BIT							= 0x80;

	//Add User Map messages
	int USER_NOT_FOUND_LOCAL                 	= 0xBE741180;
	int USER_NOT_FOUND_ALTERNATE             	= 0xBE741100;
	int GROUP_NOT_FOUND_LOCAL                	= 0xBE741181;
	int GROUP_NOT_FOUND_ALTERNATE            	= 0xBE741101;
	int DUPLICATE_USER_NAME_LOCAL            	= 0xBE741182;
	int DUPLICATE_USER_NAME_ALTERNATE        	= 0xBE741102;
	int PASSWORD_FORMAT_INCORRECT            	= 0xBE741103;
	int PASSWORD_SAME_AS_PREVIOUS            	= 0xBE741104;
	int FAILED_SEND_TO_ALTERNATE             	= 0xBE741105;
	int REPOSITORY_NOT_ACCESSIBLE_LOCAL      	= 0xBE741186;
	int REPOSITORY_NOT_ACCESSIBLE_ALTERNATE  	= 0xBE741106;
	int MAXIMUM_ACCOUNTS_REACHED_LOCAL       	= 0xBE741187;
	int MAXIMUM_ACCOUNTS_REACHED_ALTERNATE   	= 0xBE741107;
	int SETTINGS_ENTRY_NOT_FOUND_LOCAL       	= 0xBE741188;
	int SETTINGS_ENTRY_NOT_FOUND_ALTERNATE   	= 0xBE741108;
	int SECURITY_INTERNAL_ERROR_LOCAL        	= 0xBE741189;
	int SECURITY_INTERNAL_ERROR_ALTERNATE    	= 0xBE741109;
	/**
	 * From here some codes, such as this one, have no local and alternate pair.
	 */
	int REQUEST_TIMED_OUT						= 0xBE74110B;
	int INVALID_USER_ACCOUNT_NAME               = 0xBE74110C;
	//Add User MAp Authorization Errors
	int LOCAL_BUSY                           = 0xBE74118D;
	int ALTERNATE_BUSY                       = 0xBE74110D;
	int ACCOUNTS_WOULD_EXCEED_MAX            = 0xBE74110E;
	int ACCOUNT_LOCKED                       = 0xBE74110F;
	int PASSWORD_MISMATCH                    = 0xBE741110;	
	int REASON_SYNCHRONIZATION_ON_DS6000 	 = 0xBE741111;
	int FAILED_STORE_CIM_AGENT_USER          = 0xBE741192;
	/**
	 * This code uses a different upper prefix from the rest of the set.
	 */
	int UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE = 0xBE61202C;
	
	int CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_LOCAL= 0xBE741193;
	int CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_ALTERNATE=0xBE741113;
	int CANNOT_DELETE_THE_LAST_ADMIN_MAPPING_LOCAL=0xBE741194;
	int CANNOT_DELETE_THE_LAST_ADMIN_MAPPING_ALTERNATE=0xBE741114;

}
