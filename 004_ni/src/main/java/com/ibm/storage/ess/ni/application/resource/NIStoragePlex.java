package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage plex: the storage facilities managed together, with their SNMP and e-mail
 * notification settings.
 */
public interface NIStoragePlex extends NIResource {

  /**
   * Returns the user-defined name of this plex.
   *
   * @return The user name.
   */
  public String getUserName();

  /**
   * Returns the user-defined description of this plex.
   *
   * @return The user description.
   */
  public String getUserDescription();

  /**
   * Returns whether SNMP trap notification is enabled.
   *
   * @return True if SNMP notification is enabled.
   */
  public boolean isSNMPEnabled();

  /**
   * Returns the addresses that SNMP traps are sent to.
   *
   * @return The SNMP addresses.
   */
  public String[] getSNMPAddresses();

  /**
   * Returns whether e-mail notification is enabled.
   *
   * @return True if e-mail notification is enabled.
   */
  public boolean isEmailNotifyEnabled();

  /**
   * Returns the addresses that notification e-mail is sent to.
   *
   * @return The e-mail addresses.
   */
  public String[] getEmailAddresses();

  /**
   * Returns whether e-mail is sent through a relay.
   *
   * @return True if the e-mail relay is enabled.
   */
  public boolean isEmailRelayEnabled();

  /**
   * Returns the host names of the e-mail relay.
   *
   * @return The relay host names.
   */
  public String[] getEmailRelayIPHostname();

  /**
   * Returns the IP addresses of the e-mail relay.
   *
   * @return The relay IP addresses.
   */
  public String[] getEmailRelayIPAddresses();
}
