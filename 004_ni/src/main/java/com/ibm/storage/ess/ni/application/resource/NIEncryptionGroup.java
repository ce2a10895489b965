package com.ibm.storage.ess.ni.application.resource;

import java.util.Calendar;

/**
 * Represents the Encryption Group of the ESS hardware.<br>
 * <p>
 * @ibm-api
 * 
 */
public interface NIEncryptionGroup extends NIResource, NIDRKStateConstants {

  /**
   * Encryption Group state which indicates an accessible encryption group is configured. 
   * The key value is successfully installed and usable on the ESS, and the encryption group 
   * can be used to configure new objects.
   */
  static final int CONFIGURED_ACCESSIBLE = 0;

  /**
   * Encryption Group state which indicates a configured and accessible rekeying encryption group.
   * The key value is successfully installed and usable on the ESS, and the encryption group 
   * can be used to configure new objects. Rekeying is not yet complete.
   */
  static final int CONFIGURED_ACCESSIBLE_REKEYING = 1;

  /**
   * Encryption Group state which indicates an encryption group is inaccessible.
   * The key value is successfully installed on the ESS but not usable.
   * New objects cannot be configured until this problem is fixed.
   */
  static final int CONFIGURED_INACCESSIBLE = 2;

  /**
   * Encryption Group state which indicates that the specific encryption group is not configured. 
   * The key value is not yet installed on the ESS.
   * Before an encryption group is configured and used, it should be reported as available,
   * in configured state of <code>NOT_CONFIGURED</code>.
   */
  static final int NOT_CONFIGURED = 3;
  
  /**
   * This is a constant that is a single zero. ESS does not actually allow encrypted objects in 
   * the encryption group of zero though EGs with number 1 through 255 are allowed for managing 
   * encryption.
   */
  static final int DEFAULT_NO_ENCRYPTION_ID = 0;

  /**
   * Retrieves the encryption group state.<br> 
   * One of {@link #CONFIGURED_ACCESSIBLE}, {@link #CONFIGURED_ACCESSIBLE_REKEYING},
   * {@link #CONFIGURED_INACCESSIBLE} or {@link #NOT_CONFIGURED}.
   * 
   * @return Encryption group state
   */
  public int getState();

  /**
   * Retrieves the primary key label.
   * 
   * @return Primary key label
   */
  public String getKeyLabel();

  /**
   * Sets the primary key label.
   * 
   * @param keyLabel the new key label
   */
  public void setKeyLabel(String keyLabel);
  
  /**
   * Retrieves the secondary key label.
   * 
   * @return Secondary key label
   */
  public String getSecondaryKeyLabel();

  /**
   * Sets the secondary key label.
   * 
   * @param keyLabel the new key label
   */
  public void setSecondaryKeyLabel(String keyLabel);
  
  /**
   * Retrieves the encryption group ID in the range {@value #MIN_ID_MINOR} to {@value #MAX_ID_MINOR}. 
   * 
   * @return Encryption group ID
   */
  public int getEncryptionGroupID();
  
  /**
   * Retrieves the error code that describes the problem for an encryption group under certain 
   * states. The valid error code state can be found in <code>ERROR_CODE</code>.<br>
   *  
   * @return Error code 
   */
  public int getErrorCode();
  
  /**
   * Returns the <code>NIEKMServer</code> information involved with the returned error.
   * Some problems are related to a key server. In these cases the field contains a valid 
   * <code>NIEKMServer</code> object.
   * 
   * @return Reference to the key server associated with the error code
   */
  public NIEKMServer getErrorEKM();

  /**
   * Retrieves the number of ranks assigned to this encryption group.
   *
   * @return Number of ranks assigned to this encryption group
   */
  public int getNumberOfRanksConfigured();

  /**
   * Retrieves the number of extent pools assigned to this encryption group.
   * 
   * @return Number of extent pools assigned to this encryption group
   */
  public int getNumberOfExtentPoolsConfigured();
  
  /**
   * Gets the GK timestamp report time (which is the same as when the CU had the GK in its cache).
   * 
   * @return GK report time
   */
  public Calendar getGKTimestamp();
  
  /**
   * Gets the DK timestamp report time (which is the same as when the CU had the DK in its cache).
   *
   * @return DK report time
   */
  public Calendar getDKTimestamp();
  
  /**
   * Gets the DRK timestamp report time (which is TransID, where no actual DRK will be cached in the CU).
   *
   * @return DRK report time
   */
  public Calendar getDRKTimestamp();
  
  /**
   * Gets the Complex State of the DRK (recovery key).
   * One of {@value #DRK_COMPLEX_STATE_DRK_BROKEN}, 
   * {@value #DRK_COMPLEX_STATE_HMC_ONLY}, 
   * {@value #DRK_COMPLEX_STATE_HMC_PLUS_LPARS}.
   *
   * @return Complex State of the DRK
   */
  public int getDRKState();
  
}
