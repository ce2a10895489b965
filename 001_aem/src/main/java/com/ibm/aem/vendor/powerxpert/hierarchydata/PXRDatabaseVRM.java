package com.ibm.aem.vendor.powerxpert.hierarchydata;

/**
 * Version, release and modification level of a PowerXpert reporting database, as read from its
 * "DatabaseVersion" configuration value ("v.r.m"). A failure met while reading it is kept here.
 */
public class PXRDatabaseVRM {

    private int _version = 0;
    private int _release = 0;
    private int _modification = 0;
    /**
     * Stays null until setException is called; the version fields keep their values either way.
     */
    private PXRDatabaseException _exception = null;

    public PXRDatabaseVRM() {
    }

    /**
     * @param vrm "version.release.modification"; a missing or non-numeric part stays 0
     */
    public PXRDatabaseVRM(String vrm) {
        // vrm must not be null. split takes a regex, so the dot is escaped. " 10.2" gives 10.2.0
        // and "10.x.3" gives 10.0.3.
        String[] parts = vrm.trim().split("\\.");
        _version = parsePart(parts, 0);
        _release = parsePart(parts, 1);
        _modification = parsePart(parts, 2);
    }

    private static int parsePart(String[] parts, int index) {
        if (index < parts.length) {
            try {
                return Integer.parseInt(parts[index].trim());
            }
            catch (NumberFormatException e) {
                // not a number, stays 0
            }
        }
        return 0;
    }

    public int getVersion() {
        return _version;
    }

    public int getRelease() {
        return _release;
    }

    public PXRDatabaseException getException() {
        return _exception;
    }

    public void setException(PXRDatabaseException exception) {
        _exception = exception;
    }

    @Override
    public String toString() {
        return _version + "." + _release + "." + _modification;
    }
}
