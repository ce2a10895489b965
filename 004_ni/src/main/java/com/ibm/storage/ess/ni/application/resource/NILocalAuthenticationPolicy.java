package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;

/**
 * <p>
 * An implementation of this interface represents an <code>NIResource</code> that represents an ESS
 * built-in user authentication package collection of user accounts.<br>
 * To access the list of user roles an <code>NIRoleAuthorizationPolicy</code>
 * must be used.
 * 
 * @ibm-api 
 */
public interface NILocalAuthenticationPolicy extends NIAuthenticationPolicy {

  /**
   * Returns complete list of <code>NIUserAccount</code>s. 
   * 
   * @return The list of <code>userAccounts</code>s.
   * @throws NIUnauthorizedServerException
   */
  public abstract NIUserAccount[] getUserAccounts() throws NIUnauthorizedServerException;

  /**
   * Returns number of allowed failed login attempts before account is finally locked.  
   * 
   * @return number of allowed failed log-in attempts.
   * @throws NIUnauthorizedServerException
   */
  public abstract int getMaxFailedLogins() throws NIUnauthorizedServerException;

  /**
   * Returns the number of days before a password expires. A post login process expires passwords
   * older than the value returned by this method. If the value is the default ( <code>0</code>)
   * password expiration is disabled.
   * 
   * @return The number of allowed days before an account expires.
   * @throws NIUnauthorizedServerException
   */
  public abstract int getDaysToExpire() throws NIUnauthorizedServerException;

  /**
   * Sets the <code>userAccount</code> that is to be added or updated.
   * 
   * @param userAccount The set of <code>userAccount</code> that is to be updated.
   */
  public abstract void addUserAccount(
    NIUserAccount userAccount);

  /**
   * Sets the <code>userAccount</code> name that is to be removed.
   * 
   * @param accountName The account name that is to be removed.
   */
  public abstract void deleteUserAccount(
    String accountName);
  
  /**
   * Sets the <code>userAccount</code>s that are to be added or updated within the 
   * <code>NILocalAuthenticationPolicy</code>.
   * 
   * @param userAccounts The set of <code>userAccount</code>s that are to be added or updated.
   */
  public abstract void setUserAccountList(
    NIUserAccount[] userAccounts);

  /**
   * Modify <code>userAccount</code> for the specified user. If the user's <code>userAccount</code>
   * does not exist, then no action should be run with the server, and an appropriate exception
   * returned.
   * 
   * @param oldName The user account name to be updated.
   * @param newName The new account name for the <code>userAccount</code>.
   */
  public abstract void modifyUserAccountName(
    String oldName,
    String newName);

  /**
   * Modify <code>userAccount</code> password for the specified user. If the user's
   * <code>userAccount</code> does not exist, then no action should be run with the server,
   * and an appropriate exception returned.
   * 
   * @param accountName The user account name to be updated.
   * @param newPassword The new password for the <code>userAccount</code>.
   */
  public abstract void modifyUserAccountPassword(
    String accountName,
    String newPassword);

  /**
   * Locks the specified <code>userAccount</code> from authenticating to the system. If the user's
   * <code>userAccount</code> does not exist, then no action should be run with the server and
   * an appropriate exception returned.
   * 
   * @param accountName The user account name to be locked.
   */
  public abstract void lockUserAccount(
    String accountName);

  /**
   * Unlocks the specified <code>userAccount</code> from authenticating to the system. If the user's
   * <code>userAccount</code> does not exist, then no action should be run with the server and
   * an appropriate exception returned.
   * 
   * @param accountName The user account name to be unlocked.
   */
  public abstract void unlockUserAccount(
    String accountName);

  /**
   * Assigns a <code>userAccount</code> to a group. If the user's <code>userAccount</code> does
   * not exist, or if the user group does not exist, then no action should be run with the server
   * and an appropriate exception returned.
   * 
   * @param accountName The user account name to be assigned to the specified group.
   * @param userGroupName The user group name where the account is to be assigned.
   */
  public abstract void assignUserAccount(
    String accountName,
    String userGroupName);

  /**
   * Unassigns a <code>userAccount</code> from a group. If the user's <code>userAccount</code> does
   * not exist, or if the user group does not exist, then no action should be run with the server
   * and an appropriate exception returned.
   * 
   * @param accountName The user account name to be unassigned to the specified group.
   * @param groupName The user group name where the account is to be unassigned.
   */
  public abstract void unassignUserAccount(
    String accountName,
    String groupName);

  /**
   * Sets the number of allowed failed login attempts before account is finally locked. If the value
   * is the default ( <code>0</code>) failed-login processing is disabled.
   * 
   * @param maxFailedLogins The number of allowed failed log-in attempts.
   */
  public abstract void setMaxFailedLogins(
    int maxFailedLogins);

  /**
   * Sets the number of days before a password expires. A post login process expires passwords
   * older than the value returned by this method. If the value is the default ( <code>0</code>)
   * password expiration is disabled.
   * 
   * @param daysToExpire The number of allowed days before an account expires.
   */
  public abstract void setDaysToExpire(
    int daysToExpire);

  
}
