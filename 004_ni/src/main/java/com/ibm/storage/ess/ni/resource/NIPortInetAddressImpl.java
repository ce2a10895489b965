/*
 * Pairs an address with a port number, both set once and stored as passed. They appear only
 * through toString.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPortInetAddress;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * An IP address with a port.
 */
public class NIPortInetAddressImpl implements NIPortInetAddress, Serializable {

    private static final long serialVersionUID = 1L;

    private InetAddress address;

    private int port;

    public NIPortInetAddressImpl(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    public String toString() {
        return "NIPortInetAddress: [address = " + address + ", port = " + port + "]";
    }
}
