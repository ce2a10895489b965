package com.ibm.storage.ess.ni.application.resource;

import java.util.Date;

/**
 * <p>
 * A user account of the local ESSNI security repository: a user name, the password
 * (kept by the implementation), the user groups the account belongs to and the state
 * the login process keeps for it (failed logins, lock, last login, password change).
 * New accounts are created through <code>NIResourceFactory.newUserAccount</code>.
 * 
 * @ibm-api
 */
public interface NIUserAccount {

  /**
   * Returns the name of this user account.
   * 
   * @return The user name.
   */
  public String getName();

  /**
   * Returns the names of the user groups this account belongs to.
   * 
   * @return The user group names.
   */
  public String[] getUserGroups();

  /**
   * Returns when this account last logged in successfully.
   * 
   * @return The date of the last successful login, or null if the account never logged in.
   */
  public Date getLastAuthenticatedDate();

  /**
   * Returns the number of failed logins since the last successful one.
   * 
   * @return The number of failed logins.
   */
  public int getNumFailedLogins();

  /**
   * Returns when the password of this account was last set.
   * 
   * @return The date the password was set.
   */
  public Date getPasswordChangedDate();

  /**
   * Indicates whether this account is locked. A locked account cannot log in.
   * 
   * @return true if the account is locked, false otherwise.
   */
  public boolean isAccountLocked();
}
