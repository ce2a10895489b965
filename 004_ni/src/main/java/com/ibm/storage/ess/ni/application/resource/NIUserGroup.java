package com.ibm.storage.ess.ni.application.resource;

/**
 * <p>
 * A user group of the ESSNI security repository. A group names the ESSNI service methods
 * its members may call; a user account gets the union of the methods of its groups.
 * 
 * @ibm-api
 */
public interface NIUserGroup {

  /**
   * Returns the name of this user group.
   * 
   * @return The group name.
   */
  public String getName();

  /**
   * Returns the service methods the members of this group may call, each as given by
   * <code>java.lang.reflect.Method.toString()</code>.
   * 
   * @return The allowed method signatures.
   */
  public String[] getAllowedMethods();
}
