package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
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
import com.ibm.storage.ess.ni.auditLog.NIAuditLogCommandInfo;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogEntryImpl;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportServer;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogFileHandler;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTable;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTableEntry;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogUtil;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;
import com.ibm.storage.ess.ni.results.NIDaysToExpireQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIGroupsInUserAccountQueryResultImpl;
import com.ibm.storage.ess.ni.results.NILocalPolicyTestResultImpl;
import com.ibm.storage.ess.ni.results.NIMaxFailedLoginsQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPolicyQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPolicyResultImpl;
import com.ibm.storage.ess.ni.results.NISecurityResultImpl;
import com.ibm.storage.ess.ni.results.NIUserAccountQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIUserAccountsInGroupQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIUserAccountsQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIUserGroupQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIUserGroupsQueryResultImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NIDualControlSupervisor;
import com.ibm.storage.ess.ni.security.common.NIPasswordRules;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The NISecurityServiceAgent implements a NISecurityService.
 */
public class NISecurityServiceAgent implements NISecurityService {

  /**
   * User-account and settings changes are not written directly. They are handed to the security
   * synchronizer, and its result is returned. Most of these operations only act while a local
   * authentication policy is active.
   */
  private static final Logger logger = NILoggerFactory.getLogger(NISecurityServiceAgent.class);

    /**
     * This is the NISecuritySynchronizer that this object talks to
     */
    private NISecuritySynchronizer syncObject;

    /**
     * This is the security database helper that this object uses to access the data
     * contained in the underlying database.
     */
    private NISecurityDatabaseHelper databaseHelper = null;

    /**
     * The SimpleDateFormat object used to format audit log timestamps
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:S z");

    /**
     * The random source used to generate audit log export keys
     */
    private final static SecureRandom keyRandom = new SecureRandom();

    /**
     * The default constructor
     */
    public NISecurityServiceAgent()
    {
        syncObject = NISecuritySynchronizer.getSecuritySynchronizer();
        databaseHelper = NISecurityDatabaseManager.getDatabaseHelper();
        if (isLocalRepositoryUsed()) {
      logger.debug_general("running under local repository");
    } else {
      logger.debug_general("running under remote repository");
    }
    }

    /**
     * Adds a new user to the user database.
     *
     * @param account : The NIUserAccount to be added.
     *
     * @return NISecurityResult.  If successfully added the method returns with the
     *                    success code 0 else it returns with an error code.
     *
     * @throws NIUnsupportedException Thrown if this method is not supported
     */
    public NISecurityResult addUserAccount(NIUserAccount account)
            throws NIUnsupportedException, NIUnauthorizedServerException
    {
        NISecurityResult result = null;

        // Add account only if using local repository
        if (isLocalRepositoryUsed())                        
        { 
            //
            // Dual Control Check
            //
            NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
            // The cast requires the calling thread to be an NICommandProcessor; any other thread
            // gets a ClassCastException.
            NIDualControlSupervisor.authorizeUserAccount(sp.getAuthorizationInfo(), account);

            // Check the account name first
            String userName;
            if (account == null || (userName = account.getName()) == null)
            {
                result = new NISecurityResultImpl(false, NISecurityResult.INVALID_USER_ACCOUNT_NAME);
            }
            else
            {
                String password = ((NIUserAccountImpl)account).getPassword();
                if (NIPasswordRules.isPasswordFormatValid(password, userName))
                {
                    NISynchronizationData syncData;

                    // Group names missing from the database are dropped. If none remain, the
                    // account is built with null groups.
                    String[] userGroups = verifyUserGroups(account.getUserGroups());
                    // The account is rebuilt from the name, password and verified groups. No other
                    // field of the supplied object is passed on.
                    account = new NIUserAccountImpl(userName, password, userGroups);

                    // Successful, queue for syncronization
                    syncData = new NISynchronizationData
                            (    NISynchronizationData.INSERT,
                                 NISynchronizationData.USER_ACCOUNT,
                                 account,
                                 null
                             );
                    result = syncObject.performRequest(syncData);
                }
                else
                {
                    result = new NISecurityResultImpl(false, NISecurityResult.PASSWORD_FORMAT_INCORRECT);
                }
            }
        }
        // Not supported unless the local repository is used
        else
        {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }
        return result;
    }

    /**
     * This method verifies the existence of the supplied user group
     * names and returns an array containing the valid user group names.
     *
     * @param userGroups: the user groups that need to be verified
     * @return array of valid user groups, or null if none is valid
     */
    private String[] verifyUserGroups(String[] userGroups)
    {
        // userGroups must not be null. The valid names keep their order and duplicates are kept.
        // For {"A","X","B"} with "X" unknown, the result is {"A","B"}.
        String[] verifiedUserGroups = new String[userGroups.length];
        int i, noOfValidGroups = 0;
        boolean validUserGroupFound = false;

        // Examine all supplied groups
        for (i = 0; i < userGroups.length; i++)
        {
            // If exists in the database, add to verified list
            if (databaseHelper.getUserGroup(userGroups[i]) != null)
            {
                verifiedUserGroups[noOfValidGroups++] = userGroups[i];
                validUserGroupFound = true;
            }
        }

        // If valid groups exist, add them to result list
        if (validUserGroupFound)
        {
            userGroups = new String[noOfValidGroups];
            for (i = 0; i < noOfValidGroups; i++)
            {
                userGroups[i] = verifiedUserGroups[i];
            }
        }
        else
        {
            // When nothing matches, this returns null rather than an empty array. Callers check
            // for null.
            userGroups = null;
        }
        return userGroups;
    }

    /**
     * Deletes a user from the user database.
     *
     * @param userName: The user account to be deleted.
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     *
     * @throws NIUnsupportedException
     */
    public NISecurityResult deleteUserAccount(String userName)
            throws NIUnsupportedException, NIUnauthorizedServerException
    {
        NISecurityResult result = null;
        if (isLocalRepositoryUsed()) {
            //
            // Dual Control Check
            //

            NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
            NIDualControlSupervisor.authorizeUserAccount(sp.getAuthorizationInfo(), userName);
            // The last administrator account cannot be deleted; the same check blocks locking it
            // and removing it from Administrator.
            if (databaseHelper.isUserTheLastAdminAccount(userName)) {
                result = new NISecurityResultImpl(false, NISecurityResult.CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_LOCAL);
            } else {
                NISynchronizationData syncData;

                // Successful, queue for synchronization
                syncData = new NISynchronizationData
                        (
                                NISynchronizationData.DELETE,
                                NISynchronizationData.USER_ACCOUNT,
                                userName,
                                null
                        );
                result = syncObject.performRequest(syncData);
            }
        }
        // Not supported unless the local repository is used
        else {
          result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }
        return result;
    }

    /**
     * This modifies a user's name.  If the supplied user name does
     * not exists, returns failure.
     *
     * @param oldUserName: The user's current name
     * @param newUserName: The user's new name
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     * @throws NIUnsupportedException
     */
    public NISecurityResult modifyUserAccountName(String oldUserName, String newUserName)
            throws NIUnsupportedException, NIUnauthorizedServerException
    {
        NISecurityResult result = null;
        if (isLocalRepositoryUsed())                        // modify account only if using local repository
        {
            // The stored account is fetched first, so dual control checks the stored record, and
            // an unknown name fails before any authorization.
            NIUserAccountImpl account = (NIUserAccountImpl)
            databaseHelper.getUserAccount(oldUserName);
            if (account == null) {
                result = new NISecurityResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL);
            }
            else
            {
                //
                // Dual Control Check
                //
                NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
                NIDualControlSupervisor.authorizeUserAccount(sp.getAuthorizationInfo(), account);

                if (newUserName != null) {
                    NISynchronizationData syncData;

                    // The rename is made on the fetched account. The old name goes into the
                    // request with it.
                    account.setName(newUserName);
                    syncData = new NISynchronizationData
                            (
                                    NISynchronizationData.MODIFY,
                                    NISynchronizationData.USER_ACCOUNT,
                                    account,
                                    oldUserName
                            );
                    result = syncObject.performRequest(syncData);
                }
                else {
                    result = new NISecurityResultImpl(false, NISecurityResult.INVALID_USER_ACCOUNT_NAME);
                }
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }
        return result;
    }

    /**
     * This method updates the user's password.  If the supplied user name does
     * not exists, returns failure.
     *
     * @param userName: The user's name
     * @param password: The user's password
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     *
     * @throws NIUnsupportedException
     */
    public NISecurityResult modifyUserAccountPassword(String userName, String password)
            throws NIUnsupportedException, NIUnauthorizedServerException
    {
        NISecurityResult result = null;
        if (isLocalRepositoryUsed())                        // modify account only if using local repository
        {
            NIUserAccountImpl account = (NIUserAccountImpl)
            databaseHelper.getUserAccount(userName);
            if (account == null) {
                result = new NISecurityResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL);
            }
            else 
            {
                //
                // Dual Control Check
                //
                NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
                NIDualControlSupervisor.authorizeUserAccount(sp.getAuthorizationInfo(), account);

                // Check the password syntax and whether it follows security rules
                boolean passwordNew = account.isPasswordNew(password);
                // Reuse is checked before the format result is used. A password that is both
                // reused and badly formatted is reported as PASSWORD_SAME_AS_PREVIOUS.
                if (NIPasswordRules.isPasswordFormatValid(password, userName) && passwordNew)
                {
                    NISynchronizationData syncData;

                    account.setPassword(password);
                    syncData = new NISynchronizationData
                            (
                                    NISynchronizationData.MODIFY,
                                    NISynchronizationData.USER_ACCOUNT,
                                    account,
                                    userName
                            );
                    result = syncObject.performRequest(syncData);
                }
                else if (!passwordNew) {
                    result = new NISecurityResultImpl(false, NISecurityResult.PASSWORD_SAME_AS_PREVIOUS);
                }
                // The password does not satisfy the format rules
                else {
                    result = new NISecurityResultImpl(false, NISecurityResult.PASSWORD_FORMAT_INCORRECT);
                }
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }
        return result;
    }

    /**
     * Verifies that user password matches the password that existing in
     * the user database.
     *
     * @param userName: The user account name.
     * @param password: the password entered by the user.
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     *
     * @throws NIUnsupportedException Thrown if this method is not supported
     */
    public NISecurityResult verifyUserPassword(String userName,
                                               String password)
            throws NIUnsupportedException, NIUnauthorizedServerException
    {
        NISecurityResult result = null;

        if (isLocalRepositoryUsed())
        {
            if (userName != null)
            {
                NIUserAccountImpl account = (NIUserAccountImpl)
                databaseHelper.getUserAccount(userName);
                if (account != null)
                {
                    //
                    // Dual Control check
                    //
                    NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
                    NIDualControlSupervisor.authorizeUserAccount(sp.getAuthorizationInfo(), account);

                    // A locked account is reported as locked, and its password is never compared.
                    if (!account.isAccountLocked())
                    {
                        if (account.checkPassword(password)) {
                            result = new NISecurityResultImpl(true, 0);
                        } else {
                            result = new NISecurityResultImpl(false, NISecurityResult.PASSWORD_MISMATCH);
                        }
                    }
                    else {
                        result = new NISecurityResultImpl(false, NISecurityResult.ACCOUNT_LOCKED);
                    }
                }
                else {
                    result = new NISecurityResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL);
                }
            }
            else {
                result = new NISecurityResultImpl(false, NISecurityResult.INVALID_USER_ACCOUNT_NAME);
            }
        }
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }

        return result;
    }

    /**
     * Locks a user from the user database.
     *
     * @param userName: The user's name
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     * @throws NIUnsupportedException
     */
    public NISecurityResult lockUserAccount(String userName)
            throws NIUnsupportedException
    {
        NISecurityResult result = null;
        if (isLocalRepositoryUsed())                        // modify account only if using local repository
        {
            // The last-admin check comes before the lookup, so that account is refused even if it
            // is already locked.
            if (databaseHelper.isUserTheLastAdminAccount(userName)) {
                result = new NISecurityResultImpl(false, NISecurityResult.CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_LOCAL);
            }
            else {
                NIUserAccountImpl account = (NIUserAccountImpl)
                databaseHelper.getUserAccount(userName);
                if (account != null) {
                    NISynchronizationData syncData;

                    account.setAccountLocked(true);
                    syncData = new NISynchronizationData
                            (
                                    NISynchronizationData.MODIFY,
                                    NISynchronizationData.USER_ACCOUNT,
                                    account,
                                    userName
                            );
                    result = syncObject.performRequest(syncData);
                }
                else {
                    result = new NISecurityResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL);
                }
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }
        return result;
    }

    /**
     * Unlocks a user from the user database.
     *
     * @param userName: The user's name
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     * @throws NIUnsupportedException
     */
    public NISecurityResult unlockUserAccount(String userName)
            throws NIUnsupportedException
    {
        NISecurityResult result = null;

        if (isLocalRepositoryUsed())                        // modify account only if using local repository
        {
            NIUserAccountImpl account = (NIUserAccountImpl)
            databaseHelper.getUserAccount(userName);
            if (account != null) {
                NISynchronizationData syncData;

                // Unlocking also sets the failed-login count back to zero, so the account starts
                // with no failures.
                account.setAccountLocked(false);
                account.setNumFailedLogins(0);
                syncData = new NISynchronizationData
                        (
                                NISynchronizationData.MODIFY,
                                NISynchronizationData.USER_ACCOUNT,
                                account,
                                userName
                        );
                result = syncObject.performRequest(syncData);
            }
            else {
                result = new NISecurityResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL);
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }
        return result;
    }

    /**
     * Assigns a user to a user group.
     *
     * @param userName: The user's name
     * @param userGroup: The group this user is assigned to.
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     *
     * @throws NIUnsupportedException
     */
    public NISecurityResult assignUserAccount(String userName, String userGroup)
            throws NIUnsupportedException, NIUnauthorizedServerException
    {
        NISecurityResult result = null;
        if (isLocalRepositoryUsed())                        // modify account only if using local repository
        {
            NIUserAccountImpl account = (NIUserAccountImpl)
            databaseHelper.getUserAccount(userName);
            if (account != null)
            {
                //
                // Check that both the account to modify and the group that we want to assign them to
                // pass dual control
                //
                NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
                NIAuthorizationInfo authInfo = sp.getAuthorizationInfo();
                NIDualControlSupervisor.authorizeUserAccount(authInfo, account);
                NIDualControlSupervisor.authorizeUserGroup(authInfo, userGroup);

                // The single group goes through verifyUserGroups. A null result means the group
                // does not exist.
                String[] tmpGroup = new String[1];
                tmpGroup[0] = userGroup;
                tmpGroup = this.verifyUserGroups(tmpGroup);
                if (tmpGroup != null && tmpGroup.length > 0) {
                    // If addUserGroup reports no change, the call succeeds without a sync request.
                    if (account.addUserGroup(userGroup)) {
                        NISynchronizationData syncData;
                        syncData = new NISynchronizationData
                                (
                                        NISynchronizationData.MODIFY,
                                        NISynchronizationData.USER_ACCOUNT,
                                        account,
                                        userName
                                );
                        result = syncObject.performRequest(syncData);
                    }
                    else {
                        result = new NISecurityResultImpl(true, 0);
                    }
                }
                else {
                    result = new NISecurityResultImpl(false, NISecurityResult.GROUP_NOT_FOUND_LOCAL);
                }
            }
            else {
                result = new NISecurityResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL);
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }

        return result;
    }

    /**
     * Removes a user from the user group.  This only removes the user
     * from the specific user group.
     *
     * @param userName: A user's name
     * @param userGroup: remove the user from this user group.
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     * @throws NIUnsupportedException
     */
    public NISecurityResult unassignUserAccount(String userName, String userGroup)
            throws NIUnsupportedException, NIUnauthorizedServerException
    {
        NISecurityResult result = null;

        if (isLocalRepositoryUsed())  // modify account only if using local repository
        {
            // Disallow removing the last user from the Administrator group
            if ("Administrator".equals(userGroup) &&
                databaseHelper.isUserTheLastAdminAccount(userName))
            {
                // The group name is compared case-sensitively with "Administrator". A null group
                // skips this check instead of throwing.
                result = new NISecurityResultImpl
                         (false, NISecurityResult.CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_LOCAL);
            }
            else {
                NIUserAccountImpl account = (NIUserAccountImpl)
                                            databaseHelper.getUserAccount(userName);
                if (account != null) {
                    //
                    // Dual Control
                    //
                    NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
                    NIDualControlSupervisor.authorizeUserAccount(sp.getAuthorizationInfo(), account);
                    String[] tmpGroup = new String[1];
                    tmpGroup[0] = userGroup;
                    tmpGroup = this.verifyUserGroups(tmpGroup);
                    if (tmpGroup != null && tmpGroup.length > 0) {
                        // If removeUserGroup reports no change, the call succeeds without a sync
                        // request.
                        if (account.removeUserGroup(userGroup)) {
                            NISynchronizationData syncData;

                            syncData = new NISynchronizationData
                                    (
                                            NISynchronizationData.MODIFY,
                                            NISynchronizationData.USER_ACCOUNT,
                                            account,
                                            userName
                                    );
                            result = syncObject.performRequest(syncData);
                        }
                        else {
                            result = new NISecurityResultImpl(true, 0);
                        }
                    }
                    else {
                        result = new NISecurityResultImpl(false, NISecurityResult.GROUP_NOT_FOUND_LOCAL);
                    }
                }
                else {
                    result = new NISecurityResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL);
                }
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }

        return result;
    }

    /**
     * Sets the maximum number of failed logins permitted before an account is locked.
     *
     * @param maxFailedLogins: The maximum number of failed logins
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     * @throws NIUnsupportedException
     * @throws NIServerException
     */
    public NISecurityResult setMaxFailedLogins(int maxFailedLogins)
    throws NIUnsupportedException, NIServerException
    {
        NISecurityResult result = null;
        NISecurityTableEntry nsObject = databaseHelper.getSecurityEntry();
        if (isLocalRepositoryUsed())                        // modify settings only if using local repository
        {
            // The accepted range is 0 to 25 inclusive. Values outside it throw instead of
            // returning a failed result.
            if (maxFailedLogins < 0 ||
                maxFailedLogins > 25) {
                throw new NIParameterInvalidServerException
                     (2,new Integer (maxFailedLogins),
                      "The allowable range for the maximum failed logins is 0 through 25");
            } else if (nsObject != null) {
                NISynchronizationData syncData;

                // The fetched settings entry is changed and then sent whole for synchronization.
                nsObject.setMaxFailedLogins(maxFailedLogins);
                syncData = new NISynchronizationData
                        (
                                NISynchronizationData.MODIFY,
                                NISynchronizationData.SECURITY_SETTINGS,
                                nsObject,
                                null
                        );
                result = syncObject.performRequest(syncData);
            }
            else {
                result = new NISecurityResultImpl(false, NISecurityResult.SETTINGS_ENTRY_NOT_FOUND_LOCAL);
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }
        return result;
    }

    /**
     * Set the number of days passwords should be valid.  Setting the number of days
     * expire to zero signifies that password never expire.
     *
     * @param daysToExpire: The number of days passwords expire
     *
     * @return SecurityResult.  If successfully applied the method returns with the
     *                          success code 0 else it returns with an error code.
     *
     * @throws NIUnsupportedException
     */
    public NISecurityResult setDaysToExpire(int daysToExpire)
    throws NIUnsupportedException, NIServerException
    {
        NISecurityResult result = null;
        NISecurityTableEntry nsObject = databaseHelper.getSecurityEntry();
        if (isLocalRepositoryUsed())                        // modify settings only if using local repository
        {
            // The accepted range is 0 to 9999 inclusive, where 0 means passwords never expire.
            // Values outside it throw.
            if (daysToExpire < 0 ||
                daysToExpire > 9999) {
                throw new NIParameterInvalidServerException
                    (2, new Integer (daysToExpire),
                     "The allowable range for the days to expire is 0 through 9999");
            } else if (nsObject != null) {
                NISynchronizationData syncData;

                nsObject.setDaysToExpire(daysToExpire);
                syncData = new NISynchronizationData
                        (
                                NISynchronizationData.MODIFY,
                                NISynchronizationData.SECURITY_SETTINGS,
                                nsObject,
                                null
                        );
                result = syncObject.performRequest(syncData);
            }
            else {
                result = new NISecurityResultImpl(false, NISecurityResult.SETTINGS_ENTRY_NOT_FOUND_LOCAL);
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NISecurityResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE);
        }
        return result;
    }

    /**
     * Returns all user account names.
     *
     * @throws NIUnsupportedException
     *
     * @return NIUserAccountsQueryResult instance which contains the security query results.
     */
    public NIUserAccountsQueryResult queryUserAccounts()
            throws NIUnsupportedException
    {
        NIUserAccountsQueryResultImpl result;

        if (isLocalRepositoryUsed())                        // query only if using local repository
        {
            Vector userAccounts = databaseHelper.getAllUserAccountNames();
            result = new NIUserAccountsQueryResultImpl(true, 0, userAccounts);
        }
        // Not supported unless the local repository is used
        else {
            result = new NIUserAccountsQueryResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE, null);
        }
        return result;
    }

    /**
     * Returns the user account infomation for the following user.
     *
     * @param userName: The name of the user.
     *
     * @throws NIUnsupportedException
     * @return NIUserAccountQueryResult instance which contains the security query results.
     */
    public NIUserAccountQueryResult queryUserAccount(String userName)
            throws NIUnsupportedException
    {
        NIUserAccount account = databaseHelper.getUserAccount(userName);
        NIUserAccountQueryResultImpl result;

        if (isLocalRepositoryUsed())                        // query only if using local repository
        {
            if (account != null) {
                result = new NIUserAccountQueryResultImpl(true, 0, account);
            }
            else {
                result = new NIUserAccountQueryResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL, null);
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NIUserAccountQueryResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE, null);
        }
        return result;
    }

    /**
     * Returns a NIUserGroupsQuery instance which contains the user group
     * names.
     * @return NIUserGroupsQueryResult instance which contains the security query results.
     */
    public NIUserGroupsQueryResult queryUserGroups() {
        // Groups can be queried whatever the active repository, and this query always reports
        // success.
        Vector userGroups = databaseHelper.getAllUserGroupNames();
        NIUserGroupsQueryResultImpl result = new NIUserGroupsQueryResultImpl(true, 0, userGroups);
        return result;
    }

    /**
     * Returns the information for one user group.
     *
     * @param userGroup: The user group name
     * @return NIUserGroupQueryResult instance which contains the security query results.
     */
    public NIUserGroupQueryResult queryUserGroup(String userGroup) {
        NIUserGroup group = databaseHelper.getUserGroup(userGroup);
        NIUserGroupQueryResultImpl result;
        if (group != null) {
            result = new NIUserGroupQueryResultImpl(true, 0, group);
        }
        else {
            result = new NIUserGroupQueryResultImpl(false, NISecurityResult.GROUP_NOT_FOUND_LOCAL, null);
        }

        return result;
    }

    /**
     * Returns all user groups following user belongs to.
     *
     * @param userName: The user's name.
     *
     * @throws NIUnsupportedException
     *
     * @return NIGroupsInUserAccountQueryResult instance which contains the security query results.
     */
    public NIGroupsInUserAccountQueryResult
    queryGroupsInUserAccount(String userName)
    throws NIUnsupportedException
    {
        NIUserAccount account = null;
        NIGroupsInUserAccountQueryResultImpl result = null;

        if (isLocalRepositoryUsed())                        // query only if using local repository
        {
            account = databaseHelper.getUserAccount(userName);
            if (account != null) {
                // An account with an empty group array gives an empty vector, not a failure.
                String[] nonVectorResult = account.getUserGroups();
                Vector userGroups = new Vector(nonVectorResult.length);
                for (int i = 0; i < nonVectorResult.length; i++) {
                    userGroups.add(nonVectorResult[i]);
                }
                result = new NIGroupsInUserAccountQueryResultImpl(true, 0, userGroups);
            }
            else {
                result = new NIGroupsInUserAccountQueryResultImpl(false, NISecurityResult.USER_NOT_FOUND_LOCAL, null);
            }
        }
        // Not supported unless the local repository is used
        else {
            result = new NIGroupsInUserAccountQueryResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE, null);
        }
        return result;
    }

    /**
     * Returns all user account names in the user group.
     *
     * @param userGroup: The user group name.
     *
     * @throws NIUnsupportedException
     *
     * @return NIUserAccountsInGroupQueryResult instance which contains the security query results.
     */
    public NIUserAccountsInGroupQueryResult
    queryUserAccountsInGroup(String userGroup)
    throws NIUnsupportedException
    {
        NIUserAccountsInGroupQueryResultImpl result;
        NIUserGroup group = databaseHelper.getUserGroup(userGroup);

        if (isLocalRepositoryUsed())                        // query only if using local repository
        {
            if (group != null) {
                // Collect the accounts that belong to the group
                Vector allUserAccounts = databaseHelper.getAllUserAccounts();
                Vector userAccounts = new Vector(allUserAccounts.size());
                boolean containsUserGroup;
                int i, j;

                // Accounts are walked from last to first, so the names come out in the reverse of
                // the database order.
                for (i = allUserAccounts.size() - 1; i >= 0; i--) {
                    containsUserGroup = false;
                    String[] stringArray = ((NIUserAccount)(allUserAccounts.elementAt(i))).getUserGroups();
                    // The inner loop stops at the first match, so an account that lists the group
                    // twice is added only once.
                    for (j = 0; !containsUserGroup && j < stringArray.length; j++) {
                        containsUserGroup = stringArray[j].equals(userGroup);
                        if (containsUserGroup)
                            userAccounts.add(((NIUserAccount)(allUserAccounts.elementAt(i))).getName());
                    }
                }
                result =
                    new NIUserAccountsInGroupQueryResultImpl(true, 0, userAccounts);
            }
            else {
                result =
                    new NIUserAccountsInGroupQueryResultImpl(false, NISecurityResult.GROUP_NOT_FOUND_LOCAL, null);
            }
        }
        // Not supported unless the local repository is used
        else {
            result =
                new NIUserAccountsInGroupQueryResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE, null);
        }

        return result;
    }

    /**
     * Returns the maximum number of failed logins permitted before an account is locked.
     *
     * @throws NIUnsupportedException
     *
     * @return NIMaxFailedLoginsQueryResult instance which contains the security query results.
     */
    public NIMaxFailedLoginsQueryResult queryMaxFailedLogins()
        throws NIUnsupportedException
    {
        NIMaxFailedLoginsQueryResultImpl result;
        NISecurityTableEntry nsObject =
            databaseHelper.getSecurityEntry();

        if (isLocalRepositoryUsed()) {
            if (nsObject != null) {
                result =
                    new NIMaxFailedLoginsQueryResultImpl(true, 0,
                                                         nsObject.getMaxFailedLogins());
            }
            else {
                // On failure the count is 0, which is only a placeholder.
                result =
                    new NIMaxFailedLoginsQueryResultImpl(false, NISecurityResult.SETTINGS_ENTRY_NOT_FOUND_LOCAL, 0);
            }
        }
        else {
            result =
                new NIMaxFailedLoginsQueryResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE, 0);
        }

        return result;
    }

    /**
     * Returns the number of days passwords will be valid. Zero indicates non-expiration.
     *
     * @throws NIUnsupportedException
     *
     * @return NIDaysToExpireQueryResult instance which contains the security query results.
     */

    public NIDaysToExpireQueryResult queryDaysToExpire() throws NIUnsupportedException
    {
        NIDaysToExpireQueryResultImpl result;
        NISecurityTableEntry nsObject =
            databaseHelper.getSecurityEntry();

        if (isLocalRepositoryUsed())                        // query only if using local repository
        {
            if (nsObject != null) {
                result =
                    new NIDaysToExpireQueryResultImpl(true, 0,
                                                      nsObject.getDaysToExpire());
            }
            else {
                result =
                    new NIDaysToExpireQueryResultImpl(false, NISecurityResult.SETTINGS_ENTRY_NOT_FOUND_LOCAL, 0);
            }
        }
        // Not supported unless the local repository is used
        else {
            result =
                new NIDaysToExpireQueryResultImpl(false, NISecurityResult.UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE, 0);
        }

        return result;
    }

    /**
     * Prepares the export of the audit log file.  A key is registered with the
     * export server and returned together with the server's port.
     *
     * @param userId: The user id used for this request
     * @param file: The java.io.File instance which is the audit.log file.
     *
     * @returns NIAuditLogResult instance which contains the audit log results.
     *
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     */
    public NIAuditLogResult exportAuditLogFile(String userId, File file)
           throws NIUnavailableServerException, NIServerException,
           NIUnsupportedException, NIUnauthorizedServerException
    {
        NIAuditLogExportServer exportServer = NIAuditLogExportServer.getInstance();
        // The port is read from the shared export server and returned with the key, so the client
        // knows where to fetch the file.
        int portNumber = exportServer.getPort();
        String key = null;
        long resultCode = 0L;
        Calendar cal = Calendar.getInstance();
        StringBuffer keyBuffer = new StringBuffer();

        //
        // Form the key in the format of <current time in millisecond><fixed suffix><random hex>.
        // This key is sent to the client, which must present it to retrieve
        // the audit log file.
        //
        keyBuffer.append(new Long (cal.getTimeInMillis()).toString());
        keyBuffer.append("@_wow_thisisauditlogfilekey!_@");
        // The random part comes from a SecureRandom. It adds 64 hex characters after the
        // millisecond count and the fixed separator, so two keys made in the same millisecond
        // still differ.
        keyBuffer.append(randomHex(32));

        //
        // Save this key in the export server for later comparison
        //
        key = keyBuffer.toString();
        // The key is registered with the export server before it is returned. A client can only
        // fetch the file with a key that was registered first.
        exportServer.addKey(key);

        //
        // Return back the result with the key that this requester needs to use
        //
        NIAuditLogResult result = new NIAuditLogResultImpl(true, resultCode, key, portNumber);
        return result;
    }

    /**
     * This method adds an event to the audit log file.
     *
     * @param auditLogEventCode: The audit log event code associated with this audit log entry
     * @param userId: The user id used for this request
     * @param essID: The storage facility associated with this audit log entry
     * @param resourceID: The resource associated with this audit log entry
     * @param commandName: The command name that was issued
     * @param resultCodeStr: The result code of the command
     *
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     */
    public void logToAuditLogFile(String auditLogEventCode,
                                  String userId,
                                  NIESSID essID,
                                  NIResourceID resourceID,
                                  String commandName,
                                  String resultCodeStr)
           throws NIUnavailableServerException, NIServerException,
           NIUnsupportedException, NIUnauthorizedServerException
    {
        String outputStr = "";
        NIAuditLogFileHandler handler = NIAuditLogFileHandler.getInstance();

        //
        // Command names are limited to 160 characters
        //
        if (commandName.length() > 160) {
            // A 200-character command name is cut to its first 160 characters. commandName must
            // not be null because its length is read.
            commandName = commandName.substring(0,160);
        }
        //
        // The first one is for the login/logout message
        //
        if (auditLogEventCode.equals("1204")) {
            // Event code "1204" builds its line by hand from the timestamp, user, code and quoted
            // command name. Every other code goes through the audit log table entry.
            String time = sdf.format(Calendar.getInstance().getTime());
            StringBuffer sb = new StringBuffer();
            sb.append("U,");
            sb.append(time);
            sb.append(",");
            sb.append(userId);
            sb.append(",");
            sb.append(auditLogEventCode);
            sb.append(",\"");
            sb.append(commandName);
            sb.append("\"");

            outputStr = sb.toString();
        }
        else {
            NIAuditLogEntryImpl auditLogEntry = new NIAuditLogEntryImpl();

            NIAuditLogTable table = NIAuditLogTable.getInstance();
            // The static fields of the entry come from the table row for this event code.
            NIAuditLogTableEntry entry = table.getEntry(auditLogEventCode);
            String logLocation = NIAuditLogUtil.getLogLocation();
            String volName = "";
            // essID must not be null because toString is called on it.
            String essTypeAndID = essID.toString();

            // The volume name is only filled in for LSS and volume IDs. It is the text after the
            // first '/', so "A/B" gives "B". A string without '/' gives indexOf -1 and keeps the
            // whole string.
            if (resourceID instanceof NILSSID || resourceID instanceof NIVolumeID) {
                String procName = resourceID.toString();
                volName = procName.substring(procName.indexOf('/') + 1);
            }

            // The fourth command-info field is always empty here.
            NIAuditLogCommandInfo info = new NIAuditLogCommandInfo(essTypeAndID, volName, commandName, "", resultCodeStr);

            auditLogEntry.setUserName(userId);
            auditLogEntry.setStaticFields(entry);
            auditLogEntry.setLogLocation(logLocation);
            auditLogEntry.setTime();
            auditLogEntry.setCommandInfo(info);

            outputStr = auditLogEntry.toString();
        }
        // Each call writes exactly one line through the shared file handler.
        handler.output(outputStr);
    }

    /**
     * Tests the authentication information with the authenticationPolicy and
     * returns an array of NIPolicyTestResults for a policy's
     * authenticator's tests, and for the peer HMC's tests when the local
     * policy is used with dual HMCs.
     *
     * @param policyID NIAuthenticationPolicyID that identifies the policy whose authenticator is used to run tests.
     * @param info NIAuthenticationInfo that can be used to authenticate against the authenticator.
     * @return NIPolicyTestResult[] that contains the test results.  If the policy does not have a valid policy ID, a single failed result is returned.
     * @throws NIServerException
     */
    public NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID policyID, NIAuthenticationInfo info)
           throws NIServerException
    {
        NIAuthenticationPolicyImpl pol =
            (NIAuthenticationPolicyImpl)
            databaseHelper.getPolicy(policyID);
        // The server named "HMC1" numbers its own results 1 and its peer's 2. Any other name swaps
        // the two numbers.
        String localName =  NIMessageRouterMetaData.getEssServerName();
        boolean isHMC1 = (localName.equals("HMC1"));
        int localPolicy = (isHMC1) ? 1 : 2;
        // An unusable policy gives a one-element failed array, not an exception.
        if (!isPolicyIDValid(pol)) {
            NIPolicyTestResult[] nullResults = new NIPolicyTestResult[1];
            nullResults[0] =
                new NILocalPolicyTestResultImpl(false,
                                                NIPolicyResult.POLICY_NOT_FOUND_LOCAL,
                                                null, null,
                                                null, 2,
                                                policyID, localPolicy, false);
            return nullResults;
        }
        NIClientAuthenticator auth = pol.getAuthenticator();
        NIPolicyTestResult[] mainTestResults = auth.test(pol,info);
        if (pol instanceof NILocalAuthenticationPolicy) {
            // The peer test only runs for local policies when two HMCs are configured. Otherwise
            // only the local authenticator's results are returned.
            if (NIManagementCommandAgent.dualHMCsConfigured()) {
                NISynchronizationData testData =
                    new NISynchronizationData(NISynchronizationData.TEST,
                                              NISynchronizationData.AUTH_POLICY,
                                              info,
                                              null,
                                              policyID);
                NISecurityResult peerTestResults =  syncObject.performRequest(testData);
                // Wrap a peer result that is not a test result
                if (!(peerTestResults instanceof NIPolicyTestResult)) {
                    peerTestResults = new NILocalPolicyTestResultImpl(peerTestResults.isSuccessful(),
                                                                      peerTestResults.getCode(),
                                                                      info.getUsername(), null, null,
                                                                      0,
                                                                      (NIAuthenticationPolicyID)pol.getID(),
                                                                      (isHMC1) ? 2 : 1, false);
                }
                Vector tmpTestResults = new Vector();
                // Combine the local results with the peer HMC's result
                for (int i=0; i<mainTestResults.length; i++) {
                    if (mainTestResults != null) {
                        tmpTestResults.add(mainTestResults[i]);
                    }
                }
                // The peer result is always the last element, so the array is one longer than the
                // local results.
                tmpTestResults.add(peerTestResults);
                mainTestResults = (NIPolicyTestResult[])tmpTestResults.toArray((new NIPolicyTestResult[tmpTestResults.size()]));
            }
        }
        return mainTestResults;
    }

    /**
     * Returns all authentication policies, queryable by users in
     * either the administrator or the securityadministrator group.
     *
     * @returns NIPolicyQueryResult that contains the policy query
     * results.  If successful, the query result contains a List of
     * NIAuthenticationPolicies.  If users other than admin/secadmin
     * want to view the policies, they will simply be given the active
     * policy.  A failed query results contains an error code.
     * @throws NIServerException
     */
    public NIPolicyQueryResult getPolicys()
         throws NIServerException
    {
        NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
        NIAuthorizationInfo info = sp.getAuthorizationInfo();
        List getPolicies;
        // A thread with no authorization info sees all policies, the same as an administrator.
        // Other users only get the active policy.
        if (info == null ||
            info.authorizedAs("Administrator") ||
            info.authorizedAs("SecurityAdministrator")) {
            getPolicies = databaseHelper.getPolicys();
        } else {
            NIPolicyQueryResult activePolicy = getActivePolicy();
            if (!activePolicy.isSuccessful()) {
                return activePolicy;
            }
            getPolicies = getActivePolicy().getPolicys();
        }
        setAuthInfo(getPolicies,info);
        NIPolicyQueryResult result =
            new NIPolicyQueryResultImpl(true,
                                        0L,
                                        getPolicies);
        return result;
    }

    /**
     * Only NILocalAuthenticationPolicyImpl entries are flagged. The flag uses the same privilege
     * test as the policy queries: null info, Administrator or SecurityAdministrator. Other policy
     * types are left as they are.
     */
    private void setAuthInfo(List policies, NIAuthorizationInfo info) {
        Iterator iter = policies.iterator();
        while (iter.hasNext()) {
            NIAuthenticationPolicy tmp = (NIAuthenticationPolicy)iter.next();
            if (tmp instanceof NILocalAuthenticationPolicyImpl) {
                ((NILocalAuthenticationPolicyImpl)tmp).setQueryingAuthInfo(info == null ||
                                                                           info.authorizedAs("Administrator") ||
                                                                           info.authorizedAs("SecurityAdministrator"));
            }
        }
    }

    /**
     * Given an array of NIAuthenticationPolicyID, returns the NIAuthenticationPolicies for them.
     * Non-admins may only query the active policy.
     * @return NIPolicyQueryResult that contains a List of
     * NIAuthenticationPolicies.  If any policy is not found, the query fails.
     */
    public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs)
         throws NIServerException
    {
      return getPolicys(policyIDs, false);
    }

    public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs, boolean forCopy)
         throws NIServerException
    {
       NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
       NIAuthorizationInfo info = sp.getAuthorizationInfo();
       List getPolicies;
       //
       // If not authorized super user, only return objects of the active policy
       // if the policy chosen isn't the active one, unauthorized server exception
       // thrown.
       //
       if (info == null ||
           info.authorizedAs("Administrator") ||
           (info.authorizedAs("SecurityAdministrator") && forCopy == false)) {
         getPolicies = databaseHelper.getPolicys(policyIDs, forCopy);
         Iterator polIter = getPolicies.iterator();
         while(polIter.hasNext()) {
           Object o = polIter.next();
           // A null entry means one requested ID was not found, and the whole query then fails.
           if(o == null) {
             return new NIPolicyQueryResultImpl(false,
                                                NIPolicyResult.POLICY_NOT_FOUND_LOCAL,
                                                null);
           }
         }
       } else {
          if(forCopy) {
            // Only the users let through by the first branch may use forCopy. Everyone else gets
            // an exception, even for the active policy.
            throw new NIUnauthorizedServerException(2,"Non-admin / expired user query with forCopy true.");
          }
          NIPolicyQueryResult activePolicy = getActivePolicy();
          if (!activePolicy.isSuccessful()) {
            return activePolicy;
          }
          // The active-policy result holds a single element, and its ID is the only one a
          // restricted user may ask for.
          NIResourceID activePolicyID = ((NIAuthenticationPolicy)activePolicy.getPolicys().get(0)).getID();
          for (int i=0; i < policyIDs.length; i++) {
              // One non-active ID in the array is enough to reject the whole request with an
              // exception.
              if (!(policyIDs[i].equals(activePolicyID))) {
                  throw new NIUnauthorizedServerException(2,"Non-admin / expired user tried to query the non-active policy.");
              }
          }
          getPolicies = databaseHelper.getPolicys(policyIDs, false);
       }
       setAuthInfo(getPolicies, info);
       NIPolicyQueryResult result =
            new NIPolicyQueryResultImpl(true,
                                        0L,
                                        getPolicies);
        return result;
    }

    /**
     * Returns the active policy.
     *
     * @returns NIPolicyQueryResult that contains a List for the the active
     * NIAuthenticationPolicy.
     * @throws NIServerException
     */
    public NIPolicyQueryResult getActivePolicy()
         throws NIServerException
    {
       NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
       NIAuthorizationInfo info = sp.getAuthorizationInfo();

       // The list is immutable and always has one element. setAuthInfo only changes the element,
       // not the list.
       List policy = Collections.singletonList(databaseHelper.getActivePolicy());

       setAuthInfo(policy,info);

       NIPolicyQueryResult result =
            new NIPolicyQueryResultImpl(true,
                                        0L,
                                        policy);
        return result;
    }


    /**
     * Creates an authentication policy.
     *
     * @param policy: NIAuthenticationPolicy
     *
     * @returns NIPolicyResult that contains the result of creating
     * the policy.  If unsuccessful, the proper error codes will be
     * set, otherwise the NIAuthenticationPolicyID in the result will
     * hold the policyID of the new policy.
     * @throws NIServerException
     */
    public NIPolicyResult createPolicy(NIAuthenticationPolicy policy)
            throws NIServerException {
        if (!isPolicyIDValid(policy)) {
            throw new NIParameterInvalidServerException(2,policy,"the policy/policyID/policyName cannot be null");
        } else if (((NIAuthenticationPolicyID)policy.getID()).getPolicyName().length() > 50) {
            // Policy names are limited to 50 characters. createPolicy, changePolicyName and
            // modifyPolicy all apply this limit.
            return new NIPolicyResultImpl(false,
                                          -1099689699,
                                          (NIAuthenticationPolicyID)policy.getID());
        } else if (policy instanceof NILocalAuthenticationPolicy) {
            // Local policies cannot be created here. The length check runs first, so a local
            // policy with a name over 50 characters reports the length code.
            return new NIPolicyResultImpl(false,
                                          -1099689702,
                                          (NIAuthenticationPolicyID)policy.getID());
        } else {
            NIAuthenticationPolicyAgent policyAgent = ((NIAuthenticationPolicyImpl)policy).getPolicyAgent();
            int securityErrorCode;
            NIAuthenticationPolicyImpl policyToCopy;
            try {
                // A non-zero security code is returned as a failed result and nothing is inserted.
                securityErrorCode = policyAgent.applySecurityActions(policy);
                if (securityErrorCode!=0) {
                    return new NIPolicyResultImpl(false,securityErrorCode,
                        (NIAuthenticationPolicyID)policy.getID());
                }
                // The policy stored is the one the agent returns after applying its security
                // actions.
                policyToCopy = (NIAuthenticationPolicyImpl)policyAgent.getUpdatedPolicy();
            } catch (NIServerException nise) {
                logger.error("Hit NIServerException when applying user security actions.");
                throw nise;
            }
            // A new policy is always inserted inactive. Only activatePolicy can make it active.
            policyToCopy.setActive(false);
            NISynchronizationData syncData = new NISynchronizationData(NISynchronizationData.INSERT,
                NISynchronizationData.AUTH_POLICY, policyToCopy, null, (NIAuthenticationPolicyID)policyToCopy.getID());
            NISecurityResult syncResult = syncObject.performRequest(syncData);
            return new NIPolicyResultImpl(syncResult.isSuccessful(),
                                          syncResult.getCode(),
                                          (NIAuthenticationPolicyID)policyToCopy.getID());
        }
    }

    /**
     * Deletes an existing authentication policy.
     *
     * @param policyID: An NIAuthenticationPolicyID of an existing
     * authentication policy.  An active policy cannot be deleted.
     *
     * @returns NIPolicyResult that contains the result of deleting
     * the policy.  If unsuccessful, the proper error codes will be
     * set.
     * @throws NIServerException
     */
    public NIPolicyResult deletePolicy(NIAuthenticationPolicyID policyID)
            throws NIServerException
    {
        if(policyID == null || policyID.getPolicyName() == null) {
            throw new NIParameterInvalidServerException(2,policyID,"the policy ID given cannot be null");
        } else {
            NIPolicyResultImpl result;
            NIAuthenticationPolicy policy = databaseHelper.getPolicy(policyID);
            // instanceof is false for null, so the local-policy test can run before the null test.
            // The order of checks is local policy, then not found, then active. An active policy
            // is never deleted.
            if (policy instanceof NILocalAuthenticationPolicy) {
                result = new NIPolicyResultImpl(false,
                                                -1099689702,
                                                policyID);
            } else if (policy == null) {
                result = new NIPolicyResultImpl(false,
                                                NIPolicyResult.POLICY_NOT_FOUND_LOCAL,
                                                policyID);
            } else if (policy.isActive()) {
                result = new NIPolicyResultImpl(false,
                                                -1099689701,
                                                policyID);
            } else {
                NISynchronizationData syncData = new NISynchronizationData(NISynchronizationData.DELETE,
                    NISynchronizationData.AUTH_POLICY, null, null, policyID);
                NISecurityResult tmpResult = syncObject.performRequest(syncData);
                result = new NIPolicyResultImpl(tmpResult.isSuccessful(),
                                                tmpResult.getCode(),
                                                policyID);
            }
            return result;
        }
    }

    /**
     * Changes the name of an existing authentication policy.
     *
     * @param policyID the current id of the policy.
     * @param policyName the new name of the NIAuthenticationPolicy.
     *
     * @returns NIPolicyResult that contains the result of renaming
     * the policy.  If unsuccessful, the proper error codes will be
     * set.
     * @throws NIServerException
     */
    public NIPolicyResult changePolicyName(NIAuthenticationPolicyID policyID, String policyName)
            throws NIServerException {
        NIPolicyResult result;
        NIAuthenticationPolicy policy = databaseHelper.getPolicy(policyID);
        if (!isPolicyIDValid(policy)) {
            // The failed result carries a null ID, not the requested one.
            result = new NIPolicyResultImpl(false, NIPolicyResult.POLICY_NOT_FOUND_LOCAL, null);
        } else {
            if (policyName == null) {
                // A null name throws only after the policy has been found. An unknown policy
                // reports not-found first.
                throw new NIParameterInvalidServerException(2,policyName,"the new policy name cannot be null");
            } else if (policyName.length() > 50) {
                result = new NIPolicyResultImpl(false,
                                                -1099689699,
                                                (NIAuthenticationPolicyID)policy.getID());
            } else {
                // The new ID is set on the fetched policy. The old policyID goes into the sync
                // request next to it, and the result reports the new ID.
                policy.setID(new NIAuthenticationPolicyID(policyName));

                NISynchronizationData syncData = new NISynchronizationData(NISynchronizationData.MODIFY,
                                                                           NISynchronizationData.AUTH_POLICY,
                                                                           policy,
                                                                           null,
                                                                           (NIAuthenticationPolicyID)policyID);
                NISecurityResult tmpResult = syncObject.performRequest(syncData);
                result = new NIPolicyResultImpl(tmpResult.isSuccessful(),
                                                tmpResult.getCode(),
                                                (NIAuthenticationPolicyID)policy.getID());
            }
        }
        return result;
    }

    /**
     * Modifies an existing authentication policy.
     *
     * @param policy the policy to modify.
     *
     * @returns NIPolicyResult that contains the result of modifying
     * the policy.  If unsuccessful, the proper error codes will be
     * set.
     * @throws NIServerException
     */
    public NIPolicyResult modifyPolicy(NIAuthenticationPolicy policy)
            throws NIServerException
    {
        return modifyPolicy(policy,null,false);
    }

    public NIPolicyResult modifyPolicy(NIAuthenticationPolicy policy, NIAuthenticationInfo userAuthenticationInfo)
            throws NIServerException
    {
        NICommandProcessor sp = (NICommandProcessor)Thread.currentThread();
        NIAuthorizationInfo authInfo = sp.getAuthorizationInfo();

        if (authInfo != null &&
            !(authInfo.authorizedAs("Administrator")) &&
            !(authInfo.authorizedAs("SecurityAdministrator"))) {
            throw new NIUnauthorizedServerException(2,"Non-admin / expired user attempted to modify with admin acount.");
        } else {
            return modifyPolicy(policy,userAuthenticationInfo, true);
        }
    }

    private NIPolicyResult modifyPolicy(NIAuthenticationPolicy policy, NIAuthenticationInfo info, boolean authenticateAdmin)
            throws NIServerException
    {
        NIPolicyResult result = null;
        if (!isPolicyIDValid(policy)) {
            throw new NIParameterInvalidServerException(2,policy,"the policy/policyID/policyName cannot be null");
        } else if (((NIAuthenticationPolicyID)policy.getID()).getPolicyName().length() > 50) {
            result = new NIPolicyResultImpl(false,
                                            -1099689699,
                                            (NIAuthenticationPolicyID)policy.getID());
        } else {
            NIAuthenticationPolicyAgent policyAgent = ((NIAuthenticationPolicyImpl)policy).getPolicyAgent();
            int securityCode;
            // Security actions are applied before the admin credentials are checked. If
            // authenticateAdminAccount throws, no sync request is made.
            securityCode = policyAgent.applySecurityActions(policy);
            if (securityCode==0) {
                if (authenticateAdmin) {
                    // Verify the supplied admin credentials
                    policyAgent.authenticateAdminAccount(info);
                }
                // The agent's updated policy is synchronized, not the object that was passed in.
                // The ID in the result still comes from the supplied policy.
                NISynchronizationData syncData =
                    new NISynchronizationData(NISynchronizationData.MODIFY,
                                              NISynchronizationData.AUTH_POLICY,
                                              policyAgent.getUpdatedPolicy(),
                                              null,
                                              (NIAuthenticationPolicyID)policy.getID());
                NISecurityResult syncResult = syncObject.performRequest(syncData);
                result = new NIPolicyResultImpl(syncResult.isSuccessful(),
                                                syncResult.getCode(),
                                                (NIAuthenticationPolicyID)policy.getID());
                ((NIPolicyResultImpl)result).setUserSecurityActions(policyAgent.getUserSecurityActions(policy));
            } else {
                result = new NIPolicyResultImpl(false,
                                                securityCode,
                                                (NIAuthenticationPolicyID)policy.getID());
            }
        }
        return result;
    }

    /**
     * Activates an authentication policy.  The supplied user must
     * authenticate against the policy's authenticator and be an
     * administrator.
     *
     * @param policyID the policy's policyID (existing).
     * @param userAuthenticationInfo the auth info of a user who is in
     * the administrator group for the policy's authenticator
     * to authenticate against.
     *
     * @throws NIServerException
     * @returns NIPolicyResult that contains the result of activating
     * the policy.  If unsuccessful, the proper error codes will be
     * set.
     */
    public NIPolicyResult activatePolicy(NIAuthenticationPolicyID policyID, NIAuthenticationInfo userAuthenticationInfo)
            throws NIServerException
    {
        NIPolicyResult result = null;
        NIAuthenticationPolicy policy = databaseHelper.getPolicy(policyID);
        if (isPolicyIDValid(policy)) {
            NIClientAuthenticator auth = ((NIAuthenticationPolicyImpl)policy).getAuthenticator();
            NIPolicyTestResult[] authResults = auth.test(policy, userAuthenticationInfo);
            NIAuthenticationFailureException nise = null;
            // A single test result without an authentication exception counts as success. It
            // clears any exception seen before it and stops the loop. Null entries are skipped. If
            // every non-null entry carries an exception, the last one is thrown. An empty array,
            // or one holding only nulls, throws nothing here and goes on to the group check.
            for (int i = 0; i < authResults.length; i++) {
                if (authResults[i] != null) {
                    if (authResults[i].getAuthenticationException() == null) {
                        nise = null;
                        break;
                    } else {
                        nise = authResults[i].getAuthenticationException();
                    }
                }
            }
            if (nise != null) {
                throw nise;
            } else {
                // Only an administrator may activate the policy
                NIAuthorizationInfo authInfo = auth.getAuthorizationInfo(userAuthenticationInfo);
                if (NISecurityUtil.isAdminAccount(authInfo.getUserGroups())) {
                    NISynchronizationData syncData =
                        new NISynchronizationData(NISynchronizationData.ACTIVATE,
                                                  NISynchronizationData.AUTH_POLICY,
                                                  null,
                                                  null,
                                                  policyID);
                    NISecurityResult syncResult = syncObject.performRequest(syncData);
                    result = new NIPolicyResultImpl(syncResult.isSuccessful(),
                                                    syncResult.getCode(),
                                                    policyID);
                } else {
                    // A user who is not an administrator gets an exception here, not a failed
                    // result.
                    throw new NIUnauthorizedServerException(2,4);
                }
            }
        } else {
            result = new NIPolicyResultImpl(false,
                                            NIPolicyResult.POLICY_NOT_FOUND_LOCAL,
                                            null);
        }
        return result;
    }

    // Handy utility methods

    private static String randomHex(int numBytes)
    {
        byte[] bytes = new byte[numBytes];
        keyRandom.nextBytes(bytes);
        // Each byte becomes exactly two hex characters, so 32 bytes give a 64-character string.
        StringBuffer sb = new StringBuffer(numBytes * 2);
        for (int i = 0; i < bytes.length; i++) {
            // A byte is signed, so the right shift copies the sign bit into the upper bits and the
            // mask is what keeps one hex digit. For byte 0xA7 (-89), -89 >> 4 is -6, and -6 & 0xF
            // is 10, which gives 'a'. Character.forDigit returns lowercase digits, so the output
            // is lowercase hex.
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return sb.toString();
    }

    private boolean isLocalRepositoryUsed()
    {
        // The repository choice is made again on every call from the type of the active policy.
        // Activating a different policy changes at once which user-account operations are allowed.
        // A null active policy counts as remote.
        NIAuthenticationPolicy activePolicy = databaseHelper.getActivePolicy();
        return (activePolicy instanceof NILocalAuthenticationPolicy);
    }

    /**
     * This only checks that the policy, its ID and its name are non-null. It checks neither name
     * length nor whether the policy exists.
     */
    private boolean isPolicyIDValid(NIAuthenticationPolicy policy) {
        if (policy != null &&
            policy.getID() != null &&
            ((NIAuthenticationPolicyID)policy.getID()).getPolicyName() != null) {
            return true;
        } else {
            return false;
        }
    }
}
