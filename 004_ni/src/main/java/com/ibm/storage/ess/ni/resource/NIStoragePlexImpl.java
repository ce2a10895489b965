/*
 * Records a storage plex's names and notification configuration as passed to the constructor,
 * which stores all twelve arguments without checks or copies. The getters return the stored values
 * themselves, arrays included, so editing a returned array edits this object. getID builds a new
 * NIStoragePlexID from userName on each call. accountName, smtpSettings and ekmManagersSupported
 * have no getter here and appear only in toString.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISMTPSettings;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStoragePlexID;

import java.util.Arrays;

/**
 * The storage plex: its names and its notification settings (SNMP, e-mail, SMTP server), and the
 * number of key servers it supports. Its identifier is its user name.
 */
public class NIStoragePlexImpl extends NIResourceImpl implements NIStoragePlex {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String userDescription;
    private String accountName;
    private boolean snmpEnabled;
    private String[] snmpAddresses;
    private boolean emailNotifyEnabled;
    private String[] emailAddresses;
    private boolean emailRelayEnabled;
    private String[] emailRelayIPHostname;
    private String[] emailRelayIPAddresses;
    private NISMTPSettings smtpSettings;
    private int ekmManagersSupported;

    /**
     * Each boolean flag is stored apart from its address array. A flag can therefore be true while
     * its array is null or empty, since nothing here ties the two together.
     */
    public NIStoragePlexImpl(String userName, String userDescription, String accountName,
            boolean snmpEnabled, String[] snmpAddresses, boolean emailNotifyEnabled,
            String[] emailAddresses, boolean emailRelayEnabled, String[] emailRelayIPHostname,
            String[] emailRelayIPAddresses, NISMTPSettings smtpSettings, int ekmManagersSupported) {
        this.userName = userName;
        this.userDescription = userDescription;
        this.accountName = accountName;
        this.snmpEnabled = snmpEnabled;
        this.snmpAddresses = snmpAddresses;
        this.emailNotifyEnabled = emailNotifyEnabled;
        this.emailAddresses = emailAddresses;
        this.emailRelayEnabled = emailRelayEnabled;
        this.emailRelayIPHostname = emailRelayIPHostname;
        this.emailRelayIPAddresses = emailRelayIPAddresses;
        this.smtpSettings = smtpSettings;
        this.ekmManagersSupported = ekmManagersSupported;
    }

    public NIResourceID getID() {
        // A new ID object is made on each call from whatever userName holds, null included.
        return new NIStoragePlexID(userName);
    }

    public String getUserName() {
        return userName;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public boolean isSNMPEnabled() {
        return snmpEnabled;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getSNMPAddresses() {
        return snmpAddresses;
    }

    public boolean isEmailNotifyEnabled() {
        return emailNotifyEnabled;
    }

    public String[] getEmailAddresses() {
        return emailAddresses;
    }

    public boolean isEmailRelayEnabled() {
        return emailRelayEnabled;
    }

    public String[] getEmailRelayIPHostname() {
        return emailRelayIPHostname;
    }

    public String[] getEmailRelayIPAddresses() {
        return emailRelayIPAddresses;
    }

    public String toString() {
        // Arrays.toString prints a null array as null and an empty one as [], so a line reads like
        // SNMP = true [a, b]. The SMTP settings are appended through their own toString.
        return "NIStoragePlexImpl[userName = " + userName + ", userDescription = " + userDescription
            + ", accountName = " + accountName + ", SNMP = " + snmpEnabled + " " + Arrays.toString(snmpAddresses)
            + ", e-mail = " + emailNotifyEnabled + " " + Arrays.toString(emailAddresses)
            + ", relay = " + emailRelayEnabled + " " + Arrays.toString(emailRelayIPHostname) + " "
            + Arrays.toString(emailRelayIPAddresses) + ", " + smtpSettings
            + ", EKM managers supported = " + ekmManagersSupported + "]";
    }
}
