package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Calendar;

/**
 * <p>
 * Represents a key server. A key server stores and manages the encryption secrets used for
 * encrypting encryption groups.
 * 
 * @ibm-api 
 */
public interface NIEKMServer extends NIResource {
  
  /**
   * Default port used to communicate with an external key manager (EKM).
   */
  static final int DEFAULT_PORT = 3801;
	
  /** Condition for an inactive EKM. */
  static final int INACTIVE_CONDITION = 1;

  /** Condition for an active EKM. */
  static final int ACTIVE_CONDITION = 2;

  /** EKM status is normal. */
  static final int NORMAL_STATUS = 1;
  
  /** EKM status is degraded. Logical path to one hardware management console is failing. */
  static final int DEGRADED_STATUS_HMC1 = 10;
  
  /** EKM status is degraded. Logical path to one hardware management console is failing. */
  static final int DEGRADED_STATUS_HMC2 = 20;
  
  /** EKM status is failed. Either both HMC paths are failing or an EKM error has been detected. */
  static final int FAILED_STATUS = 30;

  /** EKM status is unknown. Minimal status when the EKM is first brought online. */
  static final int UNKNOWN_STATUS = 40;

  /** Port is unconfigured. */
  static final int PORT_UNCONFIGURED = 0;

  /** Port is configured.  */
  static final int PORT_CONFIGURED = 1;

  /**
   * Gets the unique <code>NIResourceID</code> of this <code>NIEKMServer</code> 
   * 
   * @return NIResourceID of this <code>NIEKMServer</code>
   */
  public NIResourceID getID();

  /**
   * Retrieves the address of the key server. An IP version 4 or version 6 address is supported.
   * 
   * @return IP address of the key server
   */
  public String getIP();
  
  /**
   * Retrieves the key server port. The default port is {@value #DEFAULT_PORT}.
   * 
   * @return Key server port
   */
  public int getPort();
  
  /**
   * Retrieves the current configuration condition of the key server.
   * 
   * @return Current configuration condition of the key server
   */
  public int getCondition();

  /**
   * Retrieves the date when the key server was last accessed. Possible reasons for the key server 
   * to be inaccessible are a network failure, the key server itself is down, or the key server's 
   * IP address or port changed.
   * 
   * @return Date when the key server was last accessed successfully
   */
  public Calendar getLastSuccessfulAccessDate();
  
  /**
   * Returns the EKM path status of the current logical path. One of {@value #NORMAL_STATUS}, 
   * {@value #DEGRADED_STATUS_HMC1}, {@value #DEGRADED_STATUS_HMC2}, {@value #UNKNOWN_STATUS}, 
   * {@value #FAILED_STATUS}.
   * 
   * @return The EKM path status of the current logical path.
   */
  public int getPathSummaryStatus();
  
  /**
   * Returns the current port configuration status. One of {@value #PORT_UNCONFIGURED} 
   * or {@value #PORT_CONFIGURED}.
   * 
   * @return The current port configuration status.
   */
  public int getPortStatus();
  
  /**
   * Sets the current configuration condition of the key server. One of {@value #INACTIVE_CONDITION} 
   * or {@value #ACTIVE_CONDITION}.
   * 
   * @param condition new key server condition
   */
  public void setCondition(int condition);

}
