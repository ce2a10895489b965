package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * <p>
 * An implementation of this super interface represents an <code>NIResource</code> that represents a
 * collection of users authenticated with the ESS' user authentication package.<br>
 * To access the list of user roles an <code>NIRoleAuthorizationPolicy</code> must be used.
 * 
 * @ibm-api
 */
public interface NIAuthenticationPolicy extends NIResource {

  /**
   * Returns the unique ID of this <code>NIAuthenticationPolicy</code>.
   * 
   * @return The <code>NIResourceID</code> of this NIAuthenticationPolicy.
   */
  public NIResourceID getID();

  /**
   * Sets the NIResourceID of this <code>NIAuthenticationPolicy</code>. 
   * 
   * @param id The <code>NIResourceID</code> to be set for this <code>NIAuthenticationPolicy</code>.
   */
  public void setID(NIResourceID id);

  /**
   * Indicates if this <code>NIAuthenticationPolicy</code> is active or not.
   * 
   * <p> Two Authentication Policy objects can be reported by the ESS at a time, one for local
   *     authentication and one for external authentication. Only one can be active at a time. This
   *     distinction was made so the user has the option of easily switching authentication types
   *     back and forth without having to configure all of the relevant settings every time.
   *     
   * @return true if the NIAuthenticationPolicy is active, false otherwise
   */
  public boolean isActive();

  /**
   * Returns a clone of this object.  
   * 
   * @return A clone of this object.
   */
  public Object clone();
}
