/*
 * Declares the operations on user accounts, user groups, login settings, the audit log and
 * authentication policies. Account and group calls address users and groups by name strings,
 * return NISecurityResult for changes and a dedicated result type for each query, and declare four
 * checked exceptions. Policy calls use NIAuthenticationPolicyID values and NIPolicyResult or
 * NIPolicyQueryResult, and declare only NIServerException. Some policy calls also take an
 * NIAuthenticationInfo alongside the policy.
 */
package com.ibm.storage.ess.ni.services;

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
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.File;

/**
 * Security service: local user accounts and groups, password settings, the audit log and the
 * authentication policies.
 */
public interface NISecurityService {

    /**
     * The only account call that takes a whole NIUserAccount object. Every later account call
     * addresses the account by its name string.
     */
    NISecurityResult addUserAccount(NIUserAccount account)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NISecurityResult deleteUserAccount(String userName)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Needs both the current and the new name, since the name is the only key the other account
     * calls use.
     */
    NISecurityResult modifyUserAccountName(String oldUserName, String newUserName)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NISecurityResult modifyUserAccountPassword(String userName, String password)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns an NISecurityResult rather than a boolean, so whether the password matched is read
     * from that result.
     */
    NISecurityResult verifyUserPassword(String userName, String password)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NISecurityResult lockUserAccount(String userName)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NISecurityResult unlockUserAccount(String userName)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Assignment and unassignment each take both a user name and a group name, tying one account
     * to one group per call.
     */
    NISecurityResult assignUserAccount(String userName, String userGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NISecurityResult unassignUserAccount(String userName, String userGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * These two setters take a plain int each and are read back through queryMaxFailedLogins and
     * queryDaysToExpire.
     */
    NISecurityResult setMaxFailedLogins(int maxFailedLogins)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NISecurityResult setDaysToExpire(int daysToExpire)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Each query below has its own result type, such as the list of all accounts, one account by
     * name, or the groups of one account, rather than a shared query result.
     */
    NIUserAccountsQueryResult queryUserAccounts()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIUserAccountQueryResult queryUserAccount(String userName)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIUserGroupsQueryResult queryUserGroups()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIUserGroupQueryResult queryUserGroup(String userGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIGroupsInUserAccountQueryResult queryGroupsInUserAccount(String userName)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIUserAccountsInGroupQueryResult queryUserAccountsInGroup(String userGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIMaxFailedLoginsQueryResult queryMaxFailedLogins()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIDaysToExpireQueryResult queryDaysToExpire()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Writes the exported log to the given java.io.File for the named user and reports the outcome
     * in an NIAuditLogResult.
     */
    NIAuditLogResult exportAuditLogFile(String userId, File file)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns nothing, so the caller learns of a failure to log the event only through the
     * declared exceptions.
     */
    void logToAuditLogFile(String auditLogEventCode, String userId, NIESSID essID, NIResourceID resourceID,
            String commandName, String resultCodeStr)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Checks the given authentication information against one policy and returns an array of test
     * results rather than a single verdict.
     */
    NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID policyID, NIAuthenticationInfo info)
            throws NIServerException;

    /**
     * Three getPolicys overloads follow: all policies, only the listed identifiers, or the listed
     * identifiers with a forCopy flag. All three return NIPolicyQueryResult.
     */
    NIPolicyQueryResult getPolicys() throws NIServerException;

    NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs) throws NIServerException;

    NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs, boolean forCopy)
            throws NIServerException;

    /**
     * Returns the same NIPolicyQueryResult type as getPolicys, so the caller reads the active
     * policy the same way.
     */
    NIPolicyQueryResult getActivePolicy() throws NIServerException;

    NIPolicyResult createPolicy(NIAuthenticationPolicy policy) throws NIServerException;

    NIPolicyResult deletePolicy(NIAuthenticationPolicyID policyID) throws NIServerException;

    NIPolicyResult changePolicyName(NIAuthenticationPolicyID policyID, String policyName)
            throws NIServerException;

    /**
     * The second modifyPolicy overload adds an NIAuthenticationInfo to the policy being changed.
     * The single-argument form takes the policy alone.
     */
    NIPolicyResult modifyPolicy(NIAuthenticationPolicy policy) throws NIServerException;

    NIPolicyResult modifyPolicy(NIAuthenticationPolicy policy, NIAuthenticationInfo userAuthenticationInfo)
            throws NIServerException;

    /**
     * Activation is declared only with an NIAuthenticationInfo, so a caller must supply one
     * together with the policy identifier.
     */
    NIPolicyResult activatePolicy(NIAuthenticationPolicyID policyID,
            NIAuthenticationInfo userAuthenticationInfo)
            throws NIServerException;
}
