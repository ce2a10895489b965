package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a logical subsystem: the storage image and the LSS number. It also carries the
 * subsystem id (SSID, -1 when not known), which is not part of the identity.
 */
public class NILSSID extends NIESSResourceID {

    private static final long serialVersionUID = 1L;

    private int ssid;

    public NILSSID(NIESSID ess, int lssNumber, int ssid) {
        super(ess, lssNumber);
        // The SSID is left out of compareValue and hashCode, so identifiers that differ only in
        // SSID are equal.
        this.ssid = ssid;
    }

    public NILSSID(NIESSID ess, int lssNumber) {
        // -1 marks an unknown SSID.
        this(ess, lssNumber, -1);
    }

    public int getLSSNumber() {
        return getNumber();
    }

    public int getSSID() {
        return ssid;
    }

    public String toString() {
        return "NILSSID(" + getESS() + ", " + getNumber() + ", ssid " + ssid + ")";
    }
}
