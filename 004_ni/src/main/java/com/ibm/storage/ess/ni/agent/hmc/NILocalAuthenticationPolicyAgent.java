package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NIDualControlSupervisor;
import com.ibm.storage.ess.ni.security.common.NIPasswordRules;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;

import java.util.Collections;
import java.util.Vector;

/**
 * The resource agent for the NILocalAuthenticationPolicy. The agent provides the
 * corresponding support to manage the authentication with a set of local accounts on the
 * server.
 */
public class NILocalAuthenticationPolicyAgent
        extends NIAuthenticationPolicyAgent
        implements NILocalAuthenticationPolicy {

    /**
     * The version ID required to serialize a <CODE>NILocalAuthenticationPolicyAgent
     * </CODE> object.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The local authentication policy in which the local accounts repository is kept.
     */
    private NILocalAuthenticationPolicyImpl localPolicy;

    /**
     * The user accounts list to manage through this agent.
     */
    private Vector userAccountsList;

    /**
     * The user settings entry associated with this local policy.
     */
    private NISecurityTableEntry settingsEntry;

    /**
     * Initiates the agent with the specified NIAuthenticationPolicy thereby
     * binding the agent to the policy resource.
     *
     * @param policy the NIAuthenticationPolicy object associated with the agent.
     */
    public void initiate(NIAuthenticationPolicy policy) {
        // From here on, every edit in this agent goes to the vector and settings entry obtained
        // from this policy.
        localPolicy = (NILocalAuthenticationPolicyImpl) policy;
        this.userAccountsList = localPolicy.getUserAccountsVector();
        this.settingsEntry = localPolicy.getSecuritySettings();
    }

    /**
     * Returns the updated NIAuthenticationPolicy object.
     *
     * The agent behaves as the cache for the associated resources, which means that
     * the modification operations located in this agent class update only the
     * agent specific caching facilities.
     *
     * @return the updated NIAuthenticationPolicy object
     *         or null if no actions were applied to the resource.
     */
    public NIAuthenticationPolicy getUpdatedPolicy() {
        NILocalAuthenticationPolicyImpl newLocalPolicy = null;
        // A new policy object is built only after security actions were applied; otherwise null
        // tells the caller there is nothing to store.
        if (securityActionsApplied) {
            newLocalPolicy = new NILocalAuthenticationPolicyImpl(localPolicy.getID(),
                    userAccountsList, localPolicy.isActive(), settingsEntry);
        }
        return newLocalPolicy;
    }

    /**
     * Adds a new user account to the repository.
     *
     * @param newUserAccount The user account to be added.
     */
    public void addUserAccount(NIUserAccount newUserAccount) {
        String name;
        if (newUserAccount == null
                || (name = newUserAccount.getName()) == null) {
            // Errors are reported through result or serverException and the method returns
            // normally. Callers must inspect those fields rather than expect an exception.
            result = NISecurityResult.INVALID_USER_ACCOUNT_NAME;
            return;
        }
        // Verify the caller is authorized to manage this account.
        try {
            // Authorization is checked before the password format, so an unauthorized caller gets
            // serverException rather than a password-format result.
            NIDualControlSupervisor.authorizeUserAccount(
                    ((NICommandProcessor) Thread.currentThread())
                            .getAuthorizationInfo(),
                    newUserAccount);
        } catch (NIUnauthorizedServerException e) {
            serverException = e;
            return;
        }
        // Check to assure password contains a valid format.
        String password = ((NIUserAccountImpl) newUserAccount).getPassword();
        // The password format is validated against the account name as well as on its own.
        if (!NIPasswordRules.isPasswordFormatValid(password, name)) {
            result = NISecurityResult.PASSWORD_FORMAT_INCORRECT;
            return;
        }

        String[] newAccountGroups = newUserAccount.getUserGroups();
        // The stored groups are whatever verifyUserGroups returns, not necessarily the groups the
        // caller supplied.
        newAccountGroups = verifyUserGroups(newAccountGroups);
        NIUserAccountImpl newAccount = new NIUserAccountImpl(name,
                password, newAccountGroups);
        // Every lookup in this agent uses Collections.binarySearch, so userAccountsList must stay
        // sorted by the natural ordering of NIUserAccountImpl. Any insert or rename has to
        // preserve that order, or later searches return wrong indexes.
        int idx = Collections.binarySearch(userAccountsList, newAccount);

        if (idx < 0) {
            // indicate that the password is expired so the new account
            // will be forced to change the password at first successful login.
            newAccount.setPasswordExpired(true);
            // binarySearch returns -(insertionPoint) - 1 for a missing key, so idx + 1 is minus
            // the insertion point and abs() recovers it. For example, idx = -3 gives insertion
            // point 2, which keeps the vector in sorted order for later searches.
            idx = Math.abs(idx + 1);
            userAccountsList.add(idx, newAccount);
        } else {
            // A name already in the list is reported as a duplicate, and the existing account is
            // left untouched.
            result = NISecurityResult.DUPLICATE_USER_NAME_LOCAL;
            return;
        }
    }

    /**
     * Assigns a user account to a new user group.
     *
     * @param userName  the user account name
     * @param userGroup the new user group name
     */
    public void assignUserAccount(String userName, String userGroup) {
        if (userName == null || userGroup == null) {
            serverException = new NIParameterInvalidServerException(
                    2, null,
                    "the userName/userGroup cannot be null");
            return;
        }
        // The key carries only the name and an empty password. It is used purely to locate the
        // stored account through the list ordering.
        NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
        int idx = Collections.binarySearch(userAccountsList, searchKey);
        if (idx >= 0) {
            NIUserAccountImpl usrAcct = (NIUserAccountImpl) userAccountsList
                    .get(idx);

            try {
                NICommandProcessor currentCommand = (NICommandProcessor) Thread
                        .currentThread();
                NIAuthorizationInfo authInfo = currentCommand
                        .getAuthorizationInfo();
                // Both the target account and the requested group must pass the dual-control check
                // before anything changes.
                NIDualControlSupervisor.authorizeUserAccount(authInfo, usrAcct);
                NIDualControlSupervisor.authorizeUserGroup(authInfo, userGroup);
            } catch (NIUnauthorizedServerException e) {
                serverException = e;
                return;
            }

            String[] newUserGroup = new String[] { userGroup };
            String[] newAccountGroups = verifyUserGroups(newUserGroup);
            // A null or empty result from verifyUserGroups means the group is unknown here, so
            // nothing is assigned.
            if (newAccountGroups == null || newAccountGroups.length <= 0) {
                result = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
                return;
            }

            usrAcct.addUserGroup(userGroup);
            userAccountsList.set(idx, usrAcct);
        } else {
            result = NISecurityResult.USER_NOT_FOUND_LOCAL;
            return;
        }
    }

    /**
     * Deletes a user account.
     *
     * @param userName the user account name
     */
    public void deleteUserAccount(String userName) {
        if (userName == null) {
            serverException = new NIParameterInvalidServerException(
                    2, null,
                    "the userName cannot be null");
            return;
        }

        // The last-admin guard applies only while this policy is active. For an inactive policy
        // the last admin can be deleted.
        if (localPolicy.isActive() && isUserTheLastAdminAccount(userName)) {
            result = NISecurityResult.CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_LOCAL;
            return;
        }
        NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
        int idx = Collections.binarySearch(userAccountsList, searchKey);
        if (idx >= 0) {
            NIUserAccountImpl usrAcct = (NIUserAccountImpl) userAccountsList
                    .get(idx);

            try {
                NIDualControlSupervisor
                        .authorizeUserAccount(
                                ((NICommandProcessor) Thread.currentThread())
                                        .getAuthorizationInfo(), usrAcct);
            } catch (NIUnauthorizedServerException e) {
                serverException = e;
                return;
            }
            userAccountsList.remove(idx);
        } else {
            result = NISecurityResult.USER_NOT_FOUND_LOCAL;
            return;
        }
    }

    /**
     * Checks if the specified user is the last sitting admin.
     * @param userName          String
     * @return                  boolean
     */
    private boolean isUserTheLastAdminAccount(String userName) {
        boolean available = false;
        int numAdmins = 0;
        NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");

        // The scan stops once a second admin is counted, because the answer can then only be
        // false. available becomes true only when the named user is itself an admin.
        for (int i = 0; (numAdmins <= 1) && (i < userAccountsList.size()); i++) {
            NIUserAccountImpl usrAcct = (NIUserAccountImpl) userAccountsList
                    .get(i);
            String[] groups = usrAcct.getUserGroups();
            if (groups != null) {
                for (int j = 0; j < groups.length; j++) {
                    if ("Administrator".equals(groups[j])) {
                        numAdmins++;
                        if (!available) {
                            if (searchKey.compareTo(usrAcct) == 0) {
                                available = true;
                            }
                        }
                    }
                }
            }
        }
        // True only when there is exactly one Administrator entry and it belongs to userName. An
        // unknown user or a non-admin always gives false.
        return available && (numAdmins == 1);
    }

    /**
     * Locks a user account.
     *
     * @param userName the user account name
     */
    public void lockUserAccount(String userName) {
        if (userName == null) {
            serverException = new NIParameterInvalidServerException(
                    2, null,
                    "the userName cannot be null");
            return;
        }

        // Same last-admin guard as for delete; locking the only admin of the active policy is
        // refused.
        if (localPolicy.isActive() && isUserTheLastAdminAccount(userName)) {
            result = NISecurityResult.CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_LOCAL;
            return;
        }
        NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
        int idx = Collections.binarySearch(userAccountsList, searchKey);
        if (idx >= 0) {
            NIUserAccountImpl usrAcct = (NIUserAccountImpl) userAccountsList
                    .get(idx);
            try {
                NIDualControlSupervisor
                        .authorizeUserAccount(
                                ((NICommandProcessor) Thread.currentThread())
                                        .getAuthorizationInfo(), usrAcct);
            } catch (NIUnauthorizedServerException e) {
                serverException = e;
                return;
            }
            usrAcct.setAccountLocked(true);
            userAccountsList.set(idx, usrAcct);
        } else {
            result = NISecurityResult.USER_NOT_FOUND_LOCAL;
            return;
        }
    }

    /**
     * Modifies a user account name.
     *
     * @param oldUserName the old user account name
     * @param newUserName the new user account name
     */
    public void modifyUserAccountName(String oldUserName, String newUserName) {
        if (oldUserName == null || newUserName == null) {
            serverException = new NIParameterInvalidServerException(
                    2, null,
                    "the oldUserName/newUserName cannot be null");
            return;
        }
        NIUserAccountImpl oldSearchKey = new NIUserAccountImpl(oldUserName, "");
        NIUserAccountImpl newSearchKey = new NIUserAccountImpl(newUserName, "");
        int oldIdx = Collections.binarySearch(userAccountsList, oldSearchKey);
        int newIdx = Collections.binarySearch(userAccountsList, newSearchKey);
        // The account is renamed only if the old name exists and the new name is free. A taken new
        // name reports DUPLICATE_USER_NAME_LOCAL; a missing old name reports USER_NOT_FOUND_LOCAL
        // and takes precedence.
        if (oldIdx >= 0 && newIdx < 0) {
            NIUserAccountImpl usrAcct = (NIUserAccountImpl) userAccountsList
                    .get(oldIdx);
            try {
                NIDualControlSupervisor
                        .authorizeUserAccount(
                                ((NICommandProcessor) Thread.currentThread())
                                        .getAuthorizationInfo(), usrAcct);
            } catch (NIUnauthorizedServerException e) {
                serverException = e;
                return;
            }
            // setName changes the account's position in the sort order while it is still in its
            // old slot. That is why the list is re-sorted below, and why both binary searches run
            // before this mutation.
            usrAcct.setName(newUserName);
            userAccountsList.set(oldIdx, usrAcct);
            // keep the list ordered for the binary searches
            Collections.sort(userAccountsList);
        } else if (oldIdx < 0) {
            result = NISecurityResult.USER_NOT_FOUND_LOCAL;
            return;
        } else {
            result = NISecurityResult.DUPLICATE_USER_NAME_LOCAL;
            return;
        }
    }

    /**
     * Modifies a user account password.
     *
     * @param userName    the user account name
     * @param newPassword the user account's new password
     */
    public void modifyUserAccountPassword(String userName, String newPassword) {
        if (userName == null || newPassword == null) {
            serverException = new NIParameterInvalidServerException(
                    2, null,
                    "the userName/newPassword cannot be null");
            return;
        }
        NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
        int idx = Collections.binarySearch(userAccountsList, searchKey);
        if (idx >= 0) {
            NIUserAccountImpl usrAcct = (NIUserAccountImpl) userAccountsList
                    .get(idx);
            try {
                NIDualControlSupervisor
                        .authorizeUserAccount(
                                ((NICommandProcessor) Thread.currentThread())
                                        .getAuthorizationInfo(), usrAcct);
            } catch (NIUnauthorizedServerException e) {
                serverException = e;
                return;
            }
            // This is computed before the format check, so when the password is both reused and
            // badly formed, PASSWORD_SAME_AS_PREVIOUS is the result reported.
            boolean passwordNew = usrAcct.isPasswordNew(newPassword);

            // Check to assure new password contains a valid format.
            if (NIPasswordRules
                    .isPasswordFormatValid(newPassword, userName) && passwordNew) {
                usrAcct.setPassword(newPassword);
                userAccountsList.set(idx, usrAcct);
            } else if (!passwordNew) {
                result = NISecurityResult.PASSWORD_SAME_AS_PREVIOUS;
                return;
            } else {
                result = NISecurityResult.PASSWORD_FORMAT_INCORRECT;
                return;
            }
        } else {
            result = NISecurityResult.USER_NOT_FOUND_LOCAL;
            return;
        }
    }

    /**
     * Sets the user account list.
     *
     * @param list the list of user accounts
     */
    public void setUserAccountList(NIUserAccount[] list) {
        if (list == null) {
            serverException = new NIParameterInvalidServerException(
                    2, null,
                    "the new accounts list cannot be null");
            return;
        }
        // The old accounts are dropped only after the null check, so a null list leaves the
        // repository unchanged.
        userAccountsList.clear();
        for (int i = 0; i < list.length; i++) {
            // verify account name and password.
            result = verifyUserAccount(list[i]);
            // On the first invalid account, result keeps its non-zero code and the loop stops.
            // Accounts already added stay, and later ones are not added.
            if (result != 0) {
                break;
            }
            // indicate that the password is expired so the new account
            // will be forced to change the password at first successful login.
            ((NIUserAccountImpl) list[i]).setPasswordExpired(true);
            userAccountsList.add(list[i]);
        }
        // Entries arrive in caller order, so sorting is needed before any binary search can run on
        // the rebuilt list.
        Collections.sort(userAccountsList);
    }

    /**
     * Verifies the validity of a server authentication account.
     *
     * @param targetAcct <CODE>NIUserAccount</CODE> user account
     * @return int
     */
    private int verifyUserAccount(NIUserAccount targetAcct) {
        // 0 means the account passed; any other value is the NISecurityResult code for the first
        // failed check.
        int retval = 0;
        // verify account name.
        NIUserAccountImpl usrAcctImpl = (NIUserAccountImpl) targetAcct;
        if (usrAcctImpl == null || usrAcctImpl.getName() == null) {
            retval = NISecurityResult.INVALID_USER_ACCOUNT_NAME;
            return retval;
        }
        // Check to assure password contains a valid format.
        if (!NIPasswordRules.isPasswordFormatValid(usrAcctImpl
                .getPassword(), usrAcctImpl.getName())) {
            retval = NISecurityResult.PASSWORD_FORMAT_INCORRECT;
            return retval;
        }
        return retval;
    }

    /**
     * Unassigns a user account from an existent user group.
     *
     * @param userName  the user account
     * @param userGroup the user group name
     */
    public void unassignUserAccount(String userName, String userGroup) {
        if (userName == null || userGroup == null) {
            serverException = new NIParameterInvalidServerException(
                    2, null,
                    "the userName/userGroup cannot be null");
            return;
        }
        // If we're trying to unassign the user group for the last admin.
        if (localPolicy.isActive() && ("Administrator"
                .equals(userGroup)) && isUserTheLastAdminAccount(userName)) {
            result = NISecurityResult.CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_LOCAL;
            return;
        }
        NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
        int idx = Collections.binarySearch(userAccountsList, searchKey);
        if (idx >= 0) {
            NIUserAccountImpl usrAcct = (NIUserAccountImpl) userAccountsList
                    .get(idx);
            try {
                NIDualControlSupervisor
                        .authorizeUserAccount(
                                ((NICommandProcessor) Thread.currentThread())
                                        .getAuthorizationInfo(), usrAcct);
            } catch (NIUnauthorizedServerException e) {
                serverException = e;
                return;
            }

            String[] newUserGroup = new String[] { userGroup };
            String[] newAccountGroups = verifyUserGroups(newUserGroup);
            // The group must be known before removal; an unknown group reports
            // GROUP_NOT_FOUND_LOCAL even if the account never had it.
            if (newAccountGroups == null || newAccountGroups.length <= 0) {
                result = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
                return;
            }
            usrAcct.removeUserGroup(userGroup);
            userAccountsList.set(idx, usrAcct);
        } else {
            result = NISecurityResult.USER_NOT_FOUND_LOCAL;
            return;
        }
    }

    /**
     * Unlocks a user account.
     *
     * @param userName the user account name
     */
    public void unlockUserAccount(String userName) {
        if (userName == null) {
            serverException = new NIParameterInvalidServerException(
                    2, null,
                    "the userName cannot be null");
            return;
        }
        NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
        int idx = Collections.binarySearch(userAccountsList, searchKey);
        if (idx >= 0) {
            NIUserAccountImpl usrAcct = (NIUserAccountImpl) userAccountsList
                    .get(idx);
            try {
                NIDualControlSupervisor
                        .authorizeUserAccount(
                                ((NICommandProcessor) Thread.currentThread())
                                        .getAuthorizationInfo(), usrAcct);
            } catch (NIUnauthorizedServerException e) {
                serverException = e;
                return;
            }
            usrAcct.setAccountLocked(false);
            userAccountsList.set(idx, usrAcct);
        } else {
            result = NISecurityResult.USER_NOT_FOUND_LOCAL;
            return;
        }
    }

    /**
     * Returns the number of days when a user has to change his password.
     *
     * @return The number of days when a user has to change his password.
     */
    public int getDaysToExpire() {
        try {
            // An unauthorized caller gets -1 instead of an exception, so callers must treat -1 as
            // "not available".
            return localPolicy.getDaysToExpire();
        } catch (NIUnauthorizedServerException e) {
            return -1;
        }
    }

    /**
     * Returns the maximum allowed failed logins before a user account is locked.
     *
     * @return The maximum allowed failed logins.
     */
    public int getMaxFailedLogins() {
        try {
            return localPolicy.getMaxFailedLogins();
        } catch (NIUnauthorizedServerException e) {
            return -1;
        }
    }

    /**
     * Returns an array of local user accounts.
     *
     * @return An array of local user accounts.
     */
    public NIUserAccount[] getUserAccounts() {
        try {
            return localPolicy.getUserAccounts();
        } catch (NIUnauthorizedServerException e) {
            // An unauthorized caller gets an empty array, which looks the same as having no
            // accounts.
            return new NIUserAccount[0];
        }
    }

    /**
     * Sets the new value for the expiration days.
     *
     * @param daysToExpire The new value to the expiration days.
     */
    public void setDaysToExpire(int daysToExpire) {
        // 0x270f is 9999, so the accepted range is 0 through 9999 inclusive, matching the message.
        if (daysToExpire < 0 || daysToExpire > 0x270f) {
            serverException = new NIParameterInvalidServerException(
                    2,
                    new Integer(daysToExpire),
                    "The allowable range for the days to expire is 0 through 9999");
            return;
        }
        settingsEntry.setDaysToExpire(daysToExpire);
    }

    /**
     * Sets the new value for the maximum failed logins before lockout.
     *
     * @param maxFailedLogins The new maximum number of failed logins.
     */
    public void setMaxFailedLogins(int maxFailedLogins) {
        // The accepted range is 0 through 25 inclusive; out-of-range values leave the setting
        // unchanged.
        if (maxFailedLogins < 0 || maxFailedLogins > 25) {
            serverException = new NIParameterInvalidServerException(
                    2,
                    new Integer(maxFailedLogins), "The allowable range for "
                    + "the maximum failed logins is 0 through 25");
            return;
        }
        settingsEntry.setMaxFailedLogins(maxFailedLogins);
    }

    /**
     * Gets the ID of the authentication policy.
     *
     * @return the authentication policy ID.
     */
    public NIResourceID getID() {
        return localPolicy.getID();
    }

    /**
     * Check if the policy is the in-use one.
     *
     * @return boolean true if the current policy is in-use now,
     *                 or false if not.
     */
    public boolean isActive() {
        return localPolicy.isActive();
    }

    /**
     * Sets the ID of the policy object.
     */
    public void setID(NIResourceID id) {
        localPolicy.setID(id);
    }

    /**
     * Authenticates with an admin account.
     *
     * @param authInfo <CODE>NIAuthenticationInfo</CODE>
     */
    public void authenticateAdminAccount(NIAuthenticationInfo authInfo) throws
            NIAuthenticationFailureException, NIUnauthorizedServerException {
        // Credentials are checked only after security actions were applied; otherwise the method
        // returns without checking anything.
        if (securityActionsApplied) {
            boolean admin = false;
            NIUserAccountImpl srchAcct = new NIUserAccountImpl(authInfo
                    .getUsername(), "");
            int index = Collections.binarySearch(userAccountsList, srchAcct);
            if (index < 0) {
                // no match - just throw exception
                throw new NIAuthenticationFailureException(2);
            } else {
                srchAcct = (NIUserAccountImpl) userAccountsList.get(index);
                if (!srchAcct.checkPassword(authInfo.getPassword())) {
                    throw new NIAuthenticationFailureException(1);
                } else {
                    String[] groups = srchAcct.getUserGroups();
                    if (groups != null) {
                        for (int i = 0; i < groups.length; i++) {
                            // Admin rights come only from membership in the group named exactly
                            // "Administrator".
                            if ("Administrator".equals(groups[i]))
                            {
                                admin = true;
                                break;
                            }
                        }

                        if (!admin) {
                            throw new NIUnauthorizedServerException(2, 4);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method is for resources to return the list of security actions they want to
     * validate their control of access to.
     *
     * @param resource - the resource for which we want to get the security actions list.
     * @return Vector
     */
    protected Vector getUserSecurityActions(NIAuthenticationPolicy resource) {
        // The resource argument is not used; the actions always come from the bound local policy.
        return localPolicy.getSecurityActions();
    }
}
