package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIESSState;

/**
 * <p>
 * An implementation of this interface represents an <code>NIResource</code> that represents the
 * engines in an ESS.<br>
 * <p>
 * 
 * @ibm-api
 */
public interface NIESS extends NIResource
{
  
  // ESS machine type and model numbers.

  /** Machine type and model number for the 8-series 2105-800 system. */
  static final String MODEL_800 = "800";

  /** Machine type and model number for the 2105-F20 system. */
  static final String MODEL_F20 = "F20";
  
  /** Machine type and model number for the 2105-E20 system. */
  static final String MODEL_E20 = "E20";

  /** Machine type and model number for the DS8100 2107-921 system. */
  static final String MODEL_921 = "921";

  /** Machine type and model number for the DS8100 2107-922 system. */
  static final String MODEL_922 = "922";

  /** Machine type and model number for the DS8300 LPAR 2107-931 system. */
  static final String MODEL_931 = "931";

  /** Machine type and model number for the DS8300 LPAR 2107-9A2 system. */
  static final String MODEL_9A2 = "9A2";

  /** Machine type and model number for the DS8300 LPAR 2107-9B2 system. */
  static final String MODEL_9B2 = "9B2";

  /** Machine type and model number for the DS8300 2107-932 system. */
  static final String MODEL_932 = "932";

  /** Machine type and model number for the DS8300 2107-934 system. */
  static final String MODEL_934 = "934";

  /** Machine type and model number for the DS8300 2107-936 system. */
  static final String MODEL_936 = "936";

  /** Machine type and model number for the DS8300 system. */
  static final String MODEL_EX1 = "EX1";

  /** Machine type and model number for the DS8300 system. */
  static final String MODEL_EX2 = "EX2";
  
  /** Machine type and model number for the DS8300 system. */
  static final String MODEL_EX3 = "EX3";
  
  /** Machine type and model number for the DS3200 2107-92E system. */
  static final String MODEL_92E = "92E";

  /** Machine type and model number for the DS3200 2107-9AE system. */
  static final String MODEL_9AE = "9AE";

  /** Machine type and model number for the DS3400 2107-93E system. */
  static final String MODEL_93E = "93E";
  
  /** Machine type and model number for the DS3400 2107-941 system. */
  static final String MODEL_941 = "941";
  
  /** Machine type and model number for the DS3400 2107-94E system. */
  static final String MODEL_94E = "94E";
  
  /** Reserved for future DS8000 series products in category 1. */
  static final String MODEL_511 = "511";
  
  /** Reserved for future DS8000 series products in category 2. */
  static final String MODEL_522 = "522";

  /** Model value for an unknown system. */
  static final String MODEL_UNKNOWN = "Unknown";

  /** Values of virtual node. */
  static final int UNDEFINED = 0;
  
  /** The virtual node is disabled. */
  static final int DISABLED = -1;
  
  /** The virtual node is enabled. */
  static final int ENABLED = 1;

  /**
   * Return the unique identifier for this <code>NIESS</code>.
   *
   * @return The resource identifier of this <code>NIESS</code>.
   */
  public NIResourceID getID();
  
  /**
   * Retrieve the current user provided name for this <code>NIESS</code>.<br>
   * This value defaults to the product serial number and is entered by the client user.
   *
   * @return The user name of this <code>NIESS</code>.
   */
  public String getUserName();
  
  /**
   * Retrieve the current user provided description for this <code>NIESS</code>.<br>
   * This value defaults to an empty string and is entered by the client user.
   *
   * @return The user description for this <code>NIESS</code>.
   */
  public String getUserDescription();
  
  /**
   * Retrieve the flag indicating the enabled state of the virtual cross-supply capability 
   * of this <code>NIESS</code>.
   *
   * @return TRUE if the virtual cross-supply capability is enabled, FALSE otherwise.
   */
  public boolean isEssNetCSEnabled();
  
  /**
   * Retrieve the flag indicating the virtual cross-supply capability of this <code>NIESS</code>
   * is limited.
   *
   * @return TRUE if the virtual cross-supply capability is limited, FALSE otherwise.
   */
  public boolean isLimitEssNetCS();
  
  /**
   * Retrieve the <code>NIVolumeGroupID</code> for establishing pairs of this <code>NIESS</code> when
   * <code>isLimitEssNetCS()</code> is set to TRUE.
   *
   * @return <code>NIVolumeGroupID</code> for establishing pairs.
   */
  public NIVolumeGroupID getAllowedEssNetCS();
  
  /**
   * Retrieve the requested state of this <code>NIESS</code> as one of <code>STATE_IPLED</code>,
   * <code>STATE_IPLING</code>, <code>STATE_MLD</code> or <code>STATE_UNKNOWN</code>.
   *
   * @return The requested state of this <code>NIESS</code>.
   */
  public NIESSState getRequestedState();
  
  /**
   * Retrieve the state of this <code>NIESS</code> as one of <code>STATE_IPLED</code>,
   * <code>STATE_IPLING</code>, <code>STATE_MLD</code> or <code>STATE_UNKNOWN</code>.
   *
   * @return The reported state of this <code>NIESS</code>.
   */
  public NIESSState getState();
  
  /**
   * Set the user name to associate with this <code>NIESS</code>.<br>
   * This value is entered by the client user and defaults to the product serial number.
   *
   * @param userName The user name of this <code>NIESS</code>.
   */
  public void setUserName(String userName);

  /**
   * Set the description used to identify this <code>NIESS</code>.<br>
   * This value is entered by the client user and defaults to an empty string.
   *
   * @param userDescription The description for this <code>NIESS</code>.
   */
  public void setUserDescription(String userDescription);

  /**
   * Enable or disable the virtual cross-supply capability of this <code>NIESS</code>.<br>
   * Establish an allow pair such as a user administrative pair if virtual cross-supply is to be
   * limited to that pair.<br>
   * If there are no allow pairs established, then virtual cross-supply is not limited.
   *
   * @param b The cross-supply flag of this <code>NIESS</code>.
   */
  public void setEssNetCSEnabled(boolean b);
  
  /**
   * Limit the virtual cross-supply capability of this <code>NIESS</code>.<br>
   * Establish an allow pair such as a user administrative pair if virtual cross-supply is to be
   * limited to that pair.<br>
   * If there are no allow pairs established, then virtual cross-supply is not limited.
   *
   * @param b Virtual cross-supply capability flag of this <code>NIESS</code>.
   */
  public void setLimitEssNetCS(boolean b);

  /**
   * Allow the virtual cross-supply capability of this <code>NIESS</code> to be limited to the
   * specified <code>NIVolumeGroupID</code>.
   * If <code>setLimitEssNetCS</code> is used to restrict the cross-supply capability of this
   * <code>NIESS</code> then the requested state of cross-supply capability for this
   * <code>NIESS</code> can only be set to the <code>NIVolumeGroupID</code> included with the request
   * and will be ignored.
   * The request will only be successful if a cross-supply relationship is created for this
   * <code>NIESS</code> with the specified <code>NIVolumeGroupID</code>.
   *
   * @param allowID <code>NIVolumeGroupID</code> to allow pairing.
   */
  public void setAllowedEssNetCS(NIVolumeGroupID allowID);
  
  /**
   * Set the state of this <code>NIESS</code> as one of <code>STATE_IPLED</code>,
   * <code>STATE_IPLING</code>, <code>STATE_MLD</code> or <code>STATE_UNKNOWN</code>.
   *
   * @param state The new state of this <code>NIESS</code>.
   */
  public void setRequestedState(NIESSState state);
  
  /**
   * Get the model value of this <code>NIESS</code>.
   * This code corresponds to the ESS model number.
   * <p>
   * One of {@link #MODEL_511}, {@link #MODEL_522}, {@link #MODEL_921}, {@link #MODEL_922}, {@link #MODEL_931},
   * {@link #MODEL_EX1}, {@link #MODEL_EX2},  {@link #MODEL_EX3}, {@link #MODEL_92E}, {@link #MODEL_9AE},
   * {@link #MODEL_9B2}, {@link #MODEL_941}, {@link #MODEL_94E}, {@link #MODEL_UNKNOWN}.
   *
   * @return The model value of this <code>NIESS</code>.
   */
  public java.lang.String getModel();

  /**
   * Gets the ESS i Series (Data Center Scale Out) machine serial number.
   *
   * @return i Series machine serial
   */
  public java.lang.String getiSeriesSerialNumber();

  /**
   * Sets the ESS i Series (Data Center Scale Out) machine serial number.
   *
   * @param iSeriesSerialNumber i Series machine serial
   */
  public void setiSeriesSerialNumber(java.lang.String iSeriesSerialNumber);
  
  /**
   * Returns the ESSs non-volatile storage memory size in GB.
   * 
   * Clients should use this to get the ESS nvs memory size.
   * 
   * @return int size in GB.
   * */
  public int getNVSMemory();

  /**
   * Returns the ESSs cache memory size in GB.   
   * 
   * Clients should use this to get the ESS cache size.
   * 
   * @return int size in GB.
   * */
  public int getCacheMemory();

  /**
   * Returns the ESSs processor memory size in GB.
   * 
   * Clients should use this to get the ESS processing memory size.
   * 
   * @return int size in GB.
   * */
  public int getProcessorMemory();
  
  /**
   * Returns the maximum number of encryption groups for the device.
   * 
   * @return int number of configurable encryption groups.
   */
	public int getNumberOfEncryptionGroupsSupported();
  
	/**
   * Returns the encryption group states.
   * 
   * @return int array of encryption groups' states.
   */
	public int[] getEncryptionGroupStates();
	
	/**
	 * Gets if Host Precheck support is enabled for predict write failures on
	 * storage.
	 * 
	 * @return boolean Host Precheck is enabled.
	 */
	public boolean isHostPrecheckEnabled();

	/**
	 * Check if SmartTier feature enabled.
	 * 
	 * int has the following values(
	 *   NOT_CONFIGURED(0),
   *   DISABLED(0),
   *   ENABLED(1)
   * );
   * 
   * @return int  returns an int of value 0 or 1.
   */
	public int isSmartTierEnabled();
	
	/**
	 * Enable or disable automatic data management.
	 * 
	 * int has the following values(
   *   NOT_CONFIGURED(0),
   *   DISABLED(0),
   *   ENABLED(1)
   * );
   * 
   * @param isSmartTier expects an int of value 0 or 1.
   */
	public void setSmartTierEnabled(int isSmartTier);
	
	/**
   * Check if SmartTier monitoring feature enabled.
   * 
   * int has the following values(
   *   NOT_CONFIGURED(0),
   *   DISABLED(0),
   *   ENABLED(1)
   * );
   * 
   * @return int  returns an int of value 0 or 1.
   */
  public int isSmartTierMonitoringEnabled();
  
  /**
   * Enable or disable monitoring of automatic data management.
   * 
   * int has the following values(
   *   NOT_CONFIGURED(0),
   *   DISABLED(0),
   *   ENABLED(1)
   * );
   * 
   * @param isSmartTierMonitoring expects an int of value 0 or 1.
   */
  public void setSmartTierMonitoringEnabled(int isSmartTierMonitoring);
}
