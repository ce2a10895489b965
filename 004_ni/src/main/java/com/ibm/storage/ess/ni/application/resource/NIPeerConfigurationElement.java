package com.ibm.storage.ess.ni.application.resource;

import java.net.InetAddress;

/**
 * The addresses of the peer management console (see
 * {@link NIResourceFactory#newPeerConfigurationElement}).
 */
public interface NIPeerConfigurationElement {

  /**
   * Returns the address of the primary node of the peer.
   *
   * @return The primary node address.
   */
  public InetAddress getPrimaryNodeIP();
}
