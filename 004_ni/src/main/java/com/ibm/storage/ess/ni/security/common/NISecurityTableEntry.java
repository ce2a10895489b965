package com.ibm.storage.ess.ni.security.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Holds the security settings: maximum failed logins, days until a password
 * expires, repository usage, HMC synchronization state and password hashing.
 */

public class NISecurityTableEntry implements Serializable, Cloneable
{
  /**
   * Kept at 1 so that older serialized entries still load; version upgrades are handled in
   * readObject instead.
   */
  private static final long serialVersionUID = 1L;

  /**
   * STATIC CONSTANTS:
   */
  private static final String VERSION_1_1_1_1_1_1 = "1.1.1.1.1.1";
  private static final String VERSION_1_1_1_1_1_2 = "1.1.1.1.1.2";
  
  /**
   * V 1.1.1.1.1.3: Added field singleLocalReset 
   */
  private static final String VERSION_1_1_1_1_1_3 = "1.1.1.1.1.3";
  
  /**
   * INSTANCE DATA
   */
  // the maximum number of failed logins
  private int maxFailedLogins;

  // the number of days until a password expires
  private int daysToExpire;

  // true if a local repository is being used
  private boolean localRepositoryUsed;

  /**
   * Version of the serialized settings data.
   */
  private String version = VERSION_1_1_1_1_1_3;

  // true if the accounts on HMC1 are different from the accounts on HMC2.
  private boolean outOfSyncHMCs = true;
  
  /**
   * Are passwords hashed?
   */
  private boolean pwdsHashed;
  
  /**
   * V 1.1.1.1.1.3: Has a single user been locally reset.
   */
  private boolean singleLocalReset;

  /**
   * Constructor
   * 
   * @param maxFailedLogins
   *          maximum number of allowed failed logins
   * @param daysToExpire
   *          number of days until a password expires
   */
  public NISecurityTableEntry(int maxFailedLogins, int daysToExpire, boolean localRepositoryUsed, boolean outOfSyncHMCs, boolean pwdsHashed)
  {
    // save the parameters:
    this.maxFailedLogins = maxFailedLogins;
    this.daysToExpire = daysToExpire;
    this.localRepositoryUsed = localRepositoryUsed;
    this.outOfSyncHMCs = outOfSyncHMCs;
    this.pwdsHashed = pwdsHashed;
  }

  /**
   * Runs after default deserialization so fields absent from older streams can be filled in. The
   * two upgrade steps run in order, so data written as 1.1.1.1.1.1 is raised to 1.1.1.1.1.2 and
   * then to 1.1.1.1.1.3 in one call.
   */
  private void readObject(ObjectInputStream in)
  throws IOException, ClassNotFoundException
  {
    // read sec settings:
    in.defaultReadObject();
    // If sec settings were an older version, set correct defaults:
    if ( version.equals(VERSION_1_1_1_1_1_1) )
    {
      // Defaults for fields that 1.1.1.1.1.1 data did not carry: HMCs are treated as out of sync
      // and passwords as not hashed.
      outOfSyncHMCs = true;
      pwdsHashed    = false;
      version = VERSION_1_1_1_1_1_2;
    }
    // Not an else branch: it also catches the version just set above, so every older entry ends at
    // 1.1.1.1.1.3.
    if ( version.equals(VERSION_1_1_1_1_1_2) )
    {
      singleLocalReset = false;
      version = VERSION_1_1_1_1_1_3;
    }
  }


  public void setMaxFailedLogins(int mfl)
  {
    maxFailedLogins = mfl;
  }
  public void setDaysToExpire(int dte)
  {
    daysToExpire = dte;
  }
  public void setRepositoryUsed(boolean ru)
  {
    localRepositoryUsed = ru;
  }
  public void setOutOfSyncHMCs(boolean oos)
  {
    outOfSyncHMCs = oos;
  }
  public void setPasswordsHashed(boolean ph)
  {
    pwdsHashed = ph;
  }
  public void setSingleLocalReset(boolean slr)
  {
    singleLocalReset = slr;
  }

  /**
   * Accessor to maxFailedLogins instance variable.
   * 
   * @return {@link #maxFailedLogins}
   */
  public int getMaxFailedLogins()
  {
    return maxFailedLogins;
  } // getMaxFailedLogins()

  /**
   * Accessor to daysToExpire instance variable.
   * 
   * @return {@link #daysToExpire}
   */
  public int getDaysToExpire()
  {
    return daysToExpire;
  } // getDaysToExpire()

  /**
   * Accessor to repository used instance variable.
   * 
   * @return {@link #localRepositoryUsed}
   */
  public boolean getRepositoryUsed()
  {
    return localRepositoryUsed;
  }
  
  /**
   * Accessor to version instance variable.
   * 
   * @return {@link #version}
   */
  public String getVersion()
  {
    return version;
  }
  
  /**
   * Accessor to outOfSyncHMCs instance variable.
   * 
   * @return {@link #outOfSyncHMCs}
   */
  public boolean getOutOfSyncHMCs()
  {
    return outOfSyncHMCs;
  }
  
  /**
   * Accessor to pwdsHashed instance variable
   */
  public boolean arePasswordsHashed()
  {
    return pwdsHashed;  
  }
  
  /**
   * Accessor to singleLocalReset instance variable
   */
  public boolean getSingleLocalReset()
  {
    return singleLocalReset;  
  }

  /**
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    boolean equals = false; // assume not equal
    if (obj == null || !(obj instanceof NISecurityTableEntry))
      return false;
    NISecurityTableEntry other = (NISecurityTableEntry) obj;
    // pwdsHashed is not compared, so two entries that differ only in hashing state are equal. No
    // hashCode override accompanies this equals.
    if (this.version.equals(other.version) && this.maxFailedLogins == other.maxFailedLogins
        && this.daysToExpire == other.daysToExpire && this.localRepositoryUsed == other.localRepositoryUsed
        && this.outOfSyncHMCs == other.outOfSyncHMCs && this.singleLocalReset == other.singleLocalReset)
      equals = true;
    return equals;
  }
  
  /**
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    // The constructor does not set singleLocalReset or version, so both are copied separately
    // afterwards.
    NISecurityTableEntry theClone = new NISecurityTableEntry(maxFailedLogins, daysToExpire, localRepositoryUsed, 
                                                             outOfSyncHMCs, pwdsHashed);
    theClone.singleLocalReset = singleLocalReset;
    // Keeps the source version instead of the field's default 1.1.1.1.1.3.
    theClone.version = version;
    return (theClone);
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer result = new StringBuffer("NISecuritySettings [");
    result.append("MaxFailedLogins = " + maxFailedLogins + ", ");
    result.append("DaysToExpire = " + daysToExpire + ", ");
    result.append("LocalRepositoryUsed = " + localRepositoryUsed + ", ");
    result.append("OutOfSyncHMCs = " + outOfSyncHMCs + ", ");
    result.append("PwdsHashed = " + pwdsHashed + ", ");
    result.append("SingleLocalReset = " + singleLocalReset + " ]");
    return result.toString();
  } // toString()

}
