/*
 * Defines the storage contract for the security repository: user accounts, user groups, the
 * security settings entry and its flags, the CIM agent account, and authentication policies.
 * NISecurityDatabaseManager gets a concrete instance from NISecurityFileImplementation, fills it
 * with defaults and hands it out through getDatabaseHelper. The mutators are protected, so apart
 * from subclasses only classes in this package can change the repository, while the query methods
 * are public. The int results act as status codes, and the manager reads 0 as success.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;

import java.util.Vector;

/**
 * Has no state or behaviour of its own; every member must be supplied by the concrete store.
 */
public abstract class NISecurityDatabaseHelper
{
    //-----------------------------------------------------------------------------------------------------
    protected abstract boolean storeAccounts(Vector accouts);
    /**
     * The bulk stores take a whole collection and report success as a boolean rather than as a
     * status code.
     */
    protected abstract boolean storeGroups(Vector groups);
    
    //-----------------------------------------------------------------------------------------------------
    protected abstract int insertUserAccount(NIUserAccount account);
    protected abstract int deleteUserAccount(String name);
    protected abstract int updateUserAccount(String name, NIUserAccount account);
    
    //-----------------------------------------------------------------------------------------------------
    public abstract NIUserAccount getUserAccount(String name);
    public abstract Vector getAllUserAccounts();
    public abstract Vector getAllUserAccountNames();
    public abstract int getNumUserAccounts();
    
    //-----------------------------------------------------------------------------------------------------
    protected abstract int insertUserGroup(NIUserGroup group);
    protected abstract int deleteUserGroup(String name);
    /**
     * Takes the whole group object; the manager passes a group fetched with getUserGroup after
     * changing its allowed methods.
     */
    protected abstract int updateUserGroup(NIUserGroup group);
    
    //-----------------------------------------------------------------------------------------------------
    public abstract NIUserGroup getUserGroup(String name);
    public abstract Vector getAllUserGroups();
    /**
     * The manager treats this result as a list of String names and checks membership with
     * contains, so each group should appear once by its exact name.
     */
    public abstract Vector getAllUserGroupNames();
    /**
     * A plain count with no status code, so no failure can be told apart from zero groups.
     */
    public abstract int getNumUserGroups();
    
    //-----------------------------------------------------------------------------------------------------
    protected abstract int insertSecurityEntry(NISecurityTableEntry entry);
    protected abstract int deleteSecurityEntry();
    protected abstract int updateSecurityEntry(NISecurityTableEntry entry);

    //-----------------------------------------------------------------------------------------------------
    protected abstract int updateOutOfSyncHMCsField(boolean out);
    protected abstract int udpatePasswordsHashedField(boolean hashed);
    /**
     * The settings flags each get their own updater taking only the new boolean, so one flag can
     * change without rewriting the whole entry.
     */
    protected abstract int updateSingleLocalResetField(boolean single);
    
    //-----------------------------------------------------------------------------------------------------
    public abstract NISecurityTableEntry getSecurityEntry();
    
    //-----------------------------------------------------------------------------------------------------
    public abstract int createCIMAgentUserAccount();
    public abstract void deleteCIMAgentUserAccountFile();
    /**
     * A public check by account name, so code outside the package can recognise the CIM agent
     * account without changing anything.
     */
    public abstract boolean isCIMAgentUserAccount(String name);
    
    //-----------------------------------------------------------------------------------------------------
    public abstract Vector getPolicys();
    public abstract Vector getPolicys(boolean showSystemPolicy);
    public abstract Vector getPolicys(NIAuthenticationPolicyID[] policyIDs);
    /**
     * The four getPolicys overloads differ only in their extra arguments, an array of policy IDs
     * and a boolean, and all return a Vector.
     */
    public abstract Vector getPolicys(NIAuthenticationPolicyID[] policyIDs, boolean showSystemPolicy);
    public abstract NIAuthenticationPolicy getPolicy(NIAuthenticationPolicyID policyID);
    public abstract NIAuthenticationPolicy getActivePolicy();
    /**
     * Returns the local policy type rather than the general NIAuthenticationPolicy.
     */
    public abstract NILocalAuthenticationPolicy getLocalPolicy();
    
    //-----------------------------------------------------------------------------------------------------
    protected abstract int createPolicy(NIAuthenticationPolicy aPolicy);
    protected abstract int deletePolicy(NIAuthenticationPolicyID id);
    /**
     * The only public policy mutator; creating, deleting and activating policies stay protected.
     */
    public abstract int modifyPolicy(NIAuthenticationPolicyID id, NIAuthenticationPolicy newPolicy);
    protected abstract int activatePolicy(NIAuthenticationPolicyID id);
    
    /**
     * A public query taking just the account name.
     */
    public abstract boolean isUserTheLastAdminAccount(String userName);
    
    protected abstract boolean storePolicys(Vector policies);
    protected abstract boolean storePolicys(Vector policies, boolean cleanSystemPolicy);
    
    /**
     * The manager creates a default account for an administrator group when this returns 0.
     */
    public abstract int getNumUserInGroup(String groupName);
}
