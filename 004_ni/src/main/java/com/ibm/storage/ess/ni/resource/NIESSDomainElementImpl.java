package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIESSDomainElement;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A storage image of the management domain: its ESS ID (may be null), the addresses of its two
 * nodes and the authentication to use with it (may be null).
 */
public class NIESSDomainElementImpl implements NIESSDomainElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected NIESSID essID;
    protected InetAddress ipAddr0;
    protected InetAddress ipAddr1;
    protected NIAuthenticationInfo authenticationInfo;

    public NIESSDomainElementImpl(NIESSID essID,
                                  InetAddress ipAddr0,
                                  InetAddress ipAddr1,
                                  NIAuthenticationInfo authenticationInfo) {
        this.essID = essID;
        this.ipAddr0 = ipAddr0;
        this.ipAddr1 = ipAddr1;
        // This class never reads the authentication, and toString omits it.
        this.authenticationInfo = authenticationInfo;
    }

    /**
     * Leaves the authentication out, as it holds the password.
     */
    public String toString() {
        // InetAddress prints as host name, slash, address, with an empty host name when
        // unresolved. A null essID prints as "null".
        return "NIESSDomainElement: [essID = " + essID + ", ipAddr0 = " + ipAddr0
            + ", ipAddr1 = " + ipAddr1 + "]";
    }
}
