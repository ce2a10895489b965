package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIVPNResult;

/**
 * Result of a remote support VPN request: the code is the return code of the VPN script, and the
 * command run is kept with it.
 */
public class NIVPNResultImpl extends NIResultImpl implements NIVPNResult {

    private static final long serialVersionUID = 1L;

    private String vpnCommand;

    public NIVPNResultImpl(boolean success, int code, String vpnCommand) {
        super(success, code);
        // Kept as given; a null command prints as "null" in toString.
        this.vpnCommand = vpnCommand;
    }

    public String toString() {
        // The command is printed next to the base result, whose code is the script's return code.
        return super.toString() + "; command: " + vpnCommand;
    }
}
