package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPortInetAddress;
import com.ibm.storage.ess.ni.application.resource.NISNMPSettings;

import java.io.Serializable;
import java.util.Arrays;

/**
 * SNMP settings: the trap destinations, the SNMP version and the two community strings ("rc" and
 * "sc" in NIResourceFactory).
 */
public class NISNMPSettingsImpl implements NISNMPSettings, Serializable {

    private static final long serialVersionUID = 1L;

    protected NIPortInetAddress[] ipAddrs;
    protected int version;
    protected String rc;
    protected String sc;

    /**
     * The array is kept, not copied; entries the caller changes afterwards change these settings
     * too.
     */
    public NISNMPSettingsImpl(NIPortInetAddress[] ipAddrs, int version, String rc, String sc) {
        this.ipAddrs = ipAddrs;
        this.version = version;
        this.rc = rc;
        this.sc = sc;
    }

    /**
     * Leaves the community strings out.
     */
    public String toString() {
        // A null array is printed as "null" because Arrays.asList would throw on it; otherwise the
        // form is "[a, b]".
        return "NISNMPSettings: [ipAddrs = " + (ipAddrs == null ? "null" : Arrays.asList(ipAddrs).toString())
            + ", version = " + version + "]";
    }
}
