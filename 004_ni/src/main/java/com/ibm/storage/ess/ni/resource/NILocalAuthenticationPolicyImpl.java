package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NIUserSecurityAction;

import java.util.Iterator;
import java.util.Vector;

/**
 * Implements an authentication policy for the local repository.
 *
 */
public class NILocalAuthenticationPolicyImpl extends NIAuthenticationPolicyImpl implements NILocalAuthenticationPolicy, Comparable {


  /**
   * Fixed stream identifier shared by serialized forms of this class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Flag indicating whether the querying application is an administrator.
   */
  private boolean isAdmin;



  /**
   * The ID for this authentication policy.
   */
  private NIResourceID  authenticationPolicyID;

  /**
   * The users engaged in this policy.
   * Contains NIUserAccountImpl instances.
   */
  private Vector userAccounts;

  /**
   * True if this policy is in use.
   */
  private boolean     active;

  /**
   * A record of the security actions requested on this policy.
   */
  private Vector          securityActions;

  /**
   * The settings of the repository for this storage complex.
   */
  private NISecurityTableEntry securitySettings;


  /**
   * Creates an NILocalAuthenticationPolicyImpl for later use.
   * Valid user accounts may now be identified.
   *
   * @param authenticationPolicyID the ID for this new policy
   */
  public NILocalAuthenticationPolicyImpl(NIResourceID  authenticationPolicyID) {

    // A new policy starts inactive, with empty account and action lists and admin access allowed.
    this.authenticationPolicyID = authenticationPolicyID;
    userAccounts =  new Vector();
    securityActions = new Vector();
    this.active     = false;
    // Queries are allowed until setQueryingAuthInfo(false) is called; from then on the account and
    // security-setting getters throw.
    this.isAdmin = true;

    // default security settings
    this.securitySettings = new NISecurityTableEntry(15, 365, true, true, false);

  }

  /**
   * Creates an NILocalAuthenticationPolicyImpl and populates
   * it with information that has been retrieved from somewhere
   * else.
   *
   *
   * @param authenticationPolicyID the ID for this policy
   * @param userAccounts valid user accounts in this policy
   * @param active activity value for this policy
   * @param securitySettings the security parameters of this policy
   */
  public NILocalAuthenticationPolicyImpl(NIResourceID  authenticationPolicyID,
                                         Vector userAccounts,
                                         boolean active,
                                         NISecurityTableEntry securitySettings) {

    this.authenticationPolicyID = authenticationPolicyID;
    // The given Vector is kept by reference, so later changes made by the caller show up here;
    // clone passes a fresh Vector.
    this.userAccounts =  userAccounts;
    this.active     = active;
    this.securityActions =  new Vector();
    this.securitySettings = securitySettings;
    // Pending security actions are never taken from the arguments; every instance starts with an
    // empty action list.
    this.isAdmin = true;

  }


  /**
   * Returns an array of all of the user accounts for this policy.
   *
   * @return An array of NIUserAccountImpls defined for this policy.
   */
  public NIUserAccount[] getUserAccounts() throws NIUnauthorizedServerException {

    // The access check runs before any data is copied, so a non-admin caller gets no partial
    // result.
    if (! isAdmin) {
      throw new NIUnauthorizedServerException(2, "Information restricted to ADMIN accounts.");

    }

    // An array sized to the vector lets toArray fill it in place; an element that is not an
    // NIUserAccount raises ArrayStoreException.
    NIUserAccount[] array = new NIUserAccount[userAccounts.size()];
    userAccounts.toArray(array);
    return array;
  }

  /**
   * Returns the maximum number of failed logins for this repository.
   *
   * @return the maximum number of failed logins for this repository.
   */
  public int getMaxFailedLogins() throws NIUnauthorizedServerException {

	  // Same admin check and error code as getUserAccounts.
	  if (! isAdmin) {
      throw new NIUnauthorizedServerException(2, "Information restricted to ADMIN accounts.");

    }
    // A null securitySettings, possible through the populating constructor or setSecuritySettings,
    // fails here.
    return securitySettings.getMaxFailedLogins();
  }

  /**
   * Returns the number of days to expiration for this repository.
   *
   * @return the number of days to expiration for this repository.
   */
  public int getDaysToExpire() throws NIUnauthorizedServerException {

	  // Same admin check and error code as getUserAccounts.
	  if (! isAdmin) {
      throw new NIUnauthorizedServerException(2, "Information restricted to ADMIN accounts.");

    }
    return securitySettings.getDaysToExpire();

  }

  /**
   * Adds a new user account to this policy.
   *
   * @param userAccount the account to be added.
   */
  public void addUserAccount(NIUserAccount userAccount) {

    // Nothing is changed locally; the request is queued as a method name, its arguments and their
    // parameter type names, and userAccounts stays as it was until something else replays the
    // actions.
    securityActions.add(new NIUserSecurityAction("addUserAccount", new Object[]{userAccount}, new String[]{(userAccountClass==null ? (userAccountClass=classForName("com.ibm.storage.ess.ni.application.resource.NIUserAccount")) : userAccountClass).getName()  } ));

    // add method to list of changed methods
    addChangedMethod("addUserAccount");

  }

  /**
   * Removes a user account from this policy.
   *
   * @param userName the name of the account to be removed.
   */
  public void deleteUserAccount(String userName) {

    // The String class is looked up once and cached in a static field that is shared by every
    // action using String parameters.
    securityActions.add(new NIUserSecurityAction("deleteUserAccount", new Object[]{userName}, new String[]{(stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName() } ));

    // add method to list of changed methods
    addChangedMethod("deleteUserAccount");

  }

  /**
   * Replaces all of the user accounts for this policy.
   *
   * @param userAccounts an array of new accounts.
   */
  public void setUserAccountList(NIUserAccount[] userAccounts) {

    // The array type is looked up by its JVM descriptor name, and getName returns that same
    // "[L...;" form.
    securityActions.add(new NIUserSecurityAction("setUserAccountList", new Object[]{userAccounts}, new String[]{(userAccountArrayClass==null ? (userAccountArrayClass=classForName("[Lcom.ibm.storage.ess.ni.application.resource.NIUserAccount;")) : userAccountArrayClass).getName()  } ));

    // add method to list of changed methods
    addChangedMethod("setUserAccountList");

  }



  /**
   * Alters the name of a user account.
   *
   * @param oldUserName the current username.
   * @param newUserName the new username.
   */
  public void modifyUserAccountName(String oldUserName, String newUserName) {

    // Both parameters use the cached String class, so the first lookup fills the cache and the
    // second reuses it.
    securityActions.add(new NIUserSecurityAction("modifyUserAccountName", new Object[]{oldUserName, newUserName}, new String[]{(stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName(), (stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName()}));

    // add method to list of changed methods
    addChangedMethod("modifyUserAccountName");

  }

  /**
   * Changes the password of a current user.
   *
   * @param userName the name of the user.
   * @param newPassword the new password for this user.
   */
  public void modifyUserAccountPassword(String userName, String newPassword) {

    // The new password is stored as given inside the queued action, which toString later prints
    // through the securityActions list.
    securityActions.add(new NIUserSecurityAction("modifyUserAccountPassword", new Object[]{userName, newPassword}, new String[]{(stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName(), (stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName()}));

    // add method to list of changed methods
    addChangedMethod("modifyUserAccountPassword");

  }

  /**
   * Marks a user inactive.
   *
   * @param userName the name of the account to become inactive.
   */
  public void lockUserAccount(String userName) {

    securityActions.add(new NIUserSecurityAction("lockUserAccount", new Object[]{userName}, new String[]{(stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName() } ));

    // add method to list of changed methods
    addChangedMethod("lockUserAccount");

  }

  /**
   * Marks a user active.
   *
   * @param userName the name of the account to become active.
   */
  public void unlockUserAccount(String userName) {

    securityActions.add(new NIUserSecurityAction("unlockUserAccount", new Object[]{userName}, new String[]{(stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName() } ));

    // add method to list of changed methods
    addChangedMethod("unlockUserAccount");

  }

  /**
   * Assigns a role to a user account.
   *
   * @param userName the user to assign.
   * @param role the role for this user.
   */
  public void assignUserAccount(String userName, String role) {

    securityActions.add(new NIUserSecurityAction("assignUserAccount", new Object[]{userName, role}, new String[]{(stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName(), (stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName()}));

    // add method to list of changed methods
    addChangedMethod("assignUserAccount");

  }

  /**
   * Unassigns a role from a user account.
   *
   * @param userName the user to be unassigned.
   * @param role the role which is to be removed.
   */
  public void unassignUserAccount(String userName, String role) {

    securityActions.add(new NIUserSecurityAction("unassignUserAccount", new Object[]{userName, role}, new String[]{(stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName(), (stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass).getName()}));

    // add method to list of changed methods
    addChangedMethod("unassignUserAccount");

  }

  /**
   * Sets the maximum number of failed logins for this repository.
   */
  public void setMaxFailedLogins(int maxFailedLogins) {

    // Primitive parameters are recorded as the literal text "int.class", not as a Class name like
    // the other actions, so a reader of these actions has to handle both forms.
    securityActions.add(new NIUserSecurityAction("setMaxFailedLogins", new Object[]{new Integer(maxFailedLogins)}, new String[]{"int.class"}));

    // add method to list of changed methods
    addChangedMethod("setMaxFailedLogins");

  }

  /**
   * Sets the number of days to expiration for this repository.
   */
  public void setDaysToExpire(int daysToExpire) {

    // Same "int.class" marker as setMaxFailedLogins; the int is boxed because the arguments array
    // holds Objects.
    securityActions.add(new NIUserSecurityAction("setDaysToExpire", new Object[]{new Integer(daysToExpire)}, new String[]{"int.class"}));

    // add method to list of changed methods
    addChangedMethod("setDaysToExpire");

  }

  /**
   * Returns the ID for this authentication policy.
   *
   * @return the ID for this authentication policy.
   */
  public NIResourceID getID() {

    return authenticationPolicyID;

  }

  /**
   * Sets the ID for this authentication policy.
   *
   * @param newAuthenticationPolicyID the ID for this authentication policy.
   */
  public void setID(NIResourceID newAuthenticationPolicyID) {

    // set the new policy ID
    authenticationPolicyID = newAuthenticationPolicyID;

    // add method to list of changed methods
    addChangedMethod("setID");

  }

  /**
   * True if this policy is in use.
   *
   * @return the activity value.
   */
  public boolean isActive() {

    return active;

  }

  /**
   * Sets the activity for this policy.
   *
   * @param newActive the new activity value.
   */
  public void setActive(boolean newActive) {

      // set the new activity value
      active = newActive;

      // add method to list of changed methods
      addChangedMethod("setActive");

  }

  /**
   * Returns whether the HMCs hosting this repository are out of
   * synchronization with it.
   *
   * @return whether the HMCs are out of synchronization with this repository.
   */
  public boolean isOutOfSyncHMCs() {

    // Reads through the shared settings entry; a null entry throws here.
    return this.securitySettings.getOutOfSyncHMCs();

  }

  public void setOutOfSyncHMCs(boolean outOfSyncHMCs) {

	  // Changes the settings entry in place, so any other holder of the same entry, such as a
	  // getSecuritySettings caller, sees the change.
	  this.securitySettings.setOutOfSyncHMCs(outOfSyncHMCs);
	  // add method to list of changed methods
	  addChangedMethod("setOutOfSyncHMCs");

  }

  /**
   * Returns whether the passwords in this repository are hashed.
   *
   * @return whether the passwords are hashed.
   */
  public boolean isPwdsHashed() {

    return this.securitySettings.arePasswordsHashed();

  }

  public void setPwdsHashed(boolean pwdsHashed) {

	  // Changes the shared settings entry in place, as setOutOfSyncHMCs does.
	  this.securitySettings.setPasswordsHashed(pwdsHashed);
	  // add method to list of changed methods
	  addChangedMethod("setPwdsHashed");

  }


  /**
   * Sets the new vector of users for this policy.
   *
   * @param newUserAccountsVector the new vector.
   */
  public void setUserAccounts(Vector newUserAccountsVector) {

    // The vector is kept by reference, and the change is recorded even when it is the same vector.
    this.userAccounts = newUserAccountsVector;

    // add method to list of changed methods
    addChangedMethod("setUserAccounts");

  }

  /**
   * Returns the security actions vector.
   */
  public Vector getSecurityActions() {

    // Returns the live queue and not a copy, so callers can add or clear actions directly.
    return securityActions;

  }

  /**
   * Sets the new vector of security actions for this policy.
   *
   * @param newSecurityActionsVector the new vector.
   */
  public void setSecurityActions(Vector newSecurityActionsVector) {

    this.securityActions = newSecurityActionsVector;

    // add method to list of changed methods
    addChangedMethod("setSecurityActions");

  }

  /**
   * Returns a vector of all of the user accounts for this policy.
   *
   * @return A vector of NIUserAccountImpls defined for this policy.
   */
  public Vector getUserAccountsVector() {

    return userAccounts;

  }

  /**
   * Returns the table entry for this repository
   *
   * @return the entry for this repository
   */
  public NISecurityTableEntry getSecuritySettings() {

  	return this.securitySettings;

  }

  /**
   * Sets the security table entry for this repository
   *
   * @param securitySettings the new security settings
   */
  public void setSecuritySettings(NISecurityTableEntry securitySettings) {

  	this.securitySettings = securitySettings;

  	// Replacing the whole entry is recorded under its own name, separate from the in-place flag
  	// setters.
  	addChangedMethod("setSecuritySettings");

  }

  /**
   * Sets whether the querying application is an administrator.
   *
   * @param isAdmin true if an admin account
   */
  public void setQueryingAuthInfo(boolean isAdmin) {

	  // This changes only the access gate and records no changed method, so it is not part of the
	  // state sent as changes.
	  this.isAdmin = isAdmin;

  }


  /**
   * Returns a string identifier.
   *
   * @return a string identifier.
   */
  public String toString() {

	StringBuffer stringBufferToReturn;

	stringBufferToReturn = new StringBuffer("NILocalAuthenticationPolicyImpl[");
	// The ID is assumed to be an NIAuthenticationPolicyID; any other NIResourceID makes toString
	// throw ClassCastException.
	stringBufferToReturn.append("authenticationPolicyID = " + ((NIAuthenticationPolicyID)authenticationPolicyID).getPolicyName() + ", ");
	stringBufferToReturn.append("isActive = " + isActive() + ", ");
	stringBufferToReturn.append("numUserAccounts = " + userAccounts.size() + ", ");
	stringBufferToReturn.append("maxFailedLogins = " + securitySettings.getMaxFailedLogins() + ", ");
	stringBufferToReturn.append("daysToExpire = " + securitySettings.getDaysToExpire() + ", ");
	stringBufferToReturn.append("outOfSyncHMCs = " + securitySettings.getOutOfSyncHMCs() + ", ");
	stringBufferToReturn.append("localRepositoryUsed = " + securitySettings.getRepositoryUsed() + ", ");
	// The action list includes every queued argument, passwords among them.
	stringBufferToReturn.append("securityActions = " + securityActions + "]");

	return stringBufferToReturn.toString();

  }

  /**
   * Compare an NIAuthenticationPolicy to another object.
   *
   * @param o The other object.
   */
  public int compareTo(Object o) {

    int compareResultInt;

    // test to see if other object is an NIAuthenticationPolicy
    if(o == null || !(o instanceof NIAuthenticationPolicy)) {

      // Null and non-policy objects always sort as greater than this one, which is not symmetric
      // with how those objects compare in return.
      compareResultInt = -1;

    } else {

      // Ordering is by ID only, so two policies with equal IDs compare as 0 even if their accounts
      // differ.
      compareResultInt = this.authenticationPolicyID.compareTo(((NIAuthenticationPolicy)o).getID());

    }

    // return the integer
    return compareResultInt;

  }

  /**
   * Clones this authentication policy.
   * @return the clone of this authentication policy.
   */
  public Object clone() {

    // Each account is cloned so the copy does not share mutable accounts with this policy; every
    // element must be an NIUserAccountImpl or the cast fails.
    Vector userAccountClones = new Vector();
    Iterator iterator = userAccounts.iterator();
    while (iterator.hasNext()) {

      NIUserAccountImpl userAccount = (NIUserAccountImpl) iterator.next();
      userAccountClones.add(userAccount.clone());

    }

    // The clone gets a fresh empty action list, so pending security actions are not carried over,
    // and the isAdmin flag resets to true.
    return new NILocalAuthenticationPolicyImpl(authenticationPolicyID, userAccountClones, active, (NISecurityTableEntry)securitySettings.clone());

  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, with the cause kept, so the
   * one-line action builders need no try blocks.
   */
  static Class classForName(String className) {

	    try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	    }
	  }

  // cached class lookups used for the security action parameter type names
  static Class userAccountClass;
  /**
   * These caches are static and filled lazily with no synchronization; a race only repeats the
   * lookup, which returns the same Class.
   */
  static Class stringClass;
  static Class userAccountArrayClass;
}
