package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Super interface of all resources of the storage server model.
 */
public interface NIResource {

  /**
   * Returns the unique ID of this resource.
   *
   * @return The <code>NIResourceID</code> of this resource.
   */
  public NIResourceID getID();
}
