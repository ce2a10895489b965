/*
 * Authenticates username and password credentials against a stored user account and the security
 * table entry, and returns an integer code where 7 means success. Each successful check stores an
 * NIAuthorizationInfo under the credential in a synchronized map, which getAuthorizationInfo reads
 * back. test() runs the same check without synchronizing the account and wraps the outcome in a
 * one-element policy-test result. Any check that reaches a known, unlocked account updates its
 * failed-login count, lock, last authentication date or expiry flag.
 */
package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NILocalPolicyTestResultImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NISecureClientAuthenticator implements NIClientAuthenticator {
	
	private static final Logger logger = NILoggerFactory.getLogger(NISecureClientAuthenticator.class);
	private NISecurityDatabaseHelper databaseHelper = NISecurityDatabaseManager.getDatabaseHelper();
	
    private NISecuritySynchronizer syncObject = NISecuritySynchronizer.getSecuritySynchronizer();
    
    /**
     * Keyed by the NIAuthenticationInfo object passed to isAuthenticated. Entries are added on
     * every success and are never removed in this class.
     */
    private Map authorizationInfoMapping = Collections.synchronizedMap(new HashMap());
    
	/**
	 * Checks the user name and password against the stored user account.
	 * The failed login count, last authentication date and password expiry of the
	 * account are updated; when updateProperties is set, the account is also
	 * synchronized unless it is the CIM agent account.
	 * @param authenticationInfo - an object containing the needed information to
	 * preform the authorization with. 
	 * @return 7 if authentication was successful, otherwise return the standard code
	 * defined in NIAuthenticaitonFailureException
	 */
	private int isAuthenticated(NIAuthenticationInfo authenticationInfo, boolean updateProperties) {
		NIUserAccountImpl userAccount;
		NISecurityTableEntry securityTableEntry;
		int failureCode;
		// The input checks run in this order: null info gives 5; token data, or both name and
		// password missing, gives 12; then a missing name gives 2 and a missing password gives 1.
		if(authenticationInfo == null) {
			failureCode = 5;
		} else if (authenticationInfo.getTokenData() != null || (authenticationInfo.getUsername() == null && authenticationInfo.getPassword() == null)) {
			failureCode = 12;
		} else if(authenticationInfo.getUsername()==null) {
			failureCode = 2;
		} else if(authenticationInfo.getPassword()==null) {
			failureCode = 1;
		}  else {
		
			userAccount = (NIUserAccountImpl)databaseHelper.getUserAccount(authenticationInfo.getUsername());
			securityTableEntry = databaseHelper.getSecurityEntry();
		
			// A missing account takes precedence over a missing security entry, which takes
			// precedence over a locked account, giving codes 2, 4 and 3. None of these paths
			// changes or synchronizes the account.
			if(userAccount==null || securityTableEntry==null  || userAccount.isAccountLocked()){
				if(userAccount==null){
					failureCode = 2;
				} else if(securityTableEntry==null){
					failureCode = 4;
				} else {
					failureCode = 3;
				}
			} else {
				if(userAccount.checkPassword(authenticationInfo.getPassword())) {
					failureCode = 7;
					NIAuthorizationInfo authorizationInfo = new NIAuthorizationInfo(authenticationInfo.getUsername());
					authorizationInfoMapping.put(authenticationInfo, authorizationInfo);
					
					userAccount.setNumFailedLogins(0);
					userAccount.setLastAuthenticatedDate(new Date());
	                // Expiry applies only when the days value is positive. For example, a password
	                // changed on the 1st with 30 days expires after the same time on the 31st. The
	                // flag is only ever set to true here, never cleared.
	                int daysValid = securityTableEntry.getDaysToExpire(); 
	                if (daysValid > 0) {
	                    Calendar calendar = Calendar.getInstance();
	                    calendar.setTime(userAccount.getPasswordChangedDate());
	                    calendar.add(Calendar.DATE, daysValid);
	                    Calendar now = Calendar.getInstance();
	                    if (now.after(calendar)) {
	                        userAccount.setPasswordExpired(true);
	                    }
	                } 
				} else {
					userAccount.setNumFailedLogins(userAccount.getNumFailedLogins()+1);
					// A maximum of 0 disables locking. With a maximum of 3, the third consecutive
					// wrong password locks the account, because a success resets the count to 0.
					if(securityTableEntry.getMaxFailedLogins() != 0 &&
					  userAccount.getNumFailedLogins() >= securityTableEntry.getMaxFailedLogins()) {
						userAccount.setAccountLocked(true);
					} 
					failureCode = 1;
				}
				
				// Synchronize the updated account, except for the CIM agent account
				if (!databaseHelper.isCIMAgentUserAccount(userAccount.getName()) &&
					updateProperties) {
				    
					// The changed account is sent as a MODIFY of a USER_ACCOUNT. A failed sync is
					// only logged, so the returned code still reflects the password check.
					NISynchronizationData syncData = new NISynchronizationData(
							NISynchronizationData.MODIFY, 
							NISynchronizationData.USER_ACCOUNT, 
							userAccount, userAccount.getName());
					NISecurityResult syncResult = syncObject.performRequest(syncData);
					
					if(!syncResult.isSuccessful()) {
						logger.error("Failed to update user account: "+authenticationInfo.getUsername()+", and failure code is 0x" + Integer.toHexString(syncResult.getCode()));
					}
				}
				// For an expired password, the stored entry is replaced with one that also carries
				// the user account, and test() reads its expiry flag from that entry.
				if (failureCode == 7 && userAccount.isPasswordExpired()) authorizationInfoMapping.put(authenticationInfo, new NIAuthorizationInfo(authenticationInfo.getUsername(), userAccount));
			}	
		} 
		
		logger.debug_general("isAuthenticated is returning the " + NIAuthenticationFailureException.getTextForFailure(failureCode) + " code for user: " + (authenticationInfo == null ? "authInfo==null" : authenticationInfo.getUsername()));
		return failureCode;		
		
	}	 
	
	/**
	 * The public entry point synchronizes the updated account unless it is the CIM agent account.
	 */
	public int isAuthenticated(NIAuthenticationInfo authenticationInfo) {
		return isAuthenticated(authenticationInfo, true);
	}
	
	public NIAuthorizationInfo getAuthorizationInfo(NIAuthenticationInfo authenticationInfo) {
		return (NIAuthorizationInfo) authorizationInfoMapping.get(authenticationInfo);
	}	
	

	
	public NIPolicyTestResult[] test(NIAuthenticationPolicy policyToTest, NIAuthenticationInfo credential){
		NIAuthorizationInfo authorizationInfo;
		NILocalPolicyTestResultImpl testResult;
		// Passing false skips synchronization only. Failed-login counting, locking and the new map
		// entry still apply to the account object that the helper returned.
		int failureCode = isAuthenticated(credential, false);
		NIPolicyTestResult[] result;
		NIAuthenticationFailureException failureException = null;
        // Type 1 only when the ESS server name is exactly HMC1; any other name gives 2.
        int localNCEType = (NIMessageRouterMetaData.getEssServerName().equals("HMC1")) ? 
                            1 : 2;
        String userAccountName = "";
		NIUserGroup[] userGroups = null;
		
		
		// On success, the entry that isAuthenticated stored supplies the user groups and the
		// expiry flag. Any other code yields a result with an NIAuthenticationFailureException for
		// that code, null groups, and an empty user name if the credential is null.
		if(failureCode==7){
			authorizationInfo = getAuthorizationInfo(credential);
			
			testResult = new NILocalPolicyTestResultImpl(true, 0L, 
					credential.getUsername(),
					authorizationInfo.getUserGroups(),
					failureException,
					failureCode, 
					(NIAuthenticationPolicyID)policyToTest.getID(), localNCEType,
                    authorizationInfo.isPasswordExpired());
		}
		else{
			if(credential != null){
				userAccountName = credential.getUsername();
			}
			failureException = new NIAuthenticationFailureException(failureCode);
			testResult = new NILocalPolicyTestResultImpl(true, 0L, 
					userAccountName,
					userGroups,
					failureException,
					failureCode, 
					(NIAuthenticationPolicyID)policyToTest.getID(), localNCEType,
                    false);
			
		}
		
		// The result always holds exactly one entry, whether or not authentication succeeded.
		result = new NIPolicyTestResult[1];
		result[0] = testResult;
		return result;
	}
}
