package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage server (logical partition) of a storage image.
 */
public interface NIStorageServer extends NIResource {

  /**
   * Returns the location code of this server.
   *
   * @return The location code.
   */
  public String getLocationCode();

  /**
   * Returns the name of the logical partition of this server.
   *
   * @return The partition name.
   */
  public String getLparName();
}
