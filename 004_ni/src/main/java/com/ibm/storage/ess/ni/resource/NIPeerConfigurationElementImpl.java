/*
 * Holds the two node addresses of a peer console as given. A getter exposes the primary address,
 * and toString shows both.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPeerConfigurationElement;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * The addresses of the primary and secondary node of the peer management console.
 */
public class NIPeerConfigurationElementImpl implements NIPeerConfigurationElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected InetAddress primaryNodeIP;
    protected InetAddress secondaryNodeIP;

    public NIPeerConfigurationElementImpl(InetAddress primaryNodeIP, InetAddress secondaryNodeIP) {
        this.primaryNodeIP = primaryNodeIP;
        this.secondaryNodeIP = secondaryNodeIP;
    }

    public InetAddress getPrimaryNodeIP() {
        return primaryNodeIP;
    }

    /**
     * InetAddress.toString gives the host name, a slash and the literal address; a null field
     * prints as null.
     */
    public String toString() {
        return "NIPeerConfigurationElement: [primaryNodeIP = " + primaryNodeIP
            + ", secondaryNodeIP = " + secondaryNodeIP + "]";
    }
}
