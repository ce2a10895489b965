package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIStoragePlexID;

/**
 * An enterprise: user data, the storage plexes it contains, and creation and modification dates
 * and versions.
 */
public interface NIEnterprise extends NIResource {

  /** Returns the user-defined name. */
  public String getUserName();

  /** Sets the user-defined name. */
  public void setUserName(String name);

  /** Returns the user ID. */
  public String getUserID();

  /** Sets the user ID. */
  public void setUserID(String userid);

  /** Returns the description. */
  public String getDescription();

  /** Sets the description. */
  public void setDescription(String description);

  /** Returns the IDs of the storage plexes of this enterprise. */
  public NIStoragePlexID[] getStoragePlexes();

  /** Replaces the storage plexes of this enterprise. */
  public void setStoragePlexes(NIStoragePlexID[] plexes);

  /** Adds a storage plex unless it is already present. */
  public void addStoragePlex(NIStoragePlexID nisp);

  /** Removes a storage plex. */
  public void removeStoragePlex(NIStoragePlexID nisp);

  /** Returns whether this enterprise is private. */
  public boolean isPrivate();

  /** Sets whether this enterprise is private. */
  public void setPrivate(boolean pri);

  /** Returns whether changes are pending. */
  public boolean areChangesPending();

  /** Sets whether changes are pending. */
  public void setChangesPending(boolean b);

  /** Returns the creation date. */
  public String getDateCreated();

  /** Sets the creation date. */
  public void setDateCreated(String date);

  /** Returns the version that created this enterprise. */
  public String getVersionCreated();

  /** Sets the version that created this enterprise. */
  public void setVersionCreated(String version);

  /** Returns the date of the last modification. */
  public String getDateLastModified();

  /** Sets the date of the last modification. */
  public void setDateLastModified(String date);

  /** Returns the version of the last modification. */
  public String getVersionLastModified();

  /** Sets the version of the last modification. */
  public void setVersionLastModified(String version);

  /** Returns the OLC version. */
  public String getOlcVersion();

  /** Sets the OLC version. */
  public void setOlcVersion(String version);

  /** Returns this enterprise as an XML start tag with one attribute per field. */
  public String toXml();
}
