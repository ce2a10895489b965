/*
 * Builds the list of methods a user may call and the groups that grant them, using the security
 * database. initialize looks up each group name, keeps the group objects and merges their
 * allowed-method strings without duplicates. When the account's password has expired, the
 * account-based constructor then overwrites the merged list with a fixed eight-entry list and
 * records the new-account flag only in that case. The authorizer and the dual-control checks read
 * the results through getAllowedMethods, getUserGroups and authorizedAs.
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NIAuthorizationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = NILoggerFactory.getLogger(NISecurityDefault.class);

    // holds the list of fully qualified method names
    private String[] allowedMethods;

    // determines if the user's password has expired
    private boolean passwordExpired;

    /**
     * This flag stays false unless the password has expired, because it is only read from the
     * account inside the expired branch.
     */
    private boolean newAccount;

    // List of security groups to which this user belongs
    private NIUserGroup[] userGroups;

    private final String userName;

    public NIAuthorizationInfo(String userName) {
        // Fetches the stored account by name and casts it to NIUserAccountImpl before delegating.
        this(userName, (NIUserAccountImpl)NISecurityDatabaseManager.getDatabaseHelper().getUserAccount(userName));
    }

    /**
     * Takes the expiry and new-account flags from the given account, which need not be stored yet.
     */
    public NIAuthorizationInfo(String userName, NIUserAccountImpl userAccount) {
        this.userName = userName;
        newAccount = false;
        passwordExpired = userAccount.isPasswordExpired();

        String[] groupNames = userAccount.getUserGroups();

        // initialize runs even for expired passwords, so userGroups keeps the account's real
        // groups while allowedMethods is overwritten below.
        initialize(groupNames);

        if(passwordExpired) {
            // If the password has expired, the user is only allowed to change
            // the password, work with the authentication policies and query the
            // connected clients, so set the allowedMethods field accordingly.
            this.allowedMethods = new String[8];
            Class securityService = NISecurityService.class;

            try {
                // Each entry is Method.toString(), which lists the modifiers, return type,
                // declaring class, method name and parameter types. If any lookup throws, the
                // later slots stay null and the error is only logged.
                allowedMethods[0] = securityService.getDeclaredMethod("modifyUserAccountPassword", NISecurityUtil.MODIFY_PWD_PARMS).toString();
                allowedMethods[1] = securityService.getDeclaredMethod("getPolicys").toString();
                allowedMethods[2] = securityService.getDeclaredMethod("getPolicys", new Class[] { NIAuthenticationPolicyID[].class }).toString();
                allowedMethods[3] = securityService.getDeclaredMethod("getPolicys", new Class[] { NIAuthenticationPolicyID[].class, boolean.class }).toString();
                allowedMethods[4] = securityService.getDeclaredMethod("modifyPolicy", new Class[] { NIAuthenticationPolicy.class }).toString();
                allowedMethods[5] = securityService.getDeclaredMethod("modifyPolicy", new Class[] { NIAuthenticationPolicy.class, NIAuthenticationInfo.class }).toString();
                allowedMethods[6] = securityService.getDeclaredMethod("getActivePolicy").toString();
                allowedMethods[7] = NIESSNIService.class.getDeclaredMethod("getConnectedClients").toString();
            } catch(NoSuchMethodException nsme) {
                logger.throwable(nsme);
            }
            newAccount = userAccount.isNewAccount();
        }
    }

    /**
     * Builds from group names without reading an account, so passwordExpired and newAccount keep
     * their default false.
     */
    public NIAuthorizationInfo(String userName, String[] userGroups) {
        this.userName = userName;
        initialize(userGroups);
    }

    private void initialize(String[] userGroups) {
        NISecurityDatabaseHelper dbHelper = NISecurityDatabaseManager.getDatabaseHelper();
        List methodList = new ArrayList();
        List userGroupList = new ArrayList();

        // userGroups must be non-null, and each lookup result is used directly to read its allowed
        // methods.
        for(int i = 0; i < userGroups.length; i++) {
            NIUserGroup userGroup = dbHelper.getUserGroup(userGroups[i]);

            userGroupList.add(userGroup);

            String[] groupMethods = userGroup.getAllowedMethods();

            for(int j = 0; j < groupMethods.length; j++) {
                // The first occurrence wins and order is kept: groups A with {m1, m2} and B with
                // {m2, m3} give [m1, m2, m3].
                if(!methodList.contains(groupMethods[j])) {
                    methodList.add(groupMethods[j]);
                }
            }
        }

        this.allowedMethods = new String[methodList.size()];

        methodList.toArray(allowedMethods);

        this.userGroups = new NIUserGroup[userGroupList.size()];

        userGroupList.toArray(this.userGroups);
    }

    public String[] getAllowedMethods() {
        return allowedMethods;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public NIUserGroup[] getUserGroups() {
        return userGroups;
    }

    public boolean authorizedAs(String requestedGroupName) {
        // Compare groups and indicate if the
        // user is authorized based on group membership
        if(userGroups == null) {
            // No groups!
            return false;
        }

        for(int i = 0; i < userGroups.length; i++) {
            // Group names are matched exactly and case-sensitively.
            if(userGroups[i].getName().equals(requestedGroupName)) {
                return true;
            }
        }

        // user is not authorized with that group name...
        return false;
    }

    public String getUserName() {
        return userName;
    }
}
