/*
 * Identifies a volume by its logical subsystem and volume number; the image comes from the
 * subsystem, so volumes sort by image, then LSS number, then volume number.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a volume: its logical subsystem and the volume number within it.
 */
public class NIVolumeID extends NIResourceID {

    private static final long serialVersionUID = 1L;

    private NILSSID lss;

    private int volNumber;

    public NIVolumeID(NILSSID lss, int volNumber) {
        this.lss = lss;
        this.volNumber = volNumber;
    }

    public NILSSID getLSS() {
        return lss;
    }

    public int getVolNumber() {
        return volNumber;
    }

    public NIESSID getESS() {
        // A volume without a subsystem belongs to no image.
        return (lss == null) ? null : lss.getESS();
    }

    protected int compareValue(NIResourceID other) {
        NIVolumeID o = (NIVolumeID) other;
        int result = compare(lss, o.lss);
        if (result == 0) {
            result = (volNumber < o.volNumber) ? -1 : ((volNumber == o.volNumber) ? 0 : 1);
        }
        return result;
    }

    public int hashCode() {
        // The subsystem hash ignores its SSID, as compareValue does, so equal volumes hash
        // equally.
        return hash(lss) * 31 + volNumber;
    }

    public String toString() {
        return "NIVolumeID(" + lss + ", " + volNumber + ")";
    }
}
