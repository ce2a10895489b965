package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NINetworkPort;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.option.config.NIRequestedPortState;

import java.net.InetAddress;

/**
 * This represents the implementation of the NINetworkPort interface for the IBM
 * Eserver Storage.
 *
 */
public class NINetworkPortImpl extends NIIOPortImpl implements NINetworkPort {

  /**
   * Fixed stream identifier for serialized forms of this class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The IP address of this Network Port.
   */
  protected java.net.InetAddress ipAddress;
  /**
   * The network mask of this port.
   */
  protected java.net.InetAddress netMask;
  /**
   * The IP address for the gateway.
   */
  protected java.net.InetAddress gateway;
  /**
   * Internet addresses of the Domain Name Servers (DNS) to be used.
   */
  protected InetAddress[]  dns;
  /**  The DHCP host name of this port.  */
  protected String dhcpHostName;
  /**
     Boolean value that indicates whether use of DHCP is
     requested.
   */
  protected boolean dhcpFlag;
/**
 *The maximum transmission unit (MTU) for this port.
*/
protected int mtu;
/**
 * The MAC address for this port.
*/
protected String macAddress;


  /**
   * Constructor for an empty NINetworkPort.
   */
  public NINetworkPortImpl() {

    // call the super interface
    super();

  }
  /**
   * Constructor for a NINetworkPort.
   *
   * @param portID the port identification.
   * @param physicalLocation the physical location.
   * @param portType the interface type of the port.
   * @param adapterPosition the position on the ESS.
   * @param cardPosition the position on the adapter.
   * @param portPosition the position on the adapter.
   * @param portState state of the port.
   * @param ipAddress the IP address of this Network Port.
   * @param netMask the network mask (e.g. 255.255.255.0).
   * @param gateway the IP address for the gateway.
   * @param dns internet addresses of the Domain Name
   *        Servers (DNS) to be used.
   * @param dhcpHostName The DHCP host name of this port.
   * @param dhcpFlag  indicates if DHCP use is requested.
   * @param mtu  The maximum transmission unit (MTU) for this port.
   * @param macAddress the MAC address of this port.
   *
   */
  public NINetworkPortImpl(NIIOPortID portID,
                           String physicalLocation,
                           int portType,
                           int adapterPosition,
                           int cardPosition,
                           int portPosition,
                           NIRequestedPortState portState,
                           InetAddress ipAddress,
                           InetAddress netMask,
                           InetAddress gateway,
                           InetAddress[] dns,
                           String dhcpHostName,
                           boolean dhcpFlag,
                           int mtu,
                           String macAddress) {

    // The parent's parameter order differs from this constructor's: portType moves to the end, a
    // literal 0 fills the slot before it, and portState is not passed on.
    super(portID,physicalLocation,adapterPosition,cardPosition,portPosition,0,portType);

    this.ipAddress = ipAddress;
    this.netMask = netMask;
    this.gateway = gateway;
    // The DNS array is stored by reference, so later changes to the caller's array show up here.
    this.dns = dns;
    this.dhcpHostName = dhcpHostName;
    this.dhcpFlag = dhcpFlag;
    this.mtu = mtu;
    this.macAddress = macAddress;

  }

  /**
   * Returns a representation of this object in String format
   *
   * @return A String representation of this object
   */
  public String toString() {

      // initialize the values
      StringBuffer stringBufferToReturn;
      // Stays null when there is no DNS array, so the output shows "dns = null", which is
      // different from "[]" for an empty array.
      String dnsToString = null;

      // create String of dns
      if (this.dns != null) {
        String domainNameServers = "[";
        // Every address except the last gets a trailing separator; for three servers the output is
        // "[a, b, c]".
        for (int i=0; i<this.dns.length-1; i++) {

          domainNameServers += this.dns[i] + ", ";

        }
        // This guard keeps an empty array from indexing at -1, so an empty array prints as "[]".
        if (this.dns.length != 0) {

          domainNameServers += this.dns[this.dns.length-1];

        }
        domainNameServers += "]";
        dnsToString = domainNameServers;

      }

      // initialize variables
      stringBufferToReturn = new StringBuffer("NINetworkPort: [");

      // append information to return
      stringBufferToReturn.append(super.toString());
      stringBufferToReturn.append("ipAddress = " + this.ipAddress + ", ");
      stringBufferToReturn.append("netMask = " + this.netMask + ", ");
      stringBufferToReturn.append("gateway = " + this.gateway + ", ");
      stringBufferToReturn.append("dns = " + dnsToString + ", ");
      stringBufferToReturn.append("dhcpHostName = " + this.dhcpHostName + ", ");
      stringBufferToReturn.append("MACAddress = " + this.macAddress + ", ");
      stringBufferToReturn.append("MTU = " + this.mtu + ", ");
      stringBufferToReturn.append("dhcpFlag = " + this.dhcpFlag + "]");

      // return string buffer
      return stringBufferToReturn.toString();

  }

  /**
   * Returns the DHCP Host Name
   *
   * @return DHCPHostName
   */
  public String getDHCPHostName() {

    return this.dhcpHostName;

  }

  /**
   * Returns the domain name servers where this port contacts other servers.
   *
   * @return Array of domain name servers
   */
  public InetAddress[] getDNSServers() {

    // Returns the stored array itself, so callers can change this port's DNS list.
    return this.dns;

  }

  /**
   * Returns the gateway address for this port
   *
   * @return gateway address.
   */
  public InetAddress getGateway() {

    return this.gateway;

  }

  /**
   * Returns the IP address for this port
   *
   * @return IP address.
   */
  public InetAddress getIPAddress() {

    return this.ipAddress;

  }

  /**
   * Returns the MAC address for this port
   *
   * @return MAC address.
   */
  public String getMACAddress() {

    return this.macAddress;

  }

  /**
   * Returns the MTU
   *
   * @return MTU
   */
  public int getMTU() {

    return this.mtu;

  }

  /**
   * Returns the netmask for this port
   *
   * @return netmask
   */
  public InetAddress getNetMask() {

    return this.netMask;

  }

  /**
   * Returns whether DHCP addresses are allocated for this port.
   *
   * @return DHCPFlag
   */
  public boolean isDHCPEnabled() {

    return this.dhcpFlag;

  }

  /**
   * Set whether DHCP addresses are allocated for this port.
   *
   * @param newDHCPFlag new DHCP address setting.
   */
  public void setDHCPEnabled(boolean newDHCPFlag) {

    // The change is recorded before the value is stored, and it is recorded even when the value is
    // unchanged.
    addChangedMethod("setDHCPEnabled");

    this.dhcpFlag = newDHCPFlag;

  }

  /**
   * Set the DHCP Host Name
   *
   * @param newDHCPHostName New DHCP Host Name
   */
  public void setDHCPHostName(String newDHCPHostName) {

    addChangedMethod("setDHCPHostName");

    this.dhcpHostName = newDHCPHostName;

  }

  /**
   * Sets the domain name servers for this port
   *
   * @param newDNS new DNS numbers
   */
  public void setDNSServers(InetAddress[] newDNS) {

    addChangedMethod("setDNSServers");

    // Stores the caller's array by reference, the same as the constructor.
    this.dns = newDNS;

  }

  /**
   * Sets the gateway for this port
   *
   * @param newGateway new gateway
   */
  public void setGateway(InetAddress newGateway) {

    // add method to list of changed methods
    addChangedMethod("setGateway");

    // set the new gateway
    this.gateway = newGateway;

  }

  /**
   * Sets the IP address for this port
   *
   * @param newIPAddress New IP Address
   */
  public void setIPAddress(InetAddress newIPAddress) {

    addChangedMethod("setIPAddress");

    this.ipAddress = newIPAddress;

  }

  /**
   * Sets the MTU for this port
   *
   * @param newMTU new MTU
   */
  public void setMTU(int newMTU) {

    addChangedMethod("setMTU");

    this.mtu = newMTU;

  }

  /**
   * Sets the netMask for this port
   *
   * @param newNetMask new netMask
   */
  public void setNetMask(InetAddress newNetMask) {

    addChangedMethod("setNetMask");

    this.netMask = newNetMask;

  }

}
