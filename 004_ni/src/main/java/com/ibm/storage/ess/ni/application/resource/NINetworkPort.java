package com.ibm.storage.ess.ni.application.resource;

import java.net.InetAddress;

/**
 * A network (Ethernet) I/O port.
 */
public interface NINetworkPort extends NIIOPort {

  /** Returns the IP address of this port. */
  public InetAddress getIPAddress();

  /** Sets the IP address of this port. */
  public void setIPAddress(InetAddress newIPAddress);

  /** Returns the network mask of this port. */
  public InetAddress getNetMask();

  /** Sets the network mask of this port. */
  public void setNetMask(InetAddress newNetMask);

  /** Returns the gateway address of this port. */
  public InetAddress getGateway();

  /** Sets the gateway address of this port. */
  public void setGateway(InetAddress newGateway);

  /** Returns the domain name servers used by this port. */
  public InetAddress[] getDNSServers();

  /** Sets the domain name servers used by this port. */
  public void setDNSServers(InetAddress[] newDNS);

  /** Returns the DHCP host name of this port. */
  public String getDHCPHostName();

  /** Sets the DHCP host name of this port. */
  public void setDHCPHostName(String newDHCPHostName);

  /** Returns whether DHCP is used for this port. */
  public boolean isDHCPEnabled();

  /** Sets whether DHCP is used for this port. */
  public void setDHCPEnabled(boolean newDHCPFlag);

  /** Returns the maximum transmission unit (MTU) of this port. */
  public int getMTU();

  /** Sets the maximum transmission unit (MTU) of this port. */
  public void setMTU(int newMTU);

  /** Returns the MAC address of this port. */
  public String getMACAddress();
}
