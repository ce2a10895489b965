package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogResult;
import com.ibm.storage.ess.ni.application.results.security.NIDaysToExpireQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIGroupsInUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIMaxFailedLoginsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsInGroupQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupsQueryResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.File;

/**
 * Every operation of this service throws NIUnsupportedException, so callers can use it as a
 * placeholder where the security service is required but the ESS model offers none of these
 * functions.
 */
public class NISecurityServiceImpl implements NISecurityService {

    /**
     * The communication client is accepted to match the constructor other implementations take,
     * but it is not stored, so no call here ever reaches the ESS.
     */
    public NISecurityServiceImpl(NICommunicationClient client) {

        super();
    }

    /**
     * Add an ESS user account.
     * 
     * @param newAccount The user account to add to the ESS.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult addUserAccount(NIUserAccount newAccount) throws NIUnavailableServerException, NIServerException,
                                                                    NIUnsupportedException, NIUnauthorizedServerException {

	// No account is added; the exception is raised before the argument is looked at, so a null
	// account gives the same result.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Delete an ESS user account.
     * 
     * @param userAccountName The account to delete.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult deleteUserAccount(String userAccountName) throws NIUnavailableServerException,
                                                                     NIServerException, NIUnsupportedException, 
                                                                     NIUnauthorizedServerException {

	// Nothing is deleted, and no account name, null or empty included, is checked first.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Modify the name of an ESS user account.
     * 
     * @param userAccountCurrentName The existing account name.
     * @param userAccountNewName The new account name.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult modifyUserAccountName(String userAccountCurrentName, String userAccountNewName)
                                                                                                    throws NIUnavailableServerException,
                                                                                                    NIServerException, 
                                                                                                    NIUnsupportedException, 
                                                                                                    NIUnauthorizedServerException {

	// Neither name is checked; the rename never reaches the ESS.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Modify the password of an ESS user account.
     * 
     * @param userAccountName The account name.
     * @param userAccountNewPassword The new account password.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult modifyUserAccountPassword(String userAccountName, String userAccountNewPassword)
                                                                                                         throws NIUnavailableServerException,
                                                                                                         NIServerException, 
                                                                                                         NIUnsupportedException, 
                                                                                                         NIUnauthorizedServerException {

	// The new password is never sent or kept in this class.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }
    
    /**
     * Verify the password of an ESS user account.
     * 
     * @param userAccountName The account name.
     * @param userPassword The account password to verify.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult verifyUserPassword(String userAccountName, String userPassword)
                                                                                                    throws NIUnavailableServerException,
                                                                                                    NIServerException, 
                                                                                                    NIUnsupportedException, 
                                                                                                    NIUnauthorizedServerException {

	// No password check happens here, so a caller must not read this exception as a wrong
	// password.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Lock an ESS user account.
     * 
     * @param userAccountName The account name.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult lockUserAccount(String userAccountName) throws NIUnavailableServerException, NIServerException,
                                                                   NIUnsupportedException, NIUnauthorizedServerException {

	// The account state is left unchanged.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Unlock an ESS user account.
     * 
     * @param userAccountName The account name.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult unlockUserAccount(String userAccountName) throws NIUnavailableServerException,
                                                                     NIServerException, NIUnsupportedException, 
                                                                     NIUnauthorizedServerException {

	// The account state is left unchanged.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Assign an ESS user account to a group account.
     * 
     * @param userAccountName The user account name.
     * @param groupAccountName the group account name.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult assignUserAccount(String userAccountName, String groupAccountName)
                                                                                              throws NIUnavailableServerException,
                                                                                              NIServerException, 
                                                                                              NIUnsupportedException, 
                                                                                              NIUnauthorizedServerException {

	// Group membership is left unchanged.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Unassign an ESS user account from a group account.
     * 
     * @param userAccountName The user account name.
     * @param groupAccountName the group account name.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult unassignUserAccount(String userAccountName, String groupAccountName)
                                                                                                throws NIUnavailableServerException,
                                                                                                NIServerException, 
                                                                                                NIUnsupportedException, 
                                                                                                NIUnauthorizedServerException {

	// Group membership is left unchanged.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Set the system's maximum failed logins value.
     * 
     * @param maxFailedLogins The new maximum failed logins value.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult setMaxFailedLogins(int maxFailedLogins) throws NIUnavailableServerException,
                                                                  NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

	// The value is not range-checked; zero or negative values give the same exception.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Set the system's days to expire value.
     * 
     * @param daysToExpire The new days to expire value.
     * @return The success/failure of the application of the settings to the ESS.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NISecurityResult setDaysToExpire(int daysToExpire) throws NIUnavailableServerException,
                                                             NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

	// The value is not range-checked; zero or negative values give the same exception.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Get the defined user accounts.
     *  
     * @return An NIUserAccountsQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIUserAccountsQueryResult queryUserAccounts() throws NIUnavailableServerException, NIServerException,
                                                       NIUnsupportedException, NIUnauthorizedServerException {

	// No result object is ever returned, so callers see the exception and never an empty list.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Get the specified user account.
     * 
     * @param userAccount The user account to be queried.
     * @return An NIUserAccountQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIUserAccountQueryResult queryUserAccount(String userAccount)
                                                                        throws NIUnavailableServerException,
                                                                        NIServerException,
                                                                        NIUnsupportedException,
                                                                        NIUnauthorizedServerException {

        // No result object is ever returned, even for an unknown account.
        throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Get the defined user groups.
     * 
     * @return An NIUserGroupsQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIUserGroupsQueryResult queryUserGroups() throws NIUnavailableServerException, NIServerException,
                                                   NIUnsupportedException, NIUnauthorizedServerException {

	// No result object is ever returned, so callers see the exception and never an empty list.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Get the specified user group.
     * 
     * @param userGroup The user group.
     * @return An NIUserGroupQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIUserGroupQueryResult queryUserGroup(String userGroup) throws NIUnavailableServerException,
                                                                 NIServerException, NIUnsupportedException, 
                                                                 NIUnauthorizedServerException {

	// No result object is ever returned, even for an unknown group.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Get the groups the specified user account belongs to.
     * 
     * @param userAccount The user account.
     * @return An NIGroupsInUserAccountQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIGroupsInUserAccountQueryResult queryGroupsInUserAccount(String userAccount)
                                                                                        throws NIUnavailableServerException,
                                                                                        NIServerException,
                                                                                        NIUnsupportedException,
                                                                                        NIUnauthorizedServerException {

	// No result object is ever returned here.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    
    /**
     * Get the user accounts in the specified user group.
     * 
     * @param userGroup The user group.
     * @return An NIUserAccountsInGroupQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIUserAccountsInGroupQueryResult queryUserAccountsInGroup(String userGroup) throws NIUnavailableServerException,
                                                                                      NIServerException, NIUnsupportedException, 
                                                                                      NIUnauthorizedServerException {

	// No result object is ever returned here.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Get the value defined for the maximum failed login attempts before an account is locked out.
     * 
     * @return An NIMaxFailedLoginsQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIMaxFailedLoginsQueryResult queryMaxFailedLogins() throws NIUnavailableServerException, NIServerException,
                                                             NIUnsupportedException, NIUnauthorizedServerException {

	// No result object is ever returned here.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Get the value defined for the number of days an account remains active before the system forces the
     * account to be locked out.
     * 
     * @return An NIDaysToExpireQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIDaysToExpireQueryResult queryDaysToExpire() throws NIUnavailableServerException, NIServerException,
                                                       NIUnsupportedException, NIUnauthorizedServerException {

	// No result object is ever returned here.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Export the ESS master console audit log to the specified file in export file format.
     * 
     * @param fileName The name of the file to export to.
     * @param file The File object to export to.
     * @return An NIAuditLogResult.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public NIAuditLogResult exportAuditLogFile(String fileName, File file) throws NIUnavailableServerException,
                                                                          NIServerException, NIUnsupportedException, 
                                                                          NIUnauthorizedServerException {

	// The file is never opened or written, so a file that already exists is left as it is.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Log an entry to the ESS audit log file.
     * 
     * @param user The username of the user performing the action.
     * @param action The action performed.
     * @param essID The ESS on which the action was performed.
     * @param resID The address of the resource on which action was performed.
     * @param parms Parameters to log to the audit.
     * @param result The result of the operation.
     * @throws NIServerException An error occurred on the ESS.
     * @throws NIUnavailableServerException The ESS was not available.
     */
    public void logToAuditLogFile(String user, String action, NIESSID essID, NIResourceID resID, String parms,
                                  String result) throws NIUnavailableServerException, NIServerException,
                                                  NIUnsupportedException, NIUnauthorizedServerException {

	// Nothing is logged; a caller that needs the audit entry has to handle this exception.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }

    /**
     * Tests whether the authentication conforms to the policy
     * 
     * @param policyID The id of the policy to test
     * @param authInfo The authentication information to test 
     * @return test result for the specified policy id and authentication info
     * @throws NIServerException An error occurred on the ESS.
     */	
    public NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID policyID, NIAuthenticationInfo authInfo)
    		                                                    throws NIServerException {

	// NIUnsupportedException is thrown where only NIServerException is declared, so it is
	// presumably a subclass of it or unchecked; callers catching NIServerException will also catch
	// it.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 

    }    
    
    
    /**
     * Get the defined authentication policies.
     *  
     * @return An NIPolicyQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     */
    public NIPolicyQueryResult getPolicys() throws NIServerException {

	// Same exception for every policy query, whatever the filter.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    } 
    
    /**
     * Get the defined authentication policies.
     *  
     * @param policyID Filter query to only return policies with the specified ids
     * @return An NIPolicyQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     */    
    public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyID) throws NIServerException {

	// The id array is not inspected; null or empty arrays give the same exception.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }
    
    /**
     * Get the active authentication policy.
     *  
     * @return An NIPolicyQueryResult.
     * @throws NIServerException An error occurred on the ESS.
     */    
    public NIPolicyQueryResult getActivePolicy() throws NIServerException{

	// No active policy is reported.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }
    
    /**
     * Add an authentication policy to ESS
     *  
     * @param authenticationPolicy
     * @return result of the action
     * @throws NIServerException An error occurred on the ESS.
     */    
    public NIPolicyResult createPolicy(NIAuthenticationPolicy authenticationPolicy)throws NIServerException{

	// The policy is not stored anywhere.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }
    
    /**
     * Delete the specified authentication policies.
     *  
     * @param authenticationPolicyID the policy to delete
     * @return An NIPolicyResult.
     * @throws NIServerException An error occurred on the ESS.
     */ 
    public NIPolicyResult deletePolicy (NIAuthenticationPolicyID authenticationPolicyID)throws NIServerException{

	// No policy is removed.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }
    
    /**
     * Change the name for the specified authentication policies.
     *  
     * @param authenticationPolicyID the policy to rename
     * @param newName the new name to set
     * @return An NIPolicyResult.
     * @throws NIServerException An error occurred on the ESS.
     */     
    public NIPolicyResult changePolicyName (NIAuthenticationPolicyID authenticationPolicyID, String newName) throws NIServerException{
    
	// The new name is not checked.
	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }
   
    /**
     * Modify an authentication policy in ESS
     *  
     * @param authenticationPolicy
     * @return result of the action
     * @throws NIServerException An error occurred on the ESS.
     */    
    public NIPolicyResult modifyPolicy(NIAuthenticationPolicy authenticationPolicy)throws NIServerException{
    	// The policy is left unchanged.
    	throw new NIUnsupportedException("Unsupported for this ESS Model."); 
    }
  
    /**
     * Modify an authentication policy into another policy - need authentication approval for destination policy
     *  
     * @param newPolicy The policy to be modified into
     * @param newPolicyAuth The authentication information for the destination policy
     * @return result of the action
     * @throws NIServerException An error occurred on the ESS.
     */      
	public NIPolicyResult modifyPolicy(NIAuthenticationPolicy newPolicy, NIAuthenticationInfo newPolicyAuth) 
																throws NIServerException {
		// The authentication info is never checked before the exception.
		throw new NIUnsupportedException("Unsupported for this ESS Model."); 
	}

    /**
     * Activate the authentication policy.  Need authentication information to match active policy
     *  
     * @param policyID
     * @param modifyAuth
     * @return result of the action
     * @throws NIServerException An error occurred on the ESS.
     */
	public NIPolicyResult activatePolicy(NIAuthenticationPolicyID policyID, NIAuthenticationInfo modifyAuth) 
																	throws NIServerException {
		// The authentication info is never checked and no policy is activated.
		throw new NIUnsupportedException("Unsupported for this ESS Model."); 
	}
    
  /**
   * Get the activated, deactivated, or specified authentication policies.
   *  
   * @param policyID the policy id to query
   * 
   * @return An NIPolicyQueryResult.
   * @throws NIServerException An error occurred on the ESS.
   */      
  public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyID, boolean includeInactive)
                                                                       throws NIServerException {

      // The includeInactive flag has no effect because the exception comes first.
      throw new NIUnsupportedException("Unsupported for this ESS Model."); 
  }

}
