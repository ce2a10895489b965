/*
 * Wraps the address and port of the one SMTP server in a serializable value whose only behaviour
 * is toString.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPortInetAddress;
import com.ibm.storage.ess.ni.application.resource.NISMTPSettings;

import java.io.Serializable;

/**
 * SMTP settings: the address and port of the SMTP server.
 */
public class NISMTPSettingsImpl implements NISMTPSettings, Serializable {

    private static final long serialVersionUID = 1L;

    protected NIPortInetAddress smtpServer;

    /**
     * The address object is kept by reference, not copied. Null is accepted and prints as null.
     */
    public NISMTPSettingsImpl(NIPortInetAddress smtpServer) {
        this.smtpServer = smtpServer;
    }

    public String toString() {
        return "NISMTPSettings: [smtpServer = " + smtpServer + "]";
    }
}
