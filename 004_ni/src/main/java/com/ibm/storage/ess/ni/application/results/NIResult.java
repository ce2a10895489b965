package com.ibm.storage.ess.ni.application.results;

import java.io.Serializable;

/**
 * Success or failure of a request, with an error code when it failed. Results are sent back to
 * the client, so they are serializable.
 */
public interface NIResult extends Serializable {

  /**
   * @return true when the request was successful.
   */
  public boolean isSuccessful();

  /**
   * @return The error code; 0 when the request was successful.
   */
  public int getCode();
}
